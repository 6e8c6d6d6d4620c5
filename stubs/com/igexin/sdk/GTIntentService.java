/*
 * Stand-in for the push SDK's GTIntentService (com.igexin.sdk, not served here): the service the
 * app registers with PushManager.registerPushIntentService. PushManager starts it with one event
 * per intent (process id, client id, online state, or a pass-through message); it hands the
 * event to the matching callback on the main thread and stops when its last start is handled.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    static final String EXTRA_EVENT = "com.igexin.sdk.event";
    static final String EVENT_SERVICE_PID = "service_pid";
    static final String EVENT_CLIENT_ID = "client_id";
    static final String EVENT_ONLINE_STATE = "online_state";
    static final String EVENT_MESSAGE_DATA = "message_data";
    static final String EXTRA_PID = "pid";
    static final String EXTRA_CLIENT_ID = "client_id";
    static final String EXTRA_ONLINE = "online";
    static final String EXTRA_APPID = "appid";
    static final String EXTRA_TASK_ID = "taskid";
    static final String EXTRA_MESSAGE_ID = "messageid";
    static final String EXTRA_PAYLOAD = "payload";
    static final String EXTRA_PKG_NAME = "pkg_name";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String event = intent.getStringExtra(EXTRA_EVENT);
            if (EVENT_SERVICE_PID.equals(event)) {
                onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
            } else if (EVENT_CLIENT_ID.equals(event)) {
                onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
            } else if (EVENT_ONLINE_STATE.equals(event)) {
                onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
            } else if (EVENT_MESSAGE_DATA.equals(event)) {
                onReceiveMessageData(this, new GTTransmitMessage(
                        intent.getStringExtra(EXTRA_APPID),
                        intent.getStringExtra(EXTRA_TASK_ID),
                        intent.getStringExtra(EXTRA_MESSAGE_ID),
                        intent.getByteArrayExtra(EXTRA_PAYLOAD),
                        intent.getStringExtra(EXTRA_PKG_NAME),
                        intent.getStringExtra(EXTRA_CLIENT_ID)));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    /**
     * This stub never calls onReceiveCommandResult or the two notification callbacks below, since
     * onStartCommand dispatches only four events. The push SDK calls them for command results and
     * for notifications that arrive or are clicked.
     */
    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
