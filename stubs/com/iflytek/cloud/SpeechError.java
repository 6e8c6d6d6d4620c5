/*
 * Stand-in for the TTS SDK's SpeechError (com.iflytek.cloud, not served here): the error a
 * SynthesizerListener gets on completion. This stand-in has no engine that can fail, so it always
 * completes with no error (null); the type is here for the listener's signature.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
