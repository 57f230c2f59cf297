/*
 * Checks the preview pipeline from camera to view. Frames from the test frames file reach the
 * view's bitmaps turned for the display rotation, and a converter rotated before its loop runs
 * resizes its bitmaps at once. Handlers registered with DataReceiver get the camera's messages,
 * and a failing USB init shows a toast. Messages are captured by a main-looper Handler that keeps,
 * for each message type, the last arg1 it saw.
 */
package com.calnelix.gocoder;

import static host.CalnelixHost.launch;
import static host.CalnelixHost.plugCamera;
import static host.CalnelixHost.rotate;
import static host.CalnelixHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;

import com.calnelix.calnelix.CameraActivity;
import com.calnelix.core.DataReceiver;
import com.calnelix.core.GrayScaleToBitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private CameraActivity activity;
    /**
     * Keyed by message what; a later message of the same type overwrites the earlier arg1.
     */
    private final SparseIntArray messages = new SparseIntArray();
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            messages.put(m.what, m.arg1);
        }
    };

    @After
    public void stopCamera() throws ReflectiveOperationException {
        Preview.stop(activity);
    }

    /**
     * Opaque grey with all three channels at value; for example, 20 gives 0xFF141414. It is only
     * correct for values up to 255.
     */
    private static int grey(int value) {
        return 0xFF000000 | value * 0x010101;
    }

    @Test
    public void framesReachTheViewTurnedForTheDisplayRotation() throws Exception {
        Preview.frames();
        plugCamera(RuntimeEnvironment.getApplication(), true);
        activity = launch().get();
        CameraView view = Preview.view(activity);

        // rotation 0 turns the frame a quarter: (x, y) shows (col y, row 119 - x)
        assertTrue(waitFor(() -> view.bitmaps[0].getPixel(10, 20) == grey(20 + (119 - 10) / 2), 3000));
        // The quarter turn swaps the sides: 160 x 120 camera frames become 120 x 160 bitmaps.
        assertEquals(120, view.bitmaps[0].getWidth());
        assertEquals(160, view.bitmaps[0].getHeight());

        rotate(1);
        // Read after rotate, because rotation 1 resizes the bitmaps back to 160 x 120.
        Bitmap turned = view.bitmaps[0];
        assertEquals(160, turned.getWidth());
        assertEquals(120, turned.getHeight());
        // Rotation 1 shows the frame unturned, so (x, y) is (col x, row y) and (10, 20) is 10 + 10
        // = 20.
        assertTrue(waitFor(() -> turned.getPixel(10, 20) == grey(10 + 20 / 2), 3000));
        // The far corner checks that the whole frame lines up: 159 + 119 / 2 = 159 + 59 = 218.
        assertEquals(grey(159 + 119 / 2), turned.getPixel(159, 119));
    }

    @Test
    public void aRotationBeforeTheLoopRunsResizesTheFrames() {
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // No thread is started for this converter, so only init and setOrientation run on it.
        GrayScaleToBitmap converter = new GrayScaleToBitmap(activity, recorder, new ByteBuffer[1], true);
        Bitmap[] bitmaps = new Bitmap[1];
        converter.init(0, 0, 160, 120, bitmaps);

        // Rotation 1 swaps the bitmaps' sides at once, before any frame is converted.
        converter.setOrientation(1);

        assertEquals(160, bitmaps[0].getWidth());
        assertEquals(120, bitmaps[0].getHeight());
    }

    @Test
    public void handlersGetTheCameraMessages() throws Exception {
        Preview.frames();
        // Registered before launch, so the messages sent as the camera starts are caught.
        DataReceiver.registerHandler(recorder);
        plugCamera(RuntimeEnvironment.getApplication(), true);
        activity = launch().get();

        // BATTERY_LEVEL is awaited first; the asserts below then read whatever has arrived by that
        // point.
        assertTrue(waitFor(() -> messages.indexOfKey(DataReceiver.BATTERY_LEVEL) >= 0, 3000));
        assertTrue(messages.indexOfKey(DataReceiver.CONNECTED) >= 0);
        assertTrue(messages.get(DataReceiver.NEW_FRAME) < 4);
        // The 4 and 5 match bytes 4 and 5 of the frame that Preview.frames writes.
        assertEquals(4, messages.get(DataReceiver.IR_STATE));
        assertEquals(5, messages.get(DataReceiver.BATTERY_LEVEL));
    }

    @Test
    public void failingUsbInitShowsAToast() throws Exception {
        DataReceiver.registerHandler(recorder);
        // With false, the test expects a USB_ERR message and an error toast instead of a preview.
        plugCamera(RuntimeEnvironment.getApplication(), false);
        activity = launch().get();

        assertTrue(waitFor(() -> messages.indexOfKey(DataReceiver.USB_ERR) >= 0, 3000));
        assertEquals("USB init error!", ShadowToast.getTextOfLatestToast());
    }
}
