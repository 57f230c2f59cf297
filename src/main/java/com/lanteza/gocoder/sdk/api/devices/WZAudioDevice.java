package com.lanteza.gocoder.sdk.api.devices;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.function.ObjIntConsumer;

/**
 * The microphone: while a broadcast runs it records 16-bit mono PCM and hands each chunk read
 * (the bytes and their count) to the broadcast.
 */
public class WZAudioDevice {
    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean recording = false;

    public void startAudio(int sampleRate, final ObjIntConsumer<byte[]> sink) {
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        recording = true;
        recordThread = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[bufferSize];
                while (recording) {
                    int count = audioRecord.read(buffer, 0, buffer.length);
                    if (count > 0)
                        sink.accept(buffer, count);
                }
            }
        });
        recordThread.start();
    }

    /**
     * Returns once the recording thread has handed on its last chunk.
     */
    public void stopAudio() {
        if (recordThread == null)
            return;
        recording = false;
        try {
            recordThread.join();
        } catch (InterruptedException e) {}
        recordThread = null;
        audioRecord.stop();
        audioRecord.release();
    }
}
