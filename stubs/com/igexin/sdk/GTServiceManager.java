/*
 * Stand-in for the push SDK's GTServiceManager (com.igexin.sdk, not served here): the app's own
 * push service (the one passed to PushManager.initialize) hands its lifecycle to it. While that
 * service lives, PushManager keeps polling the push server; when it is destroyed polling stops.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GTServiceManager {

    private static final GTServiceManager INSTANCE = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return INSTANCE;
    }

    public void onCreate(Service service) {
        PushManager.getInstance().startPolling(service);
    }

    /** The push service is restarted by the system if it is killed. */
    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        PushManager.getInstance().startPolling(service);
        return Service.START_STICKY;
    }

    /** Nothing binds to the push service. */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        PushManager.getInstance().stopPolling();
    }

    /** Polling keeps no caches, so there is nothing to trim. */
    public void onLowMemory() {
    }
}
