/*
 * Parses free-form Chinese date and time text typed into a field. When the text yields a moment,
 * it is stored as the fragment's due time, a reminder is set 30 minutes earlier and both labels
 * are refreshed. afterTextChanged starts from now with seconds zeroed. It applies relative day
 * words, an N-days offset, weekday phrases and an explicit month/day in that order, then sets hour
 * and minute from a clock phrase or H:MM text. Any exception is printed and leaves the fragment
 * unchanged.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.example.myapplication.TodoFragment;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChineseDateTimeTextWatcher implements TextWatcher {
    public final TodoFragment fragment;
    public final TextView dueView;
    public final TextView remindView;

    public ChineseDateTimeTextWatcher(TodoFragment fragment, TextView dueView, TextView remindView) {
        this.fragment = fragment;
        this.dueView = dueView;
        this.remindView = remindView;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Stays 0 unless a valid moment is computed, so empty text, text with no date or time, or
        // an hour above 23 change nothing.
        long timeInMillis = 0;
        String text = s.toString().trim();
        if (!text.isEmpty()) {
            try {
                Calendar calendar = Calendar.getInstance();
                // Calendar fields used here: 13 and 14 are SECOND and MILLISECOND, and below 5, 7,
                // 11 and 12 are DAY_OF_MONTH, DAY_OF_WEEK, HOUR_OF_DAY and MINUTE.
                calendar.set(13, 0);
                calendar.set(14, 0);
                boolean dateFound = true;
                boolean hasToday = text.toLowerCase().contains("今天");
                String lowerCase = text.toLowerCase();
                boolean timeFound = false;
                // The today words keep the current date. The tomorrow words add 1 day and the
                // day-after word adds 2. Otherwise no date has been found yet.
                if (!hasToday && !lowerCase.contains("今日")) {
                    if (lowerCase.contains("明天") || lowerCase.contains("明日")) {
                        calendar.add(5, 1);
                    } else if (lowerCase.contains("后天")) {
                        calendar.add(5, 2);
                    } else {
                        dateFound = false;
                    }
                }
                Matcher matcher = Pattern.compile("(\\d+)\\s*天后?").matcher(lowerCase);
                // The "N days" offset adds on top of any relative word, so text containing both
                // moves the date twice.
                if (matcher.find()) {
                    calendar.add(5, Integer.parseInt(matcher.group(1)));
                    dateFound = true;
                }
                String[] weekdays = {"日", "一", "二", "三", "四", "五", "六"};
                // Index i equals Calendar's day-of-week minus 1, with Sunday as 0. Example: on a
                // Wednesday (3), next-week Wednesday gives (3-3+7)%7 = 0, which is bumped to 7.
                // This-week Monday gives (1-3+7)%7 = 5, landing on the following Monday.
                for (int i = 0; i < 7; i++) {
                    // For each weekday the next-week phrases are tested before the this-week
                    // phrases, and the first match ends the loop.
                    if (!lowerCase.contains("下周" + weekdays[i]) && !lowerCase.contains("下个星期" + weekdays[i])) {
                        if (lowerCase.contains("本周" + weekdays[i]) || lowerCase.contains("这个星期" + weekdays[i])) {
                            calendar.add(5, ((i - (calendar.get(7) - 1)) + 7) % 7);
                            dateFound = true;
                            break;
                        }
                    } else {
                        int daysAhead = ((i - (calendar.get(7) - 1)) + 7) % 7;
                        calendar.add(5, daysAhead == 0 ? 7 : daysAhead);
                        dateFound = true;
                        break;
                    }
                }
                Matcher matcher2 = Pattern.compile("(\\d{1,2})\\s*月\\s*(\\d{1,2})\\s*[日号]?").matcher(lowerCase);
                if (matcher2.find()) {
                    // An explicit month/day overrides the day offsets above but keeps the current
                    // year; the month is converted to 0-based.
                    calendar.set(2, Integer.parseInt(matcher2.group(1)) - 1);
                    calendar.set(5, Integer.parseInt(matcher2.group(2)));
                    dateFound = true;
                }
                // Example: 下午3点30分 gives hour 15 and minute 30, and 凌晨12点 gives hour 0. 晚上12点 is
                // midnight, hour 0 of the next day. 中午1点 and 中午2点 give 13 and 14, and 中午 turns
                // any other hour below 12 into 12.
                Matcher matcher3 = Pattern.compile("(上午|下午|晚上|早上|早晨|中午|凌晨)?\\s*(\\d{1,2})\\s*[点时]\\s*(\\d{1,2})?\\s*分?").matcher(lowerCase);
                int minute = 0;
                int hour = -1;
                if (matcher3.find()) {
                    String period = matcher3.group(1);
                    hour = Integer.parseInt(matcher3.group(2));
                    minute = matcher3.group(3) != null ? Integer.parseInt(matcher3.group(3)) : 0;
                    if (period != null) {
                        if ((period.equals("下午") || period.equals("晚上")) && hour < 12) {
                            hour += 12;
                        } else if (period.equals("凌晨") && hour == 12) {
                            hour = 0;
                        } else if (period.equals("晚上") && hour == 12) {
                            hour = 0;
                            calendar.add(5, 1);
                        } else if (period.equals("中午") && hour < 12) {
                            hour = hour <= 2 ? hour + 12 : 12;
                        }
                    }
                    timeFound = true;
                }
                // The H:MM form is tried only when no clock phrase matched.
                if (!timeFound) {
                    Matcher matcher4 = Pattern.compile("(\\d{1,2}):(\\d{2})").matcher(lowerCase);
                    if (matcher4.find()) {
                        hour = Integer.parseInt(matcher4.group(1));
                        minute = Integer.parseInt(matcher4.group(2));
                        timeFound = true;
                    }
                }
                if (dateFound && !timeFound) {
                    // A date without a time defaults to 9:00
                    timeFound = true;
                    hour = 9;
                }
                if (timeFound) {
                    // Only the hour is range-checked; the minute is taken as parsed.
                    if (hour >= 0) {
                        if (hour <= 23) {
                            calendar.set(11, hour);
                            calendar.set(12, minute);
                            // A moment already in the past is pushed one day ahead, so a bare time
                            // earlier than now means tomorrow. A past explicit date also moves by
                            // only that one day.
                            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                                calendar.add(5, 1);
                            }
                            timeInMillis = calendar.getTimeInMillis();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (timeInMillis > 0) {
                fragment.dueTime = timeInMillis;
                // 1800000 ms is 30 minutes, so the reminder comes half an hour before the due
                // time.
                fragment.remindTime = timeInMillis - 1800000;
                fragment.updateDueText(this.dueView);
                fragment.updateRemindText(this.remindView);
                TodoFragment.formatTime(timeInMillis);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
