/*
 * Stand-in for the TTS SDK's SpeechUtility (com.iflytek.cloud, not served here): set up once per
 * app with its parameters (e.g. "appid=..."). There is no speech service to log in to; the
 * parameters are only logged.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {

    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
            Log.d("SpeechUtility", "created for " + context.getPackageName() + " with " + params);
        }
        return utility;
    }
}
