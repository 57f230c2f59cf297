/*
 * Runs one broadcast at a time over a plain TCP socket. startBroadcast creates a single-thread
 * executor and queues the connect on it. It then hooks the camera view's frame listener and the
 * microphone, so each frame and sound chunk is queued as a write on that same executor. Because
 * everything runs on that one thread, the header goes out before any record, and records leave in
 * the order they were queued. endBroadcast unhooks both sources, queues close behind any pending
 * writes and shuts the executor down.
 */
package com.calnelix.gocoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lanteza.gocoder.sdk.api.devices.WZAudioDevice;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK wrapper: holds the broadcast config and sends a broadcast to the stream server that it
 * names. On the wire: the application and stream names (as DataOutput UTF), the frame width and
 * height and the audio sample rate (ints); then records of a type byte ('V' a PNG video frame,
 * 'A' 16-bit PCM sound), an int length and that many bytes, until the connection closes.
 */
public class SDK {
    private static final String TAG = "SDK";
    /**
     * Milliseconds the connect waits before giving up, so 5 seconds.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private final BroadcastConfig broadcastConfig = new BroadcastConfig();
    /**
     * socket and out are touched only on the sender thread, by connect, write and close.
     */
    private ExecutorService sender;
    private Socket socket;
    private DataOutputStream out;
    /**
     * Volatile because sendAudio reads it on the microphone's recording thread, not the thread
     * that calls pause and resume.
     */
    private volatile boolean paused = false;

    public SDK(Context context) {
        ConfigPrefs.load(context, broadcastConfig);
    }

    public BroadcastConfig getBroadcastConfig() {
        return (broadcastConfig);
    }

    /**
     * Connects on a thread of its own; the camera view's frames and the microphone's sound are
     * sent from then on, in order, until endBroadcast.
     */
    public void startBroadcast() {
        String host = broadcastConfig.getHostAddress();
        // A null or empty host, as ConfigPrefs.load leaves it until one is saved, means no
        // executor, no connection and no listeners.
        if (host == null || host.isEmpty()) {
            Log.e(TAG, "No stream server host address is set: no broadcast");
            return;
        }
        // A fresh executor for each broadcast; endBroadcast shuts this one down and drops it.
        sender = Executors.newSingleThreadExecutor();
        sender.execute(new Runnable() {
            public void run() {
                connect();
            }
        });
        CameraView video = broadcastConfig.getVideoBroadcaster();
        // Frames are sent only while video is enabled and a camera view is set; the view calls the
        // listener on the main thread for each frame it shows.
        if (broadcastConfig.isVideoEnabled() && video != null)
            video.setFrameListener(this::sendVideo);
        WZAudioDevice audio = broadcastConfig.getAudioBroadcaster();
        if (broadcastConfig.isAudioEnabled() && audio != null)
            audio.startAudio(broadcastConfig.getAudioSampleRate(), this::sendAudio);
    }

    public void endBroadcast() {
        if (sender == null)
            return;
        // The view is unhooked before close is queued, so no new frame is queued after the close.
        if (broadcastConfig.getVideoBroadcaster() != null)
            broadcastConfig.getVideoBroadcaster().setFrameListener(null);
        // stopAudio waits for the recording thread to end, so the last sound chunk is queued ahead
        // of the close below.
        if (broadcastConfig.getAudioBroadcaster() != null)
            broadcastConfig.getAudioBroadcaster().stopAudio();
        sender.execute(new Runnable() {
            public void run() {
                close();
            }
        });
        // shutdown still lets the queued writes and the close run before the thread ends; with
        // sender null, a second endBroadcast returns at once.
        sender.shutdown();
        sender = null;
    }

    /**
     * Frames and sound that arrive while paused are dropped, not queued for later. resume clears
     * only this flag and leaves the view's preview as it is.
     */
    public void pause() {
        paused = true;
        if (broadcastConfig.getVideoBroadcaster() != null)
            broadcastConfig.getVideoBroadcaster().onPause();
    }

    public void resume() {
        paused = false;
    }

    private void sendVideo(Bitmap frame) {
        if (paused)
            return;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Android ignores the quality value for PNG, which is lossless.
        frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        send('V', png.toByteArray());
    }

    private void sendAudio(byte[] sound, int length) {
        if (!paused)
            send('A', Arrays.copyOf(sound, length));
    }

    private void send(final char type, final byte[] record) {
        sender.execute(new Runnable() {
            public void run() {
                write(type, record);
            }
        });
    }

    private void connect() {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(broadcastConfig.getHostAddress(), broadcastConfig.getPortNumber()), CONNECT_TIMEOUT);
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            out.writeUTF(broadcastConfig.getApplicationName());
            out.writeUTF(broadcastConfig.getStreamName());
            out.writeInt(broadcastConfig.getVideoFrameWidth());
            out.writeInt(broadcastConfig.getVideoFrameHeight());
            out.writeInt(broadcastConfig.getAudioSampleRate());
            // The flush sends the header at once instead of leaving it in the buffer until records
            // fill it.
            out.flush();
            Log.i(TAG, "Broadcasting to " + broadcastConfig.getHostAddress() + ":" + broadcastConfig.getPortNumber());
        } catch (IOException e) {
            Log.e(TAG, "Could not reach the stream server " + broadcastConfig.getHostAddress() + ":"
                    + broadcastConfig.getPortNumber() + ": no broadcast", e);
            // close leaves out null, so every write queued after a failed connect returns without
            // sending anything.
            close();
        }
    }

    private void write(char type, byte[] record) {
        // out is null after a failed connect or once close has run.
        if (out == null)
            return;
        try {
            out.writeByte(type);
            out.writeInt(record.length);
            out.write(record);
            // Each record is flushed on its own, so it leaves at once rather than waiting for the
            // buffer to fill.
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "The stream server closed the broadcast", e);
            // After a failed write, the rest of the queued records are dropped through the null
            // out.
            close();
        }
    }

    private void close() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {}
        socket = null;
        out = null;
    }
}
