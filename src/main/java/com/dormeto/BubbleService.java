/*
 * Runs the floating bubble as a started service whose start intents carry an action that either
 * loads the bubble's settings and moves the service to the foreground, or stops it. initBubble
 * stores the Config and an optional press callback from the intent extras, getConfig hands them to
 * the FloatingBubbleService base class, and showNotificationForeground creates the channel and
 * ongoing notification before calling startForeground. The action strings must match the ones
 * DormeToModule sets on its intents.
 */
package com.dormeto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dormeto.bubble.FloatingBubbleService;
import com.dormeto.model.Config;
import com.dormeto.utils.CallbackWrapper;
import com.facebook.react.bridge.Callback;

public class BubbleService extends FloatingBubbleService {

    /**
     * Used by both createNotificationChannel and the NotificationCompat builder; both must use the
     * same value or the notification would target a channel that was never created.
     */
    private static final String CHANNEL_ID = "BUBBLE_BUTTON";
    private static final int NOTIFICATION_ID = 8888;

    /**
     * Set by initBubble on each start with action "0" or no action, and null until the first such
     * start.
     */
    Config config;
    Callback onPressCallback;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent returns before anything is set up, and START_NOT_STICKY asks the system
        // not to recreate the service by itself.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // An intent without an action is handled like action "0", so the bubble is configured and
        // shown.
        if (intent.getAction() == null) {
            initBubble(intent);
            showNotificationForeground();
            // The base class's onStartCommand runs only after config is set and the service is in
            // the foreground.
            return super.onStartCommand(intent, flags, startId);
        }
        switch (intent.getAction()){
            case "0" -> {
                initBubble(intent);
                showNotificationForeground();
                return super.onStartCommand(intent, flags, startId);
            }
            case "1" -> {
                stopSelf();
                return START_NOT_STICKY;
            }
            // Unknown actions change nothing but keep the service sticky.
            default -> {
                return START_STICKY;
            }
        }

    }

    protected void initBubble(Intent intent) {
        Config config = (Config) intent.getSerializableExtra("config");
        CallbackWrapper wrapper = intent.getParcelableExtra("onPressCallback");
        // The stored callback is replaced only when a non-null one arrives, so a later start
        // without the extra keeps the earlier one; config, by contrast, is overwritten even with
        // null.
        if (wrapper != null) {
            Callback callback = wrapper.getCallback();
            if (callback != null) {
                 this.onPressCallback = callback;
            }
        }
        this.config = config;
    }

    @Override
    protected Config getConfig() {
        // Falls back to a new default Config while none has been received, so getConfig never
        // returns null.
        if (config == null)
            return new Config();
        return config;
    }

    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Foreground Service", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
    }

    private Notification getNotification() {
        createNotificationChannel();
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        // Tapping the notification opens the app's launch activity; FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and later.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Used as the title prefix when the app label cannot be loaded.
        String appName = "App";
        if (context != null) {
            try {
                appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            } catch (Exception ignored) {
            }
        }
        String notificationTitle = appName + " está executando";
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(notificationTitle)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSilent(true)
                .build();
    }

    private void showNotificationForeground() {
        // Notification channels and NotificationChannel exist only from API 26, so older versions
        // return before creating one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        createNotificationChannel();
        startForeground(NOTIFICATION_ID, getNotification());
    }
}
