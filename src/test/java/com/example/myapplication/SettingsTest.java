/*
 * Tests the settings dialog and the text templates through MainActivity's buttons and static
 * helpers, plus delivery of the key interval to a simulated device. Settings live in static fields
 * of MainActivity and ChatApi and are saved, so a restart is simulated by resetting those fields
 * and starting a new activity that loads them back. The helpers work on the latest alert dialog:
 * click opens one, type fills a field and confirms, and item picks a list entry. Because the
 * fields are static, they are reset after each test.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.ChatApi;

/** Settings dialog (D4, D16) and text templates (D17, D18), through MainActivity's buttons. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * These statics outlive a test in the same JVM, so they are restored to the values the tests
     * start from.
     */
    @After
    public void resetStatics() {
        ChatApi.apiKey = "";
        MainActivity.remindWake = true;
        MainActivity.remindTts = false;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the latest alert dialog, which is an older one if the click opened none.
     */
    private static AlertDialog click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into the field of the latest dialog and confirms it. */
    private static void type(int id, String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(id)).setText(text);
        ok(d);
    }

    /** Drags the interval bar to progress p and lets go, as a user would. */
    private static void drag(SeekBar sb, int p) {
        // setProgress alone need not be reported as a user change, so the listener is called
        // directly with fromUser true and then told the touch ended, the point where the value is
        // taken.
        sb.setProgress(p);
        SeekBar.OnSeekBarChangeListener l = shadowOf(sb).getOnSeekBarChangeListener();
        l.onProgressChanged(sb, p, true);
        l.onStopTrackingTouch(sb);
    }

    /**
     * Picks an entry from the list of the latest dialog.
     */
    private static void item(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    @Test
    public void settingsAreKeptAcrossRestartAndReachTheirUsers() {
        MainActivity a = start();
        // With nothing saved, the interval is 50 ms.
        assertEquals(50, MainActivity.getDeviceDelayMs(a));
        AlertDialog d = click(a, R.id.btn_settings);
        ((EditText) d.findViewById(R.id.et_ai_key)).setText(" sk-123 ");
        ((CheckBox) d.findViewById(R.id.cb_remind_wake)).setChecked(false);
        ((CheckBox) d.findViewById(R.id.cb_remind_tts)).setChecked(true);
        // The user drags the interval bar to its top and lets go: 500 ms, saved though no device is connected.
        SeekBar sb = d.findViewById(R.id.sb_device_delay);
        drag(sb, sb.getMax());
        assertEquals("500ms", ((TextView) d.findViewById(R.id.tv_device_delay_value)).getText().toString());
        // Confirming saves the values while no device is connected.
        ok(d);

        // Restart with the statics lost, as after the process is killed.
        ChatApi.apiKey = "";
        MainActivity.remindWake = true;
        MainActivity.remindTts = false;
        a = start();
        assertEquals("sk-123", ChatApi.apiKey);
        assertFalse(MainActivity.remindWake);
        assertTrue(MainActivity.remindTts);
        // remindSound is expected to be true even though the dialog left it alone.
        assertTrue(MainActivity.remindSound);
        assertEquals(500, MainActivity.getDeviceDelayMs(a));
        d = click(a, R.id.btn_settings);
        // The bar is restored from the saved interval.
        assertEquals(sb.getMax(), ((SeekBar) d.findViewById(R.id.sb_device_delay)).getProgress());
        assertFalse(((CheckBox) d.findViewById(R.id.cb_remind_wake)).isChecked());

        // Cancel keeps the old values.
        ((EditText) d.findViewById(R.id.et_ai_key)).setText("");
        // Cancel discards the edit, so the saved key stays.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("sk-123", ChatApi.apiKey);
    }

    @Test
    public void groupsAndTemplatesAreAddedEditedDeletedAndKept() {
        MainActivity a = start();
        AlertDialog mgr = click(a, R.id.btn_template_manager);

        // A template needs a group first; an empty group name is refused.
        mgr.findViewById(R.id.btn_mgr_add_template).performClick();
        assertEquals("请先新建分组", ShadowToast.getTextOfLatestToast());
        mgr.findViewById(R.id.btn_mgr_add_group).performClick();
        // A blank group name is refused, so no group is created.
        type(R.id.et_group_name, "  ");
        assertEquals(0, MainActivity.getGroupList(a).size());
        mgr.findViewById(R.id.btn_mgr_add_group).performClick();
        type(R.id.et_group_name, "问候");
        for (String t : new String[]{"您好", "谢谢"}) {
            mgr.findViewById(R.id.btn_mgr_add_template).performClick();
            // Picks the first group in the group chooser for the new template.
            item(0);
            type(R.id.et_tpl_content, t);
        }
        ExpandableListView elv = mgr.findViewById(R.id.elv_template_manager);
        assertEquals(1, elv.getExpandableListAdapter().getGroupCount());
        assertEquals(2, elv.getExpandableListAdapter().getChildrenCount(0));

        // Template options: edit the first, delete the second.
        elv.expandGroup(0);
        // Positions are flat list positions of the expanded group: 0 is the group, 1 its first
        // template and 2 its second.
        elv.performItemClick(null, 1, 0);
        item(0);
        type(R.id.et_tpl_content, "您好，请稍等");
        elv.performItemClick(null, 2, 1);
        // The second option deletes the template, which takes effect only after the confirmation
        // below.
        item(1);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // Group options: rename.
        elv.getOnItemLongClickListener().onItemLongClick(elv, null, 0, 0);
        item(0);
        type(R.id.et_group_name, "常用");
        mgr.findViewById(R.id.btn_mgr_close).performClick();
        assertFalse(mgr.isShowing());

        // A new start reads the renamed group and its one remaining template back from storage.
        a = start();
        assertEquals(1, MainActivity.getGroupList(a).size());
        TemplateGroup g = MainActivity.getGroupList(a).get(0);
        assertEquals("常用", g.groupName);
        assertEquals(java.util.Arrays.asList("您好，请稍等"), g.items);

        // Group options: delete after confirming.
        MainActivity.showTemplateManager(a);
        elv = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.elv_template_manager);
        elv.getOnItemLongClickListener().onItemLongClick(elv, null, 0, 0);
        item(1);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, elv.getExpandableListAdapter().getGroupCount());
        // The deletion is saved: a further start finds no groups.
        assertEquals(0, MainActivity.getGroupList(start()).size());
    }

    @Test
    public void templateIsInsertedIntoInputAtTheCursor() {
        MainActivity a = start();
        // An index of -1 creates a new group. Likewise, -1 makes the template editor add a new
        // template.
        MainActivity.showGroupEditor(a, -1);
        type(R.id.et_group_name, "问候");
        for (String t : new String[]{"您好", "谢谢"}) {
            MainActivity.showTemplateEditor(a, MainActivity.getGroupList(a).get(0), -1);
            type(R.id.et_tpl_content, t);
        }
        EditText input = a.findViewById(R.id.et_input);
        input.setText("张三，");
        // The cursor is placed at the end, and the template is inserted there.
        input.setSelection(input.length());

        // A long click opens a group picker. Choosing a group shows its templates, and choosing
        // one closes the list and inserts the text.
        a.findViewById(R.id.btn_template_manager).performLongClick();
        idle();
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf((ListView) groups.findViewById(R.id.lv_group)).performItemClick(0);
        idle();
        AlertDialog sub = ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = sub.findViewById(R.id.lv_sub_template);
        assertEquals(2, lv.getCount());
        shadowOf(lv).performItemClick(1);
        idle();
        assertFalse(sub.isShowing());
        assertEquals("张三，谢谢", input.getText().toString());
    }

    @Test
    public void intervalIsSentToTheDeviceOnActivationAndWhenChanged() {
        // Grants the Bluetooth scan and connect permissions so the connection attempt can go ahead
        // under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // A simulated device with this name and code, which records the interval it receives in
        // keyDelayMs.
        Esp32Device esp = Esp32Device.start("WBK-01", "123456");
        MainActivity a = start();
        a.getSharedPreferences("device_name_cfg", Context.MODE_PRIVATE).edit().putBoolean("renamed_flag", true).commit();
        // Set while disconnected: kept, then sent once the device is activated.
        AlertDialog d = click(a, R.id.btn_settings);
        drag(d.findViewById(R.id.sb_device_delay), 195);
        ok(d);
        a.findViewById(R.id.btn_connect).performClick();
        // Advances the looper seven seconds to allow for scanning and connecting, after which the
        // code dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) code.findViewById(android.R.id.custom)).getChildAt(0)).setText("123456");
        ok(code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(a.isRemoteReady());
        // The interval saved while disconnected reaches the device on activation: progress 195
        // gives 200 ms.
        assertEquals(200, esp.keyDelayMs);
        // Changed while connected: sent at once.
        d = click(a, R.id.btn_settings);
        drag(d.findViewById(R.id.sb_device_delay), 25);
        // While connected, letting go of the bar sends the value without pressing OK: progress 25
        // gives 30 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(30, esp.keyDelayMs);
    }
}
