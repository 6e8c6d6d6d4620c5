/*
 * Formats receipt text by gbk byte width and sends print jobs through one buffered RxJava stream.
 * start builds the Flowable once and keeps its emitter. print pushes a list of StreamWritable
 * items into the emitter once per the business's print count, or shows an error dialog when a
 * Bluetooth printer is required but not connected. PrintSubscriber receives each list on an io
 * thread and hands it to PrintQueue, toggling the shared printing flag around the job; on failure
 * it offers a retry that re-emits the same list. stop cancels the subscription and clears the
 * emitter, so a later start builds a new stream.
 */
package com.cyvonia.business.takeaway.print

import android.content.Context
import android.text.TextUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.container.settings.print.device.PrintDeviceActivity
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.tool.BluetoothHelper
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.SpanUtils
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import java.io.UnsupportedEncodingException

object PrintManager {

    /**
     * Shared busy flag, set when PrintSubscriber starts a list and cleared on success, failure,
     * stream error, or when print finds the printer disconnected.
     */
    private var printing = false

    fun isPrinting() = printing

    fun setPrinting(printing: Boolean) {
        this.printing = printing
    }

    val tag = PrintManager.javaClass.simpleName

    /**
     * Captured when the stream is subscribed; null before start, after stop or after completion,
     * and then print and retries emit nothing.
     */
    private var emitter: FlowableEmitter<ArrayList<StreamWritable>>? = null
    /**
     * Kept from onSubscribe so stop can cancel delivery.
     */
    private var subscription: Subscription? = null

    /**
     * Byte count of input as gbk after toFullWidthYen, where ASCII takes one byte and a Chinese
     * character two, giving printed width.
     */
    fun getGbkLength(input: String): Int {
        var length = 0
        try {
            length = (SpanUtils.toFullWidthYen(input)).toByteArray(charset("gbk")).size
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return length
    }

    /**
     * 用 space 把 input 补齐到 length 个 gbk 字节
     */
    fun padText(input: String, length: Int, align: Int = 0, space: String = " "): String {
        val text = SpanUtils.toFullWidthYen(input)
        val sb = StringBuffer()
        // Empty input yields length copies of space.
        if (TextUtils.isEmpty(text)) {
            (0 until length).forEach { sb.append(space) }
        } else {
            var sourceLength = 0
            try {
                sourceLength = text.toByteArray(charset("gbk")).size
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            if (sourceLength >= length) return text // 对于一行就放得下的文字，不处理
            sb.append(text)
            // 此时，text的sourceLength < length，需要padding填充
            val paddingLength = length - sourceLength
            // Any align other than 0, 1 or 2 matches no branch and returns the text unpadded.
            // Padding counts copies of space, so the result reaches length bytes only when space
            // is one gbk byte.
            when (align) { // 0，左对齐，默认放在尾部；1，右对齐，默认放在头部；2，居中，两边插入；
                0 -> (0 until paddingLength).forEach { sb.append(space) }
                1 -> (0 until paddingLength).forEach { sb.insert(0, space) }
                2 -> {
                    // Odd padding puts the extra copy at the tail: "ab" with length 5 and align 2
                    // gives paddingLength 3, head 1, tail 2, so " ab  ".
                    val paddingHeadLength = paddingLength / 2
                    (0 until paddingHeadLength).forEach { sb.insert(0, space) }
                    (paddingHeadLength until paddingLength).forEach { sb.append(space) }
                }
            }
        }
        return sb.toString()
    }

    /**
     * 按 gbk 字节数把 source 切成若干段，每段的结束位置用二分查找确定
     */
    fun splitByBytes(source: String, length: Int): ArrayList<String> {
        val splitSource = ArrayList<String>()
        // Text that already fits in length bytes comes back as one segment.
        if (encodedLength(source, "gbk") > length) {
            var start = 0
            var i = 0
            // Each pass first commits the segment cut by the previous pass, then binary-searches
            // how many characters from start fit in length bytes, and the result becomes the next
            // cut i.
            while (i < source.length) {
                if (start != i) {
                    splitSource += source.substring(start, i)
                    start = i
                }
                // gbk 中文占两个字节，一段至少能放下 length / 2 个字符
                var left = length / 2
                var right = length
                // Example with 25 ASCII letters and length 10: the first two searches hit diff 0
                // at mid 10, cutting at 10 and 20. The third segment is clamped to 5 letters and
                // never reaches 10 bytes, so right < left sets i to 30. That ends the loop and
                // gives pieces of 10, 10 and 5 letters.
                while (true) {
                    if (right < left) {
                        i = start + right
                        break
                    }
                    val mid = (left + right) / 2
                    var end = start + mid
                    // Clamping keeps substring in bounds when mid runs past the remaining text.
                    if (end >= source.length) {
                        end = source.length
                    }
                    val segment = source.substring(start, end)
                    val diff = encodedLength(segment, "gbk") - length
                    if (diff > 0) {
                        right = mid - 1
                    } else if (diff == 0) {
                        i = start + mid
                        break
                    } else {
                        left = mid + 1
                    }
                }
            }
            splitSource += source.substring(start, source.length)
        } else {
            splitSource.add(source)
        }
        return splitSource
    }

    /**
     * Same measurement as getGbkLength but with a charset name, so splitByBytes counts bytes the
     * way padText does.
     */
    private fun encodedLength(source: String, charsetName: String): Int {
        var length = 0
        try {
            length = (SpanUtils.toFullWidthYen(source)).toByteArray(charset(charsetName)).size
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return length
    }

    /**
     * 打印机未连接时弹出错误提示，否则按打印份数发出 printableList
     */
    fun print(context: Context?, printableList: ArrayList<StreamWritable>, absolutelySuccess: Boolean = false) {
        // A list is pushed once per printTimes, so 2 prints two copies and 0 none; nothing is
        // emitted while emitter is null. The connection check applies only when the store uses a
        // Bluetooth printer, and printing is reset because no job starts.
        if (Store.PhoneDetector.usesBluetoothPrinter && !BluetoothHelper.isConnected()) {
            printing = false
            // printTest passes true and gets a dialog without an action button. Otherwise the
            // positive button opens PrintDeviceActivity.
            if (!absolutelySuccess) {
                this.showErrorDialog(context, PrintErrorInfo("打印失败", "打印机连接失败！"), positive = "去连接", onPositive = { PrintDeviceActivity.start(context) })
            } else {
                this.showErrorDialog(context, PrintErrorInfo("打印失败", "打印机连接失败，请重新打印或断开后重连尝试"))
            }
        } else {
            (0 until Store.Session.currentBusiness.printTimes).forEach { _ ->
                emitter?.onNext(printableList)
            }
        }
    }

    /**
     * Shows nothing for a null context. The dialog is not cancelable, so the user must press a
     * button, and each button runs its optional callback.
     */
    fun showErrorDialog(context: Context?,
                        printErrorInfo: PrintErrorInfo,
                        positive: String = "重新打印",
                        onPositive: (() -> Unit)? = null,
                        negative: String = "知道了",
                        onNegative: (() -> Unit)? = null) {
        context?.let {
            val onPositiveCallback = MaterialDialog.SingleButtonCallback { _, _ ->
                onPositive?.invoke()
            }
            val negativeCallback = MaterialDialog.SingleButtonCallback { _, _ ->
                onNegative?.invoke()
            }
            DialogUtils.showCustomDialog(it, printErrorInfo.title, positive, negative,
                    onPositiveCallback = onPositiveCallback, onNegativeCallback = negativeCallback, cancelable = false)
                    .setContent(printErrorInfo.description)
        }
    }

    /**
     * Prints a fixed sample receipt that uses each PrintItems type; absolutelySuccess is true, so
     * a disconnected printer shows the message without the connect shortcut.
     */
    fun printTest(context: Context?) {
        print(context, arrayListOf<StreamWritable>().apply {
            add(PrintItems.SeparatorLine("#129", "*", RelativeFontSize.Relative3))
            add(PrintItems.SpacerLine(1, " "))
            add(PrintItems.CenterText("测试餐厅", RelativeFontSize.Relative0))
            add(PrintItems.SpacerLine(1, " "))
            add(PrintItems.DividerLine(RelativeFontSize.Relative1))
            add(PrintItems.LeftText("下单时间：03-20 18：00"))
            add(PrintItems.LeftText("备注：多放一些辣，谢谢", RelativeFontSize.Relative2))
            add(PrintItems.DividerLine(RelativeFontSize.Relative1))
            add(PrintItems.ColumnRow(arrayOf("黄咖喱鸡肉", "x1", "70.00"), intArrayOf(5, 1, 2), RelativeFontSize.Relative1))
            add(PrintItems.DividerLine(RelativeFontSize.Relative1))
            add(PrintItems.LabelValueRow("餐盒费", "4.00"))
            add(PrintItems.LabelValueRow("配送费", "4.00"))
            add(PrintItems.DividerLine(RelativeFontSize.Relative1))
            add(PrintItems.LabelValueRow("满50元减10元", "-10.00"))
            add(PrintItems.LabelValueRow("积分抵扣", "-10.00"))
            add(PrintItems.LabelValueRow("储值抵扣", "-10.00"))
            add(PrintItems.DividerLine(RelativeFontSize.Relative1))
            add(PrintItems.SpacerLine(1, " "))
            add(PrintItems.HeaderText("原价：78.00元", RelativeFontSize.Relative0))
            add(PrintItems.MultiSizeText(texts = arrayOf("支付：", "48.00元"), textSizes = arrayOf(RelativeFontSize.Relative1, RelativeFontSize.Relative3)))
            add(PrintItems.DividerLine(RelativeFontSize.Relative1))
            add(PrintItems.LeftText("赵先生", RelativeFontSize.Relative1))
            add(PrintItems.LeftText("15000000000", RelativeFontSize.Relative1))
            add(PrintItems.LeftText("淮海路666号66楼", RelativeFontSize.Relative1))
            add(PrintItems.SpacerLine(1, " "))
            add(PrintItems.SeparatorLine("#129完", "*", RelativeFontSize.Relative3))
            add(PrintItems.SpacerLine())
        }, absolutelySuccess = true)
    }

    /**
     * 创建打印流，emitter 发出的列表交给 PrintSubscriber 打印
     */
    fun start(context: Context?) {
        // Builds the stream once. The create lambda runs on an io thread when subscribed, so
        // emitter is set asynchronously. BUFFER keeps every emitted list instead of dropping any.
        if (emitter == null) {
            val observable = Flowable.create<ArrayList<StreamWritable>>({
                emitter = it
            }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            observable.subscribe(PrintSubscriber(context))
        }
    }

    /**
     * Runs on an io thread and reads and writes PrintManager's shared printing, emitter and
     * subscription.
     */
    class PrintSubscriber(private val context: Context?) : Subscriber<Any> {

        override fun onSubscribe(s: Subscription?) {
            // Requests without limit, so every queued list is delivered; kept for stop().
            subscription = s
            s?.request(Long.MAX_VALUE)
        }

        override fun onNext(t: Any?) {
            printList(t as ArrayList<StreamWritable>?)
        }

        /**
         * Null lists are ignored. On failure the dialog's retry re-emits the same list, queueing
         * it behind any pending lists.
         */
        private fun printList(list: ArrayList<StreamWritable>?) {
            list?.let {
                printing = true
                PrintQueue.print(it, {
                    LogUtils.debug(tag, "本次打印完成")
                    printing = false
                }, { printErrorInfo ->
                    printing = false
                    showErrorDialog(context, printErrorInfo, onPositive = {
                        emitter?.onNext(it)
                    })
                })
            }
        }

        override fun onError(t: Throwable?) {
            printing = false
            LogUtils.debug(tag, "打印失败")
        }

        /**
         * Clearing emitter lets the next start build a fresh stream.
         */
        override fun onComplete() {
            LogUtils.debug(tag, "打印结束")
            emitter = null
        }

    }

    /**
     * After this, print is a no-op until start runs again.
     */
    fun stop() {
        subscription?.cancel()
        emitter = null
    }
}
