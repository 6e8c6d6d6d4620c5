/*
 * Posts system notifications for incoming push messages. show and showNotification map a
 * Notification's push title and text onto buildAndNotify, which builds a high-priority
 * notification on one shared channel and posts it through a NotificationManager held for the whole
 * process. The message's toString() is used as both the notification tag and the launch intent's
 * action, so each distinct message gets its own entry and its own tap target. Before posting, the
 * notification is patched for two device makers: one through reflection for a custom small icon,
 * the other with a custom RemoteViews layout.
 */
package com.cyvonia.business.takeaway.tool

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.container.bottomnavigation.BottomNavigationActivity
import com.cyvonia.business.takeaway.model.info.Notification
import com.cyvonia.business.uilib.util.DateUtils
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.ProcessManager

/**
 * Android通知栏消息助手
 */
object NotificationHelper {

    /**
     * Fetched once from the application object when this object is first touched, so the
     * application instance must already exist by the first call.
     */
    private val notificationManager = TakeawayApplicationLike.instance.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun showNotification(context: Context?, notification: Notification) {
        buildAndNotify(
                context = context,
                notice = null,
                title = notification.pushTitle,
                ticker = notification.pushTitle,
                content = notification.pushText,
                tag = notification.toString(),
                smallIcon = R.drawable.notification_small_icon,
                largeIcon = R.mipmap.ic_launcher
        )
    }

    fun show(context: Context?, notification: Notification) = showNotification(context, notification)

    @SuppressLint("PrivateApi")
    private fun buildAndNotify(context: Context?, notice: Uri?, title: String, ticker: String,
                               content: String, tag: String, smallIcon: Int, largeIcon: Int) {

        // A blank or whitespace-only title falls back to a fixed string; the same shown title is
        // reused by the custom layout below.
        val shownTitle = if (title.isBlank()) "惠外卖" else title

        // One timestamp feeds both setWhen and the HH:mm text in the custom layout, so the two
        // always agree.
        val now = System.currentTimeMillis()

        // With no context nothing is posted, and the call returns silently.
        if (context == null) return
        val appContext = context.applicationContext
        if (appContext == null) return

        val launchIntent = Intent()
        launchIntent.setClass(appContext, BottomNavigationActivity::class.java)
        // PendingIntent matching compares the action, so the tag keeps messages with different
        // tags from sharing one PendingIntent despite the common request code 0;
        // FLAG_UPDATE_CURRENT only refreshes a matching one.
        launchIntent.action = tag
        launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val contentIntent = PendingIntent.getActivity(appContext, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Channels exist only from API 26; creating the same id again on every call is harmless,
        // and the id must match the one given to the builder.
        if (Build.VERSION.SDK_INT >= 26) notificationManager.createNotificationChannel(NotificationChannel("takeaway", "订单通知", NotificationManager.IMPORTANCE_HIGH))
        val notification = NotificationCompat.Builder(appContext, "takeaway")
                .setContentTitle(shownTitle)
                .setContentText(content)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.resources, largeIcon))
                .setAutoCancel(true)
                .setTicker(ticker)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(now)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_LIGHTS)
                // A tap opens the app only while it is not in front.
                .apply { if (!ProcessManager.isAppInForeground(context)) setContentIntent(contentIntent) }
                .apply { if (notice != null) setSound(notice) }
                .build()

        LogUtils.debug("UtilNotification", Build.MANUFACTURER)
        if (Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)) {  // 设置小米通知栏自定义小图标
            // Any reflection failure is swallowed, so the notification is still posted, just
            // without the custom icon.
            try {
                val miuiNotificationClass = Class.forName("android.app.MiuiNotification")
                val miuiNotification = miuiNotificationClass.newInstance()
                val customizedIcon = miuiNotification.javaClass.getDeclaredField("customizedIcon")
                customizedIcon.isAccessible = true
                customizedIcon.set(miuiNotification, true)
                val extraNotification = notification.javaClass.getField("extraNotification")
                extraNotification.isAccessible = true
                extraNotification.set(notification, miuiNotification)
            } catch (ignore: Exception) {
            }
        } else if (Build.MANUFACTURER.equals("Meizu", ignoreCase = true)) {  // 魅族使用自定义通知布局
            val contentView = RemoteViews(appContext.packageName, R.layout.view_notification_meizu)
            contentView.setTextViewText(R.id.tvVnmTitle, shownTitle)
            contentView.setTextViewText(R.id.tvVnmContent, content)
            contentView.setTextViewText(R.id.tvVnmTime, DateUtils.formatTimestamp(now, "HH:mm"))
            contentView.setImageViewBitmap(R.id.ivVnmIcon, BitmapFactory.decodeResource(appContext.resources, largeIcon))
            // Assigned after build(), so this layout replaces the standard content view of the
            // notification that was already built.
            notification.contentView = contentView
        }
        // The same tag yields the same tag and id pair, so a repeated message replaces its earlier
        // entry instead of stacking.
        notificationManager.notify(tag, tag.hashCode(), notification)

    }

}
