package com.calnelix.gocoder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.calnelix.core.CameraProvider;
import com.calnelix.core.DataReceiver;
import com.calnelix.core.GrayScaleToBitmap;
import com.calnelix.core.PreviewRenderer;
import com.lanteza.gocoder.sdk.api.configuration.WZMediaConfig;
import com.lanteza.gocoder.sdk.api.devices.WZCamera;
import com.lanteza.gocoder.sdk.api.graphics.WZColor;

import java.util.function.Consumer;

/**
 * The camera view: shows the Calnelix camera's preview, and as the video broadcaster hands each
 * frame it shows to the broadcast. Its preview joins the camera's frame ring (CameraProvider),
 * the grey to bitmap converter and the renderer that draws on this view's surface.
 */
public class CameraView extends SurfaceView {
    public static final int FILL_VIEW = 0;
    public static final int RESIZE_TO_ASPECT = 1;

    CameraProvider provider;
    GrayScaleToBitmap converter;
    PreviewRenderer renderer;
    Bitmap[] bitmaps;
    private WZMediaConfig cameraConfig;
    private int scaleMode = FILL_VIEW;
    private int backgroundColor = 0xFF000000;
    private boolean previewPaused = false;
    private Consumer<Bitmap> frameListener;

    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            if (m.what == GrayScaleToBitmap.UPDATE_IMAGE) {
                renderer.render(m.arg1);
                if (frameListener != null)
                    frameListener.accept(bitmaps[m.arg1]);
            }
        }
    };

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the preview once; while it runs, a call resumes it if it is paused.
     */
    public void startCalnelixPreview() {
        if (provider != null) {
            onResume();
            return;
        }
        Activity activity = (Activity) getContext();
        provider = new CameraProvider(activity, uiHandler);
        converter = new GrayScaleToBitmap(activity, uiHandler, provider.getBuffer());
        bitmaps = new Bitmap[provider.getBufferSize()];
        converter.init(0, 0, provider.getWidth(), provider.getHeight(), bitmaps);
        renderer = new PreviewRenderer();
        renderer.init(activity, uiHandler, bitmaps, getHolder());
        applyScaling();
        updateFrameSize();
        new Thread(converter).start();
        new Thread(renderer).start();
        provider.start();
    }

    public WZCamera[] getCameras() {
        return (DataReceiver.getCalneLix(getContext()) != null ? new WZCamera[] { new WZCamera() } : new WZCamera[0]);
    }

    public void startPreview() {
        if (DataReceiver.getCalneLix(getContext()) != null)
            startCalnelixPreview();
    }

    /**
     * Ends the preview for good: the camera is closed, and the converter and the renderer stop
     * and let go of the activity.
     */
    public void stopPreview() {
        if (provider == null)
            return;
        provider.stop();
        converter.release();
        renderer.stop();
        provider = null;
    }

    public boolean isPreviewPaused() {
        return (previewPaused);
    }

    public void onPause() {
        if (provider == null)
            return;
        converter.setPauseLock(true);
        renderer.setPauseLock(true);
        previewPaused = true;
    }

    public void onResume() {
        if (provider == null)
            return;
        converter.setPauseLock(false);
        renderer.setPauseLock(false);
        previewPaused = false;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
        applyScaling();
    }

    public void setVideoBackgroundColor(WZColor color) {
        backgroundColor = color.toARGB();
        applyScaling();
    }

    private void applyScaling() {
        if (renderer != null)
            renderer.setScaling(scaleMode == RESIZE_TO_ASPECT, backgroundColor);
    }

    /**
     * Takes the display rotation: the converter turns and resizes the frames, then the renderer
     * rescales to them.
     */
    public void setOrientation(int rotation) {
        if (provider == null)
            return;
        converter.setOrientation(rotation);
        renderer.setOrientation(rotation);
        updateFrameSize();
    }

    public void setCameraConfig(WZMediaConfig config) {
        cameraConfig = config;
        updateFrameSize();
    }

    /**
     * Each frame shown from now on goes to listener, on the main thread; null stops that.
     */
    void setFrameListener(Consumer<Bitmap> listener) {
        frameListener = listener;
    }

    private void updateFrameSize() {
        if (cameraConfig != null && bitmaps != null)
            cameraConfig.setVideoFrameSize(bitmaps[0].getWidth(), bitmaps[0].getHeight());
    }
}
