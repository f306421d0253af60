package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One row of the todos table (TodoDatabase). Strings and lists are never null, since the list,
 * search and adapter read them without checks. Times are epoch ms, 0 meaning not set.
 */
public final class TodoItem {
    private static long lastId;

    public long id;
    public String title = "";
    public String description = "";
    public int priority = 1;  // 0 低, 1 中, 2 高
    public String category = "其他";
    public long dueTime;
    public long remindTime;
    public boolean completed;
    public long createTime;
    public long completeTime;
    public String repeatType = "none";  // none, daily, weekly, monthly
    public ArrayList<String> subtasks = new ArrayList<>();
    public ArrayList<Boolean> subtaskCompleted = new ArrayList<>();
    public String tags = "";
    public int estimatedMinutes;
    public String location = "";
    public String notes = "";
    // Not stored
    public ArrayList<String> diaryDates = new ArrayList<>();
    public ArrayList<String> diaryTitles = new ArrayList<>();

    public TodoItem() {
        createTime = System.currentTimeMillis();
        // The insert writes id itself, so each new item needs its own.
        synchronized (TodoItem.class) {
            id = lastId = Math.max(createTime, lastId + 1);
        }
    }

    /** Due today, by the calendar date in the default time zone. */
    public boolean isToday() {
        if (dueTime <= 0) return false;
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(dueTime);
        Calendar now = Calendar.getInstance();
        return due.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && due.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
