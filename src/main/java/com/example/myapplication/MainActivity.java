/*
 * The main screen: device connection, text pass-through, log, and the buttons that open the pages
 * (calculator, hotkeys, mouse, medical record, todo) in fragment_container. Helper classes in
 * package unnamed reach its state through public static accessors that take the activity first.
 */
package com.example.myapplication;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

import unnamed.BackgroundFlasher;
import unnamed.BleGattCallback;
import unnamed.BleScanCallback;
import unnamed.CallbackAdapter;
import unnamed.ChatApi;
import unnamed.ClickHandler;
import unnamed.DelaySeekBarListener;
import unnamed.DeviceTask;
import unnamed.MainActivityClickListener;
import unnamed.MainActivityRunnable;
import unnamed.MultiTaskRunnable;
import unnamed.SpeedSeekBarListener;
import unnamed.TemplateDialogClickListener;
import unnamed.TemplateListAdapter;
import unnamed.TextWatcherAdapter;

/**
 * Holds the connection, send queue, activation, firmware upload, rename and template state in one
 * place. Helper classes reach it only through the static accessors, and most work they start comes
 * back through mainHandler. Fields marked volatile are the ones read or written off the main
 * thread, such as by the Wubi loader or the GATT path.
 */
public class MainActivity extends FragmentActivity {
    /** Click kinds of MainActivityClickListener: kind k serves the view in row k (15, 16: template manager). */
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
    /**
     * SimpleDateFormat keeps mutable parsing state, and log() can run on any thread, so every use
     * of it is wrapped in synchronized (logTime).
     */
    private final SimpleDateFormat logTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * These three views are bound in onCreate and stay null until then, so every accessor and log
     * append that reaches them assumes onCreate has already run.
     */
    private TextView connStateView;
    private TextView logView;
    private EditText inputField;
    /**
     * Never null: onCreate and setTargetDeviceName both map null to "". An empty name means the
     * scan matches by service UUID instead of by name, as isServiceUuidFilterEnabled shows.
     */
    private volatile String targetDeviceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be found before loadSettings and initDevice run, because both call
        // findViewById and initDevice writes to connStateView through updateConnectionUi.
        setContentView(R.layout.activity_main);
        connStateView = findViewById(R.id.tv_conn_state);
        logView = findViewById(R.id.tv_log);
        inputField = findViewById(R.id.et_input);
        // Reads the name kept in device_name_cfg/target_ble_name; the default "" leaves the scan
        // in UUID-filter mode on a first start.
        String name = getSharedPreferences("device_name_cfg", MODE_PRIVATE).getString("target_ble_name", "");
        targetDeviceName = name == null ? "" : name;
        connStateView.setText("状态：未连接（目标：" + targetDeviceName + "）");
        // The loop index is the listener kind. Reordering CLICK_VIEWS or inserting a row in the
        // middle changes the kind of every later button. Kinds 15 and 16 are used only for the
        // template manager's own buttons.
        for (int k = 0; k < CLICK_VIEWS.length; k++) {
            findViewById(CLICK_VIEWS[k]).setOnClickListener(new MainActivityClickListener(this, k));
        }
        // The page container covers the main screen while a page is on the back stack.
        getSupportFragmentManager().addOnBackStackChangedListener(this::showPageContainer);
        // The back-stack listener fires only on changes, so an explicit first call sets the
        // container right when the activity starts, including when a restored back stack already
        // holds a page.
        showPageContainer();
        loadSettings(this);
        initDevice(this);
    }

    private void showPageContainer() {
        // With one or more back-stack entries the page container is shown over the main screen; at
        // zero it is GONE, which reveals the main controls again.
        findViewById(R.id.fragment_container).setVisibility(
                getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /** Shows a page over the main screen; Back returns to the main screen. */
    public void openPage(Fragment page) {
        // Each call pushes one back-stack entry. Opening a page from a page stacks them, and Back
        // pops them one at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, page).addToBackStack(null).commit();
    }

    // ---------------------------------------------------------------- shell

    public static Handler getMainHandler(MainActivity a) {
        // Shared handler bound to the main looper. Posting to it is how work from other threads,
        // and the many timeouts, reach the UI thread.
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
        // The level letter goes into the line as "[D]", "[I]", "[W]" or "[E]" between the time and
        // the message.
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
            // The timestamp is taken on the calling thread, so it records when log() was called
            // rather than when the post runs.
            line = logTime.format(new Date()) + " [" + level + "] " + msg;
        }
        // Only the finished line is posted, so log() never touches logView itself and may be
        // called from GATT or worker threads.
        mainHandler.post(new MultiTaskRunnable(5, this, line));
    }

    public static void appendLogOnUi(MainActivity a, String line) {
        // Appends with a trailing newline so each log call becomes its own row in tv_log.
        if (a.logView != null) a.logView.append(line + "\n");
    }

    public static void showToast(MainActivity a, String msg) {
        Toast.makeText(a, msg, Toast.LENGTH_SHORT).show();
    }

    /** Puts a result into the main input, returns to the main screen and flashes the field. */
    public void sendTextToInput(String text) {
        inputField.setText(text);
        // Puts the cursor after the inserted text so further typing continues at the end.
        inputField.setSelection(inputField.getText().length());
        // popBackStack(null, POP_BACK_STACK_INCLUSIVE) removes every page on the stack, not just
        // the top one. The back-stack listener then hides fragment_container.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The flasher is posted rather than run at once, so it starts after the pop has been
        // queued.
        mainHandler.post(new BackgroundFlasher(this, mainHandler));
    }

    // ---------------------------------------------------------------- device link

    /*
     * The ESP32 speaks a Nordic-UART-style service. The phone writes to TX, the device answers on RX
     * (notify, CCC descriptor) with '\n'-terminated lines; firmware images go to the OTA characteristic.
     * Requests, one '\n'-terminated write each (anything else written to TX is text to type):
     *   BIND:<code>:<secret>    first activation of this phone; <secret> is the new owner secret
     *   AUTH:<code>:<secret>    activation of a phone bound before with <secret>
     *     → AUTH_OK, AUTH_FAIL (wrong code), AUTH_BOUND (bound to another secret),
     *       AUTH_REAUTH_REQUIRED (AUTH to a device that was reset and is unbound)
     *   UNBIND:<secret>         → UNBIND_OK / UNBIND_FAIL
     *   ^<keys> hotkey, =<action> mouse, ?INFO, ?DELAY=<ms>, ?PING, ?CLR (clear the device's queue),
     *   ?NAME=<name>, ?OTA_BEGIN=<size>,<crc32 hex> then the image on OTA, ?OTA_END, ?OTA_ABORT
     */
    private static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Phone-to-device characteristic. It carries the control lines and the paced text chunks.
     */
    private static final UUID CHAR_TX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Device-to-phone characteristic. Its notifications are buffered in rxNotifyBuf until a '\n'
     * ends a line.
     */
    private static final UUID CHAR_RX_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Firmware chunks are written here and not to TX. otaChar stays null when the device does not
     * expose it, and showOtaDialog then refuses to start.
     */
    private static final UUID CHAR_OTA_UUID = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Client Characteristic Configuration descriptor UUID, the standard descriptor written to
     * switch notifications on.
     */
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * How long a connect scan collects results before onStopScanCheck chooses from what it found.
     */
    private static final long SCAN_TIMEOUT_MS = 6000;
    /**
     * Wait before each reconnect scan, both after a dropped link and after a reconnect scan that
     * found nothing.
     */
    private static final long RECONNECT_DELAY_MS = 1500;
    /**
     * handleDisconnected and retryReconnectScan each raise reconnectAttempts. Once it reaches 5
     * they give up and reset it to 0.
     */
    private static final int MAX_RECONNECT = 5;
    /**
     * When no write callback arrives within 2 s, writeAckTimeout fires and the write is treated as
     * done with ok=false, so the queue cannot stall on a lost callback.
     */
    private static final long WRITE_ACK_TIMEOUT_MS = 2000;
    /**
     * Applied to each activation round. With one silent retry, the phone waits up to about 16 s
     * before closing the link.
     */
    private static final long AUTH_TIMEOUT_MS = 8000;
    /**
     * After activation a ?PING goes out every 30 s until the link ends.
     */
    private static final long HEARTBEAT_MS = 30000;
    /**
     * Request code matched in onRequestPermissionsResult so that only the BLE permission request
     * restarts the scan.
     */
    private static final int REQ_BLE = 1;

    private BluetoothLeScanner bleScanner;
    private ScanCallback scanCallback;
    private boolean scanning;
    /**
     * Posted SCAN_TIMEOUT_MS after a scan starts and removed by every stopScan, so at most one is
     * pending at a time.
     */
    private final Runnable scanTimeoutRunnable = new MainActivityRunnable(this, 15);
    /**
     * Posted by handleDisconnected after RECONNECT_DELAY_MS. triggerCloseConnection removes it so
     * that a deliberate close cancels a queued reconnect.
     */
    private final Runnable reconnectRunnable = new MainActivityRunnable(this, 12);
    private int scanRetryCount;
    private String lastConnectMac;
    /**
     * Scan results fill two lists. matchedDevices wins when it has entries; candidateDevices is
     * used only when there are no matches. Clearing and copying both lists is done while holding a
     * lock on the list itself.
     */
    private final ArrayList<BluetoothDevice> candidateDevices = new ArrayList<>();
    private final ArrayList<BluetoothDevice> matchedDevices = new ArrayList<>();
    /**
     * Both maps are keyed by device address. RSSI picks the strongest match, and both maps label
     * the rows of the picker.
     */
    private final Map<String, Integer> deviceRssiMap = new HashMap<>();
    private final Map<String, String> deviceNameMap = new HashMap<>();
    /**
     * Replaced on every connectDevice and set to null by closeGatt. A non-null value is what tells
     * the connect button and the reconnect guards that a link exists or is being made.
     */
    private volatile BluetoothGatt bluetoothGatt;
    /**
     * A new callback object is made for each connection. onLinkLost and onWriteDone compare the
     * reporting callback with this field, so events from an earlier link are dropped.
     */
    private volatile BleGattCallback gattCallback;
    private volatile BluetoothDevice targetDevice;
    private volatile BluetoothGattCharacteristic writeChar;
    private volatile BluetoothGattCharacteristic otaChar;
    /**
     * Cleared on every connect so the OTA characteristic lookup may be retried once on the new
     * link.
     */
    private volatile boolean otaCharRetried;
    private volatile boolean pendingAuthAfterDescriptor;
    /**
     * 23 is the default ATT MTU. Each write carries at most MTU minus 3 bytes, so 20 bytes until a
     * larger MTU is negotiated. connectDevice resets it for every link.
     */
    private volatile int negotiatedMtu = 23;
    private volatile boolean connected;
    /**
     * Set by a deliberate close and cleared by connectDevice and onConnectClick. While true, no
     * automatic reconnect starts.
     */
    private boolean userInitiatedDisconnect;
    private boolean blockAutoReconnect;
    private int reconnectAttempts;
    private String deviceInfoText = "";
    /**
     * Holds a notification tail that has no '\n' yet. It is emptied on each connect so that a
     * partial line from an earlier link cannot prefix the first line of the new one.
     */
    private final StringBuilder rxNotifyBuf = new StringBuilder();
    private Runnable rxNotifyFlushTask;

    public static UUID getServiceUuid() {
        return SERVICE_UUID;
    }

    public static UUID getCharTxUuid() {
        return CHAR_TX_UUID;
    }

    public static UUID getCharRxUuid() {
        return CHAR_RX_UUID;
    }

    public static UUID getCharOtaUuid() {
        return CHAR_OTA_UUID;
    }

    public static UUID getCccDescriptorUuid() {
        return CCC_UUID;
    }

    /** Loads the device state kept across restarts and wires the send controls; called from onCreate. */
    static void initDevice(MainActivity a) {
        // Last device address, activation code and owner secret survive restarts in ble_cfg. Each
        // is null when it was never stored.
        SharedPreferences ble = a.getSharedPreferences("ble_cfg", MODE_PRIVATE);
        a.lastConnectMac = ble.getString("last_conn_mac", null);
        a.activateCode = ble.getString("activate_code", null);
        a.ownerSecret = ble.getString("owner_secret", null);
        SharedPreferences sp = a.getSharedPreferences("wubi_speed_cfg", MODE_PRIVATE);
        // The text pacing interval defaults to 50 ms and is kept in wubi_speed_cfg with the two
        // checkboxes and the auto-send delay.
        a.userSetDelayMs = sp.getInt("send_delay_ms", 50);
        a.speedDelayView = a.findViewById(R.id.tv_speed_delay);
        a.speedStatView = a.findViewById(R.id.tv_speed_stat);
        SeekBar speed = a.findViewById(R.id.seekbar_speed);
        speed.setMax(49);
        // Inverse of seekProgressToDelayValue, clamped to 0…49. For example 50 ms gives progress
        // 4, and (4+1)*10 gives back 50. A stored 5 ms clamps to progress 0, which reads back as
        // 10 ms.
        speed.setProgress(Math.max(0, Math.min(49, a.userSetDelayMs / 10 - 1)));
        a.speedDelayView.setText(a.userSetDelayMs + "ms");
        speed.setOnSeekBarChangeListener(new SpeedSeekBarListener(a));
        CheckBox auto = a.findViewById(R.id.cb_auto_send);
        CheckBox pure = a.findViewById(R.id.cb_pure_english);
        // States are restored before the listeners are attached, so restoring them does not write
        // the same values straight back.
        auto.setChecked(sp.getBoolean("auto_send", false));
        pure.setChecked(sp.getBoolean("pure_english", false));
        auto.setOnCheckedChangeListener((b, on) -> sp.edit().putBoolean("auto_send", on).apply());
        pure.setOnCheckedChangeListener((b, on) -> sp.edit().putBoolean("pure_english", on).apply());
        a.autoSendDelayMs = sp.getInt("auto_send_delay_ms", 800);
        SeekBar autoBar = a.findViewById(R.id.sb_auto_send_delay);
        TextView autoLabel = a.findViewById(R.id.tv_delay_value);
        autoBar.setMax(27); // 300…3000 ms in 100 ms steps
        // For example the default 800 ms gives (800-300)/100 = 5, and the listener maps 5 back to
        // 300+5*100 = 800.
        autoBar.setProgress((a.autoSendDelayMs - 300) / 100);
        autoLabel.setText(a.autoSendDelayMs + "ms");
        autoBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int p, boolean fromUser) {
                // Changes made in code, such as the setProgress just above, are ignored; only
                // drags by the user change the delay.
                if (!fromUser) return;
                a.autoSendDelayMs = 300 + p * 100;
                autoLabel.setText(a.autoSendDelayMs + "ms");
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                // Persisted only when the drag ends, so a drag across many steps makes one
                // preferences write.
                sp.edit().putInt("auto_send_delay_ms", a.autoSendDelayMs).apply();
            }
        });
        a.inputField.addTextChangedListener(new TextWatcherAdapter(0, a));
        // The connection UI starts in state 0, the not-connected text with the "连接设备" label.
        updateConnectionUi(a, 0, null);
        new Thread(new MainActivityRunnable(a, 2)).start();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending post on the handler, including the scan, reconnect, auth, heartbeat,
        // ack and OTA timeouts, so none of them runs against a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        stopScan(this);
        BluetoothGatt g = bluetoothGatt;
        // The callback is cleared before close so that any late event compares unequal to
        // gattCallback and is ignored.
        gattCallback = null;
        bluetoothGatt = null;
        if (g != null) {
            try {
                g.close();
            } catch (SecurityException ignored) {
            }
        }
        super.onDestroy();
    }

    /** True when a device is connected and activated. */
    public boolean isRemoteReady() {
        // All four must hold. writeChar is null until the TX characteristic is found, and
        // deviceAuthenticated is set only after the device accepts the code.
        return connected && deviceAuthenticated && bluetoothGatt != null && writeChar != null;
    }

    public static BluetoothGatt getBluetoothGatt(MainActivity a) {
        return a.bluetoothGatt;
    }

    public static BluetoothLeScanner getBleScanner(MainActivity a) {
        return a.bleScanner;
    }

    public static ScanCallback getScanCallback(MainActivity a) {
        return a.scanCallback;
    }

    public static Runnable getScanTimeoutRunnable(MainActivity a) {
        return a.scanTimeoutRunnable;
    }

    public static int getScanRetryCount(MainActivity a) {
        return a.scanRetryCount;
    }

    public static void setScanRetryCount(MainActivity a, int n) {
        a.scanRetryCount = n;
    }

    public static String getLastConnectMac(MainActivity a) {
        return a.lastConnectMac;
    }

    public static void setLastConnectMac(MainActivity a, String mac) {
        a.lastConnectMac = mac;
    }

    public static ArrayList<BluetoothDevice> getCandidateDevices(MainActivity a) {
        return a.candidateDevices;
    }

    public static ArrayList<BluetoothDevice> getMatchedDevices(MainActivity a) {
        return a.matchedDevices;
    }

    public static Map<String, Integer> getDeviceRssiMap(MainActivity a) {
        return a.deviceRssiMap;
    }

    public static Map<String, String> getDeviceNameMap(MainActivity a) {
        return a.deviceNameMap;
    }

    public static BluetoothDevice getTargetDevice(MainActivity a) {
        return a.targetDevice;
    }

    public static void setTargetDevice(MainActivity a, BluetoothDevice d) {
        a.targetDevice = d;
    }

    /** Without a known target name the scan matches by the service UUID. */
    public static boolean isServiceUuidFilterEnabled(MainActivity a) {
        // An empty target name switches the scan to matching by SERVICE_UUID.
        return a.targetDeviceName.isEmpty();
    }

    public static void resetReconnectAttempts(MainActivity a, int n) {
        a.reconnectAttempts = n;
    }

    public static BluetoothGattCharacteristic getWriteChar(MainActivity a) {
        return a.writeChar;
    }

    public static void setWriteChar(MainActivity a, BluetoothGattCharacteristic c) {
        a.writeChar = c;
    }

    public static BluetoothGattCharacteristic getOtaChar(MainActivity a) {
        return a.otaChar;
    }

    public static void setOtaChar(MainActivity a, BluetoothGattCharacteristic c) {
        a.otaChar = c;
    }

    public static boolean isOtaCharRetried(MainActivity a) {
        return a.otaCharRetried;
    }

    public static void setOtaCharRetried(MainActivity a, boolean b) {
        a.otaCharRetried = b;
    }

    public static boolean isPendingAuthAfterDescriptor(MainActivity a) {
        return a.pendingAuthAfterDescriptor;
    }

    public static void setPendingAuthAfterDescriptor(MainActivity a, boolean b) {
        a.pendingAuthAfterDescriptor = b;
    }

    public static void setNegotiatedMtu(MainActivity a, int mtu) {
        a.negotiatedMtu = mtu;
    }

    public static boolean isConnected(MainActivity a) {
        return a.connected;
    }

    public static void setConnected(MainActivity a, boolean b) {
        a.connected = b;
    }

    public static void setUserInitiatedDisconnect(MainActivity a, boolean b) {
        a.userInitiatedDisconnect = b;
    }

    public static void setBlockAutoReconnect(MainActivity a, boolean b) {
        a.blockAutoReconnect = b;
    }

    public static String getDeviceInfoText(MainActivity a) {
        return a.deviceInfoText;
    }

    public static void setDeviceInfoText(MainActivity a, String s) {
        a.deviceInfoText = s == null ? "" : s;
    }

    public static StringBuilder getRxNotifyBuf(MainActivity a) {
        return a.rxNotifyBuf;
    }

    public static Runnable getRxNotifyFlushTask(MainActivity a) {
        return a.rxNotifyFlushTask;
    }

    public static void setRxNotifyFlush(MainActivity a, Runnable r) {
        a.rxNotifyFlushTask = r;
    }

    private static String[] blePermissions() {
        // From API 31 scanning and connecting need BLUETOOTH_SCAN and BLUETOOTH_CONNECT. Below
        // that, BLE scan results need fine location.
        return Build.VERSION.SDK_INT >= 31
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // Any denied entry stops here with a toast. When every result is granted, the scan starts
        // again from the permission check.
        if (requestCode != REQ_BLE) return;
        for (int r : results) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                showToast(this, "未授予蓝牙权限，无法连接设备");
                return;
            }
        }
        triggerStartScan(this);
    }

    /** Starts the main scan; the scan timeout then picks a device (onStopScanCheck). */
    public static void triggerStartScan(MainActivity a) {
        for (String p : blePermissions()) {
            if (ContextCompat.checkSelfPermission(a, p) != PackageManager.PERMISSION_GRANTED) {
                // Asks for all permissions at once and returns. The scan resumes in
                // onRequestPermissionsResult once they are granted.
                ActivityCompat.requestPermissions(a, blePermissions(), REQ_BLE);
                return;
            }
        }
        BluetoothManager bm = (BluetoothManager) a.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
        // Covers a missing manager or adapter, Bluetooth switched off, and a scanner that is null
        // while the adapter is turning on.
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            showToast(a, "蓝牙未开启，请先打开蓝牙");
            refreshIdleConnectionUi(a);
            return;
        }
        // Ends any earlier scan and its pending timeout first, so results of two scans cannot mix
        // and only one timeout is queued.
        stopScan(a);
        synchronized (a.matchedDevices) {
            a.matchedDevices.clear();
        }
        synchronized (a.candidateDevices) {
            a.candidateDevices.clear();
        }
        a.deviceRssiMap.clear();
        a.deviceNameMap.clear();
        a.bleScanner = adapter.getBluetoothLeScanner();
        // Kind 1 marks the connect scan. The rename conflict check uses kind 0 of the same
        // callback class.
        a.scanCallback = new BleScanCallback(a, 1);
        // scanning is set and the timeout posted before startScan. If startScan throws, the
        // timeout still runs, and onStopScanCheck then ends the attempt with an empty pool.
        a.scanning = true;
        updateConnectionUi(a, 1, null);
        logInfo(a, "开始扫描设备（目标：" + a.targetDeviceName + "）");
        a.mainHandler.postDelayed(a.scanTimeoutRunnable, SCAN_TIMEOUT_MS);
        try {
            a.bleScanner.startScan(a.scanCallback);
        } catch (SecurityException e) {
            logError(a, "扫描失败：" + e.getMessage());
        }
    }

    public static void stopScan(MainActivity a) {
        // Safe to call in any state: the timeout is always removed and scanning always ends false.
        // stopScan is called only when a scan is actually running.
        a.mainHandler.removeCallbacks(a.scanTimeoutRunnable);
        if (a.scanning && a.bleScanner != null) {
            try {
                a.bleScanner.stopScan(a.scanCallback);
            } catch (Exception e) {
                logError(a, "停止扫描异常:" + e.getMessage());
            }
        }
        a.scanning = false;
    }

    /** Scan timeout: connect to the best match, let the user pick a candidate, or retry while reconnecting. */
    public static void onStopScanCheck(MainActivity a) {
        // A timeout that arrives after the scan has already been stopped does nothing.
        if (!a.scanning) return;
        stopScan(a);
        ArrayList<BluetoothDevice> pool;
        // Snapshots are taken under the list locks so the selection below works on a stable copy.
        // For example, 0 matches and 3 candidates open the picker; 0 matches and 1 candidate
        // connects to it; 2 matches connect to the stronger.
        synchronized (a.matchedDevices) {
            pool = new ArrayList<>(a.matchedDevices);
        }
        if (pool.isEmpty()) {
            synchronized (a.candidateDevices) {
                pool = new ArrayList<>(a.candidateDevices);
            }
            if (pool.size() > 1) {
                showDevicePicker(a, pool);
                return;
            }
        }
        if (pool.isEmpty()) {
            // A positive attempt count means this scan belongs to a reconnect cycle, so an empty
            // result schedules another try instead of showing the not-found toast.
            if (a.reconnectAttempts > 0) {
                a.mainHandler.postDelayed(new MainActivityRunnable(a, 14), RECONNECT_DELAY_MS);
            } else {
                logWarn(a, "未找到设备（目标：" + a.targetDeviceName + "）");
                showToast(a, "未找到设备，请确认设备已通电");
                refreshIdleConnectionUi(a);
            }
            return;
        }
        // Picks the highest RSSI. A device with no RSSI entry loses to any device that has one,
        // and ties keep the earlier one. For example, -70, -55 and none give -55.
        BluetoothDevice best = pool.get(0);
        for (BluetoothDevice d : pool) {
            Integer r = a.deviceRssiMap.get(d.getAddress());
            Integer br = a.deviceRssiMap.get(best.getAddress());
            if (r != null && (br == null || r > br)) best = d;
        }
        connectDevice(a, best);
    }

    private static void showDevicePicker(MainActivity a, ArrayList<BluetoothDevice> pool) {
        String[] items = new String[pool.size()];
        for (int i = 0; i < items.length; i++) {
            String addr = pool.get(i).getAddress();
            String name = a.deviceNameMap.get(addr);
            // A device with no recorded RSSI shows "null dBm", and one without a name shows its
            // address.
            items[i] = (name != null ? name : addr) + "  (" + a.deviceRssiMap.get(addr) + " dBm)";
        }
        new AlertDialog.Builder(a).setTitle("选择设备")
                .setItems(items, (d, which) -> connectDevice(a, pool.get(which)))
                .setNegativeButton("取消", (d, which) -> refreshIdleConnectionUi(a)).show();
    }

    /** Reconnect timer after a dropped link. */
    public static void startReconnectScan(MainActivity a) {
        // Skipped after a deliberate close, while reconnect is blocked, when a new link already
        // exists, or while a scan is running.
        if (a.userInitiatedDisconnect || a.blockAutoReconnect || a.bluetoothGatt != null || a.scanning) return;
        logInfo(a, "自动重连（第" + a.reconnectAttempts + "次）...");
        triggerStartScan(a);
    }

    /** A reconnect scan found nothing: try again until the limit. */
    public static void retryReconnectScan(MainActivity a) {
        if (a.userInitiatedDisconnect || a.blockAutoReconnect || a.bluetoothGatt != null) return;
        // For example, the fifth failed try leaves the count at 5: the cycle ends here, the count
        // goes back to 0, and the idle UI is shown.
        if (a.reconnectAttempts >= MAX_RECONNECT) {
            logWarn(a, "自动重连失败，请手动连接");
            a.reconnectAttempts = 0;
            refreshIdleConnectionUi(a);
            return;
        }
        a.reconnectAttempts++;
        startReconnectScan(a);
    }

    public static void refreshIdleConnectionUi(MainActivity a) {
        updateConnectionUi(a, 0, null);
    }

    public static void connectDevice(MainActivity a, BluetoothDevice device) {
        if (device == null) return;
        // The old scan and link are torn down before any new state is set, so callbacks of the old
        // link are already ignored when the new one starts.
        stopScan(a);
        closeGatt(a);
        a.targetDevice = device;
        a.lastConnectMac = device.getAddress();
        // The address is kept in ble_cfg/last_conn_mac and loaded again by initDevice.
        a.getSharedPreferences("ble_cfg", MODE_PRIVATE).edit().putString("last_conn_mac", a.lastConnectMac).apply();
        a.userInitiatedDisconnect = false;
        a.otaCharRetried = false;
        a.negotiatedMtu = 23;
        a.rxNotifyBuf.setLength(0);
        a.deviceInfoText = "";
        // A fresh callback object is what marks the new link; the link checks compare against this
        // identity.
        a.gattCallback = new BleGattCallback(a);
        updateConnectionUi(a, 1, device);
        logInfo(a, "正在连接 " + device.getAddress());
        try {
            // autoConnect false asks for a direct connection now, and TRANSPORT_LE forces LE on
            // devices that also support classic Bluetooth.
            a.bluetoothGatt = device.connectGatt(a, false, a.gattCallback, BluetoothDevice.TRANSPORT_LE);
        } catch (SecurityException e) {
            logError(a, "连接失败：" + e.getMessage());
            refreshIdleConnectionUi(a);
        }
    }

    /** Drops the GATT object and the link state; callbacks of the old link are ignored from here on. */
    private static void closeGatt(MainActivity a) {
        BluetoothGatt g = a.bluetoothGatt;
        // The callback is cleared first, so events from the link being closed are dropped even if
        // they arrive during teardown.
        a.gattCallback = null;
        a.bluetoothGatt = null;
        a.connected = false;
        // Clearing authentication also removes the heartbeat, and resetWrites below drops queued
        // lines, ends a text send and aborts an OTA.
        setDeviceAuthenticated(a, false);
        a.writeChar = null;
        a.otaChar = null;
        a.pendingAuthAfterDescriptor = false;
        clearAuthenticating(a);
        resetWrites(a);
        if (g != null) {
            try {
                // disconnect then close releases the client. A SecurityException from a revoked
                // permission is ignored, because the state above is already reset.
                g.disconnect();
                g.close();
            } catch (SecurityException ignored) {
            }
        }
    }

    /** Deliberate close (wrong code, unbind, user): no auto-reconnect follows. */
    public static void triggerCloseConnection(MainActivity a) {
        // Marks the close as deliberate, so handleDisconnected will not schedule a reconnect for
        // it.
        a.userInitiatedDisconnect = true;
        stopScan(a);
        // Removes a reconnect that is already queued, so a close during the 1.5 s wait really
        // stops the cycle.
        a.mainHandler.removeCallbacks(a.reconnectRunnable);
        closeGatt(a);
        updateConnectionUi(a, 0, null);
    }

    /** GattStatusTask: the link of cb went down (0) or its discovery failed (1); old links are ignored. */
    public static void onLinkLost(MainActivity a, BleGattCallback cb, int status, int kind) {
        // Reports from any callback other than the current one belong to an older link and are
        // ignored.
        if (cb != a.gattCallback) return;
        if (kind == 1) logError(a, "服务发现失败 status=" + status);
        else logWarn(a, "连接断开 status=" + status);
        closeGatt(a);
        a.mainHandler.post(new DeviceTask(cb, 3));
    }

    /** Link lost: reset the UI and reconnect unless the user or the device asked otherwise. */
    public static void handleDisconnected(MainActivity a) {
        updateConnectionUi(a, 0, null);
        // The UI is reset first, then reconnect is skipped when the close was deliberate or the
        // device blocked it.
        if (a.userInitiatedDisconnect || a.blockAutoReconnect) return;
        if (a.reconnectAttempts >= MAX_RECONNECT) {
            logWarn(a, "自动重连失败，请手动连接");
            a.reconnectAttempts = 0;
            return;
        }
        a.reconnectAttempts++;
        a.connStateView.setText("状态：连接断开，正在重连（目标：" + a.targetDeviceName + "）");
        // For example, after the first drop the count goes from 0 to 1 and a reconnect scan starts
        // after 1.5 s; the fifth failed cycle gives up.
        a.mainHandler.postDelayed(a.reconnectRunnable, RECONNECT_DELAY_MS);
    }

    /** Clears Android's GATT cache (hidden BluetoothGatt.refresh) before a new service discovery. */
    public static boolean refreshGattCacheFor(MainActivity a, BluetoothGatt gatt) {
        try {
            // refresh is not public API, so it is called by reflection. Any failure, such as a
            // missing method or an access error, logs at debug level and returns false.
            return (Boolean) gatt.getClass().getMethod("refresh").invoke(gatt);
        } catch (Exception e) {
            logDebug(a, "刷新GATT缓存失败：" + e);
            return false;
        }
    }

    /** 0 not connected, 1 scanning or connecting, 2 connected and activated: status line and connect button. */
    public static void updateConnectionUi(MainActivity a, int state, BluetoothDevice device) {
        Button connect = a.findViewById(R.id.btn_connect);
        if (state == 0) {
            a.connStateView.setText("状态：未连接（目标：" + a.targetDeviceName + "）");
            connect.setText("连接设备");
        } else if (state == 1) {
            a.connStateView.setText(device == null ? "状态：正在扫描…（目标：" + a.targetDeviceName + "）"
                    : "状态：正在连接 → " + device.getAddress());
            connect.setText("断开");
        } else {
            // Shows the address only when no target name is set. deviceInfoText is empty until the
            // device reports its info.
            String name = a.targetDeviceName.isEmpty() && device != null ? device.getAddress() : a.targetDeviceName;
            a.connStateView.setText("状态：已连接 → " + name + " [" + a.deviceInfoText + "]");
            connect.setText("断开连接");
        }
    }

    /** The API 33 form of a notification (value handed over separately): same line handling as RX. */
    public static void handleReceivedData(MainActivity a, byte[] data, String source) {
        BleGattCallback cb = a.gattCallback;
        // A notification with no current link is dropped.
        if (cb == null || data == null) return;
        // The bytes are wrapped in a throwaway characteristic with the source's UUID, so they take
        // the same path as the older notification callback. source must be a UUID string.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(source), 0, 0);
        c.setValue(data);
        // The task runs on the calling thread, not through the handler.
        new MultiTaskRunnable(6, cb, c).run();
    }

    // ---------------------------------------------------------------- activation

    private String activateCode;
    /**
     * ownerSecret is eight hex digits, made once and reused. It is persisted only after a
     * successful activation.
     */
    private String ownerSecret;
    private volatile boolean deviceAuthenticated;
    private boolean authenticating;
    private boolean authRetried;
    private Runnable authTimeout;
    private AlertDialog activateDialog;
    /**
     * A single runnable instance, so removeCallbacks in setDeviceAuthenticated always finds a
     * pending heartbeat and at most one is queued.
     */
    private final Runnable heartbeatRunnable = () -> sendHeartbeat(this);

    public static void clearAuthenticating(MainActivity a) {
        a.authenticating = false;
        // Removing the pending timeout prevents a stale auth timeout from closing a link that has
        // since authenticated or been replaced.
        if (a.authTimeout != null) a.mainHandler.removeCallbacks(a.authTimeout);
        a.authTimeout = null;
    }

    /**
     * Activated: the owner secret sent with the code is now this phone's binding, kept from here on,
     * and the heartbeat runs until the link ends.
     */
    public static void setDeviceAuthenticated(MainActivity a, boolean b) {
        a.deviceAuthenticated = b;
        // Any pending heartbeat is removed first, so switching authentication on twice still
        // leaves only one heartbeat queued.
        a.mainHandler.removeCallbacks(a.heartbeatRunnable);
        if (b) a.mainHandler.postDelayed(a.heartbeatRunnable, HEARTBEAT_MS);
        if (b && a.ownerSecret != null) {
            // Once the secret is stored, later activations find owner_secret and send AUTH instead
            // of BIND.
            a.getSharedPreferences("ble_cfg", MODE_PRIVATE).edit().putString("owner_secret", a.ownerSecret).apply();
        }
    }

    public static boolean isDeviceAuthState(MainActivity a) {
        return a.deviceAuthenticated;
    }

    /** The stored code (ble_cfg/activate_code), null if none. */
    public static String readSavedActivateCode(MainActivity a) {
        // Reads the preference directly, so it can differ from getSavedActivateCode after a code
        // is typed but not yet saved.
        return a.getSharedPreferences("ble_cfg", MODE_PRIVATE).getString("activate_code", null);
    }

    /** The code held for this session: loaded at start, or typed in the dialog. */
    public static String getSavedActivateCode(MainActivity a) {
        return a.activateCode;
    }

    public static void saveActivateCodeValue(MainActivity a, String code) {
        a.activateCode = code;
        // Updates the session field and ble_cfg together.
        a.getSharedPreferences("ble_cfg", MODE_PRIVATE).edit().putString("activate_code", code).apply();
    }

    public static void clearOwnerSecret(MainActivity a) {
        // Clears only the session field; a secret already stored in ble_cfg stays.
        a.ownerSecret = null;
    }

    public static void triggerClearActivateCode(MainActivity a) {
        a.activateCode = null;
        // Clears both the session code and the stored one, so the next activation opens the
        // dialog.
        a.getSharedPreferences("ble_cfg", MODE_PRIVATE).edit().remove("activate_code").apply();
    }

    /** Sends the code (BIND with a new owner secret, or AUTH with the stored one) and arms the timeout. */
    public static void startActivationAuth(MainActivity a) {
        // Once per link: a later descriptor write (the OTA rediscovery) finds it running or done;
        // only the timeout's retry sends again.
        if (a.deviceAuthenticated || (a.authenticating && !a.authRetried)) return;
        // With no code for this session the dialog asks for one, and activation continues from its
        // OK button.
        if (a.activateCode == null) {
            triggerShowActivateCodeDialog(a);
            return;
        }
        String verb = "AUTH:";
        // BIND is chosen only when no secret has been stored yet. A secret made earlier in the
        // session is reused, so the retry round sends the same BIND line.
        if (a.getSharedPreferences("ble_cfg", MODE_PRIVATE).getString("owner_secret", null) == null) {
            // For example, nextInt() = 255 gives "000000ff" and -1 gives "ffffffff"; %08x always
            // yields eight lowercase hex digits.
            if (a.ownerSecret == null) a.ownerSecret = String.format(Locale.US, "%08x", new SecureRandom().nextInt());
            verb = "BIND:";
        }
        // Removes any older timeout before arming a new one, so only this round's timeout is
        // pending.
        clearAuthenticating(a);
        a.authenticating = true;
        logInfo(a, "发送激活认证...");
        queueLine(a, verb + a.activateCode + ":" + a.ownerSecret);
        // The first round arms kind 8 and the retry round kind 9, which lets the second timeout
        // give up instead of retrying again. authRetried is then cleared for the next activation.
        a.authTimeout = new MainActivityRunnable(a, a.authRetried ? 9 : 8);
        a.authRetried = false;
        a.mainHandler.postDelayed(a.authTimeout, AUTH_TIMEOUT_MS);
    }

    /** The activation-code dialog; OK sends the code (connecting again if the link was closed). */
    public static void triggerShowActivateCodeDialog(MainActivity a) {
        // Keeps a single dialog; a second request while it is open does nothing.
        if (a.activateDialog != null && a.activateDialog.isShowing()) return;
        EditText et = new EditText(a);
        et.setHint("激活码");
        et.setSingleLine(true);
        a.activateDialog = new AlertDialog.Builder(a).setTitle("设备激活")
                .setMessage("请输入设备激活码（首次激活将绑定本机）").setView(et).setCancelable(false)
                .setPositiveButton("激活", (d, w) -> {
                    String code = et.getText().toString().trim();
                    // Re-posting shows a fresh dialog once this one, dismissed by its button, has
                    // closed; the isShowing check then lets it through.
                    if (code.isEmpty()) {
                        showToast(a, "激活码不能为空");
                        a.mainHandler.post(() -> triggerShowActivateCodeDialog(a));
                        return;
                    }
                    // The typed code is held for the session only; it is not written to ble_cfg
                    // here.
                    a.activateCode = code;
                    a.mainHandler.post(new MainActivityRunnable(a, 10));
                })
                .setNegativeButton("取消", (d, w) -> {
                    logInfo(a, "已取消激活");
                    triggerCloseConnection(a);
                }).create();
        a.activateDialog.show();
    }

    public static void triggerSendActivateCode(MainActivity a) {
        // With a live link the code is sent now. Otherwise it reconnects to the last device with
        // reconnect unblocked, or, with no device known, starts a full scan.
        if (a.bluetoothGatt != null && a.writeChar != null) {
            startActivationAuth(a);
        } else if (a.targetDevice != null) {
            a.blockAutoReconnect = false;
            connectDevice(a, a.targetDevice);
        } else {
            triggerStartScan(a);
        }
    }

    /** Heartbeat: ?PING, answered by ?PONG. */
    private static void sendHeartbeat(MainActivity a) {
        // Goes through sendControlCommand, so it is dropped while no device is ready. Rescheduling
        // continues until setDeviceAuthenticated(false) removes it.
        a.sendControlCommand("?PING");
        a.mainHandler.postDelayed(a.heartbeatRunnable, HEARTBEAT_MS);
    }

    /** No reply to the auth request: send it once more. */
    public static void onActivateAuthTimeoutSilent(MainActivity a) {
        // Ignored when activation already finished or was cleared before the timeout ran.
        if (!a.authenticating) return;
        logWarn(a, "设备未响应激活认证，重试一次");
        // Setting authRetried first lets startActivationAuth pass its guard even though
        // authenticating is still true.
        a.authRetried = true;
        startActivationAuth(a);
    }

    /** Still no reply: give up and close the link. */
    public static void onActivateAuthTimeout(MainActivity a) {
        if (!a.authenticating) return;
        // Clears the state before closing, so the close path does not meet a running activation.
        clearAuthenticating(a);
        logError(a, "激活认证超时，设备无响应");
        showToast(a, "设备无响应，激活认证超时");
        triggerCloseConnection(a);
    }

    // ---------------------------------------------------------------- sending

    private final ArrayDeque<byte[]> cmdQueue = new ArrayDeque<>();
    private final ArrayDeque<byte[]> textQueue = new ArrayDeque<>();
    private final Runnable writeAckTimeout = new MainActivityRunnable(this, 6);
    private final Runnable sendNextRunnable = new MainActivityRunnable(this, 13);
    private final Runnable autoSendRunnable = new MainActivityRunnable(this, 5);
    /**
     * Only one write is in flight at a time. The inFlight fields record what it was, so writeDone
     * can advance the right counter.
     */
    private boolean writeInFlight;
    private boolean inFlightIsText;
    private boolean inFlightIsOta;
    private int inFlightLen;
    /**
     * True during the pacing gap between text chunks. pumpWrites skips text while it is set, but
     * control lines and OTA chunks still go.
     */
    private boolean textWaiting;
    private boolean sending;
    private boolean paused;
    /**
     * Counted in UTF-8 bytes after Wubi conversion, not in characters.
     */
    private int textTotal;
    private int textSent;
    private long sendStart;
    private volatile int userSetDelayMs = 50;
    private volatile int autoSendDelayMs = 800;
    private TextView speedDelayView;
    private TextView speedStatView;
    /**
     * Null until the background load finishes. toWubi then passes text through unchanged.
     */
    private volatile Map<Character, String> wubiDict;

    /** Sends one control line ("^CTRL+C", "=MOVE:3,-2", "?INFO"); dropped when no device is ready. */
    public void sendControlCommand(String cmd) {
        // Commands are dropped, not queued for later, when there is no ready link.
        if (!isRemoteReady()) {
            logDebug(this, "未连接设备，指令未发送：" + cmd);
            return;
        }
        queueLine(this, cmd);
    }

    /** Queues a whole text for the device; false when no device is ready. */
    public boolean sendTextDirectly(String text) {
        if (!isRemoteReady()) return false;
        startSendText(this, text);
        return true;
    }

    private static void queueLine(MainActivity a, String line) {
        // One line per write, '\n' added and encoded as UTF-8. Lines are not cut to the MTU as
        // text is.
        a.cmdQueue.add((line + "\n").getBytes(StandardCharsets.UTF_8));
        pumpWrites(a);
    }

    /** Converts the text (Wubi unless pure English), cuts it into writes within the MTU and starts sending. */
    private static void startSendText(MainActivity a, String text) {
        // With the pure-English box ticked, text goes out as typed; otherwise it is converted to
        // Wubi codes first.
        boolean pure = ((CheckBox) a.findViewById(R.id.cb_pure_english)).isChecked();
        String out = pure ? text : toWubi(a, text);
        // Payload per write is MTU minus 3 bytes, never below 1. For example MTU 23 allows 20
        // bytes.
        int max = Math.max(1, a.negotiatedMtu - 3);
        int i = 0;
        while (i < out.length()) {
            int end = i;
            int bytes = 0;
            while (end < out.length()) {
                // The walk goes by code point, so a surrogate pair is never split across two
                // writes.
                int cp = out.codePointAt(end);
                int n = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8).length;
                // end > i guarantees at least one code point per chunk, even when it alone is
                // larger than max. For example 3-byte characters at max 20: six fit in 18 bytes,
                // and the seventh would make 21, so it starts the next chunk.
                if (bytes + n > max && end > i) break;
                bytes += n;
                end += Character.charCount(cp);
            }
            a.textQueue.add(out.substring(i, end).getBytes(StandardCharsets.UTF_8));
            // Text added while a send is running adds to the same total, so the stats cover all of
            // it.
            a.textTotal += bytes;
            i = end;
        }
        // Only the first text of a send resets the counters and the start time; later texts join
        // the running send.
        if (!a.sending) {
            a.sending = true;
            a.paused = false;
            a.textSent = 0;
            a.sendStart = SystemClock.uptimeMillis();
            ((Button) a.findViewById(R.id.btn_pause_resume)).setText("暂停");
        }
        updateSendStat(a);
        pumpWrites(a);
    }

    /** Each Chinese character with a Wubi code goes as its code (a space commits codes under four keys). */
    static String toWubi(MainActivity a, String text) {
        Map<Character, String> dict = a.wubiDict;
        if (dict == null) return text;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // Lookup is per UTF-16 unit, so a character outside the BMP never matches and passes
            // through as its two units.
            String code = dict.get(text.charAt(i));
            if (code == null) {
                sb.append(text.charAt(i));
            } else {
                sb.append(code);
                // A shorter code is followed by a space. For example a two-key code "ab" becomes
                // "ab ", while a four-key code is sent as is.
                if (code.length() < 4) sb.append(' ');
            }
        }
        return sb.toString();
    }

    /** One write in flight: control lines first, then an OTA chunk, then the paced text. */
    private static void pumpWrites(MainActivity a) {
        BluetoothGatt g = a.bluetoothGatt;
        // Nothing starts while a write is in flight or before the TX characteristic is known.
        // writeDone calls this again when the write completes.
        if (a.writeInFlight || g == null || a.writeChar == null) return;
        BluetoothGattCharacteristic target = a.writeChar;
        byte[] data;
        boolean text = false;
        boolean ota = false;
        if (!a.cmdQueue.isEmpty()) {
            data = a.cmdQueue.poll();
        } else if (a.otaChunkReady && a.otaChar != null && a.otaBinData != null) {
            a.otaChunkReady = false;
            // The chunk is cut from otaOffset when it is sent. For example 1000 bytes at MTU 247
            // go as 244, 244, 244, 244 and 24.
            int n = Math.min(Math.max(1, a.negotiatedMtu - 3), a.otaBinData.length - a.otaOffset);
            data = Arrays.copyOfRange(a.otaBinData, a.otaOffset, a.otaOffset + n);
            target = a.otaChar;
            ota = true;
        } else if (a.sending && !a.paused && !a.textWaiting && !a.textQueue.isEmpty()) {
            data = a.textQueue.poll();
            text = true;
        } else {
            return;
        }
        a.writeInFlight = true;
        a.inFlightIsText = text;
        a.inFlightIsOta = ota;
        a.inFlightLen = data.length;
        // The ack timeout is armed before the write call, so even a callback that arrives at once
        // finds it pending and removes it.
        a.mainHandler.postDelayed(a.writeAckTimeout, WRITE_ACK_TIMEOUT_MS);
        boolean ok;
        try {
            target.setValue(data);
            // Default write type means write with response, so each write produces a completion
            // callback that drives writeDone.
            target.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            ok = g.writeCharacteristic(target);
        } catch (SecurityException e) {
            ok = false;
        }
        if (!ok) {
            logError(a, "写入失败，稍后重试");
            a.writeInFlight = false;
            a.mainHandler.removeCallbacks(a.writeAckTimeout);
            // The data goes back to the front of its own queue, or the OTA chunk is flagged again
            // with the same offset, and the pump retries after 100 ms.
            if (text) a.textQueue.addFirst(data);
            else if (ota) a.otaChunkReady = true;
            else a.cmdQueue.addFirst(data);
            a.mainHandler.postDelayed(a.sendNextRunnable, 100);
        }
    }

    /** CharacteristicWriteTask: a write of the current link finished. */
    public static void onWriteDone(MainActivity a, BleGattCallback cb, int status) {
        // A completion from an older link is ignored.
        if (cb == a.gattCallback) writeDone(a, status == BluetoothGatt.GATT_SUCCESS);
    }

    /** A write finished or its ack timed out: let the next one go. */
    private static void writeDone(MainActivity a, boolean ok) {
        // Only the first of the callback and the ack timeout counts. The later one finds
        // writeInFlight false and returns.
        if (!a.writeInFlight) return;
        a.writeInFlight = false;
        a.mainHandler.removeCallbacks(a.writeAckTimeout);
        // ok only changes the log line; the bookkeeping below runs either way.
        if (!ok) logWarn(a, "写入未确认，继续下一条");
        if (a.inFlightIsOta) {
            a.otaOffset += a.inFlightLen;
            // The next OTA chunk is posted rather than called, so each chunk starts from the
            // handler after this completion has returned.
            a.mainHandler.post(new MainActivityRunnable(a, 11));
        } else if (a.inFlightIsText && a.sending) {
            a.textSent += a.inFlightLen;
            updateSendStat(a);
            if (a.textQueue.isEmpty()) {
                finishSending(a, "发送完成");
            } else {
                // Starts the pacing gap. For example, at 50 ms, ten chunks are separated by nine
                // 50 ms waits after their completions.
                a.textWaiting = true;
                a.mainHandler.postDelayed(a.sendNextRunnable, a.userSetDelayMs);
            }
        }
        // Pumps at once for any queued control line or OTA chunk; text waits for the gap.
        pumpWrites(a);
    }

    private static void finishSending(MainActivity a, String what) {
        long ms = SystemClock.uptimeMillis() - a.sendStart;
        // For example 2350 ms is shown as 2.35 seconds.
        a.speedStatView.setText(what + "：" + a.textSent + "/" + a.textTotal + " 字节，用时 " + ms / 1000.0 + " 秒");
        logInfo(a, what + "：" + a.textSent + " 字节");
        a.sending = false;
        a.paused = false;
        a.textWaiting = false;
        // Leftover chunks are dropped, so a stopped or interrupted send cannot resume later.
        a.textQueue.clear();
        a.textTotal = 0;
        a.textSent = 0;
        a.mainHandler.removeCallbacks(a.sendNextRunnable);
        ((Button) a.findViewById(R.id.btn_pause_resume)).setText("暂停");
    }

    private static void updateSendStat(MainActivity a) {
        // Clamped to at least 1 ms so the rate never divides by zero. For example 400 bytes in
        // 2000 ms shows 200 bytes per second.
        long ms = Math.max(1, SystemClock.uptimeMillis() - a.sendStart);
        a.speedStatView.setText((a.paused ? "已暂停 " : "发送中 ") + a.textSent + "/" + a.textTotal
                + " 字节，" + (a.textSent * 1000L / ms) + " 字节/秒");
    }

    private static void resetWrites(MainActivity a) {
        a.mainHandler.removeCallbacks(a.writeAckTimeout);
        a.writeInFlight = false;
        a.cmdQueue.clear();
        // An interrupted send or OTA is ended with its own message, so both sides of the UI show
        // why it stopped.
        if (a.sending) finishSending(a, "连接断开，发送中断");
        if (a.otaInProgress) abortOtaWithReason(a, "连接断开");
    }

    public static void resumeSendQueue(MainActivity a) {
        // Clears the pause and pumps at once, so a chunk that was waiting goes out without further
        // delay.
        a.paused = false;
        updateSendStat(a);
        pumpWrites(a);
    }

    public static void triggerSendNext(MainActivity a) {
        // Ends the pacing gap and lets the next text chunk go.
        a.textWaiting = false;
        pumpWrites(a);
    }

    public static void triggerWriteAckTimeout(MainActivity a) {
        writeDone(a, false);
    }

    /** Typing paused: send what was typed and empty the field for the next words. */
    public static void triggerAutoSend(MainActivity a) {
        String text = a.inputField.getText().toString();
        // Does nothing while a send is running, so typing during a send stays in the field until
        // the send ends.
        if (text.isEmpty() || a.sending || !a.isRemoteReady()) return;
        startSendText(a, text);
        // The field is cleared after the text is queued, so the next words start a new batch.
        a.inputField.setText("");
    }

    public static boolean isAutoSendEnabled(MainActivity a) {
        return ((CheckBox) a.findViewById(R.id.cb_auto_send)).isChecked();
    }

    public static boolean isSendingState(MainActivity a) {
        return a.sending;
    }

    public static Runnable getAutoSendRunnable(MainActivity a) {
        return a.autoSendRunnable;
    }

    public static long getAutoSendDelayMs(MainActivity a) {
        return a.autoSendDelayMs;
    }

    public static TextView getSpeedDelayView(MainActivity a) {
        return a.speedDelayView;
    }

    /** seekbar_speed progress 0…49 → 10…500 ms between writes. */
    public static int seekProgressToDelayValue(MainActivity a, int progress) {
        // For example progress 0 gives 10 ms, 4 gives 50 ms and 49 gives 500 ms.
        return (progress + 1) * 10;
    }

    public static int getUserSetDelayMs(MainActivity a) {
        return a.userSetDelayMs;
    }

    public static void setUserSetDelayMs(MainActivity a, int ms) {
        a.userSetDelayMs = ms;
    }

    /** Worker thread: reads assets/wubi86.txt ("字<TAB>code" per line). */
    public static void loadWubiDictInBackground(MainActivity a) {
        Map<Character, String> dict = new HashMap<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(a.getAssets().open("wubi86.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                int tab = line.indexOf('\t');
                // Only lines whose tab is at index 1 count, meaning a single-character key; other
                // lines are skipped. A repeated character keeps its last code.
                if (tab == 1) dict.put(line.charAt(0), line.substring(2));
            }
            // The map is published only after the whole file is read, so toWubi sees either null
            // or the complete table.
            a.wubiDict = dict;
            logInfo(a, "五笔码表已加载：" + dict.size() + " 字");
        } catch (IOException e) {
            // On failure wubiDict stays null and text is sent without conversion.
            logError(a, "五笔码表加载失败：" + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- OTA

    private static final int OTA_BEGIN_RETRIES = 3;
    /**
     * At most four ?OTA_BEGIN lines go out, each followed by a 3 s wait, before the upload is
     * aborted.
     */
    private final Runnable otaBeginTimeout = new MainActivityRunnable(this, 7);
    private final ActivityResultLauncher<String> otaPicker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), new CallbackAdapter(0, this));
    private AlertDialog otaDialog;
    private byte[] otaBinData;
    /**
     * Bytes of the image already acknowledged. It also tells triggerOtaBeginAckCheck that chunks
     * are already flowing.
     */
    private int otaOffset;
    private int otaBeginRetry;
    private boolean otaInProgress;
    private boolean otaChunkReady;

    private static void showOtaDialog(MainActivity a) {
        // Upload needs an activated link and a device that exposes the OTA characteristic.
        if (!a.isRemoteReady()) {
            showToast(a, "请先连接并激活设备");
            return;
        }
        if (a.otaChar == null) {
            showToast(a, "设备固件不支持远程升级（未找到OTA特征）");
            return;
        }
        View view = a.getLayoutInflater().inflate(R.layout.dialog_ota, null);
        a.otaDialog = new AlertDialog.Builder(a).setTitle("固件升级").setView(view).setCancelable(false).create();
        view.findViewById(R.id.btn_ota_pick).setOnClickListener(v -> {
            // Picking another file during an upload would replace otaBinData mid-transfer, so it
            // is refused.
            if (a.otaInProgress) showToast(a, "升级进行中");
            else a.otaPicker.launch("*/*");
        });
        view.findViewById(R.id.btn_ota_abort).setOnClickListener(v -> {
            if (!a.otaInProgress) return;
            // Queued before the abort so that the pumpWrites inside abortOtaWithReason sends it
            // ahead of anything else.
            a.cmdQueue.add("?OTA_ABORT\n".getBytes(StandardCharsets.UTF_8));
            abortOtaWithReason(a, "用户取消");
        });
        view.findViewById(R.id.btn_ota_close).setOnClickListener(v -> {
            // The dialog stays while an upload runs, so progress updates always have a dialog to
            // reach.
            if (a.otaInProgress) {
                showToast(a, "升级进行中，请先取消");
                return;
            }
            a.otaDialog.dismiss();
            a.otaDialog = null;
        });
        a.otaDialog.show();
    }

    private static void setOtaStatus(MainActivity a, String text, int percent) {
        if (a.otaDialog == null) return;
        ((TextView) a.otaDialog.findViewById(R.id.ota_status)).setText(text);
        // A negative percent leaves the bar where it was, as the abort path does.
        if (percent >= 0) ((ProgressBar) a.otaDialog.findViewById(R.id.ota_progress)).setProgress(percent);
    }

    /** The picked image: read it and ask the device to begin (uri null: picker cancelled). */
    public static void onOtaFilePicked(MainActivity a, Uri uri) {
        if (uri == null) {
            logInfo(a, "未选择固件文件");
            return;
        }
        byte[] data;
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            data = out.toByteArray();
        } catch (Exception e) {
            showToast(a, "读取固件失败：" + e.getMessage());
            return;
        }
        // An empty file is refused before any state changes.
        if (data.length == 0) {
            showToast(a, "固件文件为空");
            return;
        }
        a.otaBinData = data;
        a.otaOffset = 0;
        a.otaBeginRetry = 0;
        // Offset and retry counter are reset here, so each new image starts from byte 0.
        a.otaInProgress = true;
        logInfo(a, "OTA：固件 " + data.length + " 字节，请求设备进入升级模式");
        setOtaStatus(a, "固件 " + data.length + " 字节，等待设备就绪…", 0);
        sendOtaBegin(a);
    }

    private static void sendOtaBegin(MainActivity a) {
        CRC32 crc = new CRC32();
        crc.update(a.otaBinData);
        // Long.toHexString does not pad, so an image whose CRC is below 0x10000000 gives fewer
        // than eight digits.
        queueLine(a, "?OTA_BEGIN=" + a.otaBinData.length + "," + Long.toHexString(crc.getValue()));
        // Each BEGIN line arms its own 3 s check.
        a.mainHandler.postDelayed(a.otaBeginTimeout, 3000);
    }

    public static Runnable getOtaBeginTimeout(MainActivity a) {
        return a.otaBeginTimeout;
    }

    public static void triggerOtaBeginAckCheck(MainActivity a) {
        // Once any chunk has been acknowledged the device clearly entered upload mode, so a late
        // timeout does nothing.
        if (!a.otaInProgress || a.otaOffset > 0) return;
        // For example, retries 1, 2 and 3 send BEGIN again, and the fourth timeout aborts the
        // upload.
        if (a.otaBeginRetry >= OTA_BEGIN_RETRIES) {
            abortOtaWithReason(a, "设备未响应升级请求");
            return;
        }
        a.otaBeginRetry++;
        logWarn(a, "OTA：设备未就绪，重试第" + a.otaBeginRetry + "次");
        sendOtaBegin(a);
    }

    public static void clearOtaBeginRetry(MainActivity a) {
        a.otaBeginRetry = 0;
    }

    /** Next chunk on the OTA characteristic, or the end line after the last one. */
    public static void triggerOtaNextChunk(MainActivity a) {
        if (!a.otaInProgress || a.otaBinData == null) return;
        int total = a.otaBinData.length;
        // Multiplying as long keeps the percentage from overflowing on large images. For example
        // 488 of 1000 bytes shows 48%.
        setOtaStatus(a, "传输中 " + a.otaOffset + "/" + total + " 字节", (int) (a.otaOffset * 100L / total));
        // Once every byte is acknowledged, the end line is queued instead of another chunk.
        if (a.otaOffset >= total) {
            setOtaStatus(a, "传输完成，等待设备校验…", 100);
            queueLine(a, "?OTA_END");
            return;
        }
        // Marks one chunk as ready; pumpWrites cuts it and sends it when the channel is free.
        a.otaChunkReady = true;
        pumpWrites(a);
    }

    public static void clearOtaInProgress(MainActivity a) {
        a.otaInProgress = false;
    }

    public static void clearOtaBinData(MainActivity a) {
        a.otaBinData = null;
    }

    public static Dialog getOtaDialog(MainActivity a) {
        return a.otaDialog;
    }

    public static void clearOtaDialog(MainActivity a) {
        a.otaDialog = null;
    }

    public static void abortOtaWithReason(MainActivity a, String reason) {
        // The begin timeout is removed, so an abort before the device answered does not trigger
        // another BEGIN.
        a.mainHandler.removeCallbacks(a.otaBeginTimeout);
        a.otaInProgress = false;
        a.otaChunkReady = false;
        a.otaBinData = null;
        a.otaBeginRetry = 0;
        logWarn(a, "OTA 已中止：" + reason);
        setOtaStatus(a, "升级已中止：" + reason, -1);
        showToast(a, "升级已中止：" + reason);
        // Flushes queued lines, such as ?OTA_ABORT, now that no more chunks will be taken.
        pumpWrites(a);
    }

    // ---------------------------------------------------------------- rename, unbind

    private static final long RENAME_SCAN_MS = 1500;
    /**
     * Wrapped synchronized because it is filled during the rename scan and read when the scan
     * ends.
     */
    private final Set<String> scannedDeviceNames = Collections.synchronizedSet(new HashSet<>());
    private AlertDialog renameDialog;
    private ScanCallback renameScanCallback;
    private String pendingRename;

    public static Dialog getRenameDialog(MainActivity a) {
        return a.renameDialog;
    }

    public static Set<String> getScannedDeviceNames(MainActivity a) {
        return a.scannedDeviceNames;
    }

    /** First bind: the device must get its own name, so this dialog cannot be cancelled. */
    public static void triggerForceRename(MainActivity a) {
        showRenameDialog(a, true);
    }

    private static void showRenameDialog(MainActivity a, boolean forced) {
        if (!a.isRemoteReady()) {
            showToast(a, "请先连接并激活设备");
            return;
        }
        EditText et = new EditText(a);
        et.setSingleLine(true);
        et.setText(a.targetDeviceName);
        // A forced rename cannot be cancelled by Back or by an outside tap.
        AlertDialog.Builder b = new AlertDialog.Builder(a).setTitle(forced ? "首次绑定：请为设备改名" : "设备改名")
                .setMessage("1-20位，仅字母数字 _ -").setView(et).setCancelable(!forced)
                .setPositiveButton("确定", null);
        // Only the voluntary rename gets a cancel button.
        if (!forced) b.setNegativeButton("取消", null);
        a.renameDialog = b.create();
        a.renameDialog.show();
        // Stays open until the device confirms (?NAME_OK dismisses it).
        a.renameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = et.getText().toString().trim();
            // 1–20 ASCII letters, digits, underscore or hyphen. For example "Pad_01" passes, while
            // a name with a space or over 20 characters does not.
            if (!name.matches("[A-Za-z0-9_-]{1,20}")) {
                showToast(a, "名称不合法（1-20位，仅字母数字 _ -）");
            } else {
                a.pendingRename = name;
                a.mainHandler.post(new MainActivityRunnable(a, 0));
            }
        });
    }

    /** Short scan for the names of nearby devices; onRenameConflictScanEnd compares when it ends. */
    public static void onCheckRenameConflictBackground(MainActivity a) {
        // Names from an earlier check are cleared, so only this scan's results count.
        a.scannedDeviceNames.clear();
        BluetoothManager bm = (BluetoothManager) a.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothLeScanner scanner = bm == null || bm.getAdapter() == null ? null : bm.getAdapter().getBluetoothLeScanner();
        // When no scanner is available or permission fails, no scan runs, but the end check is
        // still posted and compares against an empty set.
        if (scanner != null) {
            a.renameScanCallback = new BleScanCallback(a, 0);
            try {
                scanner.startScan(a.renameScanCallback);
            } catch (SecurityException e) {
                a.renameScanCallback = null;
            }
        }
        logInfo(a, "检查附近设备名…");
        a.mainHandler.postDelayed(new MainActivityRunnable(a, 3), RENAME_SCAN_MS);
    }

    /** End of the conflict scan: refuse a name in use nearby, else ask the device to rename. */
    public static void onRenameConflictScanEnd(MainActivity a) {
        BluetoothManager bm = (BluetoothManager) a.getSystemService(Context.BLUETOOTH_SERVICE);
        if (a.renameScanCallback != null && bm != null && bm.getAdapter() != null) {
            try {
                bm.getAdapter().getBluetoothLeScanner().stopScan(a.renameScanCallback);
            } catch (Exception ignored) {
            }
        }
        a.renameScanCallback = null;
        String name = a.pendingRename;
        // The pending name is taken once and cleared, so a duplicate end check does nothing.
        if (name == null) return;
        a.pendingRename = null;
        // Exact, case-sensitive match against names seen during the scan.
        if (a.scannedDeviceNames.contains(name)) {
            showToast(a, "附近已有同名设备：" + name + "，请换一个名称");
            return;
        }
        logInfo(a, "请求设备改名为：" + name);
        // Sent as a control line, so it is dropped if the link is no longer ready.
        a.sendControlCommand("?NAME=" + name);
    }

    private static void sendUnbind(MainActivity a) {
        if (!a.isRemoteReady()) {
            showToast(a, "请先连接并激活设备");
            return;
        }
        logInfo(a, "请求解绑设备...");
        // Sends the owner secret of this session; the reply is handled elsewhere.
        queueLine(a, "UNBIND:" + a.ownerSecret);
    }

    // ---------------------------------------------------------------- clicks

    public static void onConnectClick(MainActivity a, View v) {
        // The same button cancels a scan or a connection attempt, or disconnects, whenever a link
        // exists or a scan runs.
        if (a.bluetoothGatt != null || a.scanning) {
            logInfo(a, "用户断开连接");
            triggerCloseConnection(a);
            return;
        }
        a.userInitiatedDisconnect = false;
        a.blockAutoReconnect = false;
        // A manual connect starts a fresh reconnect count, so an empty scan shows the not-found
        // toast instead of retrying.
        a.reconnectAttempts = 0;
        triggerStartScan(a);
    }

    public static void onSendClick(MainActivity a, View v) {
        String text = a.inputField.getText().toString();
        // Checks run in order: empty input, then no ready device, then a running send.
        if (text.isEmpty()) {
            showToast(a, "请输入要发送的内容");
        } else if (!a.isRemoteReady()) {
            showToast(a, "设备未连接或未激活，无法发送");
        } else if (a.sending) {
            showToast(a, "正在发送中，请稍候或先停止");
        } else {
            startSendText(a, text);
        }
    }

    public static void onStopSendClick(MainActivity a, View v) {
        if (!a.sending) return;
        // Ends the local queue first, then tells the device to clear its own queue.
        finishSending(a, "已停止");
        a.sendControlCommand("?CLR");
    }

    public static void onPauseResumeClick(MainActivity a, View v) {
        if (!a.sending) return;
        // Pausing only holds back new text chunks; a write already in flight completes.
        a.paused = !a.paused;
        ((Button) v).setText(a.paused ? "继续" : "暂停");
        if (a.paused) updateSendStat(a);
        else a.mainHandler.post(new DeviceTask(a.gattCallback, 7));
    }

    public static void onClearInputClick(MainActivity a, View v) {
        a.inputField.setText("");
    }

    public static void onSettingsClick(MainActivity a, View v) {
        showSettingsDialog(a);
    }

    public static void onTemplateManagerClick(MainActivity a, View v) {
        showTemplateManager(a);
    }

    public static void onOtaClick(MainActivity a, View v) {
        showOtaDialog(a);
    }

    public static void onRenameDeviceClick(MainActivity a, View v) {
        showRenameDialog(a, false);
    }

    public static void onUnbindDeviceClick(MainActivity a, View v) {
        sendUnbind(a);
    }

    public static void onCalculatorClick(MainActivity a, View v) {
        a.openPage(new CalculatorFragment());
    }

    public static void onHotkeyClick(MainActivity a, View v) {
        a.openPage(new HotkeyFragment());
    }

    public static void onMouseClick(MainActivity a, View v) {
        a.openPage(new MouseFragment());
    }

    public static void onMedicalRecordClick(MainActivity a, View v) {
        a.openPage(new MedicalRecordFragment());
    }

    public static void onTodoClick(MainActivity a, View v) {
        a.openPage(new TodoFragment());
    }

    public static void onAddGroupClick(MainActivity a, View v) {
        showGroupEditor(a, -1);
    }

    public static void onAddTemplateClick(MainActivity a, View v) {
        // A template needs a group, so the first group must be made before any template can be
        // added.
        if (a.groupList.isEmpty()) {
            showToast(a, "请先新建分组");
            return;
        }
        String[] names = new String[a.groupList.size()];
        for (int i = 0; i < names.length; i++) names[i] = a.groupList.get(i).groupName;
        new AlertDialog.Builder(a).setTitle("添加到分组")
                .setItems(names, (d, which) -> showTemplateEditor(a, a.groupList.get(which), -1)).show();
    }

    // ---- templates

    private static final Gson TEMPLATE_GSON = new Gson();
    private final List<TemplateGroup> groupList = new ArrayList<>();
    private TemplateListAdapter templateAdapter;
    private AlertDialog templateManager;

    public static List<TemplateGroup> getGroupList(MainActivity a) {
        return a.groupList;
    }

    static void loadTemplates(MainActivity a) {
        // Cleared before loading, so a second call replaces the list instead of appending to it.
        a.groupList.clear();
        String json = a.getSharedPreferences("template_cfg", MODE_PRIVATE).getString("groups", null);
        TemplateGroup[] arr = json == null ? null : TEMPLATE_GSON.fromJson(json, TemplateGroup[].class);
        // When nothing is stored yet, the list stays empty.
        if (arr != null) a.groupList.addAll(Arrays.asList(arr));
    }

    /** Saves the groups and redraws the manager list. */
    static void saveTemplates(MainActivity a) {
        a.getSharedPreferences("template_cfg", MODE_PRIVATE).edit()
                .putString("groups", TEMPLATE_GSON.toJson(a.groupList)).apply();
        // The adapter exists only once the manager has been shown; before that, only the stored
        // JSON changes.
        if (a.templateAdapter != null) a.templateAdapter.notifyDataSetChanged();
    }

    /** The manager: groups with their templates, add / rename / delete. */
    static void showTemplateManager(MainActivity a) {
        View view = a.getLayoutInflater().inflate(R.layout.template_manager, null);
        ExpandableListView elv = view.findViewById(R.id.elv_template_manager);
        a.templateAdapter = new TemplateListAdapter(a);
        elv.setAdapter(a.templateAdapter);
        elv.setOnChildClickListener((parent, v, groupPos, childPos, id) -> {
            new AlertDialog.Builder(a).setTitle("模板操作")
                    .setItems(new String[]{"编辑", "删除"},
                            new TemplateDialogClickListener(a, a.groupList.get(groupPos), childPos, 0))
                    .show();
            // Returning true consumes the click, so the list does not handle it further.
            return true;
        });
        elv.setOnItemLongClickListener((parent, v, position, id) -> {
            // Long clicks come with a flat list position, which is converted to a packed position
            // to tell group rows from template rows.
            long packed = elv.getExpandableListPosition(position);
            if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                // Long presses on template rows are not handled here; false lets the list handle
                // them.
                return false;
            }
            int groupPos = ExpandableListView.getPackedPositionGroup(packed);
            new AlertDialog.Builder(a).setTitle(a.groupList.get(groupPos).groupName)
                    .setItems(new String[]{"重命名", "删除分组"}, (d, which) -> {
                        if (which == 0) {
                            showGroupEditor(a, groupPos);
                        } else {
                            new AlertDialog.Builder(a).setTitle("删除分组")
                                    .setMessage("删除分组「" + a.groupList.get(groupPos).groupName + "」及其全部模板？")
                                    .setPositiveButton("删除", new ClickHandler(a, groupPos, 1))
                                    .setNegativeButton("取消", null).show();
                        }
                    }).show();
            return true;
        });
        // Kinds 15 and 16 are the rows after CLICK_VIEWS, reserved for the manager's two add
        // buttons.
        view.findViewById(R.id.btn_mgr_add_group).setOnClickListener(new MainActivityClickListener(a, 15));
        view.findViewById(R.id.btn_mgr_add_template).setOnClickListener(new MainActivityClickListener(a, 16));
        a.templateManager = new AlertDialog.Builder(a).setTitle("模板管理").setView(view).create();
        view.findViewById(R.id.btn_mgr_close).setOnClickListener(v -> a.templateManager.dismiss());
        a.templateManager.show();
    }

    /** Adds a group (position -1) or renames group position. */
    static void showGroupEditor(MainActivity a, int position) {
        View view = a.getLayoutInflater().inflate(R.layout.dialog_group_rename, null);
        EditText et = view.findViewById(R.id.et_group_name);
        if (position >= 0) et.setText(a.groupList.get(position).groupName);
        new AlertDialog.Builder(a).setTitle(position < 0 ? "新建分组" : "重命名分组").setView(view)
                .setPositiveButton("确定", (d, which) -> {
                    String name = et.getText().toString().trim();
                    // An empty name only shows a toast; the dialog has already closed, so the user
                    // must open it again.
                    if (name.isEmpty()) {
                        showToast(a, "分组名不能为空");
                        return;
                    }
                    // Position -1 appends a new group; any other value renames that group in
                    // place.
                    if (position < 0) a.groupList.add(new TemplateGroup(name));
                    else a.groupList.get(position).groupName = name;
                    saveTemplates(a);
                })
                .setNegativeButton("取消", null).show();
    }

    /** Adds a template to group (index -1) or edits template index of group. */
    static void showTemplateEditor(MainActivity a, TemplateGroup group, int index) {
        View view = a.getLayoutInflater().inflate(R.layout.dialog_edit_template, null);
        EditText et = view.findViewById(R.id.et_tpl_content);
        if (index >= 0) et.setText(group.items.get(index));
        new AlertDialog.Builder(a).setTitle((index < 0 ? "新建模板：" : "编辑模板：") + group.groupName).setView(view)
                .setPositiveButton("保存", (d, which) -> {
                    String text = et.getText().toString();
                    // Blank content is refused, but non-blank content is stored exactly as typed,
                    // spaces included.
                    if (text.trim().isEmpty()) {
                        showToast(a, "模板内容不能为空");
                        return;
                    }
                    // Index -1 appends to the group; any other value replaces the template at that
                    // index.
                    if (index < 0) group.items.add(text);
                    else group.items.set(index, text);
                    saveTemplates(a);
                })
                .setNegativeButton("取消", null).show();
    }

    /** A template's options: 0 edit, 1 delete (asks first). */
    public static void onGroupOpsChoice(MainActivity a, TemplateGroup group, int index, DialogInterface dialog, int which) {
        if (which == 0) {
            showTemplateEditor(a, group, index);
        } else {
            new AlertDialog.Builder(a).setTitle("删除模板").setMessage("删除这条模板？")
                    .setPositiveButton("删除", new TemplateDialogClickListener(a, group, index, 1))
                    .setNegativeButton("取消", null).show();
        }
    }

    public static void onTemplateDelete(MainActivity a, TemplateGroup group, int index, DialogInterface dialog, int which) {
        // Removes by position; the list shifts up and the change is saved at once.
        group.items.remove(index);
        saveTemplates(a);
    }

    public static void onGroupDeleteConfirm(MainActivity a, int position, DialogInterface dialog, int which) {
        a.groupList.remove(position);
        saveTemplates(a);
    }

    /** Insert, step 1 (long press on the template button): the groups. */
    static boolean showGroupPopup(MainActivity a) {
        ListView lv = (ListView) a.getLayoutInflater().inflate(R.layout.popup_group_list, null);
        List<String> rows = new ArrayList<>();
        for (TemplateGroup g : a.groupList) rows.add(g.groupName + "（" + g.items.size() + "）");
        lv.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, rows));
        AlertDialog popup = new AlertDialog.Builder(a).setTitle("插入模板").setView(lv).show();
        lv.setOnItemClickListener((parent, v, position, id) -> {
            popup.dismiss();
            showSubTemplatePopup(a, a.groupList.get(position));
        });
        // Returning true consumes the long press, so the normal click of the template button does
        // not also fire.
        return true;
    }

    /** Insert, step 2: the group's templates; the chosen one goes into et_input at the cursor. */
    static void showSubTemplatePopup(MainActivity a, TemplateGroup group) {
        ListView lv = (ListView) a.getLayoutInflater().inflate(R.layout.popup_sub_template_list, null);
        lv.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, group.items));
        AlertDialog popup = new AlertDialog.Builder(a).setTitle(group.groupName).setView(lv).show();
        lv.setOnItemClickListener((parent, v, position, id) -> {
            popup.dismiss();
            EditText input = getInputField(a);
            // Orders the two selection ends and clamps them to at least 0. With no cursor, -1
            // becomes 0; a selection made backwards is still replaced.
            int start = Math.max(0, Math.min(input.getSelectionStart(), input.getSelectionEnd()));
            int end = Math.max(0, Math.max(input.getSelectionStart(), input.getSelectionEnd()));
            // Replaces the selected range, or inserts at the cursor when nothing is selected.
            input.getText().replace(start, end, group.items.get(position));
        });
    }

    // ---- settings

    // Read by TodoReminderReceiver when a reminder fires.
    public static boolean remindWake = true;
    /**
     * Static so that they can be read without an activity; loadSettings and the settings dialog
     * both write them.
     */
    public static boolean remindSound = true;
    public static boolean remindVibrate = true;
    public static boolean remindFlash = false;
    public static boolean remindTts = false;

    /** Device-side key interval, sent as "?DELAY=". */
    private volatile int deviceDelayMs = 50;

    public static int getDeviceDelayMs(MainActivity a) {
        return a.deviceDelayMs;
    }

    public static void setDeviceDelayMs(MainActivity a, int ms) {
        a.deviceDelayMs = ms;
    }

    /** sb_device_delay progress 0…495 → 5…500 ms. */
    public static int devDelayFromProgress(MainActivity a, int progress) {
        // For example progress 0 gives 5 ms, 45 gives 50 ms and 495 gives 500 ms; anything outside
        // that range is clamped.
        return Math.max(5, Math.min(500, progress + 5));
    }

    /** Loads settings and templates at start. */
    static void loadSettings(MainActivity a) {
        SharedPreferences sp = a.getSharedPreferences("app_settings", MODE_PRIVATE);
        // The key sits in a static field of ChatApi, so it takes effect as soon as it is loaded or
        // saved.
        ChatApi.apiKey = sp.getString("ai_api_key", "");
        remindWake = sp.getBoolean("remind_wake", true);
        remindSound = sp.getBoolean("remind_sound", true);
        remindVibrate = sp.getBoolean("remind_vibrate", true);
        remindFlash = sp.getBoolean("remind_flash", false);
        remindTts = sp.getBoolean("remind_tts", false);
        a.deviceDelayMs = sp.getInt("device_delay_ms", 50);
        // Templates load with the settings, before the long-press on the template button can open
        // the insert popups.
        loadTemplates(a);
        a.findViewById(R.id.btn_template_manager).setOnLongClickListener(v -> showGroupPopup(a));
    }

    /** The settings dialog; the interval is saved by DelaySeekBarListener on release, the rest on 保存. */
    static void showSettingsDialog(MainActivity a) {
        View view = a.getLayoutInflater().inflate(R.layout.dialog_settings, null);
        EditText etKey = view.findViewById(R.id.et_ai_key);
        etKey.setText(ChatApi.apiKey);
        int[] ids = {R.id.cb_remind_wake, R.id.cb_remind_sound, R.id.cb_remind_vibrate, R.id.cb_remind_flash, R.id.cb_remind_tts};
        // flags follow the same order as ids, so index i of each refers to the same checkbox.
        boolean[] flags = {remindWake, remindSound, remindVibrate, remindFlash, remindTts};
        for (int i = 0; i < ids.length; i++) ((CheckBox) view.findViewById(ids[i])).setChecked(flags[i]);
        SeekBar sb = view.findViewById(R.id.sb_device_delay);
        TextView label = view.findViewById(R.id.tv_device_delay_value);
        sb.setMax(495);
        // Inverse of devDelayFromProgress: for example 50 ms gives progress 45.
        sb.setProgress(a.deviceDelayMs - 5);
        label.setText(a.deviceDelayMs + "ms");
        sb.setOnSeekBarChangeListener(new DelaySeekBarListener(a, label));
        new AlertDialog.Builder(a).setTitle("设置").setView(view)
                .setPositiveButton("保存", (d, which) -> {
                    // The key is trimmed before it is stored, so stray spaces from pasting are
                    // removed.
                    ChatApi.apiKey = etKey.getText().toString().trim();
                    // Re-reads each checkbox by the same ids order, so the flags written here
                    // match the rows shown in the dialog.
                    remindWake = ((CheckBox) view.findViewById(ids[0])).isChecked();
                    remindSound = ((CheckBox) view.findViewById(ids[1])).isChecked();
                    remindVibrate = ((CheckBox) view.findViewById(ids[2])).isChecked();
                    remindFlash = ((CheckBox) view.findViewById(ids[3])).isChecked();
                    remindTts = ((CheckBox) view.findViewById(ids[4])).isChecked();
                    a.getSharedPreferences("app_settings", MODE_PRIVATE).edit()
                            .putString("ai_api_key", ChatApi.apiKey)
                            .putBoolean("remind_wake", remindWake).putBoolean("remind_sound", remindSound)
                            .putBoolean("remind_vibrate", remindVibrate).putBoolean("remind_flash", remindFlash)
                            .putBoolean("remind_tts", remindTts).apply();
                    showToast(a, "设置已保存");
                })
                .setNegativeButton("取消", null).show();
    }
}
