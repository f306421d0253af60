package unnamed;

import android.speech.tts.TextToSpeech;

import com.example.myapplication.TodoReminderReceiver;

import java.util.Locale;

/** Mode 1: speaks the reminder title once the receiver's speech engine is ready. */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final int mode;
    public final Object title;

    public TtsInitListener(int mode, Object title) {
        this.mode = mode;
        this.title = title;
    }

    @Override
    public void onInit(int status) {
        TextToSpeech engine = TodoReminderReceiver.speechEngine;
        // A failed init or an unset engine ends without speaking.
        if (status != TextToSpeech.SUCCESS || engine == null) return;
        engine.setLanguage(Locale.CHINESE);
        engine.speak("待办提醒：" + title, TextToSpeech.QUEUE_FLUSH, null, "todo_reminder");
    }
}
