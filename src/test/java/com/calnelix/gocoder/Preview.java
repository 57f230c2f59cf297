package com.calnelix.gocoder;

import android.app.Activity;

import com.calnelix.calnelix.R;
import com.calnelix.core.DataReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The tests' camera: a frames file, and the end of a started preview.
 */
final class Preview {
    /** One 160 x 120 frame whose grey at (col, row) is col + row / 2: byte 4 is 4, byte 5 is 5. */
    static void frames() throws IOException {
        byte[] frame = new byte[160 * 120];
        for (int row = 0; row < 120; row++)
            for (int col = 0; col < 160; col++)
                frame[row * 160 + col] = (byte) (col + row / 2);
        File file = File.createTempFile("frames", ".raw");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(frame);
        }
        System.setProperty("calnelix.frames", file.getPath());
    }

    static CameraView view(Activity activity) {
        return activity.findViewById(R.id.wzCameraView);
    }

    /** DataReceiver's handlers: its list outlives the test. */
    static List<?> handlers() throws ReflectiveOperationException {
        Field handlers = DataReceiver.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        return (List<?>) handlers.get(null);
    }

    /** Ends the preview and drops every handler. */
    static void stop(Activity activity) throws ReflectiveOperationException {
        System.clearProperty("calnelix.frames");
        view(activity).stopPreview();
        handlers().clear();
    }
}
