package com.calnelix.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.widget.Toast;

import java.nio.ByteBuffer;

/**
 * Converts each filled input buffer into an output bitmap on its own thread. Input and output
 * buffers are used as rings of numBuff slots, and both advance together.
 */
public class GrayScaleToBitmap implements Runnable {
    private static final String TAG = "GrayScaleToBitmap";

    public static final int UPDATE_IMAGE = 31000;
    public boolean loop = false;
    private Object token = new Object();
    private Object loopFinished = new Object();
    private Activity activity;
    private Handler uiMsg;
    private ByteBuffer[] inputBuff;
    private Bitmap[] outputBuff;
    private int numBuff, width, height, inputWidth, inputHeight, xOffset, yOffset;
    private int g2cBuffNum = 0, currBuffNum = 0, currBuffLength = 0;
    private int orientation = 0;
    private long bitmapPointer;
    private boolean pauseLock = true;
    private OrientationEventListener mOrientationEventListener;

    // Receives messages from DataReceiver: NEW_FRAME = new buffer available, USB_ERR = USB init failure
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            switch(m.what) {
                // After queuing the conversion, this case falls through to default, so the UI
                // handler still gets NEW_FRAME. Case USB_ERR sits after default and is not forwarded.
                case DataReceiver.NEW_FRAME:
                    convert();
                default:
                    uiMsg.sendEmptyMessage(m.what);
                    break;
                case DataReceiver.USB_ERR:
                    Toast.makeText(activity.getApplicationContext(), "USB init error!", Toast.LENGTH_LONG).show();
            }
            super.handleMessage(m);
        }
    };

    public GrayScaleToBitmap(Activity activity, Handler uiHandler, ByteBuffer[] inputBuffer) {
        this(activity, uiHandler, inputBuffer, false);
    }

    /**
     * When record is true, there is no orientation listener and no DataReceiver registration.
     * Orientation then stays 0, and convert() runs only if called directly.
     */
    public GrayScaleToBitmap(Activity activity, Handler uiHandler, ByteBuffer[] inputBuffer, boolean record) {
        this.activity = activity;
        uiMsg = uiHandler;
        inputBuff = inputBuffer;
        // outputBuffer passed to init must hold at least this many slots.
        numBuff = inputBuffer.length;

        if(!record) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            orientation = display.getRotation();
            mOrientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_FASTEST) {
                @Override
                public void onOrientationChanged(int orientation) {
                    setOrientation(display.getRotation());
                }
            };

            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.enable();
            }

            DataReceiver.registerHandler(handler);
        }
    }

    public void init(int xOffset, int yOffset, int inputW, int inputH, Bitmap[] outputBuffer) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        inputWidth = inputW;
        inputHeight = inputH;
        outputBuff = outputBuffer;
        // resetBitmap writes new bitmaps into outputBuffer itself, so the caller's array holds the
        // sized bitmaps.
        resetBitmap();
        for(int i=0; i<numBuff; i++) {
            bitmapPointer = lockBitmap(outputBuffer[i]);
            // Every lockBitmap is paired with unlockBitmap before the next bitmap is touched.
            initBitmap(bitmapPointer, width*height);
            unlockBitmap(outputBuffer[i]);
        }
    }

    /**
     * Takes the display rotation. A new one turns and resizes the frames from the next one on.
     */
    public void setOrientation(int newOrientation) {
        if (newOrientation != orientation) {
            orientation = newOrientation;
            resetRotation();
        }
    }

    public void setPauseLock(boolean bPauseLock) {
        pauseLock = bPauseLock;
    }

    /**
     * Records one more filled input buffer. When all numBuff slots are pending, the read position
     * moves on instead, dropping the oldest frame.
     */
    public void convert() {
        // The counts are shared with run(), which checks them under the same lock before it waits.
        synchronized (token) {
            if(currBuffLength >= numBuff) {
                currBuffNum = (currBuffNum+1) % numBuff;
            } else {
                currBuffLength++;
                // run() waits only while the count is 0, so only the 0 to 1 step needs to wake it.
                if(currBuffLength == 1)
                    token.notify();
            }
        }
    }

	@Override
	public void run() {
        pauseLock = false;
        loop = true;
        Log.i(TAG, "Start loop");
        while(loop) {
            Log.i(TAG, "Looping");
            synchronized (token) {
                if(currBuffLength == 0 && loop) {
                    try {
                        token.wait();
                    } catch (InterruptedException e) { }
                }
            }

            // stop() wakes the wait, so loop is checked again before any work is done.
            if(!loop)
                break;

            // While paused, no buffer is consumed, so pending frames stay counted.
            if(!pauseLock) {
                doConversion();

                Message m = uiMsg.obtainMessage(UPDATE_IMAGE);
                // arg1 is the output slot just written, which the receiver should draw.
                m.arg1 = g2cBuffNum;
                uiMsg.sendMessage(m);

                synchronized (token) {
                    currBuffNum++;
                    currBuffNum %= numBuff;
                    g2cBuffNum++;
                    g2cBuffNum %= numBuff;
                    currBuffLength--;
                }
            }
        }
        // resetRotation waits on this to know the loop has exited before it resizes the bitmaps.
        synchronized (loopFinished) {
            loopFinished.notify();
        }
	}

    public void stop() {
        pauseLock = true;
        loop = false;
        synchronized (token) {
            token.notify();
        }
    }

    /**
     * Stops the loop for good, and lets go of the orientation listener and the DataReceiver
     * registration, which hold the activity.
     */
    public void release() {
        stop();
        if (mOrientationEventListener != null)
            mOrientationEventListener.disable();
        DataReceiver.unregisterHandler(handler);
    }

    private void doConversion() {
        bitmapPointer = lockBitmap(outputBuff[g2cBuffNum]);
        convert(bitmapPointer, inputBuff[currBuffNum], xOffset, yOffset, inputWidth, inputHeight, width, height, orientation);
        unlockBitmap(outputBuff[g2cBuffNum]);
    }

    private void resetBitmap() {
        // Even rotations swap the axes. For example, input 640x480 with xOffset 10 and yOffset 20
        // gives 440x620 at rotation 0 and 620x440 at rotation 1. Offsets trim both edges.
        if (orientation%2 == 0) {
            width = inputHeight - yOffset*2;
            height = inputWidth - xOffset*2;
        } else {
            width = inputWidth - xOffset*2;
            height = inputHeight - yOffset*2;
        }

        for (int i=0; i<numBuff; i++) {
            outputBuff[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (outputBuff[i] == null)
                Log.i(TAG, "memory allocation failure");
        }
    }

    /**
     * Resizes the bitmaps for the new orientation. A running loop is stopped first and then
     * restarts on a new thread of its own, so that the calling thread goes on delivering the
     * frames that the loop waits for.
     */
    private void resetRotation() {
        if(loop) {
            // Held from before stop(), so that the loop's notify cannot come before the wait.
            synchronized (loopFinished) {
                stop();
                Log.i(TAG, "Waiting for loop finish");
                try {
                    loopFinished.wait();
                } catch (InterruptedException e) {}
            }
            resetBitmap();
            new Thread(this).start();
        } else {
            resetBitmap();
        }
    }

    static {
        // The native methods below need this library loaded before first use.
        System.loadLibrary("usb-jni");
    }

    //Convertion to bitmap
    public native void convert(long bitmapPointer, ByteBuffer inputBuff, int xOffset, int yOffset, int inputW, int inputH, int outputW, int outputH, int rotation);
    public native void initBitmap(long bitmapPointer, int size);
    public native long lockBitmap(Bitmap bitmap);
    public native void unlockBitmap(Bitmap bitmap);
}
