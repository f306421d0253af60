package com.example.myapplication;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.ClickHandler;
import unnamed.ChineseDateTimeTextWatcher;
import unnamed.DateSelectedListener;
import unnamed.FilterDialogClickListener;
import unnamed.MultiClickListener;
import unnamed.MultiTaskRunnable;
import unnamed.OnTodoItemClickListener;
import unnamed.SwipeCallback;
import unnamed.TodoAdapter;
import unnamed.TodoDatabase;
import unnamed.TodoDeleteListener;
import unnamed.TodoItem;
import unnamed.TodoSaveListener;

public class TodoFragment extends Fragment implements OnTodoItemClickListener {
    public TodoDatabase dbHelper;
    public RecyclerView recyclerView;
    public TodoAdapter adapter;
    /**
     * The adapter holds this same list by reference, so it is only ever cleared and refilled,
     * never reassigned; swapping in a new list would leave the adapter showing the old rows.
     */
    public final ArrayList<TodoItem> todos = new ArrayList();
    
    // 统计视图
    public TextView statActiveView, statTodayView, statOverdueView, statRateView;
    // 筛选按钮
    public Button viewAllButton, viewTodayButton, viewUpcomingButton, viewCompletedButton, viewHighButton;
    // 搜索
    public EditText searchInput;
    public LinearLayout emptyLayout;
    public TextView emptyTextView;
    
    /**
     * Picks the database query in refreshList and the highlighted tab; a value missing from
     * updateFilterButtons' array highlights no tab and falls back to the full list.
     */
    public String currentFilter = "all";  // all, today, upcoming, completed, high
    public String searchQuery = "";
    /**
     * "all" for the category and -1 for the priority switch these filters off. Both apply on top
     * of the tab, so the "high" tab with priorityFilter 0 always shows nothing, because that tab
     * keeps only priority 2.
     */
    public String categoryFilter = "all";
    public int priorityFilter = -1;  // -1 表示不筛选
    
    // 当前编辑的待办项
    public TodoItem editingTodo = null;

    /**
     * Working values for the open dialog, not for any stored item. Priority 0, 1 and 2 come from
     * the low, medium and high buttons, and a time of 0 means not set.
     */
    public int priority = 1;
    public String category = "其他";
    public long dueTime = 0;
    public long remindTime = 0;
    /** Set by TodoModeClickListener: 1 and 2 for its first two buttons, 0 for the third. */
    public int bossMode = 0;
    /**
     * Each dialog gets fresh lists or copies of the item's lists, so edits made while the dialog
     * is open never reach the item's own lists.
     */
    private ArrayList<String> diaryDates = new ArrayList<>();
    private ArrayList<String> diaryTitles = new ArrayList<>();

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_todo, container, false);
        Context context = getContext();
        TodoDatabase database;
        // Locking on the class means two fragments starting at once still share one instance. The
        // application context keeps the singleton from holding on to this fragment's context.
        synchronized (TodoDatabase.class) {
            if (TodoDatabase.instance == null) {
                Context applicationContext = context.getApplicationContext();
                TodoDatabase.instance = new TodoDatabase(applicationContext, "todo.db", null, 1);
            }
            database = TodoDatabase.instance;
        }
        dbHelper = database;
        
        statActiveView = root.findViewById(R.id.tv_stat_active);
        statTodayView = root.findViewById(R.id.tv_stat_today);
        statOverdueView = root.findViewById(R.id.tv_stat_overdue);
        statRateView = root.findViewById(R.id.tv_stat_rate);
        
        viewAllButton = root.findViewById(R.id.btn_view_all);
        viewTodayButton = root.findViewById(R.id.btn_view_today);
        viewUpcomingButton = root.findViewById(R.id.btn_view_upcoming);
        viewCompletedButton = root.findViewById(R.id.btn_view_completed);
        viewHighButton = root.findViewById(R.id.btn_view_high);
        
        searchInput = root.findViewById(R.id.et_search);
        emptyLayout = root.findViewById(R.id.layout_empty);
        emptyTextView = root.findViewById(R.id.tv_empty_text);

        Button filterButton = root.findViewById(R.id.btn_filter);
        filterButton.setOnClickListener(new FilterDialogClickListener(this, 6));

        recyclerView = root.findViewById(R.id.rv_todo);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        TodoAdapter todoAdapter = new TodoAdapter();
        todoAdapter.context = getContext();
        todoAdapter.items = todos;
        todoAdapter.listener = this;
        adapter = todoAdapter;
        recyclerView.setAdapter(todoAdapter);

        // Swipe gestures on rows are handed to SwipeCallback, which receives this fragment.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeCallback(this));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Each tab sets the filter, repaints the highlight, then reloads. Stats are not recounted
        // because they ignore all filters.
        viewAllButton.setOnClickListener(v -> { currentFilter = "all"; updateFilterButtons(); refreshList(); });
        viewTodayButton.setOnClickListener(v -> { currentFilter = "today"; updateFilterButtons(); refreshList(); });
        viewUpcomingButton.setOnClickListener(v -> { currentFilter = "upcoming"; updateFilterButtons(); refreshList(); });
        viewCompletedButton.setOnClickListener(v -> { currentFilter = "completed"; updateFilterButtons(); refreshList(); });
        viewHighButton.setOnClickListener(v -> { currentFilter = "high"; updateFilterButtons(); refreshList(); });
        
        // Paints the initial highlight, which is the "all" tab given the field's starting value.
        updateFilterButtons();
        
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a query of only spaces count as empty, which shows everything.
                // Each keystroke triggers a full database reload.
                searchQuery = s.toString().trim();
                refreshList();
            }
        });

        // Passing null opens the dialog in create mode.
        root.findViewById(R.id.fab_add).setOnClickListener(v -> showTodoDialog(null));

        refreshList();
        updateStats();

        return root;
    }

    public final void refreshList() {
        // ===== 第一步：按 currentFilter 查询数据库 =====
        ArrayList<TodoItem> baseList;
        switch (currentFilter) {
            case "today":
                // The "today" tab keeps incomplete items that are due today plus incomplete items
                // that have no due date at all.
                baseList = dbHelper.queryIncomplete();
                ArrayList<TodoItem> todayRaw = new ArrayList<>();
                for (int i = 0; i < baseList.size(); i++) {
                    TodoItem t = baseList.get(i);
                    if (t.isToday() || t.dueTime == 0) {
                        todayRaw.add(t);
                    }
                }
                baseList = todayRaw;
                break;
            case "upcoming": {
                baseList = dbHelper.queryIncomplete();
                ArrayList<TodoItem> upcoming = new ArrayList<>();
                long now = System.currentTimeMillis();
                // Seven days is 7 × 24 × 3,600,000 = 604,800,000 ms. Both ends are inclusive, and
                // items already past due are left out because dueTime must be at least now.
                long weekLater = now + 7L * 24 * 3600000;
                for (int i = 0; i < baseList.size(); i++) {
                    TodoItem t = baseList.get(i);
                    if (t.dueTime > 0 && t.dueTime >= now && t.dueTime <= weekLater) {
                        upcoming.add(t);
                    }
                }
                baseList = upcoming;
                break;
            }
            case "completed": {
                baseList = new ArrayList<>();
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Completed items use their own query, newest completion first, since
                // queryIncomplete and queryAll do not give that order.
                Cursor cursor = db.rawQuery("SELECT * FROM todos WHERE is_completed = 1 ORDER BY complete_time DESC", null);
                if (cursor.moveToFirst()) {
                    do {
                        baseList.add(TodoDatabase.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.close();
                break;
            }
            case "high": {
                ArrayList<TodoItem> allIncomplete = dbHelper.queryIncomplete();
                ArrayList<TodoItem> highPriority = new ArrayList<>();
                for (int i = 0; i < allIncomplete.size(); i++) {
                    TodoItem t = allIncomplete.get(i);
                    // Priority 2 is the value the dialog's high button sets.
                    if (t.priority == 2) {
                        highPriority.add(t);
                    }
                }
                baseList = highPriority;
                break;
            }
            default:
                // Covers "all" and any unrecognised filter string.
                baseList = dbHelper.queryAll();
                break;
        }
        
        // ===== 第二步：基于基础列表进行内存筛选 =====
        ArrayList<TodoItem> filtered = new ArrayList<>();
        for (int i = 0; i < baseList.size(); i++) {
            TodoItem t = baseList.get(i);
            
            // 分类筛选
            if (!categoryFilter.equals("all")) {
                if (!t.category.equals(categoryFilter)) {
                    continue;
                }
            }
            
            // 优先级筛选
            if (priorityFilter >= 0) {
                if (t.priority != priorityFilter) {
                    continue;
                }
            }
            
            // 搜索筛选
            if (!searchQuery.isEmpty()) {
                // The match is a case-insensitive substring search over title, description and
                // note. For example, the query "Milk" matches the title "buy milk".
                String query = searchQuery.toLowerCase();
                if (!t.title.toLowerCase().contains(query)
                        && !t.description.toLowerCase().contains(query)
                        && !t.notes.toLowerCase().contains(query)) {
                    continue;
                }
            }
            
            filtered.add(t);
        }
        
        // ===== 第三步：更新 RecyclerView =====
        todos.clear();
        todos.addAll(filtered);
        // The whole list is rebound because rows may have been added, removed or reordered.
        adapter.notifyDataSetChanged();
        
        // ===== 第四步：空状态显示 =====
        if (todos.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            String emptyMsg;
            switch (currentFilter) {
                case "today": emptyMsg = "今日暂无任务"; break;
                case "upcoming": emptyMsg = "暂无即将到期的任务"; break;
                case "completed": emptyMsg = "暂无已完成的任务"; break;
                case "high": emptyMsg = "暂无高优先级任务"; break;
                default: emptyMsg = "暂无任务，点击右下角添加"; break;
            }
            emptyTextView.setText(emptyMsg);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts come from every stored item, whatever the tab or filters. Active, today and overdue
     * only count incomplete items, while the rate uses the full total.
     */
    public final void updateStats() {
        ArrayList<TodoItem> all = dbHelper.queryAll();
        int activeCount = 0, todayCount = 0, overdueCount = 0, completedCount = 0;
        for (TodoItem todo : all) {
            if (todo.completed) {
                completedCount++;
            } else {
                activeCount++;
                if (todo.isToday()) {
                    todayCount++;
                }
                // Overdue means the item has a due time set that is earlier than the current time,
                // which is read anew for each item.
                if (!todo.completed && todo.dueTime > 0 && todo.dueTime < System.currentTimeMillis()) {
                    overdueCount++;
                }
            }
        }
        statActiveView.setText(String.valueOf(activeCount));
        statTodayView.setText(String.valueOf(todayCount));
        statOverdueView.setText(String.valueOf(overdueCount));
        // Integer division rounds down. For example, 3 completed out of 8 gives 300 / 8 = 37%. An
        // empty table shows 0% rather than dividing by zero.
        int rate = all.isEmpty() ? 0 : completedCount * 100 / all.size();
        statRateView.setText(rate + "%");
    }

    /**
     * The filters and buttons arrays are parallel: index i pairs a filter string with its tab. The
     * matching tab gets a filled, bold style and every other tab is reset to plain.
     */
    public final void updateFilterButtons() {
        String[] filters = {"all", "today", "upcoming", "completed", "high"};
        Button[] buttons = {viewAllButton, viewTodayButton, viewUpcomingButton, viewCompletedButton, viewHighButton};
        for (int i = 0; i < buttons.length; i++) {
            if (currentFilter.equals(filters[i])) {
                buttons[i].setBackgroundTintList(ColorStateList.valueOf(0xFF1565C0));
                buttons[i].setTextColor(0xFFFFFFFF);
                buttons[i].setTypeface(null, Typeface.BOLD);
            } else {
                buttons[i].setBackgroundTintList(ColorStateList.valueOf(0xFFFFFFFF));
                buttons[i].setTextColor(0xFF333333);
                buttons[i].setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    @Override
    public void onItemClick(TodoItem todo, int position) {
        showTodoDialog(todo);
    }

    /**
     * Shared by create (null) and edit. It loads the working fields from the item or from
     * defaults, fills the inputs, and wires buttons that change the working fields and repaint
     * right away. Saving and deleting are left to the listeners attached to the dialog's buttons.
     */
    public final void showTodoDialog(TodoItem todo) {
        editingTodo = todo;
        
        // A new item starts at medium priority, the "其他" category, no times and no diary entries.
        if (todo == null) {
            priority = 1;
            category = "其他";
            dueTime = 0;
            remindTime = 0;
            diaryDates = new ArrayList<>();
            diaryTitles = new ArrayList<>();
        } else {
            priority = todo.priority;
            category = todo.category;
            dueTime = todo.dueTime;
            remindTime = todo.remindTime;
            diaryDates = new ArrayList<>(todo.diaryDates);
            diaryTitles = new ArrayList<>(todo.diaryTitles);
        }
        
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_todo, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(todo == null ? "➕ 新建任务" : "✏️ 编辑任务");
        builder.setView(dialogView);

        EditText etTitle = dialogView.findViewById(R.id.et_title);
        EditText etDesc = dialogView.findViewById(R.id.et_description);
        EditText etEstimate = dialogView.findViewById(R.id.et_estimate);
        TextView tvDueDate = dialogView.findViewById(R.id.tv_due_date_display);
        TextView tvRemindDate = dialogView.findViewById(R.id.tv_remind_display);
        Spinner spinnerRepeat = dialogView.findViewById(R.id.spinner_repeat);
        
        if (todo != null) {
            etTitle.setText(todo.title);
            etDesc.setText(todo.description);
            // An estimate of 0 or less leaves the field empty instead of showing a zero.
            if (todo.estimatedMinutes > 0) {
                etEstimate.setText(String.valueOf(todo.estimatedMinutes));
            }
        }
        
        // 优先级按钮
        Button btnPriorityLow = dialogView.findViewById(R.id.btn_priority_low);
        Button btnPriorityMedium = dialogView.findViewById(R.id.btn_priority_medium);
        Button btnPriorityHigh = dialogView.findViewById(R.id.btn_priority_high);
        // Paints the loaded priority before any click, so an edited item opens with its own
        // priority highlighted.
        updatePriorityButtons(btnPriorityLow, btnPriorityMedium, btnPriorityHigh);
        
        btnPriorityLow.setOnClickListener(v -> { priority = 0; updatePriorityButtons(btnPriorityLow, btnPriorityMedium, btnPriorityHigh); });
        btnPriorityMedium.setOnClickListener(v -> { priority = 1; updatePriorityButtons(btnPriorityLow, btnPriorityMedium, btnPriorityHigh); });
        btnPriorityHigh.setOnClickListener(v -> { priority = 2; updatePriorityButtons(btnPriorityLow, btnPriorityMedium, btnPriorityHigh); });
        
        // 分类按钮
        Button btnCatWork = dialogView.findViewById(R.id.btn_cat_work);
        Button btnCatLife = dialogView.findViewById(R.id.btn_cat_life);
        Button btnCatStudy = dialogView.findViewById(R.id.btn_cat_study);
        Button btnCatMedical = dialogView.findViewById(R.id.btn_cat_medical);
        Button btnCatOther = dialogView.findViewById(R.id.btn_cat_other);
        updateCategoryButtons(btnCatWork, btnCatLife, btnCatStudy, btnCatMedical, btnCatOther);
        
        btnCatWork.setOnClickListener(v -> { category = "工作"; updateCategoryButtons(btnCatWork, btnCatLife, btnCatStudy, btnCatMedical, btnCatOther); });
        btnCatLife.setOnClickListener(v -> { category = "生活"; updateCategoryButtons(btnCatWork, btnCatLife, btnCatStudy, btnCatMedical, btnCatOther); });
        btnCatStudy.setOnClickListener(v -> { category = "学习"; updateCategoryButtons(btnCatWork, btnCatLife, btnCatStudy, btnCatMedical, btnCatOther); });
        btnCatMedical.setOnClickListener(v -> { category = "医学"; updateCategoryButtons(btnCatWork, btnCatLife, btnCatStudy, btnCatMedical, btnCatOther); });
        btnCatOther.setOnClickListener(v -> { category = "其他"; updateCategoryButtons(btnCatWork, btnCatLife, btnCatStudy, btnCatMedical, btnCatOther); });
        
        // 截止日期
        updateDueText(tvDueDate);
        View btnSetDue = dialogView.findViewById(R.id.btn_set_due);
        // The due picker gets both display views, while the remind picker gets only the remind
        // view and null for the due view.
        btnSetDue.setOnClickListener(v -> showDatePicker(true, tvDueDate, tvRemindDate));
        View btnClearDue = dialogView.findViewById(R.id.btn_clear_due);
        // Clearing stores 0, which updateDueText shows as "未设置".
        btnClearDue.setOnClickListener(v -> { dueTime = 0; updateDueText(tvDueDate); });
        
        // 提醒时间
        updateRemindText(tvRemindDate);
        View btnSetRemind = dialogView.findViewById(R.id.btn_set_remind);
        btnSetRemind.setOnClickListener(v -> showDatePicker(false, null, tvRemindDate));
        View btnClearRemind = dialogView.findViewById(R.id.btn_clear_remind);
        btnClearRemind.setOnClickListener(v -> { remindTime = 0; updateRemindText(tvRemindDate); });
        
        // 重复周期
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), 
                R.array.repeat_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRepeat.setAdapter(adapter);
        if (todo != null) {
            // Spinner positions 1 to 3 must line up with the entries of R.array.repeat_options,
            // and any other repeatType selects position 0. New items keep the spinner's default
            // selection.
            switch (todo.repeatType) {
                case "daily": spinnerRepeat.setSelection(1); break;
                case "weekly": spinnerRepeat.setSelection(2); break;
                case "monthly": spinnerRepeat.setSelection(3); break;
                default: spinnerRepeat.setSelection(0); break;
            }
        }
        
        // 语音输入按钮
        dialogView.findViewById(R.id.btn_voice_input).setOnClickListener(new MultiClickListener(5, this, etTitle));
        
        // 中文日期识别
        etTitle.addTextChangedListener(new ChineseDateTimeTextWatcher(this, tvDueDate, tvRemindDate));

        // The save listener receives the fragment and the input views. The working fields are not
        // passed, so they must still hold the dialog's values when it runs.
        builder.setPositiveButton("保存", new TodoSaveListener(this, etTitle, etDesc, etEstimate, spinnerRepeat));
        // A null listener means Cancel only dismisses the dialog; the item is not touched.
        builder.setNegativeButton("取消", null);
        
        if (todo != null) {
            // Delete is offered only when editing, since a new item has nothing stored yet.
            builder.setNeutralButton("删除", new TodoDeleteListener(this, todo, 0));
        }
        
        AlertDialog dialog = builder.create();
        dialog.show();
        
        // Runs on the main thread 300 ms after show() is called, with the title field passed in.
        new Handler(Looper.getMainLooper()).postDelayed(new MultiTaskRunnable(11, this, etTitle), 300);
    }

    /**
     * Each button gets its own tint and white text only when priority matches its value. The other
     * buttons fall back to white with dark text.
     */
    public final void updatePriorityButtons(Button lowButton, Button mediumButton, Button highButton) {
        lowButton.setBackgroundTintList(ColorStateList.valueOf(priority == 0 ? 0xFF4CAF50 : 0xFFFFFFFF));
        lowButton.setTextColor(priority == 0 ? 0xFFFFFFFF : 0xFF333333);
        mediumButton.setBackgroundTintList(ColorStateList.valueOf(priority == 1 ? 0xFFFF9800 : 0xFFFFFFFF));
        mediumButton.setTextColor(priority == 1 ? 0xFFFFFFFF : 0xFF333333);
        highButton.setBackgroundTintList(ColorStateList.valueOf(priority == 2 ? 0xFFF44336 : 0xFFFFFFFF));
        highButton.setTextColor(priority == 2 ? 0xFFFFFFFF : 0xFF333333);
    }
    
    /**
     * Categories are matched by exact string against the five fixed names. An item whose category
     * is none of them opens with no category button highlighted.
     */
    public final void updateCategoryButtons(Button work, Button life, Button study, Button medical, Button other) {
        Button[] buttons = new Button[]{work, life, study, medical, other};
        String[] categories = new String[]{"工作", "生活", "学习", "医学", "其他"};
        int[] colors = new int[]{0xFF2196F3, 0xFF4CAF50, 0xFF9C27B0, 0xFFE91E63, 0xFF757575};
        for (int i = 0; i < buttons.length; i++) {
            if (category.equals(categories[i])) {
                buttons[i].setBackgroundTintList(ColorStateList.valueOf(colors[i]));
                buttons[i].setTextColor(0xFFFFFFFF);
            } else {
                buttons[i].setBackgroundTintList(ColorStateList.valueOf(0xFFFFFFFF));
                buttons[i].setTextColor(0xFF333333);
            }
        }
    }
    
    /**
     * Any dueTime of 0 or less shows "未设置". A positive value is shown through formatTime.
     */
    public final void updateDueText(TextView tv) {
        if (dueTime > 0) {
            tv.setText(formatTime(dueTime));
        } else {
            tv.setText("未设置");
        }
    }
    
    public final void updateRemindText(TextView tv) {
        if (remindTime > 0) {
            tv.setText(formatTime(remindTime));
        } else {
            tv.setText("未设置");
        }
    }
    
    /**
     * The calendar starts from the stored due or remind time when one is set, otherwise from the
     * current moment. Calendar.MONTH is zero-based, which is also what DatePickerDialog expects.
     */
    public final void showDatePicker(boolean isDue, TextView dueTv, TextView remindTv) {
        Calendar cal = Calendar.getInstance();
        if (isDue && dueTime > 0) cal.setTimeInMillis(dueTime);
        if (!isDue && remindTime > 0) cal.setTimeInMillis(remindTime);
        new DatePickerDialog(getContext(),
                new DateSelectedListener(remindTv, dueTv, this, cal, isDue),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    /**
     * Second step after the date: a 24-hour time for the due time (isDue) or the reminder. A due
     * time also moves the reminder to 30 minutes before it.
     */
    public final void showTimePicker(boolean isDue, TextView dueTv, TextView remindTv) {
        Calendar cal = Calendar.getInstance();
        long base = isDue ? dueTime : remindTime;
        if (base > 0) cal.setTimeInMillis(base);
        new TimePickerDialog(getContext(), (view, hour, minute) -> {
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            if (isDue) {
                dueTime = cal.getTimeInMillis();
                updateDueText(dueTv);
                remindTime = dueTime - 1800000;
                updateRemindText(remindTv);
            } else {
                remindTime = cal.getTimeInMillis();
                updateRemindText(remindTv);
            }
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
    }

    /** Highlights the button of bossMode (1st for 1, 2nd for 2, 3rd for 0) like the tabs, then reloads. */
    public final void refreshModeButtons(Button first, Button second, Button third) {
        Button[] buttons = {third, first, second};
        for (int i = 0; i < buttons.length; i++) {
            boolean on = i == bossMode;
            buttons[i].setBackgroundTintList(ColorStateList.valueOf(on ? 0xFF1565C0 : 0xFFFFFFFF));
            buttons[i].setTextColor(on ? 0xFFFFFFFF : 0xFF333333);
        }
        refreshList();
    }

    /**
     * Builds a new formatter on each call. It uses the default locale and time zone and a 24-hour
     * clock down to the minute.
     */
    public static String formatTime(long ms) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(new Date(ms));
    }

    /**
     * Flips completion, stamping completeTime with the current time or resetting it to 0. It
     * writes the whole row back by id, then reloads both the list and the stats.
     */
    public final void toggleComplete(TodoItem todo) {
        todo.completed = !todo.completed;
        if (todo.completed) {
            todo.completeTime = System.currentTimeMillis();
            Toast.makeText(getContext(), "✅ 任务已完成", Toast.LENGTH_SHORT).show();
        } else {
            todo.completeTime = 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = TodoDatabase.toContentValues(todo);
        db.update("todos", values, "id = ?", new String[]{String.valueOf(todo.id)});
        db.close();
        // The reload matters because the item may no longer fit the current tab. For example,
        // completing an item on the "today" tab removes it from view.
        refreshList();
        updateStats();
    }

    /**
     * Only builds and shows the confirmation dialog. The real delete, or the cancel handling with
     * the given position, is left to the two listeners attached to its buttons.
     */
    public final void confirmDelete(TodoItem todo, int position) {
        new AlertDialog.Builder(getContext())
                .setTitle("确认删除")
                .setMessage("确定要删除任务「" + todo.title + "」吗？")
                .setPositiveButton("删除", new TodoDeleteListener(this, todo, 1))
                .setNegativeButton("取消", new ClickHandler(this, position, 2))
                .show();
    }
}
