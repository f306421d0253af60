/*
 * The main screen: device connection, text pass-through, log, and the buttons that open the pages
 * (calculator, hotkeys, mouse, medical record, todo) in fragment_container. Helper classes in
 * package unnamed reach its state through public static accessors that take the activity first.
 */
package com.example.myapplication;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.BackgroundFlasher;
import unnamed.MainActivityClickListener;

public class MainActivity extends FragmentActivity {
    /** Click kinds of MainActivityClickListener: kind k → onViewClick{k}, for the view in row k. */
    public static final int[] CLICK_VIEWS = {
            R.id.btn_connect,          // 0
            R.id.btn_send,             // 1
            R.id.btn_stop_send,        // 2
            R.id.btn_pause_resume,     // 3
            R.id.btn_clear_input,      // 4
            R.id.btn_settings,         // 5
            R.id.btn_template_manager, // 6
            R.id.btn_ota,              // 7
            R.id.btn_rename_device,    // 8
            R.id.btn_unbind_device,    // 9
            R.id.btn_calculator,       // 10
            R.id.btn_hotkey,           // 11
            R.id.btn_mouse,            // 12
            R.id.btn_medical_record,   // 13
            R.id.btn_todo,             // 14
    };

    // Created with the activity: GATT callbacks post to it from Binder threads.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SimpleDateFormat logTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    private TextView connStateView;
    private TextView logView;
    private EditText inputField;
    private volatile String targetDeviceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        connStateView = findViewById(R.id.tv_conn_state);
        logView = findViewById(R.id.tv_log);
        inputField = findViewById(R.id.et_input);
        String name = getSharedPreferences("device_name_cfg", MODE_PRIVATE).getString("target_ble_name", "");
        targetDeviceName = name == null ? "" : name;
        connStateView.setText("状态：未连接（目标：" + targetDeviceName + "）");
        for (int k = 0; k < CLICK_VIEWS.length; k++) {
            findViewById(CLICK_VIEWS[k]).setOnClickListener(new MainActivityClickListener(this, k));
        }
        // The page container covers the main screen while a page is on the back stack.
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                findViewById(R.id.fragment_container).setVisibility(
                        getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE));
    }

    /** Shows a page over the main screen; Back returns to the main screen. */
    public void openPage(Fragment page) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, page).addToBackStack(null).commit();
    }

    // ---------------------------------------------------------------- (a) shell

    public static Handler getMainHandler(MainActivity a) {
        return a.mainHandler;
    }

    public static EditText getInputField(MainActivity a) {
        return a.inputField;
    }

    public static TextView getConnStateView(MainActivity a) {
        return a.connStateView;
    }

    public static String getTargetDeviceName(MainActivity a) {
        return a.targetDeviceName;
    }

    public static void setTargetDeviceName(MainActivity a, String name) {
        a.targetDeviceName = name == null ? "" : name;
    }

    public static void logDebug(MainActivity a, String msg) {
        a.log("D", msg);
    }

    public static void logInfo(MainActivity a, String msg) {
        a.log("I", msg);
    }

    public static void logWarn(MainActivity a, String msg) {
        a.log("W", msg);
    }

    public static void logError(MainActivity a, String msg) {
        a.log("E", msg);
    }

    /** Callable from any thread: the line is appended on the UI thread. */
    private void log(String level, String msg) {
        String line;
        synchronized (logTime) {
            line = logTime.format(new Date()) + " [" + level + "] " + msg;
        }
        mainHandler.post(() -> appendLogOnUi(this, line));
    }

    public static void appendLogOnUi(MainActivity a, String line) {
        if (a.logView != null) a.logView.append(line + "\n");
    }

    public static void showToast(MainActivity a, String msg) {
        Toast.makeText(a, msg, Toast.LENGTH_SHORT).show();
    }

    /** Puts a result into the main input, returns to the main screen and flashes the field. */
    public void sendTextToInput(String text) {
        inputField.setText(text);
        inputField.setSelection(inputField.getText().length());
        getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mainHandler.post(new BackgroundFlasher(this, mainHandler));
    }

    // ---------------------------------------------------------------- (b) device link

    /** True when a device is connected and activated. */
    public boolean isRemoteReady() {
        return false;
    }

    /** Sends one control line ("^CTRL+C", "=MOVE:3,-2", "?INFO") to the device. */
    public void sendControlCommand(String cmd) {
        logWarn(this, "未连接设备，指令未发送：" + cmd);
    }

    /** Queues a whole text for the device; false when no device is ready. */
    public boolean sendTextDirectly(String text) {
        return false;
    }

    // ---------------------------------------------------------------- (h) settings: reminder switches

    // Read by TodoReminderReceiver when a reminder fires.
    public static boolean remindWake = true;
    public static boolean remindSound = true;
    public static boolean remindVibrate = true;
    public static boolean remindFlash = false;
    public static boolean remindTts = false;

    // ---------------------------------------------------------------- clicks

    public static void onViewClick0(MainActivity a, View v) {
    }

    public static void onViewClick1(MainActivity a, View v) {
    }

    public static void onViewClick2(MainActivity a, View v) {
    }

    public static void onViewClick3(MainActivity a, View v) {
    }

    public static void onViewClick4(MainActivity a, View v) {
    }

    public static void onViewClick5(MainActivity a, View v) {
    }

    public static void onViewClick6(MainActivity a, View v) {
    }

    public static void onViewClick7(MainActivity a, View v) {
    }

    public static void onViewClick8(MainActivity a, View v) {
    }

    public static void onViewClick9(MainActivity a, View v) {
    }

    public static void onViewClick10(MainActivity a, View v) {
    }

    public static void onViewClick11(MainActivity a, View v) {
        a.openPage(new HotkeyFragment());
    }

    public static void onViewClick12(MainActivity a, View v) {
        a.openPage(new MouseFragment());
    }

    public static void onViewClick13(MainActivity a, View v) {
    }

    public static void onViewClick14(MainActivity a, View v) {
    }

    public static void onViewClick15(MainActivity a, View v) {
    }

    public static void onViewClick16(MainActivity a, View v) {
    }
}
