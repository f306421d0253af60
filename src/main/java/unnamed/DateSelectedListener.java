package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.myapplication.TodoFragment;

import java.util.Calendar;

/**
 * Date chosen for the due time (isDue) or the reminder. It keeps the time of day already in cal,
 * then asks for the time. A due time also sets the reminder 30 minutes earlier, as the title's
 * date text does.
 */
public final class DateSelectedListener implements DatePickerDialog.OnDateSetListener {
    public final TextView remindView;
    public final TextView dueView;
    public final TodoFragment fragment;
    public final Calendar calendar;
    public final boolean isDue;

    public DateSelectedListener(TextView remindView, TextView dueView, TodoFragment fragment, Calendar calendar, boolean isDue) {
        this.remindView = remindView;
        this.dueView = dueView;
        this.fragment = fragment;
        this.calendar = calendar;
        this.isDue = isDue;
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        calendar.set(year, month, day);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (isDue) {
            fragment.dueTime = calendar.getTimeInMillis();
            fragment.updateDueText(dueView);
            fragment.remindTime = fragment.dueTime - 1800000;
            fragment.updateRemindText(remindView);
        } else {
            fragment.remindTime = calendar.getTimeInMillis();
            fragment.updateRemindText(remindView);
        }
        fragment.showTimePicker(isDue, dueView, remindView);
    }
}
