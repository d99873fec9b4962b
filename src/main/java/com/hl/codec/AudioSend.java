/*
 * Captures microphone audio at 8000 Hz mono 16-bit on a thread started by startRecord. Each read
 * is ADPCM-encoded and passed to the AudioCallback as a framed packet. free stops the loop and
 * releases the recorder. getSessionId exposes the recorder's session so that a player can attach
 * echo cancellation to it.
 */
package com.hl.codec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.blankj.utilcode.util.RomUtils;
import com.hl.util.Util;
import com.hl.util.protocol.ClassToArray;

/*
    音频编码发送类
 */
public class AudioSend implements Runnable {
    /**
     * Volatile loop flag, cleared by free.
     */
    private volatile boolean recording = true;
    private int inBufferLength = 512;
    private int outBufferLength = 1024;
    private AudioRecord audioRecord = null;
    private ADPCMCodec adpcmEncoder = null;
    private short[] inBuffer;
    private byte[] outBuffer;
    private int bufferSize = 0;
    private int sendLength = 540;
    private int sessionId;
    private int timestamp = 480;
    private AudioCallback mAudioCallback;

    public AudioSend(AudioCallback callback) {
        mAudioCallback = callback;
        inBuffer = new short[inBufferLength];
        outBuffer = new byte[outBufferLength];
        bufferSize = AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The audio source depends on Util.chkNewDev and a RomUtils vendor check; otherwise the
        // plain microphone is used.
        if (Util.chkNewDev()) {
            int DEFAULT_AUDIO_SOURCE = RomUtils.isXiaomi() ? MediaRecorder.AudioSource.DEFAULT : MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            audioRecord = new AudioRecord(DEFAULT_AUDIO_SOURCE, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } else {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }

        adpcmEncoder = new ADPCMCodec();
    }

    public void startRecord() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            // If recording cannot start, the recorder is released and the thread ends without
            // sending anything.
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            free();
            return;
        }
        int readSize = 0;
        int codeSize = 0;

        while (recording) {
            try {
                // free() holds the same lock, so the recorder is not released mid-read
                synchronized (this) {
                    // Reads up to 512 samples, which is 1024 bytes of PCM.
                    readSize = audioRecord.read(inBuffer, 0, inBufferLength);
                }
                // readSize counts shorts, so it is doubled to the byte count the encoder takes;
                // the encoded output goes into outBuffer.
                ADPCMObject adpcmObject = adpcmEncoder.audioencode(inBuffer, readSize * 2, outBuffer);
                codeSize = adpcmObject.GetCodeSize();
                ClassToArray classToArray = new ClassToArray();
                // Header fields, in order: three fixed shorts, the step index, the last value, a
                // zero short, then the encoded length as an int, followed by exactly codeSize
                // bytes.
                classToArray.appendShort((short) (0x2001));//flg
                classToArray.appendShort((short) (0x0000));//protocolVersion
                classToArray.appendShort((short) (0x0021));//command
                classToArray.appendShort(adpcmObject.GetStepIdx());
                classToArray.appendShort(adpcmObject.GetLastVal());
                classToArray.appendShort((short) 0x0000);
                classToArray.appendInt(codeSize);
                classToArray.appendBytes(outBuffer, codeSize);
                mAudioCallback.onAudioEncoder(classToArray.toArray());
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in a cycle releases the recorder and ends the thread.
                free();
                break;
            }
        }
        free();
    }

    public synchronized void free() {
        recording = false;
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    public int getSessionId() {
        // Returns -1 after free, the value AudioDecode treats as no session.
        if (audioRecord == null) return -1;
        return audioRecord.getAudioSessionId();
    }

    public interface AudioCallback {
        void onAudioEncoder(byte[] bytes);
    }
}
