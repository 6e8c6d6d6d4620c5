/*
 * Stand-in for the push SDK's PushManager (com.igexin.sdk, not served here). It gives this
 * install a stable client id and delivers the pass-through messages that the stand-in push server
 * (stubs/server) queues for that id to the app's registered GTIntentService.
 *
 * Polling contract with the push server:
 *   GET <base>push/messages/?client_id=<client id>
 *   200 with a JSON array, oldest first, of the messages queued for that client id since the last
 *   GET (the server drops them once served):
 *     [{"taskid": "<task id>", "messageid": "<message id>", "payload": "<the message's JSON text>"}]
 *   ("appid" may be given too; "payload" may also be the JSON object itself.)
 *   Any other answer, or no answer, counts as offline; the next poll tries again.
 * Polling starts with initialize() (and with the app's push service, see GTServiceManager), runs
 * once right away and then every 5 seconds on a background thread, and only while an intent
 * service is registered. Each message is handed on in the order received, on the main thread, as
 * a start of the intent service (GTIntentService.onReceiveMessageData). The first successful
 * poll also delivers the client id (onReceiveClientId) and online state true; a failure after
 * that delivers online state false.
 *
 * <base>: the root (scheme://host[:port]/) of the app's own push registration URL,
 * NetworkConfig.activePushUrl (read by name, as a library cannot link to the app); if the app has
 * no such setting, the system property "push.server.url" (e.g. http://127.0.0.1:8080/). With
 * neither, nothing is polled.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class PushManager {

    private static final String TAG = "PushManager";
    private static final long POLL_INTERVAL_MILLIS = 5000;
    private static final int TIMEOUT_MILLIS = 10000;
    private static final String PREFERENCES = "com.igexin.sdk.stand_in";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String APP_PUSH_SETTING = "com.cyvonia.business.takeaway.network.NetworkConfig";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final PushManager INSTANCE = new PushManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** "taskid/messageid" of every message handed to the intent service. */
    private final Set<String> deliveredMessages = Collections.synchronizedSet(new HashSet<String>());

    private Context appContext;
    private Class<? extends GTIntentService> intentServiceClass;
    private ScheduledExecutorService poller;
    private boolean online;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the app's push service and polling. */
    public synchronized void initialize(Context context, Class<? extends Service> pushServiceClass) {
        context.startService(new Intent(context, pushServiceClass));
        startPolling(context);
    }

    /** Events go to this service from now on; it first gets this process's id. */
    public synchronized void registerPushIntentService(Context context,
                                                       Class<? extends GTIntentService> serviceClass) {
        appContext = context.getApplicationContext();
        intentServiceClass = serviceClass;
        Intent intent = eventIntent(GTIntentService.EVENT_SERVICE_PID);
        intent.putExtra(GTIntentService.EXTRA_PID, Process.myPid());
        appContext.startService(intent);
    }

    /** This install's client id: made once, then kept in the app's preferences. */
    public String getClientid(Context context) {
        // The push SDK's getClientid can give null until the client has registered with its
        // server. This stub makes and stores an id on the first call, with no server contact.
        synchronized (PushManager.class) {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String clientId = preferences.getString(KEY_CLIENT_ID, null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(KEY_CLIENT_ID, clientId).apply();
            }
            return clientId;
        }
    }

    /**
     * Records that the app acted on a message (actionId is the app's own code). True only for a
     * message this manager delivered.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        // The push SDK reports the action to its server. This stub sends nothing anywhere and only
        // logs it.
        boolean known = deliveredMessages.contains(taskId + "/" + messageId);
        Log.d(TAG, "feedback " + actionId + " for task " + taskId + ", message " + messageId
                + (known ? "" : " (not delivered here)"));
        return known;
    }

    synchronized void startPolling(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (poller != null) {
            return;
        }
        poller = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "push-poll");
                thread.setDaemon(true);
                return thread;
            }
        });
        poller.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        }, 0, POLL_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** Stops polling (the app's push service does so when destroyed; a test may when it ends). */
    public synchronized void stopPolling() {
        if (poller != null) {
            poller.shutdownNow();
            poller = null;
        }
    }

    private void poll() {
        Context context;
        synchronized (this) {
            context = appContext;
            if (intentServiceClass == null) {
                return;
            }
        }
        String base = serverBase();
        if (base == null) {
            return;
        }
        String clientId = getClientid(context);
        JSONArray messages;
        try {
            messages = new JSONArray(fetch(base + "push/messages/?client_id="
                    + URLEncoder.encode(clientId, "UTF-8")));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "poll failed: " + e);
            setOnline(false, clientId);
            return;
        }
        setOnline(true, clientId);
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message == null) {
                continue;
            }
            String taskId = message.optString("taskid");
            String messageId = message.optString("messageid");
            String payload = message.isNull("payload") ? null : message.optString("payload");
            final Intent intent = eventIntent(GTIntentService.EVENT_MESSAGE_DATA);
            intent.putExtra(GTIntentService.EXTRA_APPID, message.optString("appid"));
            intent.putExtra(GTIntentService.EXTRA_TASK_ID, taskId);
            intent.putExtra(GTIntentService.EXTRA_MESSAGE_ID, messageId);
            intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload == null ? null : payload.getBytes(UTF_8));
            intent.putExtra(GTIntentService.EXTRA_PKG_NAME, context.getPackageName());
            intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
            deliveredMessages.add(taskId + "/" + messageId);
            deliver(intent);
        }
    }

    private void setOnline(boolean nowOnline, String clientId) {
        if (online == nowOnline) {
            return;
        }
        online = nowOnline;
        if (nowOnline) {
            Intent intent = eventIntent(GTIntentService.EVENT_CLIENT_ID);
            intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
            deliver(intent);
        }
        Intent intent = eventIntent(GTIntentService.EVENT_ONLINE_STATE);
        intent.putExtra(GTIntentService.EXTRA_ONLINE, nowOnline);
        deliver(intent);
    }

    private synchronized Intent eventIntent(String event) {
        return new Intent(appContext, intentServiceClass).putExtra(GTIntentService.EXTRA_EVENT, event);
    }

    private void deliver(final Intent intent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                appContext.startService(intent);
            }
        });
    }

    private static String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + address);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** See the top of this file. */
    private static String serverBase() {
        String pushUrl = null;
        try {
            Class<?> setting = Class.forName(APP_PUSH_SETTING);
            pushUrl = (String) setting.getMethod("getActivePushUrl")
                    .invoke(setting.getField("INSTANCE").get(null));
        } catch (ReflectiveOperationException e) {
            pushUrl = System.getProperty("push.server.url");
        }
        if (pushUrl == null) {
            return null;
        }
        int hostStart = pushUrl.indexOf("//") + 2;
        int pathStart = pushUrl.indexOf('/', hostStart);
        return pathStart < 0 ? pushUrl + "/" : pushUrl.substring(0, pathStart + 1);
    }
}
