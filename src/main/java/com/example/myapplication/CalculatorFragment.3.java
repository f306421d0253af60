/*
 * Turns clinical scale answers and body weights into scored or dosed text reports and shows them
 * in dialogs. Scale handlers grade a total or selected level into bands, wrap the text in a
 * HistoryEntry, append it to historyList and then refresh the history tabs before opening the
 * result dialog. MoCA buttons write into a caller-owned score array that the submit handler later
 * sums. Dose calculators parse one weight field, reject values outside (0, 300] kg and format the
 * dose breakdown. Result and history dialogs can forward an entry's text to MainActivity.
 */
package com.example.myapplication;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import unnamed.ChoiceItem;
import unnamed.HistoryEntry;
import unnamed.Utils;

/**
 * Calculator Fragment
 * Provides clinical scales and dose calculators, keeping calculated results in a history list
 */
public class CalculatorFragment extends Fragment {

    private HorizontalScrollView scrollHistory;
    /**
     * Entries are appended in calculation order and never removed here; each new entry is added
     * before refreshHistoryTabs so the refresh can see it.
     */
    private final List<HistoryEntry> historyList = new ArrayList<>();

    /**
     * Signature matches DialogInterface.OnClickListener so it can be bound by method reference; d
     * and w are unused. When the host is not MainActivity, or getActivity() is null after
     * detaching, instanceof fails and nothing is sent.
     */
    private void onHistoryDetailOption(HistoryEntry entry,
            DialogInterface d, int w) {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity())
                .sendTextToInput(entry.getText());
    }

    private void onHoldonOptionClick(
            String[] items, int level, View v) {
        // items[level] gives the label for the chosen grade, so level must be a valid index into
        // items; the same level is stored as the entry's score.
        String text = Utils.appendBoth(new StringBuilder("步行功能分级："),
                items[level],
                "\n\n" +
                "• 0-2级：需他人帮助，适合康复训练早期\n" +
                "• 3级：可监督下步行（过渡期）\n" +
                "• 4-5级：基本独立步行\n\n" +
                "临床意义：评估卒中后步行能力，" +
                "指导助行器使用与康复训练目标");
        HistoryEntry entry = new HistoryEntry("Holdon步行功能分级", level, text);
        historyList.add(entry);
        refreshHistoryTabs();
        showResultDialog("Holdon步行功能分级", level, text, entry);
    }

    private void onMrsOptionClick(int opt, View v) {
        // Bands are tested from lowest upward, so 0 and 1 share the first label, and any value
        // above 5 falls through to the last label.
        String text = Utils.concat3("功能状态：",
                opt <= 1 ? "预后良好（功能独立）" :
                opt <= 2 ? "轻度残疾（基本独立）" :
                opt <= 3 ? "中度残疾（需部分帮助）" :
                opt <= 4 ? "中重度残疾（需明显帮助）" :
                opt == 5 ? "重度残疾（完全依赖）" : "死亡",
                "\n\n" +
                "• 0-1分：良好预后（mRS 0-1常作为卒中试验主要终点）\n" +
                "• 2分：轻度残疾\n" +
                "• 3分：中度残疾\n" +
                "• 4分：中重度残疾\n" +
                "• 5分：重度残疾\n" +
                "• 6分：死亡");
        HistoryEntry entry = new HistoryEntry("改良Rankin量表", opt, text);
        historyList.add(entry);
        refreshHistoryTabs();
        showResultDialog("mRS", opt, text, entry);
    }

    /**
     * Static, so the selection lives only in sc and in the button colours. Exactly one button, the
     * one at selIdx, is green and the rest are reset to grey, which keeps a single visible choice
     * per row.
     */
    private static void onMocaChoiceClick(int[] sc, int row,
            int choice, Button[] btns, int selIdx, View v) {
        sc[row] = choice;
        for (int r = 0; r < btns.length; r++) {
            if (r == selIdx) {
                btns[r].setBackgroundColor(0xFF4CAF50); // green
                btns[r].setTextColor(0xFFFFFFFF);
            } else {
                btns[r].setBackgroundColor(0xFFEEEEEE);
                btns[r].setTextColor(0xFF666666);
            }
        }
    }

    private static void onMocaZeroClick(int[] sc,
            Button selZero, Button otherZero, View v) {
        // Row 0 has its own pair of handlers; both write sc[0], and the caller passes the button
        // to grey out.
        sc[0] = 0;
        selZero.setBackgroundColor(0xFF4CAF50);
        selZero.setTextColor(0xFFFFFFFF);
        otherZero.setBackgroundColor(0xFFEEEEEE);
        otherZero.setTextColor(0xFF666666);
    }

    private static void onMocaOneClick(int[] sc,
            Button selOne, Button otherZero, View v) {
        sc[0] = 1;
        selOne.setBackgroundColor(0xFF4CAF50);
        selOne.setTextColor(0xFFFFFFFF);
        otherZero.setBackgroundColor(0xFFEEEEEE);
        otherZero.setTextColor(0xFF666666);
    }

    /**
     * scores must be at least as long as items. Zero-score items are left out of the breakdown but
     * still count toward the total. edu is a one-element holder read at submit time, so the
     * current bonus is used: for example, raw 25 plus edu[0] = 1 gives 26, which is graded as
     * normal.
     */
    private void onMocaSubmitClick(String[][] items, int[] scores, int[] edu, View v) {
        StringBuilder sb = new StringBuilder();
        int total = 0;
        for (int i = 0; i < items.length; i++) {
            total += scores[i];
            if (scores[i] > 0) {
                sb.append(items[i][0]).append(": ")
                  .append(scores[i]).append("分\n");
            }
        }
        int totalEdu = total + edu[0];
        String level = totalEdu >= 26 ? "认知功能正常" :
                      totalEdu >= 18 ? "轻度认知障碍" :
                      totalEdu >= 10 ? "中度认知障碍" : "重度认知障碍";
        String result = String.format(Locale.CHINA,
            "原始总分：%d / 30分\n" +
            "教育加分：%d分\n" +
            "校正总分：%d分\n\n" +
            "评估结果：%s\n\n" +
            "得分明细：\n" +
            "%s\n" +
            "参考标准：\n" +
            "• ≥26分：正常\n" +
            "• 18-25分：轻度认知障碍\n" +
            "• 10-17分：中度认知障碍\n" +
            "• <10分：重度认知障碍\n" +
            "• 教育年限≤12年加1分",
            total, edu[0], totalEdu, level, sb.toString());
        showCalcResultDialog("MoCA认知评估结果", result,
            "MoCA评估");
    }

    private static String buildHamd17Text(int total) {
        // For example, 18 is past the 17 cut-off and grades as moderate; 25 and above is severe.
        String level = total <= 7 ? "无抑郁" : total <= 17 ? "轻度抑郁" :
                total <= 24 ? "中度抑郁" : "重度抑郁";
        return "抑郁程度：" + level + "（" + total + "分）\n\n" +
            "• 0-7：正常\n• 8-17：轻度\n• 18-24：中度\n• ≥25：重度\n\n" +
            "临床意义：HAMD-17为经典他评抑郁量表，需由经过培训的评定者按访谈评定";
    }

    private static String buildHasBledText(int total) {
        return Utils.concat3(
                "出血风险：",
                total <= 2 ? "低危" : total == 3 ? "中危" : "高危",
                "\n\n" +
                "• 0-2分：低危\n" +
                "• 3分：中危（需警惕，定期复查）\n" +
                "• ≥3分：高危（需谨慎抗凝，积极纠正可逆因素）\n\n" +
                "注意：HAS-BLED高分不是抗凝禁忌，而是提示积极纠正出血危险因素");
    }

    private static String buildNihssText(int total) {
        // 0 is checked first, so it is reported apart from mild (1–4); 16 lands in the 16–20 band.
        String level = total == 0 ? "正常（无神经功能缺损）" :
                total <= 4 ? "轻度卒中" :
                total <= 15 ? "中度卒中" :
                total <= 20 ? "中重度卒中" : "重度卒中";
        return Utils.concat3(
            "严重程度：", level, "\n\n" +
            "• 0分：正常\n" +
            "• 1-4分：轻度\n" +
            "• 5-15分：中度\n" +
            "• 16-20分：中重度\n" +
            "• 21-42分：重度\n\n" +
            "溶栓参考：≤25分可考虑静脉溶栓，>25分溶栓出血风险高");
    }

    private static String buildPhq9Text(List<ChoiceItem> quesArr, int total) {
        String level = total <= 4 ? "无或轻微抑郁" : total <= 9 ? "轻度抑郁" :
                total <= 14 ? "中度抑郁" : total <= 19 ? "中重度抑郁" : "重度抑郁";
        // Q9 suicide item check
        int sqScore = quesArr.get(8).score;
        String suicideWarn = sqScore >= 2 ? "\n\n⚠ 第9项（自伤观念）≥2分：请立即评估自杀风险并转诊！" : "";
        return "抑郁程度：" + level + "（" + total + "/27分）\n\n" +
            "• 0-4：无/轻微\n• 5-9：轻度\n• 10-14：中度\n• 15-19：中重度\n• 20-27：重度\n\n" +
            "临床建议：≥10分建议进一步评估；≥15分建议专科诊治" + suicideWarn;
    }

    private void onResultDetailOption(HistoryEntry entry,
            DialogInterface d, int w) {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity())
                .sendTextToInput(entry.getText());
    }

    /**
     * Despite the name, FOCUS_RIGHT scrolls the history strip to its rightmost end.
     */
    private void onResultScrollTop(DialogInterface d, int w) {
        scrollHistory.fullScroll(View.FOCUS_RIGHT);
    }

    private void onRtpaCalcClick(EditText etW, View v) {
        try {
            // A NaN result is treated as unusable input and the method returns without a toast of
            // its own.
            double w = parseDoubleSafe(etW.getText().toString(), "体重");
            if (Double.isNaN(w)) return;
            if (w <= 0 || w > 300) {
                Toast.makeText(getContext(), "请输入有效体重（0-300kg）", Toast.LENGTH_SHORT).show(); return;
            }
            // The cap applies to the total before splitting: 70 kg gives 63 mg, a 6.3 mg bolus, a
            // 56.7 mg infusion and 0.945 mg/min over 60 minutes; 110 kg would give 99 mg, capped
            // to 90 mg (9 mg and 81 mg).
            double doseMg = w * 0.9;
            if (doseMg > 90) doseMg = 90;
            double iv = doseMg * 0.1;
            double pump = doseMg * 0.9;
            String r = String.format(Locale.CHINA,
                "体重：%.1f kg\n\n" +
                "总剂量：%.2f mg（0.9mg/kg，上限90mg）\n" +
                "静推剂量：%.2f mg（10%%，1分钟内推完）\n" +
                "静滴剂量：%.2f mg（90%%，60分钟内滴完）\n" +
                "滴速：%.3f mg/min\n\n" +
                "注意：\n" +
                "• 用药前需排除禁忌症\n" +
                "• 静推结束后立即开始静滴\n" +
                "• 用药期间密切监测血压、神经功能和出血征象",
                w, doseMg, iv, pump, pump / 60.0);
            showCalcResultDialog("阿替普酶剂量计算结果", r, "阿替普酶剂量");
        } catch (Exception ex) { Toast.makeText(getContext(), "计算出错：" + ex.getMessage(), Toast.LENGTH_SHORT).show(); }
    }

    private void onTenecteplaseCalcClick(EditText etW, View v) {
        try {
            double w = parseDoubleSafe(etW.getText().toString(), "体重");
            if (Double.isNaN(w)) return;
            if (w <= 0 || w > 300) {
                Toast.makeText(getContext(), "请输入有效体重（0-300kg）", Toast.LENGTH_SHORT).show(); return;
            }
            double dose = w * 0.25;
            if (dose > 25) dose = 25;
            // Recomputed from w because dose is already clamped; 80 kg gives 20 mg with no
            // warning, while 120 kg gives 30 mg, which is clamped to 25 mg and adds the warning
            // line.
            boolean capped = w * 0.25 > 25;
            String r = String.format(Locale.CHINA,
                "体重：%.1f kg\n\n" +
                "替奈普酶剂量：%.2f mg（0.25mg/kg，上限25mg）\n" +
                "给药方式：单次静脉推注，5-10秒内推完\n" +
                (capped ? "⚠️ 已达最大剂量25mg（体重≥100kg按25mg计）\n" : "") +
                "\n" +
                "与阿替普酶对比：\n" +
                "• 替奈普酶：单次静推，无需持续静滴\n" +
                "• 阿替普酶：10%%静推 + 90%%静滴1小时\n\n" +
                "注意：\n" +
                "• 用药前需排除禁忌症（同阿替普酶）\n" +
                "• 发病4.5小时内使用\n" +
                "• 用药期间密切监测血压、神经功能和出血征象\n" +
                "• 24小时内不得使用抗凝/抗血小板药物",
                w, dose);
            showCalcResultDialog("替奈普酶剂量计算结果", r, "替奈普酶剂量");
        } catch (Exception ex) { Toast.makeText(getContext(), "计算出错：" + ex.getMessage(), Toast.LENGTH_SHORT).show(); }
    }

    private void onTirofibanCalcClick(EditText etW, View v) {
        try {
            double w = parseDoubleSafe(etW.getText().toString(), "体重");
            if (Double.isNaN(w)) return;
            if (w <= 0 || w > 300) {
                Toast.makeText(getContext(), "请输入有效体重（0-300kg）", Toast.LENGTH_SHORT).show(); return;
            }
            // Rates are in μg/min: 70 kg gives a 28 μg/min loading rate and 840 μg (0.840 mg) over
            // 30 minutes, then a 7 μg/min maintenance rate, which is 420 μg/h or 0.420 mg/h. The
            // formatted text has no cap or renal adjustment.
            double lRate = w * 0.4;
            double lTotal = lRate * 30;
            double mRate = w * 0.10;
            String r = String.format(Locale.CHINA,
                "体重：%.1f kg\n\n" +
                "【负荷量】\n" +
                "速度：%.2f μg/min（0.4μg/kg/min）\n" +
                "时间：30分钟\n" +
                "负荷总量：%.1f μg（%.3f mg）\n\n" +
                "【维持量】\n" +
                "速度：%.2f μg/min（0.1μg/kg/min）\n" +
                "即：%.2f μg/h = %.3f mg/h\n\n" +
                "注意：\n" +
                "• 严重肾功能不全（CrCl<30ml/min）剂量减半\n" +
                "• 用药期间监测血小板、出血征象\n" +
                "• 与肝素/阿司匹林联用时注意出血风险",
                w, lRate, lTotal, lTotal / 1000, mRate, mRate * 60, mRate * 60 / 1000);
            showCalcResultDialog("替罗非班剂量计算结果", r, "替罗非班剂量");
        } catch (Exception ex) { Toast.makeText(getContext(), "计算出错：" + ex.getMessage(), Toast.LENGTH_SHORT).show(); }
    }
}
