/*
 * Holds the backend addresses and current environment, signs requests with Hawk headers, streams
 * downloads to external storage and turns error responses into display text. Addresses come from
 * the takeaway.server property when it is set, otherwise from fixed production values.
 * switchEnvironment moves webUrl, waimaiUrl and activePushUrl through a fixed cycle of
 * environments, and environmentName reads the key back from webUrl. downloadFile joins the
 * Download* classes into one Observable that shares a buffer and a byte counter among them.
 */
package com.cyvonia.business.takeaway.network

import android.os.Environment
import android.util.Base64
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.uilib.util.SpanUtils
import com.cyvonia.business.uilib.util.safeThrow
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.net.URI
import java.net.URISyntaxException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object NetworkConfig {

    /**
     * The system property takeaway.server (for example http://127.0.0.1:8080/), when given, is the
     * one server behind every address below; the paths after it stay as they are.
     */
    private val server: String? = System.getProperty("takeaway.server")

    val probeUrl = server?.plus("probe/") ?: "https://www.baidu.com/"
    val fontBaseUrl = server?.plus("font/") ?: "https://s3.cn-north-1.amazonaws.com.cn/assets.prod.example/font/"

    private val pushUrlBackup = "https://push." + "pushtest.example" + "/register/"
    private val pushUrl = server?.plus("register/") ?: ("https://push." + "prod.example" + "/register/")

    val agreementPath = "web/takeaway_agreement"

    private val domain = "prod.example" + "/"

    /**
     * Starts as the production push URL while domain is the production domain, otherwise the
     * backup; switchEnvironment changes it later.
     */
    var activePushUrl = if (domain == "prod.example" + "/") pushUrl else pushUrlBackup
        private set

    val isProductionWeb: Boolean
        get() = webUrl.contains("https://www." + "prod.example" + "/", false)

    var waimaiUrl = server ?: (if (domain == "prod.example" + "/") "https://waimai." else "http://waimai.") + "prod.example" + "/"
        private set

    /**
     * When the server property is set, webUrl equals it, so switchEnvironment matches no branch
     * and environmentName is empty.
     */
    var webUrl = server ?: (if (domain == "prod.example" + "/") "https://www." else "http://www.") + "prod.example" + "/"
        private set

    /**
     * Read at each access, so it carries the session's current token.
     */
    val bearerToken get() = "Bearer " + Store.Session.accountLoginInfo.jwtToken

    /**
     * id is the uid, and ts is the current Unix time in seconds plus
     * Store.ServerTimeHolder.serverTime. The nonce is six random characters and the hash covers a
     * fixed empty text/plain payload, so the hash is the same on every call.
     */
    fun buildHawkHeader(url: URI, uid: String): String {
        val uri = try {
            // Keeps only scheme, host and path, so the request's port and query stay out of the
            // MAC; if this fails, the original URI is used.
            URI(url.scheme + "://" + url.host + url.path)
        } catch (e1: URISyntaxException) {
            e1.printStackTrace()
            url
        }

        val content = ""
        val contentType = "text/plain"
        val ts = System.currentTimeMillis() / 1000 + Store.ServerTimeHolder.serverTime
        val nonce = SpanUtils.generateRandomString(6)
        val hash = payloadHash(content, contentType)
        val sb = StringBuilder(1024)
        sb.append("Hawk id=\"").append(uid)
                .append("\", ts=\"").append(ts)
                .append("\", nonce=\"").append(nonce)
                .append("\", hash=\"").append(hash)
                .append("\", mac=\"").append(hawkMac(ts, nonce, uri, hash))
                .append('\"')

        return sb.toString()
    }

    /**
     * SHA-256 of the payload string, Base64 without line breaks. For empty content the input is
     * the lines hawk.1.payload, text/plain and an empty line, each ending in a newline.
     */
    private fun payloadHash(content: String?, contentType: String): String {
        val str = StringBuilder()
        str.append("hawk.").append("1").append(".payload\n")
        str.append(contentType + "\n")
        // Null content leaves only the first two lines.
        if (content != null) {
            str.append(content)
            str.append("\n")
        }
        var result = ""
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hashInput = str.toString()
            digest.update(hashInput.toByteArray(charset("UTF-8")))
            result = Base64.encodeToString(digest.digest(), Base64.NO_WRAP)

        } catch (ignore: NoSuchAlgorithmException) {
        }

        return result
    }

    /**
     * HMAC-SHA256 with a fixed key over nine newline-ended lines: hawk.1.header, ts, nonce,
     * method, path with query, lowercased host, port, payload hash and an empty extension line.
     */
    private fun hawkMac(ts: Long, nonce: String, url: URI, hash: String): String {

        val urlText = url.toString()
        var port: Int
        // With no explicit port, https gives 443 and anything else gives 80; the URI rebuilt in
        // buildHawkHeader has no port, so this default is what is signed.
        port = if (url.port == -1) {
            if (urlText.startsWith("https")) {
                443
            } else
                80
        } else {
            url.port
        }
        val s = StringBuilder(1024)
        s.append("hawk.1.header")
        s.append("\n")
        s.append(ts)
        s.append("\n")

        s.append(nonce)
        s.append("\n")

        s.append("GET")

        s.append("\n")
        s.append(url.rawPath)

        val urlQuery = url.query

        // The raw query is added only when it is non-blank; the rebuilt URI has none.
        if (urlQuery != null && !urlQuery.isBlank()) {
            s.append("?")
            s.append(url.rawQuery)
        }
        s.append("\n")
        // A fixed English locale keeps lowercasing independent of the device locale.
        s.append(url.host.toLowerCase(Locale.ENGLISH))
        s.append("\n")
        s.append(port)
        s.append("\n")
        s.append(hash)
        s.append("\n")
        s.append("\n")

        val content = s.toString()
        val digester = Mac.getInstance(
                SecretKeySpec("HAWK_SECRET_PLACEHOLDER".toByteArray(), "HmacSHA256").algorithm)
        digester.init(SecretKeySpec("HAWK_SECRET_PLACEHOLDER".toByteArray(), "HmacSHA256"))
        return Base64.encodeToString(digester.doFinal(content.toByteArray()), Base64.NO_WRAP)
    }

    /**
     * A read-only mount is a different state, so it also counts as unavailable.
     */
    private val isExternalStorageMounted: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /**
     * Streams body into cyvonia_takeaway/fileName on external storage. Reads, writes and all
     * callbacks run on IO threads.
     */
    fun downloadFile(body: ResponseBody, fileName: String,
                     onWriteDiskStart: (Disposable) -> Unit, onWriteDiskError: () -> Unit, onWriteDiskProgress: (Double) -> Unit, onWriteDiskComplete: () -> Unit) {
        // Nothing is subscribed on this path, so onWriteDiskStart is not called.
        if (!isExternalStorageMounted) {
            RuntimeException("External storage is unavailable!").safeThrow()
            onWriteDiskError()
            return
        }

        val outputDir = File(Environment.getExternalStorageDirectory().path + "/cyvonia_takeaway/")
        if (!outputDir.exists()) outputDir.mkdir()
        val outputFile = File(Environment.getExternalStorageDirectory().path + "/cyvonia_takeaway/" + fileName)
        if (!outputFile.exists()) outputFile.createNewFile()

        // Opening this stream empties any existing file of the same name. Bytes are written
        // through randomAccessFile, and this stream is only flushed on completion or closed on
        // error.
        val outputStream = FileOutputStream(outputFile)
        // Mode rwd writes each chunk's content through to the storage device synchronously.
        val randomAccessFile = RandomAccessFile(outputFile, "rwd")

        val bufferSize = 4096
        val buffer = ByteArray(bufferSize)
        // -1 when the length is unknown; DownloadSource then reads to the end of the stream.
        val contentLength = body.contentLength()
        val bytesWritten = Ref.LongRef()
        bytesWritten.element = 0
        val inputStream = BufferedInputStream(body.byteStream())
        randomAccessFile.seek(bytesWritten.element)

        // The doOn operators sit above subscribeOn and observeOn, so each chunk is written and
        // counted inside onNext on the reading thread. That happens before DownloadSource reads
        // into the shared buffer again and checks the counter.
        Observable.create(DownloadSource(inputStream, buffer, bufferSize, bytesWritten, contentLength))
                .doOnSubscribe(DownloadStartConsumer(onWriteDiskStart))
                .doOnError(DownloadErrorConsumer(randomAccessFile, outputStream, outputFile, onWriteDiskError))
                .doOnNext(DownloadProgressConsumer(randomAccessFile, buffer, bytesWritten, contentLength, onWriteDiskProgress))
                .doOnComplete(DownloadCompleteAction(outputStream, onWriteDiskComplete))
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe()
    }

    // Moves on to the next backend environment and returns its key
    fun switchEnvironment(): String {
        // The cycle runs production, test, stage-a, stage-b, stage-c and back to production. The
        // push URL moves to the backup when leaving production and returns when coming back. For
        // example, from test both URLs move to stage-a and URL_ZHB is returned. An unlisted webUrl
        // changes nothing and returns an empty key.
        return when {
            webUrl == "https://www." + "prod.example" + "/" -> {
                waimaiUrl = "http://waimai.test.example/"
                webUrl = "http://www.test.example/"
                activePushUrl = pushUrlBackup

                "URL_TEST"
            }

            webUrl == "http://www.test.example/" -> {
                waimaiUrl = "http://waimai.stage-a.example/"
                webUrl = "http://www.stage-a.example/"

                "URL_ZHB"
            }

            webUrl == "http://www.stage-a.example/" -> {
                waimaiUrl = "http://waimai.stage-b.example/"
                webUrl = "http://www.stage-b.example/"

                "URL_YGG_NET"
            }

            webUrl == "http://www.stage-b.example/" -> {
                waimaiUrl = "http://waimai.stage-c.example/"
                webUrl = "http://www.stage-c.example/"

                "URL_YGG_CN"
            }

            webUrl == "http://www.stage-c.example/" -> {
                waimaiUrl = "https://waimai.prod.example/"
                webUrl = "https://www.prod.example/"
                activePushUrl = pushUrl

                "URL"
            }
            else -> ""
        }
    }

    /**
     * Uses the same addresses and keys as switchEnvironment, so after a switch it equals that
     * call's result.
     */
    val environmentName: String
        get() = when {
            webUrl == "https://www." + "prod.example" + "/" -> "URL"
            webUrl == "http://www.test.example/" -> "URL_TEST"
            webUrl == "http://www.stage-a.example/" -> "URL_ZHB"
            webUrl == "http://www.stage-b.example/" -> "URL_YGG_NET"
            webUrl == "http://www.stage-c.example/" -> "URL_YGG_CN"
            else -> ""
        }

    /**
     * Codes 503, 500, 404 and 401 each get a fixed message. Other codes parse the text as JSON and
     * use its message field; for example, 400 with {"message":"x"} gives x. Text that is not a
     * JSON object is returned unchanged, and a null errorMsg starts from a fixed default.
     */
    fun getErrorMessage(code: Int, errorMsg: String?): String {
        var errMsg: String = errorMsg ?: "未知异常"
        when (code) {
            503 -> errMsg = "服务器忙，请稍后重试"
            500 -> errMsg = "服务器故障，请联系客服"
            404 -> errMsg = "服务器异常，请稍候重试"
            401 -> errMsg = "登录已过期，请重启应用"
            else -> try {
                val jsonObject = JsonParser().parse(errMsg).asJsonObject
                val msg = jsonObject.get("message")
                errMsg = msg?.asString?:errMsg
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }
        return errMsg
    }
}
