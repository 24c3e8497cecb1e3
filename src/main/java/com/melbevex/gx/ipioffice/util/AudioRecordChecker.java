/*
 * Probes whether the microphone can be used by creating and starting a short-lived AudioRecord
 * built from the public static fields, which callers may change before calling canRecord.
 */
package com.melbevex.gx.ipioffice.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 录音权限判断工具
 */
public class AudioRecordChecker {
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;//还可以是8000,16000,44100
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;//还可以是8位的.
    /**
     * Overwritten on every canRecord call with the minimum buffer size for the current
     * configuration.
     */
    public static int bufferSize = 0;

    /**
     * 判断录音权限是否被打开
     * @return true 被打开
     */
    public static boolean canRecord(Context context) {
        bufferSize = 0;

        //判断有没有被禁用
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);


        // Success is judged from the recording state below, so a swallowed IllegalStateException
        // simply yields false.
        try{
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Both branches release the recorder, so each call leaves no AudioRecord open.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        } else {
            audioRecord.stop();
            audioRecord.release();
            return true;
        }
    }

}
