package com.calnelix.calnelix;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.calnelix.core.CameraProvider;
import com.calnelix.core.DataReceiver;
import com.calnelix.core.RequestPermission;
import com.calnelix.gocoder.CameraView;
import com.calnelix.gocoder.ConfigPrefs;
import com.calnelix.gocoder.SDK;
import com.lanteza.gocoder.sdk.api.devices.WZAudioDevice;
import com.lanteza.gocoder.sdk.api.devices.WZCamera;
import com.lanteza.gocoder.sdk.api.graphics.WZColor;

/**
 * Shows the camera preview and toggles a broadcast through the SDK wrapper with one button. The
 * camera view must exist before any rotation is forwarded to it.
 */
public class CameraActivity extends Activity {
    private static final String TAG = "Camera Activity";

    CameraProvider cameraProvider;
    CameraView mCalnelixCameraView;
    WZAudioDevice mWZAudioDevice;

    SurfaceView sv;
    OrientationEventListener orientationEventListener;
    SDK goCoderSDK;
    private boolean broadcasting = false;


    private boolean mDevicesInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        goCoderSDK = new SDK(this);

        // Full-sensor orientation lets the display rotate freely, and the listener below passes
        // each new display rotation on to the camera view.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_wowza_camera);
        mCalnelixCameraView = findViewById(R.id.wzCameraView);

        /**
         * Create a {@link android.view.OrientationEventListener} to detect the orientation and reflect that change to the {@link CameraView}
         */
        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_FASTEST) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The sensor angle is ignored. The view receives the display rotation instead,
                // so it matches what the window actually shows.
                resetRotation(getWindowManager().getDefaultDisplay().getRotation());
            }
        };

        // Without a usable sensor the listener stays disabled. The call below still sets the
        // rotation once for the starting orientation.
        if (orientationEventListener.canDetectOrientation())
            orientationEventListener.enable();

        resetRotation(getWindowManager().getDefaultDisplay().getRotation());
        final Button startButton = findViewById(R.id.startButton);
        startButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    // broadcasting flips after every click, so the label always names the next
                    // action.
                    if(!broadcasting) {
                        goCoderSDK.startBroadcast();
                        startButton.setText("Stop");
                    }
                    else {
                        goCoderSDK.endBroadcast();
                        startButton.setText("Start");
                    }
                    broadcasting = !broadcasting;
                }
            }
        );
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        goCoderSDK.resume();
        // Runs before startCameraView because it decides whether video is enabled. It is retried
        // on every resume until permissions are granted.
        if(!mDevicesInitialized)
            initGoCoderDevices();

        startCameraView();
        // The permission dialog pauses this activity. When it closes, onResume runs these checks
        // again, which is why the permission result callback does nothing.
        checkPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        goCoderSDK.pause();
    }

    /**
     * Lets go of what holds this activity: the orientation listener and the camera preview.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        orientationEventListener.disable();
        mCalnelixCameraView.stopPreview();
    }

    /**
     * Intentionally empty. onResume repeats the permission check once the dialog closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // do nothing
    }

    private void checkPermission() {
        // check() itself raises the permission request when anything is missing. The preview
        // starts only with all permissions granted and the USB device attached.
        if(RequestPermission.check(this)) {
            if(DataReceiver.getCalneLix(this) != null)
                start();
        }
    }

    private void start() {
        mCalnelixCameraView.startCalnelixPreview();
    }

    /**
     * mDevicesInitialized becomes true only when this method reaches its end. An early return
     * therefore leaves it false, and the next onResume tries again. Audio is always attached;
     * video is disabled when there is no view or no camera.
     */
    private void initGoCoderDevices() {
        // Needs the SDK and the granted permissions
        if (goCoderSDK == null || !RequestPermission.check(this))
            return;

        // Initialize the camera view
        if(mCalnelixCameraView != null) {
            WZCamera[] cameraList = mCalnelixCameraView.getCameras();
            if (cameraList.length > 0) {
                // Set the camera view as the video broadcaster for the SDK
                goCoderSDK.getBroadcastConfig().setVideoBroadcaster(mCalnelixCameraView);
            } else {
                Log.e(TAG, "Could not detect or gain access to any cameras on this device");
                goCoderSDK.getBroadcastConfig().setVideoEnabled(false);
            }
        } else {
            goCoderSDK.getBroadcastConfig().setVideoEnabled(false);
        }

        // Initialize the audio device and add it to the SDK
        mWZAudioDevice = new WZAudioDevice();
        goCoderSDK.getBroadcastConfig().setAudioBroadcaster(mWZAudioDevice);

        mDevicesInitialized = true;
    }

    private void startCameraView() {
        // Needs the SDK and the granted permissions
        if (goCoderSDK == null || !RequestPermission.check(this))
            return;

        // Attach the camera view to the SDK config
        mCalnelixCameraView.setCameraConfig(goCoderSDK.getBroadcastConfig());
        // Set the scale mode from the preferences
        mCalnelixCameraView.setScaleMode(ConfigPrefs.getScaleMode());
        // Set the preview background color to DARKGREY
        mCalnelixCameraView.setVideoBackgroundColor(WZColor.DARKGREY);

        // A paused preview is resumed rather than started a second time.
        if (goCoderSDK.getBroadcastConfig().isVideoEnabled()) {
            Log.i(TAG, "Starting preview");

            // Resume the camera preview
            if (mCalnelixCameraView.isPreviewPaused())
                mCalnelixCameraView.onResume();
            else {
                // Start the camera preview display
                mCalnelixCameraView.startPreview();
            }
        }
    }

    private void resetRotation(int orientation) {
        mCalnelixCameraView.setOrientation(orientation);
    }


}
