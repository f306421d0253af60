/*
 * Robolectric tests that drive MainActivity through its buttons and dialogs: the main screen
 * status built from a stored target name, pages opening into the fragment container and closing on
 * back, hotkeys being added, kept across recreation and deleted, and text sent back to the input
 * field. Page changes run as posted main-thread work, so each step that opens or closes a page
 * drains the main looper before its views are read.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clicks an entry button and drains the main looper so the posted page change has run. It
     * returns the activity the controller holds at that moment, which goes stale after recreate().
     */
    private static MainActivity open(ActivityController<MainActivity> c, int button) {
        MainActivity a = c.get();
        a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Casts the found view to TextView, so an id that is missing from the hierarchy fails with a
     * NullPointerException rather than a failed assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The grid holds one child per hotkey, which is why the tests compare this count with the
     * length of the default list.
     */
    private static int gridCount(MainActivity a) {
        return ((GridLayout) a.findViewById(R.id.hotkey_grid)).getChildCount();
    }

    @Test
    public void startsOnMainScreenWithTargetName() {
        Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        // The name is committed before the activity is built, so the status line composed at
        // start-up already includes it.
        ctx.getSharedPreferences("device_name_cfg", Context.MODE_PRIVATE).edit().putString("target_ble_name", "WBK-01").commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("状态：未连接（目标：WBK-01）", text(a.getWindow().getDecorView(), R.id.tv_conn_state));
        // On the main screen the page container is hidden and all five entry buttons are shown.
        assertEquals(View.GONE, a.findViewById(R.id.fragment_container).getVisibility());
        for (int id : new int[]{R.id.btn_calculator, R.id.btn_hotkey, R.id.btn_mouse, R.id.btn_medical_record, R.id.btn_todo}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
    }

    @Test
    public void pagesOpenFromTheirButtonsAndBackReturns() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = open(c, R.id.btn_mouse);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_container).getVisibility());
        assertEquals("未连接设备：请先在主界面连接并激活 ESP32", text(a.getWindow().getDecorView(), R.id.tv_mouse_status));
        // Back closes the page. The idle lets the pop run before visibility is checked.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.fragment_container).getVisibility());
        open(c, R.id.btn_hotkey);
        // With nothing saved, the grid holds exactly the defaults.
        assertEquals(HotkeyFragment.DEFAULT_HOTKEYS.length, gridCount(a));
        assertEquals("未连接设备：请先在主界面连接并激活 ESP32", text(a.getWindow().getDecorView(), R.id.tv_hotkey_status));
    }

    /**
     * Fills the add dialog's fields by position (label first, combination second) and presses OK.
     * It returns the dialog so the caller can tell a refusal, where the dialog stays showing, from
     * an accepted entry.
     */
    private static AlertDialog addHotkey(MainActivity a, String label, String combo) {
        a.findViewById(R.id.btn_hotkey_add).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = d.findViewById(android.R.id.custom);
        LinearLayout fields = (LinearLayout) custom.getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(label);
        ((EditText) fields.getChildAt(1)).setText(combo);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void hotkeyIsAddedKeptAndDeleted() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = open(c, R.id.btn_hotkey);
        int n = HotkeyFragment.DEFAULT_HOTKEYS.length;

        // Invalid combinations keep the dialog open and add nothing.
        for (String bad : new String[]{"CTRL+", "FOO+C", "CTRL+ENTERX", ""}) {
            // The bad string doubles as the assertion message, so a failure names the rejected
            // case.
            assertTrue(bad, addHotkey(a, "坏", bad).isShowing());
            assertEquals(n, gridCount(a));
        }
        AlertDialog ok = addHotkey(a, "新建", " ctrl + shift + n ");
        assertTrue(!ok.isShowing());
        assertEquals(n + 1, gridCount(a));

        // The page is recreated with the activity and loads the saved list.
        c.recreate();
        // recreate() swaps in a new activity instance, so the reference is fetched again and the
        // looper drained before the restored page is read.
        a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_container).getVisibility());
        GridLayout grid = a.findViewById(R.id.hotkey_grid);
        // The new hotkey is appended after the n defaults, at index n.
        Button added = (Button) grid.getChildAt(n);
        assertEquals("新建", added.getText().toString());
        HotkeyFragment page = (HotkeyFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The stored combination is normalised: " ctrl + shift + n " becomes "^CTRL+SHIFT+N", with
        // spaces removed, letters upper-cased and a leading caret added.
        assertEquals("^CTRL+SHIFT+N", page.hotkeys.get(n)[1]);

        // A long click asks for confirmation, and only the positive button deletes, bringing the
        // count back to n.
        added.performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n, gridCount(a));
    }

    @Test
    public void sendTextToInputReturnsToMainScreen() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = open(c, R.id.btn_mouse);
        // Called while a page is open, it is expected to put the text into the main input and
        // close the page.
        a.sendTextToInput("评分：3 分");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("评分：3 分", text(a.getWindow().getDecorView(), R.id.et_input));
        assertEquals(View.GONE, a.findViewById(R.id.fragment_container).getVisibility());
    }
}
