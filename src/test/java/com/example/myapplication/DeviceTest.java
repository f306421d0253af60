/*
 * Robolectric tests of MainActivity's Bluetooth link to a simulated ESP32 device started through
 * Esp32Device, which records typed text, keys, mouse commands and firmware. Time moves only
 * through run(), which advances the main-looper clock, so scanning, connecting, activation, ack
 * timeouts, reconnects and heartbeats are paced by the milliseconds passed to it. Checks compare
 * what the device recorded with the activity's status line, log and toasts.
 */
package com.example.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private Esp32Device esp;
    private MainActivity a;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Started before the activity is built, with the name and activation code the tests type
        // later.
        esp = Esp32Device.start("WBK-01", "123456");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void run(long ms) {
        // Advances the paused main-looper clock by ms and runs everything that falls due, so
        // timeouts and retries fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the latest dialog's field and presses its positive button. */
    private static AlertDialog answer(String text) {
        // Returns the dialog so callers can check whether a rejected entry left it open.
        AlertDialog d = dialog();
        StartApp.findEditText(d.getWindow().getDecorView()).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
        return d;
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        run(50);
    }

    /** Connect, type the code, and take the first-bind rename prompt if it comes. */
    private void activate(String rename) {
        click(R.id.btn_connect);
        // 7000 ms covers scanning and connecting, up to the activation-code dialog.
        run(7000);
        answer("123456");
        run(1500);
        // A null argument leaves the rename prompt open for tests that check it themselves.
        if (rename != null) {
            answer(rename);
            run(5000);
        }
    }

    private String sendAndWait(String input) {
        ((EditText) a.findViewById(R.id.et_input)).setText(input);
        click(R.id.btn_send);
        run(5000);
        // Reads the device's record of typed text after 5 s, so a send that needs several writes
        // has finished.
        return esp.typedText();
    }

    @Test
    public void activatesThenRenameRestartsAndReconnectsWithoutDialog() {
        activate(null);
        // "?INFO:…" comes in two notifications at the default MTU and is shown as one line.
        assertEquals("状态：已连接 → WBK-01 [FW1.0 DELAY=50ms]", text(R.id.tv_conn_state));
        assertEquals("123456", MainActivity.readSavedActivateCode(a));
        assertTrue(dialog().isShowing()); // first bind: rename is required
        // An invalid name is refused with a toast, and the same dialog stays open.
        assertTrue(answer("bad name!").isShowing());
        assertEquals("名称不合法（1-20位，仅字母数字 _ -）", ShadowToast.getTextOfLatestToast());
        answer("WBK-01");
        run(2000);
        assertEquals("名称与当前设备名相同，无需修改", ShadowToast.getTextOfLatestToast()); // ?ERR:NAME_SAME
        AlertDialog rename = answer("Desk_1");
        run(6000);
        assertFalse(rename.isShowing());
        // A new name makes the device restart exactly once, and the link comes back under that
        // name.
        assertEquals(1, esp.restarts);
        assertEquals("状态：已连接 → Desk_1 [FW1.0 DELAY=50ms]", text(R.id.tv_conn_state));
        assertEquals(rename, dialog()); // no activation dialog after the restart
        assertTrue(a.getSharedPreferences("device_name_cfg", Context.MODE_PRIVATE).getBoolean("renamed_flag", false));
    }

    @Test
    public void android11WithoutConnectPermissionFindsAndActivatesTheDevice() {
        // On API 30, BLE scanning relies on location permission instead, which is why fine
        // location is granted.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30); // BLUETOOTH_CONNECT is unknown there
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activate("Desk_1");
        assertTrue(a.isRemoteReady());
        assertEquals("状态：已连接 → Desk_1 [FW1.0 DELAY=50ms]", text(R.id.tv_conn_state));
    }

    @Test
    public void wrongCodeIsClearedAndAskedAgain() {
        click(R.id.btn_connect);
        run(7000);
        AlertDialog first = answer("000000");
        run(1000);
        // A wrong code clears the saved code, drops the link and asks again in a new dialog.
        assertEquals("激活码错误，或设备已被其他手机绑定", ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.getSavedActivateCode(a));
        assertFalse(esp.isLinked());
        assertTrue(dialog() != first && dialog().isShowing());
        answer("123456");
        run(3000);
        assertTrue(a.isRemoteReady());
    }

    @Test
    public void silentDeviceTimesOutActivationAfterOneRetry() {
        click(R.id.btn_connect);
        run(7000);
        // From here the device stops answering, so the code is sent but never confirmed.
        esp.hung = true;
        answer("123456");
        run(8000);
        assertTrue(text(R.id.tv_log).contains("设备未响应激活认证，重试一次"));
        // The single retry runs on the same link, which is still up after the first timeout.
        assertTrue(esp.isLinked());
        run(8000);
        assertEquals("设备无响应，激活认证超时", ShadowToast.getTextOfLatestToast());
        assertFalse(esp.isLinked());
    }

    @Test
    public void droppedLinkReconnectsAndHeartbeatsButUserDisconnectEndsBoth() {
        activate("Desk_1");
        // A drop the user did not ask for is followed by an automatic reconnect within about 4 s.
        esp.dropLink();
        run(200);
        assertFalse(a.isRemoteReady());
        run(4000);
        assertTrue(a.isRemoteReady());
        // 30 s is long enough for at least one heartbeat PING to be answered with PONG.
        run(30000);
        assertTrue(text(R.id.tv_log).contains("收到设备心跳响应 PONG"));
        // Pressing connect while linked disconnects. Over the next 120 s, neither a heartbeat
        // attempt nor a reconnect may happen.
        click(R.id.btn_connect);
        run(120000);
        assertFalse(text(R.id.tv_log).contains("指令未发送：?PING"));
        assertFalse(esp.isLinked());
        assertEquals("状态：未连接（目标：Desk_1）", text(R.id.tv_conn_state));
    }

    @Test
    public void hotkeyAndMouseCommandsReachTheDeviceInOrder() {
        activate("Desk_1");
        click(R.id.btn_hotkey);
        ((GridLayout) a.findViewById(R.id.hotkey_grid)).getChildAt(0).performClick();
        a.sendControlCommand("^ALT+TAB");
        a.sendControlCommand("^WIN+D");
        run(200);
        assertEquals(Arrays.asList("^CTRL+C", "^ALT+TAB", "^WIN+D"), esp.keys);
        esp.hung = true; // acks are lost: the next command goes after the write-ack timeout
        a.sendControlCommand("^F5");
        a.sendControlCommand("^CTRL+S");
        run(1000);
        // With acks lost, ^CTRL+S waits for the write-ack timeout: it is absent at 1000 ms and
        // present by 2500 ms.
        assertEquals("^F5", esp.keys.get(esp.keys.size() - 1));
        run(1500);
        assertEquals("^CTRL+S", esp.keys.get(esp.keys.size() - 1));
        esp.hung = false;
        run(2000);
        a.onBackPressed();
        click(R.id.btn_mouse);
        for (int id : new int[]{R.id.btn_mouse_left, R.id.btn_mouse_double, R.id.btn_mouse_right,
                R.id.btn_mouse_middle, R.id.btn_mouse_up, R.id.btn_mouse_down}) {
            click(id);
        }
        View pad = a.findViewById(R.id.mouse_pad);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Here a move of 10,4 px becomes MOVE:25,10, and the next 2,0 px becomes MOVE:5,0.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 110, 104, 0));
        run(50); // sent by the 40 ms move timer
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 112, 104, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 112, 104, 0));
        run(200);
        assertEquals(Arrays.asList("=CLICK_LEFT", "=DOUBLE", "=CLICK_RIGHT", "=CLICK_MIDDLE", "=SCROLL:1", "=SCROLL:-1",
                "=MOVE:25,10", "=MOVE:5,0"), esp.mouse); // a moved touch is no click
        // drag mode switched off under the finger releases the button, and the lift is no click
        CompoundButton drag = a.findViewById(R.id.switch_mouse_drag);
        drag.setChecked(true);
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        drag.setChecked(false);
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        run(200);
        assertEquals(Arrays.asList("=PRESS_LEFT", "=RELEASE_LEFT"), esp.mouse.subList(8, esp.mouse.size()));
        // a slow drag, a few px per move event, is no click either
        int before = esp.mouse.size();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // All six 5 px moves arrive before the looper runs, so they leave as a single MOVE report.
        for (int x = 105; x <= 130; x += 5) pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 130, 100, 0));
        run(200);
        assertEquals(Arrays.asList("=MOVE:78,0"), esp.mouse.subList(before, esp.mouse.size()));
    }

    @Test
    public void longTextArrivesWholeAndStopPauseResumeWork() {
        activate("Desk_1");
        char[] c = new char[300];
        for (int i = 0; i < c.length; i++) c[i] = (char) ('a' + i % 26);
        String longText = new String(c);
        // 300 letters cycling through the alphabet must arrive unchanged.
        assertEquals(longText, sendAndWait(longText)); // five writes at MTU 64
        assertTrue(text(R.id.tv_speed_stat).startsWith("发送完成：300/300"));

        esp.typed.reset();
        esp.hung = true; // Stop comes while the first write waits for its ack
        ((EditText) a.findViewById(R.id.et_input)).setText(longText);
        click(R.id.btn_send);
        // Stopping during an unacked write leaves only a prefix of the text typed.
        click(R.id.btn_stop_send);
        run(3000);
        esp.hung = false;
        assertTrue(text(R.id.tv_speed_stat).startsWith("已停止"));
        assertTrue(esp.typedText().length() < longText.length());
        assertTrue(longText.startsWith(esp.typedText()));

        esp.typed.reset();
        click(R.id.btn_send);
        // Pause follows the send at once. After 3 s only part of the text is typed, and resume
        // completes it.
        click(R.id.btn_pause_resume);
        run(3000);
        int paused = esp.typedText().length();
        assertTrue(paused < longText.length());
        click(R.id.btn_pause_resume);
        run(3000);
        assertEquals(longText, esp.typedText());
    }

    @Test
    public void chineseGoesAsWubiCodesUnlessPureEnglish() throws Exception {
        activate("Desk_1");
        // The code table loads off the main thread, so this waits in real time, about 5 s at most,
        // for its log line.
        for (int i = 0; i < 50 && !text(R.id.tv_log).contains("五笔码表已加载"); i++) {
            Thread.sleep(100);
            run(10);
        }
        assertEquals("Hello khk yygy", sendAndWait("Hello 中文"));
        esp.typed.reset();
        click(R.id.cb_pure_english);
        assertEquals("Hello 中文", sendAndWait("Hello 中文"));
    }

    @Test
    public void autoSendFiresAfterTypingPauseNotWhileSending() {
        activate("Desk_1");
        click(R.id.cb_auto_send);
        EditText in = a.findViewById(R.id.et_input);
        in.setText("abc");
        // Nothing is sent by 500 ms and the text is sent by 900 ms, so the typing pause lies
        // between the two. The field is cleared after sending.
        run(500);
        assertEquals("", esp.typedText());
        run(400);
        assertEquals("abc", esp.typedText());
        assertEquals("", in.getText().toString());

        MainActivity.setUserSetDelayMs(a, 500);
        char[] c = new char[200];
        Arrays.fill(c, 'x');
        // With a 500 ms delay, the 200-character send outlasts the next second, and text typed
        // meanwhile must not be sent.
        a.sendTextDirectly(new String(c));
        in.setText("later");
        run(1000);
        assertFalse(esp.typedText().contains("later"));
    }

    @Test
    public void speedAndAutoSendAreKeptAcrossRestart() {
        SeekBar speed = a.findViewById(R.id.seekbar_speed);
        shadowOf(speed).getOnSeekBarChangeListener().onProgressChanged(speed, 11, true);
        // Both calls are made as a user drag would make them. A freshly built activity must then
        // show the same speed and auto-send setting.
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals("120ms", text(R.id.tv_speed_delay));
        click(R.id.cb_auto_send);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("120ms", text(R.id.tv_speed_delay));
        assertEquals(11, ((SeekBar) a.findViewById(R.id.seekbar_speed)).getProgress());
        assertTrue(MainActivity.isAutoSendEnabled(a));
    }

    @Test
    public void sendWithoutDeviceIsRefused() {
        ((EditText) a.findViewById(R.id.et_input)).setText("hi");
        click(R.id.btn_send);
        assertEquals("设备未连接或未激活，无法发送", ShadowToast.getTextOfLatestToast());
        // With no link, sendTextDirectly reports the refusal by returning false.
        assertFalse(a.sendTextDirectly("hi"));
    }

    @Test
    public void nameUsedNearbyIsRefused() {
        activate(null);
        // A second device advertising Desk_2 nearby makes that name unavailable.
        Esp32Device.start("Desk_2", "999999", "24:0A:C4:00:00:02");
        AlertDialog rename = answer("Desk_2");
        run(2000);
        assertEquals("附近已有同名设备：Desk_2，请换一个名称", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        assertEquals("WBK-01", esp.name);
    }

    @Test
    public void unbindNeedsTheOwnerSecret() {
        activate("Desk_1");
        String secret = esp.boundSecret;
        // A mismatched secret makes the device refuse the unbind.
        esp.boundSecret = "other";
        click(R.id.btn_unbind_device);
        run(500);
        assertEquals("解绑失败：绑定密钥不匹配", ShadowToast.getTextOfLatestToast());

        esp.boundSecret = secret;
        click(R.id.btn_unbind_device);
        run(500);
        assertNull(esp.boundSecret);
        // A successful unbind clears both the device secret and the saved code, so the next
        // connect asks for the code again.
        assertNull(MainActivity.readSavedActivateCode(a));
        assertEquals("状态：未连接（目标：Desk_1）", text(R.id.tv_conn_state));
        click(R.id.btn_connect);
        run(7000);
        assertTrue(dialog().isShowing()); // the code is asked again
    }

    @Test
    public void boundElsewhereOrResetDeviceAnswers() {
        activate("Desk_1");
        click(R.id.btn_connect); // user disconnect
        esp.boundSecret = "other";
        click(R.id.btn_connect);
        run(7000);
        assertEquals("设备已被其他手机绑定，请先让原手机解绑", ShadowToast.getTextOfLatestToast());
        run(10000);
        // Bound to another phone, the app shows no code dialog and makes no reconnect attempt.
        assertFalse(esp.isLinked()); // no dialog and no reconnect
        assertEquals("状态：未连接（目标：Desk_1）", text(R.id.tv_conn_state));

        // A device with no secret is reported as reset, and the code is asked again.
        esp.boundSecret = null; // the device was reset
        click(R.id.btn_connect);
        run(7000);
        assertEquals("设备已被重置，请重新输入激活码", ShadowToast.getTextOfLatestToast());
        answer("123456");
        run(3000);
        assertTrue(a.isRemoteReady());
    }

    @Test
    public void severalCandidatesAreOfferedToPick() {
        // A saved target name that matches no device puts both advertised devices into the picker.
        a.getSharedPreferences("device_name_cfg", Context.MODE_PRIVATE).edit().putString("target_ble_name", "Desk_9").commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Esp32Device other = Esp32Device.start("WBK-02", "123456", "24:0A:C4:00:00:02");
        click(R.id.btn_connect);
        run(7000);
        AlertDialog picker = dialog();
        assertEquals(2, picker.getListView().getCount());
        // The list order is not fixed, so the index of WBK-02 is looked up.
        int i = picker.getListView().getAdapter().getItem(0).toString().startsWith("WBK-02") ? 0 : 1;
        shadowOf(picker.getListView()).performItemClick(i);
        run(2000);
        assertTrue(other.isLinked());
        assertFalse(esp.isLinked());
    }

    @Test
    public void scanFailuresRetryThenGiveUp() {
        click(R.id.btn_connect);
        for (int i = 1; i <= 4; i++) {
            // Each failure goes to the scan callback current at that moment. A different callback
            // object after 3.1 s means a fresh scan has started.
            ScanCallback cb = MainActivity.getScanCallback(a);
            cb.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            run(3100);
            assertEquals(i < 4, MainActivity.getScanCallback(a) != cb); // failures 1-3 scan again
        }
        assertEquals("扫描失败，请检查蓝牙后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("状态：未连接（目标：）", text(R.id.tv_conn_state));
        // Giving up resets the retry counter and clears the target shown in the status line.
        assertEquals(0, MainActivity.getScanRetryCount(a));
    }

    private void pick(Uri uri) {
        // Answers the most recent picker launch; a null uri stands for a cancelled pick.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(started, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                uri == null ? null : new Intent().setData(uri));
        run(3000);
    }

    @Test
    public void otaSendsTheImageAndDeviceErrorsAbort() throws Exception {
        activate("Desk_1");
        byte[] image = new byte[1000];
        // Varied bytes, so the device must receive exactly this content in this order.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        File f = File.createTempFile("firmware", ".bin");
        Files.write(f.toPath(), image);

        click(R.id.btn_ota);
        Dialog ota = dialog();
        ota.findViewById(R.id.btn_ota_pick).performClick();
        pick(null); // cancelled picker: nothing happens
        assertNull(esp.firmware);
        assertTrue(ota.isShowing());

        ota.findViewById(R.id.btn_ota_pick).performClick();
        pick(Uri.fromFile(f));
        assertArrayEquals(image, esp.firmware);
        assertEquals(100, ((ProgressBar) ota.findViewById(R.id.ota_progress)).getProgress());
        assertTrue(ShadowToast.showedToast("固件升级完成，设备重启中"));
        assertFalse(ota.isShowing());

        // The device restarts after the update, and 5 s lets the link come back before the next
        // attempt.
        run(5000); // reconnected after the restart
        esp.firmware = null;
        click(R.id.btn_ota);
        ota = dialog();
        ota.findViewById(R.id.btn_ota_pick).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The abort comes right after the pick, before the looper runs, so nothing reaches the
        // device.
        ota.findViewById(R.id.btn_ota_abort).performClick();
        run(3000);
        assertNull(esp.firmware);
        assertEquals("升级已中止：用户取消", ((TextView) ota.findViewById(R.id.ota_status)).getText().toString());

        // A partition smaller than the 1000-byte image makes the device answer ?ERR:OTA_SIZE, and
        // the dialog stays open.
        esp.otaPartitionSize = 500;
        ota.findViewById(R.id.btn_ota_pick).performClick();
        pick(Uri.fromFile(f));
        assertEquals("升级已中止：设备返回：?ERR:OTA_SIZE", ((TextView) ota.findViewById(R.id.ota_status)).getText().toString());
        assertTrue(ota.isShowing());
    }

    @Test
    public void oldFirmwareIsActivatedOncePerLinkAndRefusesOta() {
        esp.otaSupported = false;
        activate("Desk_1"); // bind, then rename and restart: two links
        // Counts the log line's occurrences. The -1 limit keeps trailing empty pieces, so the
        // count is the length minus one.
        assertEquals(2, text(R.id.tv_log).split("设备激活认证通过", -1).length - 1);
        click(R.id.btn_ota);
        // Without the OTA characteristic, the update is refused with a toast.
        assertEquals("设备固件不支持远程升级（未找到OTA特征）", ShadowToast.getTextOfLatestToast());
    }
}
