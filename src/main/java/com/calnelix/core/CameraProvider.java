/*
 * Keeps a ring of four direct byte buffers that a DataReceiver fills from USB on its own thread,
 * and exposes those buffers and the frame dimensions to callers. The constructor registers the
 * handler for receiver messages. start() launches the receiver thread, and stop() ends the read
 * loop, waits for the thread, then unregisters the handler.
 */
package com.calnelix.core;

import android.content.Context;
import android.os.Handler;

import java.nio.ByteBuffer;

public class CameraProvider {
    private String TAG = "CameraProvider";
    private int bufferSize = 4;
    private ByteBuffer[] buffers;


    private Context ctx = null;
    private DataReceiver dataReceiver;
    private Thread dataReceiverThread;

    private Handler handler = null;

    public CameraProvider(Context ctx, Handler handler) {
        buffers = new ByteBuffer[bufferSize];
        this.ctx = ctx;
        this.handler = handler;

        // The receiver fills this empty array with buffers sized from the native frame width and
        // height.
        dataReceiver = new DataReceiver(ctx, buffers);
        DataReceiver.registerHandler(handler);
    }

    public void start() {
        dataReceiverThread = new Thread(dataReceiver);
        dataReceiverThread.setPriority(Thread.MAX_PRIORITY);
        dataReceiverThread.start();
    }

    public void stop() {
        dataReceiver.close();
        if (dataReceiverThread != null) {
            try {
                // Waits for run() to return, so the handler is not removed while the thread can
                // still post messages.
                dataReceiverThread.join();
            } catch (InterruptedException e) {}
        }
        DataReceiver.unregisterHandler(handler);
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public ByteBuffer[] getBuffer() {
        return buffers;
    }

    public int getWidth() {
        return dataReceiver.getFrameWidth();
    }

    public int getHeight() {
        return dataReceiver.getFrameHeight();
    }

    public int getSize() {
        return dataReceiver.getFrameSize();
    }
}
