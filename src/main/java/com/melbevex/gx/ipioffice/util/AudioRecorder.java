/*
 * Records microphone audio to an AMR-NB file through a single MediaRecorder field, which is
 * non-null only while a recording runs. startRecording does nothing while one is active,
 * stopRecording releases and clears the field, and getAmplitude reads the level in between.
 */
package com.melbevex.gx.ipioffice.util;

import android.media.MediaRecorder;

import java.io.IOException;

public class AudioRecorder {
    private MediaRecorder recorder = null;

    public void stopRecording() {
        if (recorder == null)
            return;

        try {
            // stop can throw, for example when it is called right after start. The finally block
            // still releases and nulls the recorder, so a new recording can begin.
            recorder.stop();
        } catch (Exception e) {
            return;
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    public void startRecording(String savePath) {
        if (recorder != null)
            return;

            // MediaRecorder needs the source, then the format, then the encoder, then the output
            // file, all set before prepare.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(savePath);

        try {
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            // On failure the recorder is released and cleared, which returns the object to idle so
            // a later call can retry.
            recorder.release();
            recorder = null;
        } catch (IOException e) {
            recorder.release();
            recorder = null;
        }
    }

    public double getAmplitude() {
        if (recorder == null)
            return 0.0;

        // getMaxAmplitude gives the peak since the previous call, scaled here; for example, 13500
        // / 2700.0 gives 5.0.
        return recorder.getMaxAmplitude() / 2700.0;
    }
}
