/*
 * Constructing a recorder starts microphone capture and this thread at once, so no separate start
 * call is needed. run copies PCM chunks into the file behind a 44-byte gap until the recording
 * flag is cleared. It then fills that gap with the WAV header and releases the AudioRecord.
 * stopRecording clears the flag and joins, so the file is finished when it returns.
 */
package com.telvalin.mosipc5auto.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records a call from the microphone as 16-bit mono PCM at 8 kHz into a WAV file: the samples are
 * written by this thread, the RIFF header when stop() ends it.
 */
public class CallRecorder extends Thread {

    public static final int SAMPLE_RATE = 8000;
    public final File file;
    /**
     * The smallest buffer the device accepts for this format; run also reads in chunks of this
     * size.
     */
    public final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    public final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    /**
     * Volatile so the loop in run sees the false written by stopRecording on another thread.
     */
    public volatile boolean recording = true;

    public CallRecorder(File file) {
        this.file = file;
        // The folder must exist before run opens the file, or the RandomAccessFile cannot be
        // created.
        file.getParentFile().mkdirs();
        audioRecord.startRecording();
        start();
    }

    @Override
    public void run() {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Truncates an older file at the same path, so the length read after the loop counts
            // only this recording.
            out.setLength(0);
            // Keeps room for the header, which needs the data length known only after the loop.
            out.write(new byte[44]);
            byte[] buffer = new byte[bufferSize];
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.write(buffer, 0, read);
                }
            }
            // Example: one second is 8000 samples of 2 bytes, so dataLength is 16000 and the RIFF
            // size written is 36 + 16000 = 16036. The byte rate is SAMPLE_RATE * 2 and the block
            // align is 2 because each mono sample is 2 bytes.
            int dataLength = (int) out.length() - 44;
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLength);
            out.seek(0);
            out.write(header.array());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when writing fails, so the microphone is stopped and released in every
            // case.
            audioRecord.stop();
            audioRecord.release();
        }
    }

    /**
     * Ends the recording and waits until the file is complete.
     */
    public void stopRecording() {
        recording = false;
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
