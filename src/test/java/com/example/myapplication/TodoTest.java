package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.TodoDatabase;
import unnamed.TodoItem;

/** Todo page opened from the main screen, and the reminder it schedules. */
@RunWith(RobolectricTestRunner.class)
public class TodoTest {
    /**
     * One minute in milliseconds, used for offsets such as the 30-minute lead of a reminder before
     * its due time.
     */
    private static final long MIN = 60000;
    private ActivityController<MainActivity> controller;
    /**
     * The fragment shown in fragment_container; it goes stale when the activity is recreated.
     */
    private TodoFragment page;

    @Before
    public void setUp() {
        TodoDatabase.instance = null;  // the singleton would keep the previous test's files
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.btn_todo).performClick();
        idle();
        page = current();
    }

    @After
    public void tearDown() {
        // speechEngine is a static field, so it is cleared here together with the alerts rather
        // than carried into the next test.
        TodoReminderReceiver.stopAlerts();
        TodoReminderReceiver.speechEngine = null;
    }

    private TodoFragment current() {
        // Looked up by container id each time rather than cached, because recreation puts a new
        // fragment instance there.
        return (TodoFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void idle() {
        // Runs every task that is due now without moving the paused clock; delayed tasks still
        // need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        page.getView().findViewById(id).performClick();
        idle();
    }

    private static View in(AlertDialog d, int id) {
        // The dialog's views exist only once it is shown, so this is used on dialogs that are
        // already open.
        return d.findViewById(id);
    }

    /** The editor focuses the title 300 ms after it opens. */
    private static void settle() {
        // Moving the clock exactly 300 ms runs that delayed focus task; idle() alone would leave
        // it pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private AlertDialog openAdd() {
        click(R.id.fab_add);
        settle();
        // The most recently shown AlertDialog, which here is the editor that fab_add opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog d, int which) {
        // which is a DialogInterface.BUTTON_* constant, such as BUTTON_POSITIVE to save or
        // BUTTON_NEUTRAL to delete in the editor.
        d.getButton(which).performClick();
        idle();
    }

    /** Adds a todo with the title and the given editor buttons pressed. */
    private void add(String title, int... buttons) {
        AlertDialog d = openAdd();
        ((EditText) in(d, R.id.et_title)).setText(title);
        // Each id is an editor toggle, such as a priority or category button, clicked in the given
        // order before saving.
        for (int b : buttons) in(d, b).performClick();
        press(d, AlertDialog.BUTTON_POSITIVE);
    }

    private List<String> titles() {
        RecyclerView rv = page.recyclerView;
        // Measuring and laying the list out at 1080 by 4000 px binds a view holder for each of the
        // few rows these tests add; without a layout, row() finds no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        // The list is hidden in the empty state, which gives an empty result without reading any
        // holder.
        if (rv.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Titles come in adapter order, so the assertions on this list check the sort order as
            // well as the contents.
            out.add(text(row(i), R.id.tv_title));
        }
        return out;
    }

    private View row(int pos) {
        // Call only after titles() has laid the list out; for a position with no bound holder this
        // throws instead of returning a view.
        return page.recyclerView.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String stat(int id) {
        return text(page.getView(), id);
    }

    private static long at(int addDays, int hour, int minute) {
        // Local wall-clock time with seconds and milliseconds zeroed; for example at(1, 15, 0) is
        // tomorrow at 15:00:00.000, and add() rolls over month and year ends.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, addDays);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A finger drags the row sideways across the list; the list's swipe helper acts on it. */
    private void swipe(int pos, int dx) {
        // The layout pass places the rows, so r.getTop() gives the row's real position.
        titles();
        View r = row(pos);
        // The drag starts at the middle of the 1080 px width and at the row's vertical centre.
        float x = 540, y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each a tenth of dx further; with dx = 900 the finger passes x
            // = 630, 720 and so on to 1440, and a negative dx drags left.
            page.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        page.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        // A full second of fake time lets the swipe animation end and its callback run before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private AlarmManager alarms() {
        return (AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE);
    }

    // ---- jobs

    @Test
    public void addRequiresTitleParsesDateSchedulesAlarmAndSurvivesRecreation() {
        assertEquals("暂无任务，点击右下角添加", stat(R.id.tv_empty_text));
        // A title of spaces only is refused with a toast and nothing is stored.
        add("   ");
        assertEquals("任务标题不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(titles().isEmpty());

        AlertDialog d = openAdd();
        ((EditText) in(d, R.id.et_title)).setText("明天下午3点开会");
        // Typing the title alone fills in the due time from its text, tomorrow 15:00, and a
        // reminder 30 minutes earlier, at 14:30.
        long due = at(1, 15, 0);
        assertEquals(TodoFragment.formatTime(due), ((TextView) in(d, R.id.tv_due_date_display)).getText().toString());
        assertEquals(TodoFragment.formatTime(due - 30 * MIN), ((TextView) in(d, R.id.tv_remind_display)).getText().toString());
        in(d, R.id.btn_priority_high).performClick();
        in(d, R.id.btn_cat_work).performClick();
        ((EditText) in(d, R.id.et_estimate)).setText("90");
        ((Spinner) in(d, R.id.spinner_repeat)).setSelection(2);
        press(d, AlertDialog.BUTTON_POSITIVE);

        assertEquals("任务已添加", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(due - 30 * MIN, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TodoReminderReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("明天下午3点开会", fired.getStringExtra("todo_title"));

        // Recreating rebuilds the activity and its fragment, so the row that appears afterwards
        // has been read back from storage.
        controller.recreate();
        idle();
        page = current();
        assertEquals(List.of("明天下午3点开会"), titles());
        View r = row(0);
        assertEquals("工作", text(r, R.id.tv_category));
        assertEquals("1小时30分钟", text(r, R.id.tv_estimate));
        assertEquals(View.VISIBLE, r.findViewById(R.id.layout_remind).getVisibility());
        assertEquals("1", stat(R.id.tv_stat_active));

        // Edit: the editor opens filled in, repeat included, and the change is stored.
        r.performClick();
        settle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("90", ((EditText) in(d, R.id.et_estimate)).getText().toString());
        assertEquals(2, ((Spinner) in(d, R.id.spinner_repeat)).getSelectedItemPosition());
        ((EditText) in(d, R.id.et_title)).setText("周会");
        ((EditText) in(d, R.id.et_estimate)).setText("99999999999"); // too large: stored as none
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("任务已更新", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("周会"), titles());

        // Delete from the editor.
        row(0).performClick();
        settle();
        // The editor's neutral button deletes the item being edited.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("任务已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(titles().isEmpty());
    }

    @Test
    public void tabsSearchAndFilterNarrowTheList() {
        add("买牛奶 Milk", R.id.btn_priority_low, R.id.btn_cat_life);
        add("写报告", R.id.btn_priority_high, R.id.btn_cat_work);
        add("后天复习", R.id.btn_priority_medium, R.id.btn_cat_study);
        add("已完成的事", R.id.btn_cat_work);
        // Marks this item complete through its checkbox before the tabs are compared.
        row(titles().indexOf("已完成的事")).findViewById(R.id.cb_complete).performClick();
        idle();

        click(R.id.btn_view_today);
        // In these assertions the two undated items appear under Today with high priority ahead of
        // low, the dated one only under Upcoming, and the completed one only under Completed.
        assertEquals(List.of("写报告", "买牛奶 Milk"), titles());
        click(R.id.btn_view_upcoming);
        assertEquals(List.of("后天复习"), titles());
        click(R.id.btn_view_completed);
        assertEquals(List.of("已完成的事"), titles());
        click(R.id.btn_view_high);
        assertEquals(List.of("写报告"), titles());
        click(R.id.btn_view_all);
        assertEquals(4, titles().size());
        // One of the four items is completed, so the rate is 25%.
        assertEquals("25%", stat(R.id.tv_stat_rate));

        ((EditText) page.getView().findViewById(R.id.et_search)).setText("milk");
        idle();
        assertEquals(List.of("买牛奶 Milk"), titles());
        ((EditText) page.getView().findViewById(R.id.et_search)).setText("");
        idle();

        // Each priority label selects its own priority, and reopening shows the same label.
        String[] labels = {"高优先级", "中优先级", "低优先级"};
        // Spinner position 0 means any priority, so label i sits at position i + 1; reopening the
        // dialog must show the label that was applied.
        List<List<String>> expect = List.of(List.of("写报告"), List.of("后天复习", "已完成的事"), List.of("买牛奶 Milk"));
        for (int i = 0; i < 3; i++) {
            click(R.id.btn_filter);
            AlertDialog f = ShadowAlertDialog.getLatestAlertDialog();
            Spinner p = (Spinner) in(f, R.id.spinner_filter_priority);
            p.setSelection(i + 1);
            assertEquals(labels[i], p.getSelectedItem());
            press(f, AlertDialog.BUTTON_POSITIVE);
            assertEquals(expect.get(i), titles());
            click(R.id.btn_filter);
            f = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(labels[i], ((Spinner) in(f, R.id.spinner_filter_priority)).getSelectedItem());
            f.dismiss();
        }
        click(R.id.btn_filter);
        AlertDialog f = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) in(f, R.id.spinner_filter_priority)).setSelection(0);
        ((Spinner) in(f, R.id.spinner_filter_category)).setSelection(1);  // 工作
        press(f, AlertDialog.BUTTON_POSITIVE);
        // The work category includes the completed item; priority was set back to any just before.
        assertEquals(List.of("写报告", "已完成的事"), titles());
        click(R.id.btn_filter);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);  // 重置
        // After the reset both filters are cleared and all four rows return.
        assertEquals(4, titles().size());
    }

    @Test
    public void completeBySwipeCheckBoxAndMoreButton_deleteBySwipeWithConfirm() {
        add("任务A");
        add("任务B");
        // A 900 px drag to the right completes row 0; the completed item then sorts below the
        // active one.
        swipe(0, 900);
        assertEquals("✅ 任务已完成", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("任务B", "任务A"), titles());
        TextView done = row(1).findViewById(R.id.tv_title);
        assertTrue((done.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // One of two completed gives 50%.
        assertEquals("50%", stat(R.id.tv_stat_rate));

        // Unchecking the box makes the item active again, so the rate falls back to 0% and both
        // items count as active.
        row(1).findViewById(R.id.cb_complete).performClick();  // uncomplete
        idle();
        assertEquals("0%", stat(R.id.tv_stat_rate));
        assertEquals("2", stat(R.id.tv_stat_active));

        // Left swipe asks first; 取消 keeps the row.
        swipe(0, -900);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("「任务A」"));
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, titles().size());
        swipe(0, -900);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("任务B"), titles());

        // The row's more button: 完成, then 删除 through the same confirmation.
        row(0).findViewById(R.id.btn_more).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("100%", stat(R.id.tv_stat_rate));
        row(0).findViewById(R.id.btn_more).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(titles().isEmpty());
    }

    @Test
    public void dueAndReminderPickersDateThenTime_clearAndVoiceFocus() {
        AlertDialog d = openAdd();
        TextView due = (TextView) in(d, R.id.tv_due_date_display);
        TextView remind = (TextView) in(d, R.id.tv_remind_display);
        assertEquals("未设置", due.getText().toString());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at(3, 0, 0));
        // Setting the due time opens a date picker and, once that is accepted, a time picker.
        in(d, R.id.btn_set_due).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        press(dp, DatePickerDialog.BUTTON_POSITIVE);
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(18, 45);
        press(tp, TimePickerDialog.BUTTON_POSITIVE);
        assertEquals(TodoFragment.formatTime(at(3, 18, 45)), due.getText().toString());
        // With no reminder chosen yet, it follows the due time 30 minutes earlier: 18:45 gives
        // 18:15.
        assertEquals(TodoFragment.formatTime(at(3, 18, 15)), remind.getText().toString());

        in(d, R.id.btn_set_remind).performClick();
        // The reminder's date picker is accepted unchanged, so it stays on day three and only the
        // time becomes 07:05.
        press((DatePickerDialog) ShadowDialog.getLatestDialog(), DatePickerDialog.BUTTON_POSITIVE);
        tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(7, 5);
        press(tp, TimePickerDialog.BUTTON_POSITIVE);
        assertEquals(TodoFragment.formatTime(at(3, 7, 5)), remind.getText().toString());
        in(d, R.id.btn_clear_remind).performClick();
        in(d, R.id.btn_clear_due).performClick();
        assertEquals("未设置", due.getText().toString());
        assertEquals("未设置", remind.getText().toString());

        EditText title = (EditText) in(d, R.id.et_title);
        in(d, R.id.et_description).requestFocus();
        // The voice input button moves focus to the title even when the description held it.
        in(d, R.id.btn_voice_input).performClick();
        assertTrue(title.hasFocus());
    }

    @Test
    public void withoutExactAlarmPermissionAsksForItAndSchedulesNothing() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        add("明天9点体检");
        assertEquals("提醒需要「闹钟和提醒」权限，请在系统设置中允许", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
        Intent asked = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", asked.getAction());
    }

    @Test
    public void reminderFiresNotificationAndAlerts_stoppedByItsActionAndAfter30s() throws Exception {
        Context ctx = controller.get();
        // A camera with a flash is registered so the receiver can switch the torch on and off.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cams = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cams).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        MainActivity.remindFlash = true;
        MainActivity.remindTts = true;
        add("明天下午3点开会");
        Intent alarm = shadowOf(shadowOf(alarms()).getNextScheduledAlarm().operation).getSavedIntent();

        // The receiver is called directly with the intent the alarm would have delivered.
        new TodoReminderReceiver().onReceive(ctx, alarm);
        idle();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("todo_reminder_channel").getImportance());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("⏰ 待办提醒", shadowOf(n).getContentTitle());
        assertEquals("知道了", n.actions[0].title);
        Vibrator vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vib).isVibrating());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The torch is lit at first and dark 500 ms later, so the flash blinks rather than staying
        // on.
        assertTrue(shadowOf(cams).getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(shadowOf(cams).getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // lit when 知道了 is pressed
        // The engine reports ready; the title is spoken then.
        shadowOf(TodoReminderReceiver.speechEngine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("待办提醒：明天下午3点开会", shadowOf(TodoReminderReceiver.speechEngine).getLastSpokenText());

        Intent stop = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        // Sending the notification's action intent to the stop receiver clears the notification,
        // vibration, flash flag and torch, and stops the speech.
        new TodoReminderStopReceiver().onReceive(ctx, stop);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertFalse(shadowOf(vib).isVibrating());
        assertFalse(TodoReminderReceiver.flashActive);
        assertFalse(shadowOf(cams).getTorchMode("0"));
        assertTrue(shadowOf(TodoReminderReceiver.speechEngine).isStopped());

        // With the switches off only the notification comes; the alerts stop by themselves.
        MainActivity.remindVibrate = false;
        MainActivity.remindFlash = false;
        MainActivity.remindTts = false;
        MainActivity.remindWake = false;
        // Clearing the recorded wake locks lets the next assertion see that none was taken while
        // remindWake is off.
        ShadowPowerManager.reset();
        new TodoReminderReceiver().onReceive(ctx, alarm);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertFalse(shadowOf(vib).isVibrating());
        assertNull(ShadowPowerManager.getLatestWakeLock());
        MainActivity.remindVibrate = true;
        MainActivity.remindWake = true;
        new TodoReminderReceiver().onReceive(ctx, alarm);
        assertTrue(shadowOf(vib).isVibrating());
        // With vibration and wake enabled again, the alerts end on their own once 30 s of fake
        // time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(shadowOf(vib).isVibrating());
    }

    // ---- rules

    private long parse(String text) {
        // Reset first, so 0 afterwards means the text gave no date.
        page.dueTime = 0;
        AlertDialog d = openAdd();
        ((EditText) in(d, R.id.et_title)).setText(text);
        // Typing fills page.dueTime; the editor is dismissed without saving, so nothing is stored.
        d.dismiss();
        return page.dueTime;
    }

    @Test
    public void chineseDateTextForms() {
        assertEquals(at(2, 10, 0), parse("后天上午10点交材料"));
        assertEquals(at(3, 9, 0), parse("3天后复查"));  // a date alone is 9:00
        assertEquals(at(1, 0, 0), parse("今天凌晨12点"));  // past moments roll to the next day
        assertEquals(at(1, 20, 30), parse("明天晚上8点30分"));
        assertEquals(at(1, 12, 0), parse("明天中午11点"));
        assertEquals(at(1, 13, 0), parse("明天中午1点"));
        assertEquals(at(2, 0, 0), parse("明天晚上12点"));  // midnight ending tomorrow
        assertEquals(at(1, 9, 5), parse("明天 9:05 出发"));
        long monday = parse("下周一开会");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(monday);
        assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
        // A date alone resolves to 9:00, so the gap from today at 9:00 is a whole number of days,
        // between one and seven.
        long days = (monday - at(0, 9, 0)) / (24 * 60 * MIN);
        assertTrue(days >= 1 && days <= 7);
        assertEquals(0, parse("没有时间的标题"));
        // An hour of 25 is refused and leaves the due time unset.
        assertEquals(0, parse("明天25点"));
    }

    @Test
    public void overdueAndTodayFollowTheDueTime() {
        TodoItem late = new TodoItem();
        late.title = "过期";
        late.dueTime = System.currentTimeMillis() - 60 * MIN;
        TodoItem doneLate = new TodoItem();
        doneLate.title = "过期已完成";
        doneLate.dueTime = late.dueTime;
        doneLate.completed = true;
        TodoItem later = new TodoItem();
        later.title = "以后";
        later.dueTime = at(10, 9, 0);
        for (TodoItem t : new TodoItem[]{late, doneLate, later}) {
            page.dbHelper.getWritableDatabase().insert("todos", null, TodoDatabase.toContentValues(t));
        }
        page.refreshList();
        page.updateStats();
        List<String> shown = titles();
        View lateRow = row(shown.indexOf("过期"));
        assertEquals(View.VISIBLE, lateRow.findViewById(R.id.view_overdue).getVisibility());
        // The overdue item's due date is drawn in the colour 0xFFF44336.
        assertEquals(0xFFF44336, ((TextView) lateRow.findViewById(R.id.tv_due_date)).getCurrentTextColor());
        assertEquals(View.GONE, row(shown.indexOf("过期已完成")).findViewById(R.id.view_overdue).getVisibility());
        assertEquals(View.GONE, row(shown.indexOf("以后")).findViewById(R.id.view_overdue).getVisibility());
        // Only the active late item counts as overdue; the completed one shows no marker and is
        // not counted.
        assertEquals("1", stat(R.id.tv_stat_overdue));
        assertEquals("2", stat(R.id.tv_stat_active));
        // The late item is one hour in the past, which can fall on yesterday just after midnight,
        // so the expected today count follows isToday().
        assertEquals(late.isToday() ? "1" : "0", stat(R.id.tv_stat_today));
    }
}
