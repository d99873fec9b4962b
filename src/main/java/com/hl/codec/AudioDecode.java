/*
 * Plays received ADPCM audio on its own thread. Frames are pulled from a shared Vector and decoded
 * with the native codec, using each frame's own step index and last value. The resulting PCM is
 * written to an 8000 Hz mono 16-bit streaming AudioTrack. stopAudioPlayer ends the loop and frees
 * both the track and the echo canceler.
 */
package com.hl.codec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.AcousticEchoCanceler;

import com.hl.log.Log;

import java.util.Vector;

public class AudioDecode extends Thread {
    private AcousticEchoCanceler m_canceler;
    private int mSessionId;
    /**
     * Loop flag; volatile so that a stopAudioPlayer call from another thread is seen by run.
     */
    volatile boolean playing = true;
    private int bufferSize = 0;
    private AudioTrack mAudioTrack = null;
    private ADPCMCodec adpcmDecoder = null;
    private byte[] audioData = null;
    private byte[] audioBytesData = new byte[10800];
    private int audioBytesDataLength = -1;
    private byte[] temp = new byte[4096];
    private int audioDecodedDataLength = -1;
    private short[] audioDecodedData = new short[8192];
    private Vector<AudioDecodeObj> audioDataVector = null;
    private short StepIdx;
    private short LastVal;

    public AudioDecode(Vector<AudioDecodeObj> AudioDecodeVector, int sessionId) {
        audioDataVector = AudioDecodeVector;
        mSessionId = sessionId;
        // Echo cancellation attaches to the given session id, and AudioSend.getSessionId reports
        // -1 once its recorder is gone.
        if (isDeviceSupport()) initAEC();
        // Doubles the platform minimum buffer size for 8000 Hz mono 16-bit output.
        bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT) << 1;
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                AudioTrack.MODE_STREAM);
        adpcmDecoder = new ADPCMCodec();
    }

    public boolean initAEC() {
        // -1 means no recording session is available
        if (m_canceler == null && mSessionId != -1) {
            m_canceler = AcousticEchoCanceler.create(mSessionId);
            if (m_canceler == null) return false;
            m_canceler.setEnabled(true);
            // Reports whether enabling actually took effect, not just whether create succeeded.
            return m_canceler.getEnabled();
        }
        return false;
    }

    @Override
    public void run() {
        // Frames queued before playback started are discarded.
        audioDataVector.clear();
        try {
            mAudioTrack.play();
            // temp is never filled, so this primes the track with 4096 bytes of silence.
            mAudioTrack.write(temp, 0, temp.length);
        } catch (Exception e) {
            Log.e("APP", "<VideoDisplay>音频播放初始化失败");
            e.printStackTrace();
            return;
        }

        while (playing) {
            // Decoding only runs with 2 to 5 frames queued: one frame waits 5 ms, and six frames
            // are all discarded, which keeps the backlog short.
            if (audioDataVector.size() < 2) {
                try {
                    sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            } else if (audioDataVector.size() > 5) {
                audioDataVector.clear();
                continue;
            }
            if (!audioDataVector.isEmpty()) {
                AudioDecodeObj obj = audioDataVector.remove(0);
                audioData = obj.GetAudioData();
                StepIdx = obj.GetStepIdx();
                LastVal = obj.GetLastVal();

                audioBytesData = audioData;
                audioBytesDataLength = audioData.length;

                // Frames longer than 4096 bytes are dropped without decoding.
                if (audioBytesDataLength > 4096) continue;
            }
            try {
                // The returned length is halved below to get the sample count passed to write,
                // e.g. 2048 becomes 1024 shorts.
                audioDecodedDataLength = adpcmDecoder.audiodecode(audioBytesData,
                        audioBytesDataLength, audioDecodedData, StepIdx, LastVal);
                // stopAudioPlayer holds the same lock, so the track is not released mid-write
                synchronized (this) {
                    mAudioTrack.write(audioDecodedData, 0, audioDecodedDataLength / 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopAudioPlayer();
    }

    public synchronized void stopAudioPlayer() {
        // The guard makes repeated calls do nothing, including the call run makes after the loop
        // ends.
        if (!playing) return;
        playing = false;
        audioDataVector.clear();

        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
        if (m_canceler != null) {
            m_canceler.setEnabled(false);
            m_canceler.release();
            m_canceler = null;
        }
    }

    public static boolean isDeviceSupport() {
        return AcousticEchoCanceler.isAvailable();
    }

}
