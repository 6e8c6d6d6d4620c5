/*
 * Turns numbered alert codes into spoken reminders through SpeechPlayer and, for network code 14,
 * into an asset sound played by one MediaPlayer. startRing reads the current business's voice
 * configs and maps each value through repeatCounts to a repeat count. In loop mode it attaches a
 * 180-second interval reminder, and each code keeps that reminder's Disposable in its own field.
 * Code 14 instead goes through the emitter captured in listenNetworkStatus and is handled on a new
 * thread by NetworkStatusHandler. initialize must run before any alert, since it prepares the
 * player and captures that emitter.
 */
package com.cyvonia.business.takeaway.tool

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.util.SpeechPlayer
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object TakeawayRingManager {

    /**
     * Prepared once in loadRingSound, then shared by stopPlayer, playRepeated and
     * ReplayCompletionListener.
     */
    private var player: MediaPlayer = MediaPlayer()

    /**
     * Each field holds the pending reminder for one code; a new reminder overwrites it, so the
     * older one is disposed first through stopLoopRing or NetworkStatusHandler.
     */
    private var newOrderDisposable: Disposable? = null
    private var overdueDisposable: Disposable? = null
    private var deliverExceptionDisposable: Disposable? = null
    private var printerDisconnectDisposable: Disposable? = null
    private var networkDisconnectDisposable: Disposable? = null
    /**
     * Set only when listenNetworkStatus subscribes; while null, startRing(14) does nothing.
     */
    private var networkEmitter: ObservableEmitter<Int>? = null

    // 语音配置值对应的播报次数，-1 表示循环提醒
    private val repeatCounts = mapOf(
        "one" to 1,
        "three" to 3,
        "loop" to -1
    )

    /**
     * loadRingSound throws IllegalStateException if the asset cannot be opened, after network
     * listening has already started.
     */
    fun initialize(context: Context) {
        SpeechPlayer.instance.init(context)
        listenNetworkStatus()
        loadRingSound()
    }

    fun destroy() {
        stopVoice()
        release()
    }

    fun stopVoice() {
        SpeechPlayer.instance.stop()
    }

    private fun release() {
        SpeechPlayer.instance.release()
        player.release()
        newOrderDisposable?.dispose()
        overdueDisposable?.dispose()
        deliverExceptionDisposable?.dispose()
        printerDisconnectDisposable?.dispose()
        networkDisconnectDisposable?.dispose()
    }

    // 10 新订单，11 订单快过期，12 配送异常，13 打印机断开，14 网络断开
    fun startRing(code: Int) {
        LogUtils.instance.debug("UtilTakeawayRing", "startTakeawayRing", code)
        // Null when there is no current business; codes 10 and 12 then speak once, while codes 11
        // and 13 are skipped by conf?.let.
        val conf = Store.Session.currentBusinessOrNull?.voiceConfigs
        when (code) {
            10 -> {
                val msg = "您有新的惠外卖订单，请及时处理。"
                // A value missing from repeatCounts, such as null, falls back to 1. The callback
                // gets true only in loop mode, and the new reminder then re-speaks the message
                // three times on each tick.
                playVoice(msg, repeatCounts[conf?.newOrder] ?: 1) {
                    stopLoopRing(code)
                    if (it) newOrderDisposable = scheduleReminder(code) { repeatVoice(msg) }
                }
            }
            11 -> conf?.let { c ->
                val msg = "您有外卖订单快过期啦，请及时处理。"
                playVoice(msg, repeatCounts[c.overdueOrder] ?: 1) {
                    stopLoopRing(code)
                    if (it) overdueDisposable = scheduleReminder(code) { repeatVoice(msg) }
                }
            }
            12 -> {
                val msg = "配送异常请关注。"
                playVoice(msg, repeatCounts[conf?.deliverException] ?: 1) {
                    stopLoopRing(code)
                    if (it) deliverExceptionDisposable = scheduleReminder(code) { repeatVoice(msg) }
                }
            }
            13 -> conf?.let { c ->
                val msg = "打印机连接已断开。"
                playVoice(msg, repeatCounts[c.printerDisconnect] ?: 1) {
                    stopLoopRing(code)
                    if (it) printerDisconnectDisposable = scheduleReminder(code) { repeatVoice(msg) }
                }
            }
            14 ->
                networkEmitter?.onNext(repeatCounts[conf?.networkDisconnect] ?: 1)
        }
    }

    fun play(code: Int) = startRing(code)

    fun stop(code: Int) = stopLoopRing(code)

    // 停止正在播放和排队中的全部语音，各类型的循环提醒不受影响
    fun stopAll() {
        SpeechPlayer.instance.stop()
    }

    // 不按语音配置，立即播报三次，不设循环提醒
    fun playThreeTimes(code: Int) {
        // Codes outside 10 to 13 are ignored; the empty default callback means no reminder is
        // created or cancelled.
        when (code) {
            10 -> playVoiceAndClear("您有新的惠外卖订单，请及时处理。")
            11 -> playVoiceAndClear("您有外卖订单快过期啦，请及时处理。")
            12 -> playVoiceAndClear("配送异常请关注。")
            13 -> playVoiceAndClear("打印机连接已断开。")
        }
    }

    private fun stopPlayer() {
        if (player.isPlaying) {
            player.stop()
            // A stopped player starts again only once prepared
            player.prepare()
        }
    }

    private fun playRepeated(times: Int) {
        // If the sound is already playing, it is not restarted; only the listener is replaced, so
        // its count starts over.
        if (!player.isPlaying) {
            player.start()
        }
        player.setOnCompletionListener(ReplayCompletionListener(times))
    }

    fun stopRing(code: Int) {
        LogUtils.instance.debug("UtilTakeawayRing", "stopTakeawayRing", code)
        when (code) {
            // Only the queued speech is touched here; reminder Disposables are left to
            // stopLoopRing.
            10 -> SpeechPlayer.instance.cancel("您有新的惠外卖订单，请及时处理。")
            11 -> SpeechPlayer.instance.cancel("您有外卖订单快过期啦，请及时处理。")
            12 -> SpeechPlayer.instance.cancel("配送异常请关注。")
            13 -> SpeechPlayer.instance.cancel("打印机连接已断开。")
        }
    }

    //停止对应类型的播报，并取消它每3分钟一次的循环提醒
    fun stopLoopRing(code: Int) {
        LogUtils.instance.debug("UtilTakeawayRing", "stopTakeawayLoopRing", code)
        stopRing(code)
        when (code) {
            10 -> {
                newOrderDisposable?.dispose()
            }
            11 -> {
                overdueDisposable?.dispose()
            }
            12 -> {
                deliverExceptionDisposable?.dispose()
            }
            13 -> {
                printerDisconnectDisposable?.dispose()
            }
            14 -> {
                // Code 14 plays through the MediaPlayer rather than speech, so it has its own stop
                // path, and stopRing ignores it.
                stopPlayer()
                networkDisconnectDisposable?.dispose()
            }
        }
    }

    private fun listenNetworkStatus() {
        // throttleFirst keeps the first code-14 event in each second and drops the rest, so rapid
        // repeats do not restart the sound.
        Observable.create(EmitterRegistrar)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(Schedulers.newThread())
            .subscribe(NetworkStatusHandler)
    }

    private fun loadRingSound() {
        val fd = ResourceUtils.instance.openAssetFd("net_exception.mp3") ?: throw IllegalStateException("获取声音文件失败")
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
        player.prepare()
    }

    private fun playVoice(voice: String, times: Int, callback: (Boolean) -> Unit) {
        // -1 selects loop mode: three plays now, and the callback starts a reminder. Any other
        // count plays that many times without a reminder, and 0 plays nothing.
        if (times == -1) playVoiceAndClear(voice, callback = callback)
        else playVoiceAndClear(voice, false, times, callback)
    }

    // 先播报当前语音，再把队列中其他待播语音重新排到后面
    private fun playVoiceAndClear(primary: String, loopMode: Boolean = true, times: Int = 3, callback: (Boolean) -> Unit = {}) {
        // The callback runs before speaking, so when it calls stopLoopRing, the cancel reaches
        // older copies of the message and not the copies queued below.
        callback(loopMode)
        // Other waiting messages are taken out so that the primary message goes first; queued
        // copies of the primary itself are dropped rather than re-queued.
        val pending = SpeechPlayer.instance.drainQueue()
        repeatVoice(primary, times)
        pending.filter { it != primary }.forEach { SpeechPlayer.instance.speak(it) }
    }

    private fun repeatVoice(voice: String, times: Int = 3) {
        repeat(times) { SpeechPlayer.instance.speak(voice) }
    }

    private fun scheduleReminder(code: Int, callback: () -> Unit) =
        Observable.interval(180, 180, TimeUnit.SECONDS)
            .observeOn(Schedulers.newThread())
            .doOnNext(ReminderTick(code, callback))
            .subscribe(NoOpTickConsumer)

    private class ReminderTick(
        private val code: Int,
        private val callback: () -> Unit
    ) : Consumer<Long> {
        // The config is read again on each tick, so changing it ends an active loop. For example,
        // newOrder changed to "three" gives 3, not -1, and stopLoopRing(10) disposes this
        // reminder. A missing business or unknown value gives 1 and also stops it.
        override fun accept(t: Long) {
            val countStr = when (code) {
                10 -> Store.Session.currentBusinessOrNull?.voiceConfigs?.newOrder
                11 -> Store.Session.currentBusinessOrNull?.voiceConfigs?.overdueOrder
                12 -> Store.Session.currentBusinessOrNull?.voiceConfigs?.deliverException
                13 -> Store.Session.currentBusinessOrNull?.voiceConfigs?.printerDisconnect
                14 -> Store.Session.currentBusinessOrNull?.voiceConfigs?.networkDisconnect
                else -> ""
            }
            if ((repeatCounts[countStr] ?: 1) == -1) callback() else stopLoopRing(code)
        }
    }

    private object NoOpTickConsumer : Consumer<Long> {
        override fun accept(t: Long) {}
    }

    private class ReplayCompletionListener(private val times: Int) : MediaPlayer.OnCompletionListener {
        /**
         * Counts plays including the first. With times 3, completions raise counter to 2 and 3,
         * restarting each time, then to 4, where the player stops after three plays in all.
         */
        private var counter = 1

        override fun onCompletion(mp: MediaPlayer?) {
            counter++
            if (counter <= times) {
                player.start()
            }
        }
    }

    private object EmitterRegistrar : ObservableOnSubscribe<Int> {
        override fun subscribe(source: ObservableEmitter<Int>) {
            // Keeps the emitter so that startRing can push code-14 events; a later subscribe would
            // replace it.
            networkEmitter = source
        }
    }

    private object NetworkStatusHandler : Consumer<Int> {
        override fun accept(times: Int) {
            // Speech is stopped and any earlier network reminder is cancelled before playing, so
            // at most one network loop exists at a time.
            SpeechPlayer.instance.stop()
            networkDisconnectDisposable?.dispose()
            if (times != -1) {
                playRepeated(times)
            } else {
                playRepeated(3)
                networkDisconnectDisposable = scheduleReminder(14) {
                    playRepeated(3)
                }
            }
        }
    }
}
