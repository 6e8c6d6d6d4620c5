/*
 * Stand-in for the TTS SDK's InitListener (com.iflytek.cloud, not served here): told once a
 * synthesizer is ready; code 0 means success.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
