/*
 * Stand-in for the TTS SDK's SynthesizerListener (com.iflytek.cloud, not served here): told, on the
 * main thread, how the speaking of one text goes.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakBegin();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onEvent(int eventType, int arg1, int arg2, Bundle bundle);

    void onSpeakPaused();

    void onSpeakResumed();

    /** error is null when the text was spoken to its end. */
    void onCompleted(SpeechError error);
}
