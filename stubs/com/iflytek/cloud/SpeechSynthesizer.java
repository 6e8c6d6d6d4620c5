/*
 * Stand-in for the TTS SDK's SpeechSynthesizer (com.iflytek.cloud, not served here). It has no
 * speech engine: startSpeaking logs the text it would say (with the voice parameters set) and
 * then, asynchronously on the main thread, reports onSpeakBegin and, after a time that grows
 * with the text's length, onCompleted(null). stopSpeaking drops a pending report.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private static final String TAG = "SpeechSynthesizer";
    private static final long MILLIS_PER_CHARACTER = 150;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private Runnable pendingCompletion;

    private SpeechSynthesizer() {
    }

    /** The synthesizer; listener.onInit(0) follows on the main thread. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        // This stub returns a synthesizer even when SpeechUtility.createUtility was never called,
        // while the TTS SDK returns null in that case.
        final SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /** The key "params" with a null value clears all parameters. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /** Returns 0 (started); the listener hears the rest. */
    public int startSpeaking(final String text, final SynthesizerListener listener) {
        stopSpeaking();
        Log.i(TAG, "would say \"" + text + "\" " + parameters);
        final Runnable completion = new Runnable() {
            @Override
            public void run() {
                pendingCompletion = null;
                listener.onCompleted(null);
            }
        };
        pendingCompletion = completion;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingCompletion == completion) {
                    // Only onSpeakBegin and onCompleted are ever called here. The TTS SDK also
                    // reports onBufferProgress and onSpeakProgress while it synthesizes and plays.
                    listener.onSpeakBegin();
                    mainHandler.postDelayed(completion, text.length() * MILLIS_PER_CHARACTER);
                }
            }
        });
        return 0;
    }

    public boolean isSpeaking() {
        return pendingCompletion != null;
    }

    public void stopSpeaking() {
        if (pendingCompletion != null) {
            mainHandler.removeCallbacks(pendingCompletion);
            pendingCompletion = null;
        }
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
