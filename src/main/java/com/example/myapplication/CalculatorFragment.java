/*
 * Builds the scoring calculators as views created in code inside layoutCalculatorContent, so the
 * view fields must be assigned before any builder runs. A multi-choice form stores each answer in
 * the ChoiceItem's selectedIndex, and calculateMultiChoiceScore reads those fields back. A
 * complete form is summed, labelled through a LabelProvider and appended to the in-memory
 * historyList, which can be cleared, trimmed or forwarded to MainActivity as text. Per-calculator
 * usage counts are kept in SharedPreferences, keyed by position in CALCULATOR_NAMES, and
 * getTop3Calculators ranks calculators by those counts.
 */
package com.example.myapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import unnamed.ChoiceItem;
import unnamed.HistoryEntry;
import unnamed.LabelProvider;
import unnamed.TextPair;

public class CalculatorFragment extends Fragment {

    /**
     * The array position is the usage key ("usage_" + index), so reordering or inserting names
     * moves stored counts onto different calculators.
     */
    private static final String[] CALCULATOR_NAMES = {"NIHSS 卒中量表", "GCS 格拉斯哥昏迷量表", "CHA2DS2-VASc 房颤卒中风险", "HAS-BLED 出血风险评分", "ABCD² TIA风险评分", "改良Rankin量表(mRS)", "洼田饮水试验", "Ashworth 肌张力分级", "MoCA 蒙特利尔认知评估", "Barthel指数(BI)", "Berg平衡量表(BBS)", "Holdon步行功能分级", "PHQ-9 抑郁筛查量表", "GAD-7 焦虑筛查量表", "汉密尔顿抑郁量表(HAMD-17)", "汉密尔顿焦虑量表(HAMA)"};
    private static final String PREFS_USAGE = "calculator_usage_prefs";
    private static final String PREF_CUSTOM_GUIDES = "custom_guides";
    private static final String KEY_CUSTOM_GUIDES_JSON = "custom_guides_json";

    private List<TextPair> customGuideList = new ArrayList<>();
    private final Gson gsonGuide = new Gson();
    /**
     * Shown code never persists this list. Calculation appends to it, and tab removal and clearing
     * shrink it, so tab indices are positions in it at the time of the call.
     */
    private final List<HistoryEntry> historyList = new ArrayList<>();

    /**
     * Every builder appends here, and buildMultiChoiceCalculator empties it first, so only one
     * calculator form is shown at a time.
     */
    private LinearLayout layoutCalculatorContent;
    private HorizontalScrollView scrollHistory;
    private LinearLayout layoutHistoryTabs;
    private TextView tvHistoryEmpty, tvCalculatorTitle;
    private ScrollView scrollViewCalculator;

    private boolean groupFavCollapsed = true;
    private boolean groupScoreCollapsed = true;
    private boolean groupCalcCollapsed = true;
    private boolean groupPsychCollapsed = true;
    private boolean groupGuideCollapsed = true;
    private boolean groupCustomCollapsed = true;

    /**
     * The button goes into layoutCalculatorContent at the current end, so builders call this right
     * after removeAllViews to keep it on top.
     */
    private void addBackButton() {
        Button button = new Button(getContext());
        button.setText("← 返回量表列表");
        button.setTextSize(14.0f);
        button.setBackgroundColor(-1118482);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(0, 16, 0, 16);
        button.setLayoutParams(params);
        button.setOnClickListener(this::onBackButtonClick);
        this.layoutCalculatorContent.addView(button);
    }

    private void addGuidelineSection(LinearLayout container, String title, String icon) {
        TextView tvSection = new TextView(getContext());
        tvSection.setText(icon + " " + title);
        tvSection.setTextSize(18.0f);
        tvSection.setTypeface(null, 1);
        tvSection.setTextColor(-1);
        tvSection.setBackgroundColor(-15374912);
        tvSection.setPadding(20, 16, 20, 16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, 20, 0, 10);
        tvSection.setLayoutParams(params);
        container.addView(tvSection);
    }

    private void addGuidelineSubSection(LinearLayout container, String title) {
        TextView tvSubSection = new TextView(getContext());
        tvSubSection.setText(title);
        tvSubSection.setTextSize(15.0f);
        tvSubSection.setTypeface(null, 1);
        tvSubSection.setTextColor(-1683200);
        tvSubSection.setPadding(10, 12, 10, 6);
        container.addView(tvSubSection);
    }

    /**
     * Selectable text lets the user copy guideline passages.
     */
    private void addGuidelineText(LinearLayout container, String text) {
        TextView tvText = new TextView(getContext());
        tvText.setText(text);
        tvText.setTextSize(13.0f);
        tvText.setTextColor(-13421773);
        tvText.setLineSpacing(4.0f, 1.2f);
        tvText.setPadding(20, 4, 20, 8);
        tvText.setBackgroundColor(-328966);
        tvText.setTextIsSelectable(true);
        container.addView(tvText);
    }

    /**
     * The order of views is the back button, the progress line, then each question followed by its
     * option buttons, then the calculate button. Each question's button list is captured by its
     * own listeners, so selectChoice can restyle just that question's siblings.
     */
    private void buildMultiChoiceCalculator(String title, List<ChoiceItem> items, String recordName, LabelProvider labelProvider) {
        this.tvCalculatorTitle.setText(title);
        this.layoutCalculatorContent.removeAllViews();
        addBackButton();
        TextView tvProgress = new TextView(getContext());
        tvProgress.setText("进度：0/" + items.size() + " 已完成");
        tvProgress.setTextSize(13.0f);
        tvProgress.setTextColor(-15374912);
        tvProgress.setTypeface(null, 1);
        tvProgress.setPadding(0, 8, 0, 12);
        this.layoutCalculatorContent.addView(tvProgress);
        List<List<Button>> optionButtons = new ArrayList<>();
        // questionViews is indexed in parallel with items, which lets calculateMultiChoiceScore
        // highlight a question by the same index it found missing.
        List<TextView> questionViews = new ArrayList<>();
        for (int index = 0; index < items.size(); index++) {
            ChoiceItem item = items.get(index);
            List<Button> buttons = new ArrayList<>();
            optionButtons.add(buttons);
            TextView tvQuestion = new TextView(getContext());
            tvQuestion.setText((index + 1) + ". " + item.question + "  ☐");
            tvQuestion.setTextSize(15.0f);
            tvQuestion.setTypeface(null, 1);
            tvQuestion.setTextColor(-13421773);
            tvQuestion.setPadding(0, 16, 0, 8);
            this.layoutCalculatorContent.addView(tvQuestion);
            questionViews.add(tvQuestion);
            for (int option = 0; option < item.options.length; option++) {
                Button button = new Button(getContext());
                // selectChoice rebuilds this exact "option  (score分)" label, so a format change
                // must be made in both places.
                button.setText(item.options[option] + "  (" + item.scores[option] + "分)");
                button.setTextSize(13.0f);
                button.setGravity(8388627);
                button.setPadding(30, 18, 30, 18);
                button.setBackgroundColor(-328966);
                button.setTextColor(-13421773);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.setMargins(20, 3, 20, 3);
                button.setLayoutParams(params);
                // Loop counters are copied into effectively final locals because the lambda cannot
                // capture the changing loop variables.
                final int selected = option;
                final int questionIndex = index;
                button.setOnClickListener(v -> selectChoice(item, selected, buttons, tvQuestion, questionIndex, items, tvProgress, v));
                buttons.add(button);
                this.layoutCalculatorContent.addView(button);
            }
        }
        Button btnCalculate = new Button(getContext());
        btnCalculate.setText("📊 计算评分并保存");
        btnCalculate.setTextSize(16.0f);
        btnCalculate.setBackgroundColor(-15108398);
        btnCalculate.setTextColor(-1);
        btnCalculate.setTypeface(null, 1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, 24, 0, 8);
        btnCalculate.setLayoutParams(params);
        btnCalculate.setOnClickListener(v -> calculateMultiChoiceScore(items, questionViews, labelProvider, recordName, v));
        this.layoutCalculatorContent.addView(btnCalculate);
        // Resets the scroll position so a newly built form starts at its first question rather
        // than where the previous screen was left.
        this.scrollViewCalculator.scrollTo(0, 0);
    }

    /**
     * Only the EditText is returned; the row and the unit label are already attached, so callers
     * just read the text later.
     */
    private EditText createNumericInput(String hint, String unit) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(16);
        row.setPadding(0, 8, 0, 8);
        EditText etInput = new EditText(getContext());
        etInput.setHint(hint);
        etInput.setInputType(8194);
        etInput.setTextSize(16.0f);
        etInput.setPadding(24, 16, 24, 16);
        etInput.setBackgroundColor(-657931);
        // Zero width with weight 1.0 makes the input take whatever horizontal space the unit label
        // leaves.
        etInput.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView tvUnit = new TextView(getContext());
        tvUnit.setText(unit);
        tvUnit.setTextSize(14.0f);
        tvUnit.setPadding(16, 0, 0, 0);
        tvUnit.setTextColor(-10066330);
        row.addView(etInput);
        row.addView(tvUnit);
        this.layoutCalculatorContent.addView(row);
        return etInput;
    }

    // Indices of up to three most used calculators, only those used at least once
    private int[] getTop3Calculators() {
        // Each row pairs an index with its count so the index survives sorting.
        int[][] usageData = new int[CALCULATOR_NAMES.length][2];
        for (int i = 0; i < CALCULATOR_NAMES.length; i++) {
            usageData[i][0] = i;
            usageData[i][1] = getUsageCount(i);
        }
        // 按使用次数降序排序
        Arrays.sort(usageData, CalculatorFragment::compareUsageDescending);
        // 只取使用次数 > 0 的
        int favoriteCount = 0;
        // After a descending sort every positive count precedes the zeros, so counting positives
        // among the first three yields a prefix length; when all counts are zero the result is an
        // empty array.
        for (int i = 0; i < usageData.length && i < 3; i++) {
            if (usageData[i][1] > 0) favoriteCount++;
        }
        int[] fav = new int[favoriteCount];
        for (int i = 0; i < favoriteCount; i++) {
            fav[i] = usageData[i][0];
        }
        return fav;
    }

    /**
     * A detached fragment has no context, so counts read as 0 rather than failing.
     */
    private int getUsageCount(int index) {
        if (getContext() == null) {
            return 0;
        }
        return getContext().getSharedPreferences(PREFS_USAGE, 0).getInt("usage_" + index, 0);
    }

    private void incrementUsageCount(int index) {
        if (getContext() == null) {
            return;
        }
        // The new value is the stored count plus one; apply() updates the in-memory preferences at
        // once and writes to disk later.
        int count = getUsageCount(index) + 1;
        getContext().getSharedPreferences(PREFS_USAGE, 0).edit().putInt("usage_" + index, count).apply();
    }

    private void onBackButtonClick(View view) {
        showCalculatorList();
    }

    // Marks the chosen option of one question and updates the progress line
    private static void selectChoice(ChoiceItem item, int selected, List<Button> buttons, TextView tvQuestion, int questionIndex, List<ChoiceItem> items, TextView tvProgress, View view) {
        item.selectedIndex = selected;
        int[] scores = item.scores;
        String[] options = item.options;
        int answered = 0;
        for (int i = 0; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            if (i == selected) {
                button.setBackgroundColor(-13730510);
                button.setTextColor(-1);
                button.setTypeface(null, 1);
                button.setText("✓ " + options[i] + "  (" + scores[i] + "分)");
            } else {
                button.setBackgroundColor(-328966);
                button.setTextColor(-13421773);
                button.setTypeface(null, 0);
                button.setText(options[i] + "  (" + scores[i] + "分)");
            }
        }
        // The expression starts with int addition, so questionIndex 0 gives "1. " before the
        // string concatenation begins.
        tvQuestion.setText(questionIndex + 1 + ". " + item.question + "  ☑");
        tvQuestion.setTextColor(-13730510);
        for (ChoiceItem other : items) {
            if (other.selectedIndex >= 0) {
                answered++;
            }
        }
        tvProgress.setText("进度：" + answered + "/" + items.size() + " 已完成"
                + (answered == items.size() ? "  ✅ 全部完成，可以计算了！" : ""));
        // The colour changes only once every item is answered; no shown path sets selectedIndex
        // back below 0.
        if (answered == items.size()) {
            tvProgress.setTextColor(-13730510);
        }
    }

    // Sums the selected scores, or marks the first unanswered question in red
    private void calculateMultiChoiceScore(List<ChoiceItem> items, List<TextView> questionViews, LabelProvider labelProvider, String recordName, View view) {
        int firstMissing = -1;
        int total = 0;
        boolean complete = true;
        for (int i = 0; i < items.size(); i++) {
            ChoiceItem item = items.get(i);
            if (item.selectedIndex < 0) {
                complete = false;
                if (firstMissing < 0) {
                    firstMissing = i;
                }
            } else {
                total += item.scores[item.selectedIndex];
            }
        }
        if (!complete) {
            if (firstMissing >= 0) {
                TextView tvMissing = questionViews.get(firstMissing);
                tvMissing.setTextColor(-2937041);
                tvMissing.setBackgroundColor(-5138);
            }
            Toast.makeText(getContext(), "还有题目未选择（已标红），请完成所有项目", Toast.LENGTH_LONG).show();
            return;
        }
        // The LabelProvider maps the raw total to its interpretation text, so each calculator
        // supplies its own bands.
        String label = labelProvider.labelAt(total);
        HistoryEntry entry = new HistoryEntry(recordName, total, label);
        this.historyList.add(entry);
        refreshHistoryTabs();
        showResultDialog(recordName, total, label, entry);
    }

    /**
     * Passing the arguments in reverse gives descending order: counts 5 and 2 compare as
     * compare(2,5), which is negative, so 5 sorts first.
     */
    private static int compareUsageDescending(int[] first, int[] second) {
        return Integer.compare(second[1], first[1]);
    }

    /**
     * Pops the activity's fragment back stack; when the fragment is detached nothing happens.
     */
    private void navigateBack(View view) {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Its DialogInterface signature lets it serve directly as the confirmation dialog's
     * positive-button listener.
     */
    private void clearHistory(DialogInterface dialog, int which) {
        this.historyList.clear();
        refreshHistoryTabs();
        Toast.makeText(getContext(), "已清空历史记录", Toast.LENGTH_SHORT).show();
    }

    /**
     * remove(int) shifts later entries down, so the index must match the list's current order; the
     * tab refresh after it re-aligns the remaining tabs.
     */
    private void removeHistoryTab(int index, View view) {
        this.historyList.remove(index);
        refreshHistoryTabs();
    }

    private void openHistoryTab(int index, View view) {
        showHistoryDetail(index);
    }

    /**
     * The text is forwarded only when the host is MainActivity; any other host ignores the tap
     * silently.
     */
    private void sendHistoryEntry(HistoryEntry entry, View view) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).sendTextToInput(entry.toShareText());
        }
    }

    /**
     * An empty history shows a toast instead of the dialog, and the null negative listener just
     * dismisses it.
     */
    private void confirmHistoryClear(View view) {
        if (this.historyList.isEmpty()) {
            Toast.makeText(getContext(), "暂无历史记录", Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(getContext()).setTitle("确认清空").setMessage("确定清空所有评分历史记录吗？").setPositiveButton("清空", this::clearHistory).setNegativeButton("取消", null).show();
        }
    }

    /**
     * Entries are joined by a blank line, so two entries A and B produce "A\n\nB".
     */
    private void sendHistoryToInput(View view) {
        if (this.historyList.isEmpty()) {
            Toast.makeText(getContext(), "暂无历史记录可发送", Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.historyList.size(); i++) {
            if (i > 0) {
                sb.append("\n\n");
            }
            sb.append(this.historyList.get(i).toShareText());
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).sendTextToInput(sb.toString());
        }
    }

    /**
     * Bands are ≤3 low, 4–5 medium and anything higher high, e.g. score 5 takes the middle branch;
     * the band list and advice are appended whatever the score.
     */
    private static String abcd2Interpretation(int score) {
        return "TIA后卒中风险："
                + (score <= 3 ? "低危（2天卒中率1.0%）"
                : score <= 5 ? "中危（2天卒中率4.1%）"
                : "高危（2天卒中率8.1%）")
                + "\n\n• 0-3分：低危\n• 4-5分：中危\n• 6-7分：高危\n\n临床建议：≥4分建议住院观察评估；\n所有TIA患者均应尽快完善血管评估并启动二级预防";
    }

}
