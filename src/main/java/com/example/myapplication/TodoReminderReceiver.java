package com.example.myapplication;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import androidx.core.app.NotificationCompat;

import unnamed.TtsInitListener;
import unnamed.SideEffectRunnable;
import unnamed.NotificationChannelFactory;
import unnamed.PlatformCompat;
import unnamed.NotificationChannelUtils;
import unnamed.TorchBlinker;

/**
 * 待办到期提醒的 BroadcastReceiver。
 * 收到待办提醒广播时，执行以下操作：
 * - 创建并发送通知（点击可跳转 MainActivity）
 * - 可选：唤醒屏幕（WAKE_LOCK）
 * - 可选：播放提醒铃声
 * - 可选：触发手机震动
 * - 可选：闪烁手电筒灯光
 * - 可选：语音播报提醒内容（TTS）
 */
public class TodoReminderReceiver extends BroadcastReceiver {

    /**
     * Static because a new receiver object handles each broadcast; the next reminder and
     * stopAlerts need to reach the ringtone that is still playing.
     */
    public static android.media.Ringtone alertRingtone = null;
    /**
     * Set true when torch work starts and cleared only in stopAlerts.
     */
    public static boolean flashActive = false;
    /**
     * Main-looper handler that runs the torch runnable; stopAlerts empties its queue and nulls it.
     */
    public static android.os.Handler flashHandler = null;
    /**
     * The blinker of the running reminder, so that stopAlerts can switch its torch off.
     */
    public static TorchBlinker flashBlinker = null;
    /**
     * Created once and reused: after the first reminder the else branch below speaks directly, and
     * stopAlerts only stops it, so it stays usable.
     */
    public static android.speech.tts.TextToSpeech speechEngine = null;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Defaults to -1 so that a missing extra can be caught by the check below.
        long todoId = intent.getLongExtra("todo_id", -1);
        String todoTitle = intent.getStringExtra("todo_title");

        // Without a valid id and title the receiver returns before any alert, channel or
        // notification is made.
        if (todoId == -1L || todoTitle == null) return;

        // 确保通知渠道存在
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ a notification cannot post to a channel that does not exist, so the
            // channel is set up first. Creating a channel that already exists is harmless, so this
            // runs on every broadcast.
            android.app.NotificationChannel channel =
                    unnamed.NotificationChannelFactory.createReminderChannel();
            unnamed.NotificationChannelUtils.setChannelDescription(channel);
            unnamed.NotificationChannelUtils.enableChannelVibration(channel);
            // 0 ms delay, then 500 ms on, 200 ms off, 500 ms on.
            channel.setVibrationPattern(new long[]{0, 500, 200, 500});
            unnamed.NotificationChannelUtils.enableChannelLights(channel);
            unnamed.NotificationChannelUtils.setChannelLightColorRed(channel);
            android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
        }

        // ===== 唤醒屏幕（WAKE_LOCK）=====
        if (MainActivity.remindWake) {
            try {
                android.os.PowerManager pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    android.os.PowerManager.WakeLock wakeLock = pm.newWakeLock(
                            android.os.PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                    | android.os.PowerManager.ACQUIRE_CAUSES_WAKEUP
                                    | android.os.PowerManager.ON_AFTER_RELEASE,
                            "TodoReminder:WakeLock");
                    // The timeout releases the lock by itself after 5 seconds, so nothing has to
                    // release it later. ON_AFTER_RELEASE keeps the screen lit a little longer
                    // after that.
                    wakeLock.acquire(5000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // ===== 提醒铃声 =====
        if (MainActivity.remindSound) {
            try {
                // Stops any ringtone left over from an earlier reminder before a new one replaces
                // the field, so two never play at once.
                if (alertRingtone != null && alertRingtone.isPlaying()) {
                    alertRingtone.stop();
                }
                alertRingtone = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Uri alarmUri = android.media.RingtoneManager.getDefaultUri(
                        android.media.RingtoneManager.TYPE_ALARM);
                // If the device has no default alarm sound, the default notification sound is used
                // instead.
                if (alarmUri == null) {
                    alarmUri = android.media.RingtoneManager.getDefaultUri(
                            android.media.RingtoneManager.TYPE_NOTIFICATION);
                }
                alertRingtone = android.media.RingtoneManager.getRingtone(context, alarmUri);
                if (alertRingtone != null) {
                    // The looping call runs only on API 28+, so on older devices the ringtone is
                    // started without it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        unnamed.PlatformCompat.setRingtoneLooping(alertRingtone);
                    }
                    alertRingtone.setAudioAttributes(new android.media.AudioAttributes.Builder()
                            .setUsage(android.media.AudioAttributes.USAGE_ALARM)
                            .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build());
                    alertRingtone.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // ===== 手机震动 =====
        if (MainActivity.remindVibrate) {
            try {
                android.os.Vibrator vibrator =
                        (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator()) {
                    // Five 500 ms buzzes with 200 ms gaps, after a 0 ms start delay.
                    long[] pattern = {0, 500, 200, 500, 200, 500, 200, 500, 200, 500};
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(unnamed.NotificationChannelUtils.createVibrationPattern(pattern));
                    } else {
                        // Repeat index 0 makes the pattern loop from its start until the vibrator
                        // is cancelled.
                        vibrator.vibrate(pattern, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // ===== 手电筒灯光 =====
        if (MainActivity.remindFlash) {
            try {
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    flashActive = true;
                    flashHandler = new android.os.Handler(android.os.Looper.getMainLooper());
                    android.hardware.camera2.CameraManager cameraManager =
                            (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    if (cameraManager != null) {
                        // Uses the first camera id; if the list is empty, indexing throws and the
                        // catch below skips the torch alert.
                        String cameraId = cameraManager.getCameraIdList()[0];
                        unnamed.TorchBlinker blinker =
                                new unnamed.TorchBlinker(cameraManager, cameraId);
                        flashBlinker = blinker;
                        // Posted once to the main looper; stopAlerts removes it if it has not run
                        // yet.
                        flashHandler.post(blinker);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // ===== 语音播报 =====
        if (MainActivity.remindTts) {
            try {
                if (speechEngine == null) {
                    // Speech cannot start until the engine has finished starting up, so the title
                    // goes to the init listener to speak once the engine is ready.
                    speechEngine = new android.speech.tts.TextToSpeech(context.getApplicationContext(),
                            new unnamed.TtsInitListener(1, todoTitle));
                } else {
                    // QUEUE_FLUSH drops anything still being spoken, so a newer reminder replaces
                    // an older one instead of waiting behind it.
                    speechEngine.speak("待办提醒：" + todoTitle,
                            android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, "todo_reminder");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // ===== 构建通知 =====
        Intent openIntent = new Intent(context, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK opens MainActivity in a fresh task and removes any
        // activities already in it.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingOpen = PendingIntent.getActivity(context, (int) todoId,
                openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent stopIntent = new Intent(context, TodoReminderStopReceiver.class);
        stopIntent.putExtra("notification_id", (int) todoId + 10000);
        PendingIntent pendingStop = PendingIntent.getBroadcast(context, (int) todoId + 1000,
                stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // This channel id has to match the channel created above, or the notification is not shown
        // on API 26+.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "todo_reminder_channel")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("\u23F0 待办提醒")
                .setContentText(todoTitle + "（点击「知道了」停止提醒）")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(todoTitle))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setAutoCancel(true)
                .setContentIntent(pendingOpen)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "知道了", pendingStop)
                .setVibrate(new long[]{0, 500, 200, 500})
                .setDefaults(NotificationCompat.DEFAULT_SOUND);

        android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The (int) cast keeps only the low 32 bits of the id before 10000 is added.
        nm.notify((int) todoId + 10000, builder.build());

        // ===== 30秒后执行延迟任务 =====
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                new unnamed.SideEffectRunnable(this, context), 30000);
    }

    /**
     * Shared entry point that stops the ringtone, torch work and speech started by any earlier
     * onReceive call. Every step is null-checked, so it is harmless to call when no reminder is
     * active.
     */
    public static void stopAlerts() {
        try {
            if (alertRingtone != null && alertRingtone.isPlaying()) {
                alertRingtone.stop();
            }
            alertRingtone = null;
            flashActive = false;
            if (flashHandler != null) {
                // A null token removes every callback and message queued on this handler,
                // including the torch runnable if it has not run yet.
                flashHandler.removeCallbacksAndMessages(null);
                flashHandler = null;
            }
            if (speechEngine != null) {
                // Stops speaking without shutting the engine down, so the next reminder can reuse
                // it.
                speechEngine.stop();
            }
            // The blinking stops with the torch off, whichever half of the cycle it was in.
            if (flashBlinker != null && flashBlinker.torchOn) {
                flashBlinker.cameraManager.setTorchMode(flashBlinker.cameraId, false);
            }
            flashBlinker = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
