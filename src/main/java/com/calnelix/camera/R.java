package com.calnelix.camera;

public final class R {
    public static final class attr {
        public static final int defaultCamera=0x7f010000;
        public static final int frameSizePreset=0x7f010001;
        public static final int scaleMode=0x7f010002;
    }
    public static final class color {
        public static final int colorAccent=0x7f080000;
        public static final int colorPrimary=0x7f080001;
        public static final int colorPrimaryDark=0x7f080002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int test_image=0x7f020000;
        public static final int test_image_2=0x7f020001;
    }
    public static final class id {
        public static final int activity_camera=0x7f0b000b;
        public static final int back=0x7f0b0000;
        public static final int center=0x7f0b0008;
        public static final int crop=0x7f0b0009;
        public static final int fill=0x7f0b000a;
        public static final int frameSize1280x720=0x7f0b0002;
        public static final int frameSize1920x1080=0x7f0b0003;
        public static final int frameSize320x240=0x7f0b0004;
        public static final int frameSize3840x2160=0x7f0b0005;
        public static final int frameSize640x480=0x7f0b0006;
        public static final int frameSize960x540=0x7f0b0007;
        public static final int front=0x7f0b0001;
        public static final int startButton=0x7f0b000e;
        public static final int vPreview=0x7f0b000c;
        public static final int wzCameraView=0x7f0b000d;
    }
    public static final class layout {
        public static final int activity_camera=0x7f040000;
        public static final int activity_wowza_camera=0x7f040001;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
    }
    public static final class style {

        public static final int AppTheme=0x7f0a0000;
    }
    public static final class xml {
        public static final int device_filter=0x7f050000;
    }
    public static final class raw {
        public static final int calnelix_fragment_shader_source = 0x7f060000;
        public static final int calnelix_vertex_shader_source = 0x7f060001;

    }
    public static final class styleable {
        /**
         Attributes that can be used with a WZCameraView.
         @see #WZCameraView_defaultCamera
         @see #WZCameraView_frameSizePreset
         @see #WZCameraView_scaleMode
         */
        public static final int[] WZCameraView = {
                0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int WZCameraView_defaultCamera = 0;
        public static final int WZCameraView_frameSizePreset = 1;
        public static final int WZCameraView_scaleMode = 2;
    };

}
