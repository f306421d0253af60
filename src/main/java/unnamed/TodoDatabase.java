package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 待办事项 SQLite 数据库
 */
public final class TodoDatabase extends SQLiteOpenHelper {
    public static TodoDatabase instance;

    public TodoDatabase(Context context, String name,
                 SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Booleans and times are stored as INTEGER, and subtasks and subtask_completed are TEXT
        // holding the joined lists written by toContentValues.
        db.execSQL("CREATE TABLE todos("
                + "id INTEGER PRIMARY KEY,"
                + "title TEXT,"
                + "description TEXT,"
                + "priority INTEGER,"
                + "category TEXT,"
                + "due_date INTEGER,"
                + "remind_time INTEGER,"
                + "is_completed INTEGER,"
                + "create_time INTEGER,"
                + "complete_time INTEGER,"
                + "repeat_type TEXT,"
                + "subtasks TEXT,"
                + "subtask_completed TEXT,"
                + "tags TEXT,"
                + "estimated_minutes INTEGER,"
                + "location TEXT,"
                + "notes TEXT"
                + ")");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ==================== 查询 ====================

    public final ArrayList queryIncomplete() {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = getWritableDatabase();
        // Rows with the highest priority come first, and within one priority the smallest due_date
        // comes first.
        Cursor cursor = db.rawQuery(
                "SELECT * FROM todos WHERE is_completed = 0 ORDER BY priority DESC, due_date ASC", null);
        // moveToFirst is false for an empty result, so the do-while never reads a missing row and
        // an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    public final ArrayList queryAll() {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = getWritableDatabase();
        // Incomplete rows (is_completed 0) sort ahead of completed ones, then by priority
        // descending and due_date ascending.
        Cursor cursor = db.rawQuery(
                "SELECT * FROM todos ORDER BY is_completed ASC, priority DESC, due_date ASC", null);
        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    // ==================== 转换 ====================

    public static TodoItem fromCursor(Cursor cursor) {
        TodoItem item = new TodoItem();
        item.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        item.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        item.priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority"));
        item.category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
        item.dueTime = cursor.getLong(cursor.getColumnIndexOrThrow("due_date"));
        item.remindTime = cursor.getLong(cursor.getColumnIndexOrThrow("remind_time"));
        // Only a stored 1 gives true; any other integer reads as not completed.
        item.completed = cursor.getInt(cursor.getColumnIndexOrThrow("is_completed")) == 1;
        item.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
        item.completeTime = cursor.getLong(cursor.getColumnIndexOrThrow("complete_time"));
        item.repeatType = cursor.getString(cursor.getColumnIndexOrThrow("repeat_type"));

        String subtasksStr = cursor.getString(cursor.getColumnIndexOrThrow("subtasks"));
        ArrayList subtasks = new ArrayList();
        if (subtasksStr != null && !subtasksStr.isEmpty()) {
            // The bars are escaped because split takes a regular expression. Empty pieces are
            // skipped, and a null or empty column gives an empty list, never null.
            for (String s : subtasksStr.split("\\|\\|\\|")) {
                if (!s.isEmpty()) subtasks.add(s);
            }
        }
        item.subtasks = subtasks;

        String completedStr = cursor.getString(cursor.getColumnIndexOrThrow("subtask_completed"));
        ArrayList completedList = new ArrayList();
        if (completedStr != null && !completedStr.isEmpty()) {
            // A flag is true only when it is exactly "1", so "1,0,1" becomes [true, false, true],
            // matched to subtasks by index.
            for (String s : completedStr.split(",")) {
                completedList.add(s.equals("1"));
            }
        }
        item.subtaskCompleted = completedList;

        item.tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
        item.estimatedMinutes = cursor.getInt(cursor.getColumnIndexOrThrow("estimated_minutes"));
        item.location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
        item.notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        return item;
    }

    public static ContentValues toContentValues(TodoItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("title", item.title);
        values.put("description", item.description);
        values.put("priority", item.priority);
        values.put("category", item.category);
        values.put("due_date", item.dueTime);
        values.put("remind_time", item.remindTime);
        values.put("is_completed", item.completed ? 1 : 0);
        values.put("create_time", item.createTime);
        values.put("complete_time", item.completeTime);
        values.put("repeat_type", item.repeatType);

        String subtasks = "";
        ArrayList subtasksList = item.subtasks;
        if (subtasksList != null && !subtasksList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Joins with "|||" and leaves no trailing separator, so ["Buy milk", "Call"] becomes
            // "Buy milk|||Call"; a null or empty list stores an empty string.
            for (int i = 0; i < subtasksList.size(); i++) {
                if (i > 0) sb.append("|||");
                sb.append((String) subtasksList.get(i));
            }
            subtasks = sb.toString();
        }
        values.put("subtasks", subtasks);

        String completed = "";
        ArrayList completedList = item.subtaskCompleted;
        if (completedList != null && !completedList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Writes one 0/1 flag per entry, so [true, false] becomes "1,0"; every element must be
            // a Boolean or the cast throws ClassCastException.
            for (int i = 0; i < completedList.size(); i++) {
                if (i > 0) sb.append(",");
                sb.append(((Boolean) completedList.get(i)).booleanValue() ? "1" : "0");
            }
            completed = sb.toString();
        }
        values.put("subtask_completed", completed);

        values.put("tags", item.tags);
        values.put("estimated_minutes", item.estimatedMinutes);
        values.put("location", item.location);
        values.put("notes", item.notes);
        return values;
    }
}
