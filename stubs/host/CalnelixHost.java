/*
 * Runs the Calnelix camera app in Robolectric as a scripted phone and user, with a SurfaceView
 * shadow that records what the camera view draws.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import com.calnelix.calnelix.CameraActivity;
import com.calnelix.calnelix.R;
import com.calnelix.gocoder.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

/**
 * Host program, the stand-in for the phone and its user: starts CameraActivity under Robolectric,
 * grants the permissions it asks for, plugs in the Calnelix camera (USB 0403:6010), points the
 * app's stream settings at the stand-in stream server on this machine (port: system property
 * calnelix.port), then carries out the steps given on the command line and after each prints what
 * the screen shows and saves the camera view as a PNG (folder: system property calnelix.screens).
 * Steps: press | rotate N | leave | return | unplug | wait SECONDS; first, --frames FILE gives the
 * camera's raw frames. The phone's display surface is the shadow below, drawing into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CalnelixHost.DisplaySurface.class)
public class CalnelixHost {
    public static void main(String[] args) {
        int first = 0;
        if (args.length > 1 && args[0].equals("--frames")) {
            System.setProperty("calnelix.frames", args[1]);
            first = 2;
        }
        System.setProperty("calnelix.steps", String.join(" ", java.util.Arrays.copyOfRange(args, first, args.length)));
        java.util.List<Failure> failures = JUnitCore.runClasses(CalnelixHost.class).getFailures();
        for (Failure failure : failures)
            System.out.println(failure.getTrace());
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ConfigPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ConfigPrefs.HOST_ADDRESS, InetAddress.getLoopbackAddress().getHostAddress())
                .putInt(ConfigPrefs.PORT_NUMBER, Integer.getInteger("calnelix.port", 19350)).commit();
        UsbDevice camera = plugCamera(app, true);
        microphone();
        ActivityController<CameraActivity> controller = launch();
        String[] steps = System.getProperty("calnelix.steps", "").trim().split("\\s+");
        File screens = new File(System.getProperty("calnelix.screens", "target/screens"));
        screens.mkdirs();
        pump(1000);
        show(controller.get(), "launch", new File(screens, "0-launch.png"));
        for (int i = 0, shown = 1; i < steps.length && !steps[i].isEmpty(); i++) {
            String step = steps[i];
            switch (step) {
                case "press": ((Button) controller.get().findViewById(R.id.startButton)).performClick(); break;
                case "rotate": step += " " + steps[++i]; rotate(Integer.parseInt(steps[i])); break;
                case "leave": controller.pause(); break;
                case "return": controller.resume(); break;
                case "unplug": shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(camera); break;
                case "wait": step += " " + steps[++i]; pump(Long.parseLong(steps[i]) * 1000); break;
                default: System.out.println("unknown step " + step); continue;
            }
            pump(500);
            show(controller.get(), step, new File(screens, shown++ + "-" + step.replace(' ', '-') + ".png"));
        }
    }

    private String lastToast;
    private int logsShown;

    private void show(Activity activity, String step, File png) throws IOException {
        String toast = ShadowToast.getTextOfLatestToast();
        System.out.println("after " + step + ": button \"" + ((Button) activity.findViewById(R.id.startButton)).getText() + "\""
                + (toast != null && !toast.equals(lastToast) ? ", toast \"" + toast + "\"" : ""));
        lastToast = toast;
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++)
            if (logs.get(logsShown).type >= Log.ERROR)
                System.out.println("  log " + logs.get(logsShown).tag + ": " + logs.get(logsShown).msg);
        DisplaySurface surface = Shadow.extract(activity.findViewById(R.id.wzCameraView));
        Bitmap shown = surface.holder.shown;
        if (shown == null) {
            System.out.println("  the camera view shows nothing");
            return;
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            shown.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  the camera view is saved in " + png);
    }

    /** Starts the app as a user does; when it asks for permissions they are granted and the dialog closes. */
    public static ActivityController<CameraActivity> launch() {
        accelerometer();
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            controller.pause().resume();
        }
        return controller;
    }

    /** Plugs the camera in with USB permission; a broken one has no interface to open. */
    public static UsbDevice plugCamera(Context context, boolean working) {
        UsbConfiguration configuration = new UsbConfiguration(1, "camera", 0, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "camera", 0xFF, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[0]);
        configuration.setInterfaces(working ? new UsbInterface[] { usbInterface } : new UsbInterface[0]);
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x403, 0x6010, 0, 0, 0, "Calnelix", "Camera",
                "1.0", new UsbConfiguration[] { configuration }, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** A microphone that gives a 440 Hz tone in real time. */
    public static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100));
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                try {
                    Thread.sleep(size * 1000L / 2 / 44100);
                } catch (InterruptedException e) {}
                return size;
            }
        });
    }

    /** Turns the display; the accelerometer tells the app's orientation listeners. */
    public static void rotate(int rotation) {
        Point size = new Point();
        ShadowDisplay.getDefaultDisplay().getSize(size);
        if ((rotation % 2 == 1) == (size.x < size.y)) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(size.y);
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(size.x);
        }
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
        double angle = Math.toRadians(90 - rotation * 90 + 1);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer())
                        .setValues(new float[] { (float) (-9.8 * Math.cos(angle)), (float) (9.8 * Math.sin(angle)), 0 })
                        .setTimestamp(System.nanoTime()).build());
    }

    private static Sensor accelerometer() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadowOf(sensors).addSensor(sensor);
        }
        return sensor;
    }

    /** Runs what the app's threads post to the main thread for the given time. */
    public static void pump(long millis) {
        waitFor(() -> false, millis);
    }

    /** Runs the main thread until done or the time is over; tells whether done. */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {}
        }
        return true;
    }

    /** The phone's display surface of the camera view: what is drawn goes into a bitmap. */
    @Implements(SurfaceView.class)
    public static class DisplaySurface extends ShadowSurfaceView {
        final BitmapSurface holder = new BitmapSurface();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static class BitmapSurface extends ShadowSurfaceView.FakeSurfaceHolder {
        private Bitmap drawing;
        volatile Bitmap shown;

        @Override
        public Canvas lockCanvas() {
            Point size = new Point();
            ShadowDisplay.getDefaultDisplay().getSize(size);
            // Each lock makes a new blank bitmap the size of the whole display; a real
            // SurfaceView's surface is sized to the view or to its fixed size, not to the display.
            drawing = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // The canvas argument is ignored, and the bitmap from the latest lockCanvas is what
            // gets published; Android's Surface throws IllegalArgumentException when the canvas is
            // not the one lockCanvas returned.
            shown = drawing;
        }
    }
}
