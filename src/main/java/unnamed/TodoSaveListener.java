package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.myapplication.TodoFragment;
import com.example.myapplication.TodoReminderReceiver;

public final class TodoSaveListener implements DialogInterface.OnClickListener {

    public final TodoFragment fragment;
    public final EditText titleInput;
    public final EditText descriptionInput;
    public final EditText estimateInput;
    public final Spinner repeatSpinner;

    public TodoSaveListener(TodoFragment fragment, EditText titleInput, EditText descriptionInput, EditText estimateInput, Spinner repeatSpinner) {
        this.fragment = fragment;
        this.titleInput = titleInput;
        this.descriptionInput = descriptionInput;
        this.estimateInput = estimateInput;
        this.repeatSpinner = repeatSpinner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        TodoSaveListener todoSaveListener = this;
        String title = Utils.getTrimmedText(todoSaveListener.titleInput);
        // An empty title stops the save with a toast, so nothing is written and the other fields
        // are never read.
        if (title.isEmpty()) {
            Toast.makeText(todoSaveListener.fragment.getContext(), "任务标题不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        TodoFragment fragment = todoSaveListener.fragment;
        // editingTodo chooses between insert and update. Null means a new item is built; otherwise
        // the existing item is changed in place, so its id stays available for the update's WHERE
        // clause.
        TodoItem todo = fragment.editingTodo == null ? new TodoItem() : fragment.editingTodo;
        todo.title = title;
        todo.description = Utils.getTrimmedText(todoSaveListener.descriptionInput);
        todo.priority = todoSaveListener.fragment.priority;
        todo.category = todoSaveListener.fragment.category;
        todo.dueTime = todoSaveListener.fragment.dueTime;
        todo.remindTime = todoSaveListener.fragment.remindTime;
        String estimateText = Utils.getTrimmedText(todoSaveListener.estimateInput);
        // A blank number field stores 0, and so does a number too large for an int; any other text
        // goes through Integer.parseInt.
        try {
            todo.estimatedMinutes = estimateText.isEmpty() ? 0 : Integer.parseInt(estimateText);
        } catch (NumberFormatException e) {
            todo.estimatedMinutes = 0;
        }
        // The spinner position maps to the stored repeatType: position 1 gives daily, 2 weekly and
        // 3 monthly, while 0 or any other position gives none.
        switch (todoSaveListener.repeatSpinner.getSelectedItemPosition()) {
            case 1:
                todo.repeatType = "daily";
                break;
            case 2:
                todo.repeatType = "weekly";
                break;
            case 3:
                todo.repeatType = "monthly";
                break;
            default:
                todo.repeatType = "none";
                break;
        }
        // This repeats the null check above, and editingTodo is not changed in between, so the
        // insert or update matches the item chosen earlier.
        if (todoSaveListener.fragment.editingTodo == null) {
            SQLiteDatabase database = todoSaveListener.fragment.dbHelper.getWritableDatabase();
            database.insert("todos", null, TodoDatabase.toContentValues(todo));
            // Each save opens and closes its own writable database handle.
            database.close();
            Toast.makeText(todoSaveListener.fragment.getContext(), "任务已添加", Toast.LENGTH_SHORT).show();
        } else {
            SQLiteDatabase database = todoSaveListener.fragment.dbHelper.getWritableDatabase();
            database.update("todos", TodoDatabase.toContentValues(todo), "id = ?", new String[]{String.valueOf(todo.id)});
            database.close();
            Toast.makeText(todoSaveListener.fragment.getContext(), "任务已更新", Toast.LENGTH_SHORT).show();
        }
        // A remindTime of 0 or less means no reminder, and completed tasks are never scheduled.
        if (todo.remindTime > 0 && !todo.completed) {
            AlarmManager alarmManager = (AlarmManager) todoSaveListener.fragment.getContext().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(todoSaveListener.fragment.getContext(), TodoReminderReceiver.class);
            intent.putExtra("todo_id", todo.id);
            intent.putExtra("todo_title", todo.title);
            // The request code is the task id cast to int, so different tasks get separate
            // PendingIntents, while saving the same task again targets the same one.
            PendingIntent broadcast = PendingIntent.getBroadcast(todoSaveListener.fragment.getContext(), (int) todo.id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // Below API 31 no permission check is made. From 31 on, canScheduleExactAlarms must
            // return true, or no alarm is set at all.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, todo.remindTime, broadcast);
            } else {
                Toast.makeText(todoSaveListener.fragment.getContext(), "提醒需要「闹钟和提醒」权限，请在系统设置中允许", Toast.LENGTH_LONG).show();
                // The exact-alarm request screen is tried first. If starting it throws, the app
                // details screen is tried, and a failure there is ignored.
                try {
                    todoSaveListener.fragment.startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", Uri.parse("package:" + todoSaveListener.fragment.getContext().getPackageName())));
                } catch (Exception e) {
                    try {
                        todoSaveListener.fragment.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + todoSaveListener.fragment.getContext().getPackageName())));
                    } catch (Exception e2) {
                    }
                }
            }
        }
        // The list and stats reload after the write, and they reload even when the alarm could not
        // be scheduled.
        todoSaveListener.fragment.refreshList();
        todoSaveListener.fragment.updateStats();
    }
}
