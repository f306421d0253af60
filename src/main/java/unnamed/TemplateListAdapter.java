/*
 * Expandable list adapter over the template groups held by MainActivity. Every count, item and
 * view call fetches the group list afresh. Groups render as an arrow, a name and an item count,
 * and children render as a text preview cut at 40 characters. Views are plain TextViews, reused
 * when the list passes one back.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.myapplication.MainActivity;
import com.example.myapplication.TemplateGroup;

public final class TemplateListAdapter extends BaseExpandableListAdapter {
    public final MainActivity activity;

    @Override // android.widget.ExpandableListAdapter
    public boolean hasStableIds() {
        // The ids below are plain positions, which shift when groups or items move, so they are
        // declared unstable.
        return false;
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public TemplateListAdapter(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.widget.ExpandableListAdapter
    public int getGroupCount() {
        return MainActivity.getGroupList(this.activity).size();
    }

    @Override // android.widget.ExpandableListAdapter
    public int getChildrenCount(int groupPosition) {
        // The group position must be valid for the current list, or get throws
        // IndexOutOfBoundsException.
        return ((TemplateGroup) MainActivity.getGroupList(this.activity).get(groupPosition)).items.size();
    }

    @Override // android.widget.ExpandableListAdapter
    public Object getGroup(int groupPosition) {
        return MainActivity.getGroupList(this.activity).get(groupPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public Object getChild(int groupPosition, int childPosition) {
        return ((TemplateGroup) MainActivity.getGroupList(this.activity).get(groupPosition)).items.get(childPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override // android.widget.ExpandableListAdapter
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override // android.widget.ExpandableListAdapter
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView textView;
        TemplateGroup group = (TemplateGroup) MainActivity.getGroupList(this.activity).get(groupPosition);
        if (convertView == null) {
            textView = new TextView(this.activity);
        } else {
            // Reuse assumes any recycled view is a TextView, or the cast throws; all styling below
            // is reapplied on each call, so a reused view never keeps stale text or colors.
            textView = (TextView) convertView;
        }
        // Example: an expanded group named Vitals with 3 items shows ▼ Vitals（3）, with full-width
        // parentheses.
        textView.setText((isExpanded ? "▼ " : "▶ ") + group.groupName + "（" + group.items.size() + "）");
        textView.setTextSize(15.0f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // Colors are packed ARGB ints and padding values are in pixels.
        textView.setTextColor(-15066340);
        textView.setPadding(16, 16, 16, 16);
        textView.setBackgroundColor(-723986);
        return textView;
    }

    @Override // android.widget.ExpandableListAdapter
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView textView;
        String preview = ((TemplateGroup) MainActivity.getGroupList(this.activity).get(groupPosition)).items.get(childPosition);
        if (convertView == null) {
            textView = new TextView(this.activity);
        } else {
            textView = (TextView) convertView;
        }
        // An item of 45 characters shows its first 40 characters plus an ellipsis, an item of 40
        // or fewer is shown whole, and a null item throws NullPointerException.
        textView.setText(preview.length() > 40 ? preview.substring(0, 40).concat("…") : preview);
        textView.setTextSize(14.0f);
        textView.setTextColor(-13421773);
        textView.setPadding(28, 14, 16, 14);
        // -1 is opaque white.
        textView.setBackgroundColor(-1);
        return textView;
    }
}
