package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.R;

public final class TodoViewHolder extends RecyclerView.ViewHolder {
    public final View priorityView;
    public final CheckBox completeBox;
    public final TextView titleView;
    public final TextView categoryView;
    public final TextView descriptionView;
    public final LinearLayout dueLayout;
    public final TextView dueDateView;
    public final LinearLayout remindLayout;
    public final TextView remindView;
    public final LinearLayout subtasksLayout;
    public final TextView subtasksView;
    public final LinearLayout estimateLayout;
    public final TextView estimateView;
    public final LinearLayout tagsLayout;
    public final TextView tagsView;
    public final ImageButton moreButton;
    public final View overdueView;

    /**
     * The row layout must contain each of these ids. findViewById returns null for a missing id,
     * and that null then stays in the final field.
     */
    public TodoViewHolder(View itemView) {
        super(itemView);
        priorityView = itemView.findViewById(R.id.view_priority);
        completeBox = itemView.findViewById(R.id.cb_complete);
        titleView = itemView.findViewById(R.id.tv_title);
        categoryView = itemView.findViewById(R.id.tv_category);
        descriptionView = itemView.findViewById(R.id.tv_description);
        // Each detail section is fetched as both a container layout and a text view, so a
        // section's visibility and its text can be set separately.
        dueLayout = itemView.findViewById(R.id.layout_due);
        dueDateView = itemView.findViewById(R.id.tv_due_date);
        remindLayout = itemView.findViewById(R.id.layout_remind);
        remindView = itemView.findViewById(R.id.tv_remind);
        subtasksLayout = itemView.findViewById(R.id.layout_subtasks);
        subtasksView = itemView.findViewById(R.id.tv_subtasks);
        estimateLayout = itemView.findViewById(R.id.layout_estimate);
        estimateView = itemView.findViewById(R.id.tv_estimate);
        tagsLayout = itemView.findViewById(R.id.layout_tags);
        tagsView = itemView.findViewById(R.id.tv_tags);
        moreButton = itemView.findViewById(R.id.btn_more);
        overdueView = itemView.findViewById(R.id.view_overdue);
    }
}
