/*
 * Queues texts and speaks them one at a time through the iFlytek SpeechSynthesizer, optionally
 * starting a raw media clip before each one. speak appends to the queue and starts speaking only
 * when idle; the listener's onCompleted and any synthesis failure call playNext, which drops the
 * head and speaks the next text, so the head of the queue is the text in progress. init must run
 * first to create the synthesizer and the clip. The queue, synthesizer and media player are shared
 * state of this singleton.
 */
package com.cyvonia.business.uilib.util

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SpeechUtility
import com.iflytek.cloud.SynthesizerListener

object SpeechPlayer {
    val instance get() = this
    private val tag = SpeechPlayer::class.java.canonicalName
    private var mediaPlayer: MediaPlayer? = null
    private var synthesizer: SpeechSynthesizer? = null
    private val enabled = true

    /**
     * Passed unchanged to SpeechUtility.createUtility in init.
     */
    private var appId = "appid=your_app_id"
    private var voiceName = "jiajia"

    private val queue = mutableListOf<String>()

    private object SpeechInitListener : InitListener {
        override fun onInit(code: Int) {
            // A code of 0 means the engine started; any other value is only logged.
            if (code != 0) {
                UtilLog.error(tag, "讯飞语音初始化失败！")
            } else {
                UtilLog.debug(tag, "讯飞语音初始化成功！")
            }
        }
    }

    private val speechListener = object : SynthesizerListener {
        override fun onBufferProgress(percent: Int, beginPos: Int, endPos: Int, info: String) {

        }

        override fun onSpeakBegin() {
            UtilLog.debug(tag, "开始播放语音！")
        }

        override fun onSpeakProgress(percent: Int, beginPos: Int, endPos: Int) {

        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, bundle: Bundle?) {
        }

        override fun onSpeakPaused() {
            UtilLog.debug(tag, "暂停播放语音！")
        }

        override fun onSpeakResumed() {
            UtilLog.debug(tag, "继续播放语音！")
        }

        // Called both on success and with an error, and either way the queue advances.
        override fun onCompleted(error: SpeechError?) {
            UtilLog.debug(tag, "语音播放结束！")
            playNext()
        }
    }

    /**
     * mediaRawId -1 means no clip; only the application context is kept by the SDK objects created
     * here.
     */
    fun init(context: Context, mediaRawId: Int = -1) {
        val appContext = context.applicationContext
        SpeechUtility.createUtility(appContext, appId)
        if (mediaRawId != -1) {
            mediaPlayer = MediaPlayer.create(appContext, mediaRawId)
        }
        synthesizer = SpeechSynthesizer.createSynthesizer(appContext, SpeechInitListener)
    }

    private val isSpeaking: Boolean
        get() = synthesizer?.isSpeaking ?: false

    private fun applyParameters() {
        synthesizer?.apply {
            setParameter("params", null)
            setParameter("engine_type", "cloud")
            setParameter("voice_name", voiceName)
            setParameter("volume", "100")
            setParameter("request_audio_focus", "true") // Enable audio focus
        }
    }

    private fun speakFirst() {
        if (synthesizer != null) {
            // The clip is started right before synthesis and not awaited, so the two may play
            // together.
            mediaPlayer?.start()
            applyParameters()

            if (queue.isNotEmpty()) {
                val code = synthesizer?.startSpeaking(queue[0], speechListener)
                // A non-zero start code counts as finished, so the next text is tried instead of
                // stalling the queue.
                if (code != 0) {
                    UtilLog.error(tag, "讯飞语音合成失败！$code")
                    // 合成失败，当作播放完成，进行下一个播放
                    playNext()
                }
            }
        } else {
            // Without a synthesizer, speakFirst and playNext call each other until every queued
            // text has been removed, logging one error per text.
            UtilLog.error(tag, "没有初始化讯飞语音，无法使用！")
            // 合成失败，当作播放完成，进行下一个播放
            playNext()
        }
    }

    fun speak(speakText: String) {
        // 加入队列
        queue.add(queue.size, speakText)

        // Speech starts only when the synthesizer is idle and the new text is alone; with ["a"]
        // being spoken, speak("b") makes ["a","b"] and "b" waits for onCompleted.
        if (!isSpeaking && queue.size <= 1) {
            speakFirst()
        }
    }

    fun cancel(speechText: String) {
        // The head being spoken stays until it completes (playNext removes it).
        val first = if (isSpeaking) 1 else 0
        // Copies are removed from the back; e.g. ["a","b","a"] while speaking drops index 2, then
        // lastIndexOf("a") is 0, below first, so the loop stops.
        while (queue.lastIndexOf(speechText) >= first) {
            queue.removeAt(queue.lastIndexOf(speechText))
        }
    }

    private fun playNext() {
        queue.removeAt(0)
        if (queue.size > 0) {
            speakFirst()
        }
    }


    /**
     * Discards every pending text, then halts the current speech.
     */
    fun stop() {
        queue.clear()
        synthesizer?.stopSpeaking()
    }

    /**
     * Also stops the clip and destroys the synthesizer, so init is needed before speaking again.
     */
    fun release() {
        stop()
        mediaPlayer?.stop()
        synthesizer?.destroy()
    }

    /**
     * toMutableSet keeps the first occurrence of each text in queue order; the copy is taken
     * before stop clears the queue, so the returned list survives it.
     */
    fun drainQueue(): List<String> = queue
            .toMutableSet()
            .also { stop() }
            .toList()
}
