/*
 * One calculator result in the history strip: record name, score, full result text, a short summary
 * (first line of the text) for the tab and the time it was made (HH:mm) for the detail title.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class HistoryEntry {
    public final String title;
    public final int score;
    public final String description;
    public final String summary;
    public final String subtitle;

    public HistoryEntry(String title, int score, String text) {
        this.title = title;
        this.score = score;
        this.description = text;
        String first = text.split("\n", 2)[0];
        this.summary = first.length() > 20 ? first.substring(0, 20) + "…" : first;
        this.subtitle = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
    }

    // Text sent to the main input, e.g. "【GCS昏迷量表】评分：15分\n意识障碍程度：…"
    public String toShareText() {
        return "【" + title + "】评分：" + score + "分\n" + description;
    }

    public String getText() {
        return toShareText();
    }
}
