/*
 * Checks the camera activity's life cycle against the test camera host: what launch shows and asks
 * for before any preview exists, that no camera means no preview, that pause and resume keep the
 * same CameraProvider while frames keep coming, and that destroying the activity leaves no sensor
 * listener and no DataReceiver handler behind. Each test ends through Preview.stop, which stops
 * the preview and clears DataReceiver's static handler list.
 */
package com.calnelix.gocoder;

import static host.CalnelixHost.launch;
import static host.CalnelixHost.plugCamera;
import static host.CalnelixHost.pump;
import static host.CalnelixHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.WindowManager;
import android.widget.Button;

import com.calnelix.calnelix.CameraActivity;
import com.calnelix.calnelix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private CameraActivity activity;

    @After
    public void stopCamera() throws ReflectiveOperationException {
        Preview.stop(activity);
    }

    @Test
    public void launchShowsStartAndAsksForPermissionsBeforeStartingAnything() {
        plugCamera(RuntimeEnvironment.getApplication(), true);
        // Robolectric's setup() brings the activity up to resumed; the asserts below expect a
        // permission request and no preview yet.
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();

        assertEquals("Start", ((Button) activity.findViewById(R.id.startButton)).getText().toString());
        // The mask tests the single FLAG_KEEP_SCREEN_ON bit of the window's flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // All three permissions must be asked for in one request, in this order.
        assertArrayEquals(new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // provider stays null until startCalnelixPreview runs, so null shows no preview was
        // started.
        assertNull(Preview.view(activity).provider);
    }

    @Test
    public void withoutCameraThereIsNoPreview() {
        // No plugCamera here, so getCalneLix finds no camera and getCameras returns an empty
        // array.
        activity = launch().get();
        pump(300);

        assertEquals(0, Preview.view(activity).getCameras().length);
        assertNull(Preview.view(activity).provider);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingPausesThePreviewAndReturningResumesTheSameOne() {
        plugCamera(RuntimeEnvironment.getApplication(), true);
        ActivityController<CameraActivity> controller = launch();
        activity = controller.get();
        CameraView view = Preview.view(activity);
        // CameraView keeps one provider until stopPreview, so finding the same object after resume
        // shows the preview was resumed, not rebuilt.
        Object provider = view.provider;

        controller.pause();
        assertTrue(view.isPreviewPaused());
        controller.resume();

        assertFalse(view.isPreviewPaused());
        assertSame(provider, view.provider);
        // Samples a pixel of the first bitmap, then waits up to 3 s for it to change, which shows
        // the converter draws frames again once the pause locks are lifted.
        int black = view.bitmaps[0].getPixel(0, 0);
        assertTrue("frames go on after the return", waitFor(() -> view.bitmaps[0].getPixel(0, 0) != black, 3000));
    }

    @Test
    public void closingTheAppLetsGoOfTheSensorAndTheCamera() throws ReflectiveOperationException {
        plugCamera(RuntimeEnvironment.getApplication(), true);
        ActivityController<CameraActivity> controller = launch();
        activity = controller.get();

        // Takes the activity through the rest of its life cycle, down to destroy.
        controller.pause().stop().destroy();

        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // DataReceiver's list is static and outlives the activity, so it must be empty here.
        assertTrue(Preview.handlers().isEmpty());
    }
}
