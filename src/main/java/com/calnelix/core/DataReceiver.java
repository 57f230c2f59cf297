/*
 * Reads frames from a USB device on a background thread through native methods, writing each frame
 * into the next slot of a shared ring of direct buffers and announcing it to every registered
 * Handler. run() waits for permission on the matching device, then GetMultipleFrames() initialises
 * it and loops until close() clears loop. close() and the end of the loop meet on the token
 * monitor, so the native connection is closed only after reading stops.
 */
package com.calnelix.core;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Provide an interface for external applications to call in order to process camera data.
 */
public class DataReceiver implements Runnable {
    private final static String TAG = "DataReceiver";
    /**
     * Period of the battery report, counted in successful frames; IR_ON and BATT_LEVEL are byte
     * offsets into a frame buffer.
     */
    private final int testFrames = 1440;
    private final int IR_ON = 4;
    private final int BATT_LEVEL = 5;

    /**
     * Message what codes posted to the handlers; NEW_FRAME, IR_STATE and BATTERY_LEVEL carry their
     * value in arg1.
     */
    public static final int CONNECTED = 31100;
    public static final int NEW_FRAME = 31101;
    public static final int IR_STATE = 31105;
    public static final int BATTERY_LEVEL = 31106;
    public static final int USB_ERR = 31107;

    /**
     * Static, so every handler registered by any caller receives messages from every receiver
     * instance.
     */
    private static ArrayList<Handler> handlers = new ArrayList<Handler>();

    private UsbManager mUsbManager;
    private UsbDevice mUsbDevice;

    private Context ctx;
    private ByteBuffer[] buffers;
    private int bufferSize;
    private Object token = new Object();
    public volatile boolean loop = true;
    private volatile boolean connected = false;
    /**
     * Starts true, so nothing is read until the device is initialised; close() sets it again to
     * stop reads.
     */
    private volatile boolean pauseLock = true;

    static {
        System.loadLibrary("usb-jni");
    }

    public static void registerHandler(Handler h){
        handlers.add(h);
    }
    public static void unregisterHandler(Handler h){
        handlers.remove(h);
    }

    public DataReceiver(Context ctx, ByteBuffer[] buffers) {
        this.ctx = ctx;
        this.buffers = buffers;
        bufferSize = buffers.length;

        // Each slot gets width times height bytes, so a 640 by 480 frame gives 307200-byte
        // buffers.
        int size = getFrameWidth()*getFrameHeight();
        for(int i = 0; i < bufferSize; i++) {
            buffers[i] = ByteBuffer.allocateDirect(size);
            if(buffers[i] == null) {
                Log.i(TAG, "memory allocation failure");
            }
        }
    }

    /**
     * Needs run() to have set mUsbManager and mUsbDevice first; returns the connection's file
     * descriptor, or -1 below API 12.
     */
    public int openUSBDevice() {
        int ret = -1;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

            UsbDeviceConnection mUsbDeviceConnection;
            mUsbDeviceConnection = mUsbManager.openDevice(mUsbDevice);

            UsbInterface intf = mUsbDevice.getInterface(0);
            int c = intf.getEndpointCount();
            for(int i = 0 ; i < c ; i ++){
                intf.getEndpoint(i);
            }
            ret = mUsbDeviceConnection.getFileDescriptor();

        }
        return ret;
    }
    public void setPauseLock(boolean lock) {
        pauseLock = lock;
    }


    public void close() {
        // Held from before the loop is told to stop, so that its notify cannot come before the wait.
        synchronized(token) {
            loop = false;
            pauseLock = true;
            // Only waits once the loop has posted CONNECTED; after an init failure connected stays
            // false, so this returns without waiting for a notify that never comes.
            if(connected) {
                try {
                    token.wait();
                } catch (InterruptedException e) {}
                // only close the native connection while the device is still attached
                if(getCalneLix(ctx) != null)
                    jniUsbClose();
            }
        }
    }

    public void GetMultipleFrames() {
        int count = 0;
        int bufferCount = 0;
        int queue = 2;

        Log.i(TAG, "Connecting");
        // Native init returns 0 on success; on failure the thread ends after posting USB_ERR.
        if(initUsbDevice(queue) != 0) {
            Log.i(TAG, "init usb failed2");
            sendEmptyMessage(USB_ERR);
            return;
        }

        try {
            Thread.sleep(200);
        } catch(Exception e) {}
        connected = false;
        // Unpausing lets the loop start reading; connected is reset so CONNECTED is posted once
        // per run.
        pauseLock = false;

        while(loop) {
            if(!pauseLock) {
                setFrameBuffer(buffers[bufferCount]);
                int returnCode = readUsbDevice();
                if(returnCode == 0) {
                    count++;
                    // arg1 names the slot just filled; with four slots the index runs 0, 1, 2, 3,
                    // 0, so a slot is overwritten four frames later.
                    sendMessage(NEW_FRAME, bufferCount);
                    // The low four bits of the byte at IR_ON, a value from 0 to 15.
                    sendMessage(IR_STATE, (buffers[bufferCount].get(IR_ON) & 0x0F));
                    // report the battery level once every testFrames frames
                    if(count % testFrames == 3) {
                        // count reaches 3, reports and stays 3; the next report comes at 1443,
                        // since 1443 % 1440 = 3, and resets to 3 again, so one report per 1440
                        // frames after the third.
                        sendMessage(BATTERY_LEVEL, (buffers[bufferCount].get(BATT_LEVEL) & 0x0F));
                        count = 3;
                    }
                    bufferCount++;
                    bufferCount = bufferCount % bufferSize;
                }
                // Posted after the first read attempt, whether or not that read succeeded.
                if(!connected) {
                    connected = true;
                    sendEmptyMessage(CONNECTED);
                }
            }
        }
        // wake up close(), which waits for the loop to end
        synchronized(token) {
            token.notify();
        }
    }

    public void run() {
        Log.i(TAG, "Data receiver thread start");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mUsbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);

            UsbDevice mUsbDevice = getCalneLix(ctx);

            if(mUsbDevice == null || !mUsbManager.hasPermission(mUsbDevice))
                Log.i(TAG, "Do not have permission");


            // Polls every 200 ms until permission is granted or the device is detached, when
            // getCalneLix returns null and the loop ends.
            while(mUsbDevice != null && !mUsbManager.hasPermission(mUsbDevice)) {
                mUsbDevice = getCalneLix(ctx);
                try {
                    Thread.sleep(200);
                } catch (Exception e) {}
            }

            if(mUsbDevice == null) {
                Log.i(TAG, "Cannot get device");
            }

            Log.i(TAG, "Trying to start");
            if(mUsbDevice!=null){
                // Stored in the field only once permission is held, for openUSBDevice to use.
                this.mUsbDevice = mUsbDevice;
                GetMultipleFrames();
            }
        }
    }

    /**
     * Returns the first attached device with the matching vendor and product IDs, or null when
     * none is present; the activity checks this before starting its preview.
     */
    public static UsbDevice getCalneLix(Context ctx) {
        UsbManager mUsbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        UsbDevice device = null;

        if (deviceList != null) {
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                device = deviceIterator.next();
                if(device.getVendorId() == 0x403 && device.getProductId() == 0x6010) {
                    return device;
                }
            }
        }

        return null;
    }

    public native int initUsbDevice(int queue);
    private native void jniUsbClose();
    private native int readUsbDevice();
    private native void sendNewRequest();

    /**
     * updated the buffer that stores the data from the usb
     * @param buffer the byte buffer to store the frame into
     */
    private native void setFrameBuffer(ByteBuffer buffer);
    /**
     * Requests the updated frame width from usb
     * @return Returns the frame width
     */
    public native int getFrameWidth();
    /**
     * Requests the update frame height from usb
     * @return Returns the frame height
     */
    public native int getFrameHeight();
    /**
     * Requests the size of the frame from usb
     * @return Returns the size of the frame
     */
    public native int getFrameSize();


    private void sendEmptyMessage(int what) {
        for(int i = 0; i < handlers.size(); i++) {
            handlers.get(i).sendEmptyMessage(what);
        }
    }

    private void sendMessage(int action, int arg1) {
        for(int i = 0; i < handlers.size(); i++) {
            // Each handler needs its own Message, since one Message can be queued only once.
            Message m = handlers.get(i).obtainMessage(action);
            m.arg1 = arg1;
            handlers.get(i).sendMessage(m);
        }
    }
}
