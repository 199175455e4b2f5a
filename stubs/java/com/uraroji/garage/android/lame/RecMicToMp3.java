/*
 * Stand-in for RecMicToMp3 of the uraroji lame recorder, which can't be had here. Written from the
 * app's calls.
 *
 * NOT MP3: the original encodes with the native lame library, which can't be had. This records
 * the microphone with android.media.AudioRecord (mono, 16-bit PCM, at the sample rate given) on a
 * background thread and writes it to the file as a WAV file (a 44-byte RIFF header followed by
 * the raw PCM data), whatever the file's name says.
 *
 * Messages sent to the handler given to setHandle (msg.what): MSG_REC_STARTED (0) once the
 * microphone is recording, MSG_REC_STOPPED (1) once the file is closed, MSG_ERROR_REC_START (4)
 * when the microphone can't be opened or started, and other MSG_ERROR_* codes for file errors.
 */
package com.uraroji.garage.android.lame;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RecMicToMp3 {

    public static final int MSG_REC_STARTED = 0;
    public static final int MSG_REC_STOPPED = 1;
    public static final int MSG_ERROR_CREATE_FILE = 3;
    public static final int MSG_ERROR_REC_START = 4;
    public static final int MSG_ERROR_AUDIO_RECORD = 5;
    public static final int MSG_ERROR_WRITE_FILE = 7;

    private static final String TAG = "RecMicToMp3";
    private static final int WAV_HEADER_SIZE = 44;
    /** How long stop() waits for the recording thread to finish writing the file. */
    private static final long STOP_WAIT_MS = 2000;

    private final String mFilePath;
    private final int mSampleRate;
    private Handler mHandler;
    private volatile boolean mIsRecording;
    private Thread mThread;

    /**
     * @param filePath   file to write (created or overwritten)
     * @param sampleRate samples per second, e.g. 8000
     */
    public RecMicToMp3(String filePath, int sampleRate) {
        if (sampleRate <= 0) {
            throw new IllegalArgumentException("Invalid sample rate specified.");
        }
        mFilePath = filePath;
        mSampleRate = sampleRate;
    }

    /** Handler that receives the MSG_* messages. */
    public void setHandle(Handler handler) {
        mHandler = handler;
    }

    /** True from start() until the recording stops (by stop() or an error). */
    public boolean isRecording() {
        return mIsRecording;
    }

    /** This stand-in has no pause: always false. */
    public boolean isPause() {
        return false;
    }

    /** Starts recording on a background thread. Does nothing while already recording. */
    public void start() {
        if (mIsRecording) {
            return;
        }
        mIsRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, TAG);
        mThread.start();
    }

    /**
     * Stops recording. Waits (up to two seconds) for the thread to finish the file, so that the
     * complete file is there when this returns.
     */
    public void stop() {
        mIsRecording = false;
        Thread thread = mThread;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(STOP_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void send(int what) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private void record() {
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize <= 0) {
            fail(MSG_ERROR_REC_START, "no buffer size for " + mSampleRate + " Hz", null);
            return;
        }
        int bufferSize = Math.max(minBufferSize, mSampleRate * 2 / 5);
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            fail(MSG_ERROR_REC_START, "can't open the microphone", e);
            return;
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            fail(MSG_ERROR_REC_START, "microphone not initialized", null);
            return;
        }

        // The file is created with the first samples, so a recording stopped before any sound was
        // read leaves no file behind.
        RandomAccessFile out = null;
        try {
            try {
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                fail(MSG_ERROR_REC_START, "can't start recording", e);
                return;
            }
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                fail(MSG_ERROR_REC_START, "microphone did not start", null);
                return;
            }
            send(MSG_REC_STARTED);

            short[] samples = new short[bufferSize / 2];
            byte[] bytes = new byte[samples.length * 2];
            long dataSize = 0;
            while (mIsRecording) {
                int read = audioRecord.read(samples, 0, samples.length);
                if (read < 0) {
                    fail(MSG_ERROR_AUDIO_RECORD, "read failed: " + read, null);
                    break;
                }
                if (read == 0) {
                    // Nothing ready yet; don't spin.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                for (int i = 0; i < read; i++) {
                    bytes[2 * i] = (byte) samples[i];
                    bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                }
                if (out == null) {
                    try {
                        out = createFile();
                    } catch (IOException e) {
                        fail(MSG_ERROR_CREATE_FILE, "can't create " + mFilePath, e);
                        break;
                    }
                }
                try {
                    out.write(bytes, 0, read * 2);
                } catch (IOException e) {
                    fail(MSG_ERROR_WRITE_FILE, "write failed", e);
                    break;
                }
                dataSize += read * 2;
            }
            if (out != null) {
                try {
                    out.seek(0);
                    out.write(wavHeader(dataSize));
                } catch (IOException e) {
                    fail(MSG_ERROR_WRITE_FILE, "header write failed", e);
                }
            }
        } finally {
            mIsRecording = false;
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
                // Never started.
            }
            audioRecord.release();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // Nothing more can be done.
                }
            }
        }
        send(MSG_REC_STOPPED);
    }

    /** Creates (or empties) the file and leaves room for the WAV header. */
    private RandomAccessFile createFile() throws IOException {
        File file = new File(mFilePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        out.write(new byte[WAV_HEADER_SIZE]);
        return out;
    }

    private void fail(int what, String message, Throwable cause) {
        Log.w(TAG, message, cause);
        mIsRecording = false;
        send(what);
    }

    /** The 44-byte header of a mono 16-bit PCM WAV file holding dataSize bytes of samples. */
    private byte[] wavHeader(long dataSize) {
        int channels = 1;
        int bitsPerSample = 16;
        int byteRate = mSampleRate * channels * bitsPerSample / 8;
        byte[] h = new byte[WAV_HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        putLe32(h, 4, 36 + dataSize);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putLe32(h, 16, 16);
        putLe16(h, 20, 1);
        putLe16(h, 22, channels);
        putLe32(h, 24, mSampleRate);
        putLe32(h, 28, byteRate);
        putLe16(h, 32, channels * bitsPerSample / 8);
        putLe16(h, 34, bitsPerSample);
        putAscii(h, 36, "data");
        putLe32(h, 40, dataSize);
        return h;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putLe16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void putLe32(byte[] b, int at, long v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
