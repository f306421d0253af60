package com.example.myapplication;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.SideEffectRunnable;

/** "知道了" on a reminder notification: stops the alerts and the vibration, removes the notification. */
public class TodoReminderStopReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new SideEffectRunnable(context, 4).run();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(intent.getIntExtra("notification_id", 0));
    }
}
