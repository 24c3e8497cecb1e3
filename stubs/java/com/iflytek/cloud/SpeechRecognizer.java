// Stand-in for iFlytek's speech recognizer (the SDK is not served; it ships native code and a
// cloud service). It hands on to android.speech.SpeechRecognizer and gives the best result in
// iFlytek's JSON form, {"ws":[{"cw":[{"w":"..."}]}]}. Call it on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SpeechRecognizer {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private android.speech.SpeechRecognizer platform;

    /** Stops listening once the speech time-out has passed. */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (platform != null) {
                platform.stopListening();
            }
        }
    };

    private SpeechRecognizer(Context context) {
        this.context = context;
    }

    /** The listener hears onInit(SUCCESS) on the main looper. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    /**
     * Every key is stored, but startListening reads only language, vad_eos and speech_timeout. The
     * accent, leading-silence, punctuation and audio-path settings that iFlytek honours have no
     * effect here.
     */
    public void setParameter(String key, String value) {
        params.put(key, value);
    }

    public int startListening(final RecognizerListener listener) {
        if (platform == null) {
            platform = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
        }
        platform.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
                listener.onBeginOfSpeech();
            }

            // The audio bytes iFlytek passes with each volume are not available here, so data is
            // always null; rmsdB 4 maps to round(6 * 2.5) = 15.
            @Override
            public void onRmsChanged(float rmsdB) {
                // about -2 to 10 dB onto iFlytek's 0 to 30
                listener.onVolumeChanged(Math.max(0, Math.min(30, Math.round((rmsdB + 2) * 2.5f))), null);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                listener.onEndOfSpeech();
            }

            @Override
            public void onError(int error) {
                handler.removeCallbacks(timeout);
                listener.onError(new SpeechError(error));
            }

            @Override
            public void onResults(Bundle results) {
                handler.removeCallbacks(timeout);
                List<String> texts = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
                if (texts == null || texts.isEmpty()) {
                    listener.onError(new SpeechError(android.speech.SpeechRecognizer.ERROR_NO_MATCH));
                    return;
                }
                // iFlytek's JSON also carries sentence and timing fields and splits the text into
                // words. Here the whole best match is a single word in a single result, always
                // sent with isLast true, and partial results are dropped.
                String json = "{\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(texts.get(0)) + "}]}]}";
                listener.onResult(new RecognizerResult(json), true);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        String language = params.get(SpeechConstant.LANGUAGE);
        if (language != null) {
            // "zh_cn" becomes "zh-CN"
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.forLanguageTag(language.replace('_', '-')).toLanguageTag());
        }
        String silence = params.get(SpeechConstant.VAD_EOS);
        if (silence != null) {
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, Long.parseLong(silence));
        }
        platform.startListening(intent);
        String speechTimeout = params.get(SpeechConstant.SPEECH_TIMEOUT);
        if (speechTimeout != null) {
            handler.postDelayed(timeout, Long.parseLong(speechTimeout));
        }
        return ErrorCode.SUCCESS;
    }

    public void cancel() {
        handler.removeCallbacks(timeout);
        if (platform != null) {
            platform.cancel();
        }
    }

    public void destroy() {
        cancel();
        if (platform != null) {
            platform.destroy();
            platform = null;
        }
    }
}
