package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.R;
import com.example.myapplication.TodoFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class TodoAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows; it and items must be assigned before the list is shown, since there is
     * no explicit constructor.
     */
    public Context context;

    public ArrayList items;

    public TodoFragment listener;


    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TodoViewHolder holder = (TodoViewHolder) viewHolder;
        TodoItem item = (TodoItem) items.get(position);
        TextView titleText = holder.titleView;
        View tagsLayout = holder.tagsLayout;
        View subtaskLayout = holder.subtasksLayout;
        TextView categoryText = holder.categoryView;
        CheckBox checkBox = holder.completeBox;
        View overdueBadge = holder.overdueView;
        TextView dueDateText = holder.dueDateView;
        TextView descriptionText = holder.descriptionView;
        titleText.setText(item.title);
        boolean completed = item.completed;
        TextView titleView = holder.titleView;
        // Rebound views keep earlier paint flags, so both branches set or clear strike-through
        // explicitly.
        if (completed) {
            // 16 is the strike-through paint flag
            titleView.setPaintFlags(titleView.getPaintFlags() | 16);
            titleView.setTextColor(-6710887);
        } else {
            // Masking with -17 clears only bit 16, the strike-through flag, and keeps all other
            // flags.
            titleView.setPaintFlags(titleView.getPaintFlags() & (-17));
            titleView.setTextColor(-14540254);
        }
        checkBox.setChecked(item.completed);
        View priorityIndicator = holder.priorityView;
        int priority = item.priority;
        int priorityColor = -26624;
        // Priority 0 and 2 have their own colours; every other value, including 1, keeps the
        // default assigned above.
        if (priority != 0) {
            if (priority != 2) {
                priorityColor = -26624;
            } else {
                priorityColor = -769226;
            }
        } else {
            priorityColor = -11751600;
        }
        priorityIndicator.setBackgroundColor(priorityColor);
        categoryText.setText(item.category);
        String category = item.category;
        // Throws NullPointerException when the category is null, before the switch.
        category.getClass();

        int categoryColor = -9079435;
        // Categories outside the four listed keep the default colour.
        switch (category) {
            case "医学":
                categoryColor = -1499549;
                break;
            case "学习":
                categoryColor = -6543440;
                break;
            case "工作":
                categoryColor = -14575885;
                break;
            case "生活":
                categoryColor = -11751600;
                break;
        }
        categoryText.setBackgroundColor(categoryColor);
        String description = item.description;
        // Both null and empty descriptions hide the field.
        if (description != null && !description.isEmpty()) {
            descriptionText.setText(item.description);
            descriptionText.setVisibility(0);
        } else {
            descriptionText.setVisibility(8);
        }
        long dueTime = item.dueTime;
        View dueDateLayout = holder.dueLayout;
        // A due time of zero or less hides both the date row and the overdue badge.
        if (dueTime > 0) {
            dueDateLayout.setVisibility(0);
            long dueAt = item.dueTime;
            // Formats the epoch milliseconds with the device locale, e.g. "03-07 14:30".
            dueDateText.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(dueAt)));
            if (!item.completed) {
                long dueCheck = item.dueTime;
                // The badge and alternate colour appear only for unfinished items whose due time
                // has already passed.
                if (dueCheck > 0 && dueCheck < System.currentTimeMillis()) {
                    if (item.completed) {
                        dueDateText.setTextColor(-10066330);
                        overdueBadge.setVisibility(8);
                    } else {
                        dueDateText.setTextColor(-769226);
                        overdueBadge.setVisibility(0);
                    }
                } else {
                    dueDateText.setTextColor(-10066330);
                    overdueBadge.setVisibility(8);
                }
            } else {
                dueDateText.setTextColor(-10066330);
                overdueBadge.setVisibility(8);
            }
        } else {
            dueDateLayout.setVisibility(8);
            overdueBadge.setVisibility(8);
        }
        long reminderTime = item.remindTime;
        View reminderLayout = holder.remindLayout;
        if (reminderTime > 0) {
            reminderLayout.setVisibility(0);
            TextView reminderText = holder.remindView;
            long remindAt = item.remindTime;
            reminderText.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(remindAt)));
        } else {
            reminderLayout.setVisibility(8);
        }
        ArrayList subtasks = item.subtasks;
        // Progress counts true entries in subtaskCompleted against the size of subtasks, e.g. flags
        // true, false, true over three subtasks give "2/3"; subtaskCompleted must be non-null here.
        if (subtasks != null && !subtasks.isEmpty()) {
            subtaskLayout.setVisibility(0);
            TextView subtaskProgressText = holder.subtasksView;
            StringBuilder progressBuilder = new StringBuilder();
            Iterator iterator = item.subtaskCompleted.iterator();
            int doneCount = 0;
            while (iterator.hasNext()) {
                if (((Boolean) iterator.next()).booleanValue()) {
                    doneCount++;
                }
            }
            subtaskProgressText.setText(progressBuilder.append(doneCount).append("/").append(item.subtasks.size()).toString());
        } else {
            subtaskLayout.setVisibility(8);
        }
        int duration = item.estimatedMinutes;
        View durationLayout = holder.estimateLayout;
        if (duration > 0) {
            durationLayout.setVisibility(0);
            int minutes = item.estimatedMinutes;
            TextView durationText = holder.estimateView;
            String minutePart = "";
            // 90 minutes gives "1小时30分钟"; 120 gives "2小时" because a zero remainder leaves the
            // minute part empty.
            if (minutes >= 60) {
                int hours = minutes / 60;
                int remainder = minutes % 60;
                StringBuilder durationBuilder = new StringBuilder();
                StringBuilder hoursPart = durationBuilder.append(hours).append("小时");
                if (remainder > 0) {
                    minutePart = remainder + "分钟";
                }
                durationText.setText(hoursPart.append(minutePart).toString());
            } else {
                // Durations of 1 to 59 minutes show minutes only, e.g. "45分钟".
                durationText.setText(item.estimatedMinutes + "分钟");
            }
        } else {
            durationLayout.setVisibility(8);
        }
        String tags = item.tags;
        if (tags != null && !tags.isEmpty()) {
            tagsLayout.setVisibility(0);
            TextView tagsText = holder.tagsView;
            String rawTags = item.tags;
            String tagLine = "";
            // Splits on commas and drops blank parts, so "a, ,b " becomes "#a #b" after the final
            // trim.
            if (rawTags != null && !rawTags.isEmpty()) {
                StringBuilder tagBuilder = new StringBuilder();
                String[] parts = rawTags.split(",");
                int length = parts.length;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        break;
                    }
                    String part = parts[index];
                    if (!part.trim().isEmpty()) {
                        tagBuilder.append("#").append(part.trim()).append(" ");
                    }
                    index++;
                }
                tagLine = tagBuilder.toString().trim();
            }
            tagsText.setText(tagLine);
        } else {
            tagsLayout.setVisibility(8);
        }
        // Listeners capture the position at bind time, so they keep that index until the row is
        // bound again.
        checkBox.setOnClickListener(new HistorySendListener(this, item, position));
        holder.itemView.setOnClickListener(new ItemClickListener(this, item, position, 0));
        holder.moreButton.setOnClickListener(new ItemClickListener(this, item, position, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_todo, viewGroup, false);
        return new TodoViewHolder(itemView);
    }
}
