/*
 * Builds the calculator page's collapsible groups (scores, psychiatric scales, calculations,
 * guidelines and the user's own notes) and handles their clicks, result text and dialogs. Each
 * group header flips its own collapse flag and shows or hides that group's row views. Score
 * results are turned into explanatory text, appended to the history list and shown in a result
 * dialog. The eGFR dialog shares a one-element gender flag between its buttons and its
 * calculation. Custom notes live in an indexed list that is edited in place, saved and then
 * redrawn.
 */
package com.example.myapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import unnamed.CalculatorDialogListener;
import unnamed.HistoryEntry;
import unnamed.TextPair;
import unnamed.Utils;

public class CalculatorFragment extends Fragment {

    // ===== 自定义疾病资料（可编辑、可删除） =====
    private List<TextPair> customGuideList = new ArrayList<>(); // TextPair 存自定义资料

    // ===== 折叠状态 =====
    private boolean groupCalcCollapsed = true;   // 医学计算（默认折叠）
    /**
     * All group flags start true, so the first header click expands the group and shows the ▼
     * marker.
     */
    private boolean groupGuideCollapsed = true;  // 临床指南（默认折叠）
    private boolean groupCustomCollapsed = true; // 我的资料（默认折叠）
    private boolean groupScoreCollapsed = true;
    private boolean groupPsychCollapsed = true;  // 默认折叠
    // ===== 历史记录 =====
    private final List<HistoryEntry> historyList = new ArrayList<>();

    /**
     * An editIndex of -1 (as passed by onAddCustomGuideClick) appends a new note, and any index of
     * 0 or more overwrites that note in place.
     */
    private void onCustomGuideSaveClick(EditText titleET, EditText contentET, int editIndex, DialogInterface dialogInterface, int which) {
        String newTitle = Utils.getTrimmedText(titleET);
        String newContent = Utils.getTrimmedText(contentET);

        // An empty title returns before saveCustomGuides, so nothing is stored or redrawn.
        if (newTitle.isEmpty()) {
            Toast.makeText(getContext(), "标题不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (editIndex >= 0) {
            TextPair item = customGuideList.get(editIndex);
            item.title = newTitle;
            item.content = newContent;
            Toast.makeText(getContext(), "资料已更新", Toast.LENGTH_SHORT).show();
        } else {
            TextPair item = new TextPair();
            item.title = newTitle;
            item.content = newContent;
            System.currentTimeMillis();
            customGuideList.add(item);
            Toast.makeText(getContext(), "资料已添加", Toast.LENGTH_SHORT).show();
        }

        // The save comes before the redraw so the rebuilt list and the stored data agree.
        saveCustomGuides();
        showCalculatorList();
    }

    private void onAshworthOptionClick(int grade, View dialogView2) {
        String levelText;
        // Branch order matters: 0 is caught first, so the second branch takes 1 and any value
        // below 0, and anything above 3 falls to the last branch.
        if (grade == 0) levelText = "肌张力正常";
        else if (grade <= 1) levelText = "轻度肌张力增高";
        else if (grade == 2) levelText = "中度肌张力增高";
        else if (grade == 3) levelText = "重度肌张力增高";
        else levelText = "极重度肌张力增高（僵硬）";

        String content = Utils.concat3("肌张力：", levelText,
                "\n\n• 0级：正常\n• 1级：轻度\n• 1+级：轻度+\n• 2级：中度\n• 3级：重度\n• 4级：极重度（僵硬）\n\n临床意义：常用于脑卒中、脊髓损伤、脑瘫等上运动神经元损害的痉挛评估；\n指导抗痉挛治疗（巴氯芬/替扎尼定/A型肉毒毒素/康复训练等）");

        // 💾 保存到历史记录（含完整结论）
        HistoryEntry entry = new HistoryEntry("Ashworth肌张力分级", grade, content);
        // History entries are only appended here, and the tab bar is refreshed right after so the
        // new entry shows up at once.
        historyList.add(entry);
        refreshHistoryTabs();  // 更新标签栏

        // 📦 显示结果弹窗
        showResultDialog("Ashworth", grade, content, entry);
    }

    private static String buildBarthelText(int score) {
        // The exact score of 100 is the only one that reads as independent, so 99 gives 轻度依赖 and
        // 40 gives 重度依赖.
        String level = score == 100 ? "基本独立"
                : score >= 61 ? "轻度依赖"
                : score >= 41 ? "中度依赖"
                : score >= 21 ? "重度依赖" : "完全依赖";
        return "日常生活活动能力：" + level + "（" + score + "分）\n\n" +
                "• 100分：基本独立\n" +
                "• 61-99分：轻度依赖\n" +
                "• 41-60分：中度依赖\n" +
                "• 21-40分：重度依赖\n" +
                "• 0-20分：完全依赖\n\n" +
                "临床意义：用于脑卒中、脊髓损伤等患者ADL评定，指导康复计划制定与疗效评估";
    }

    private static String buildBergBalanceText(int score) {
        // The balance band and the fall-risk note use separate cut-offs, so a score of 42 reads
        // 独立步行 and still reports a high fall risk because it is under 45.
        String balanceText = score <= 20 ? "需轮椅辅助"
                : score <= 40 ? "辅助下步行" : "独立步行";
        String riskText = score < 45 ? "，跌倒风险高" : "，跌倒风险较低";
        return Utils.appendBoth(
                new StringBuilder("平衡功能：").append(balanceText).append("（").append(score).append("/56分）"),
                riskText,
                "\n\n• 0-20分：需轮椅\n• 21-40分：辅助下步行\n• 41-56分：独立步行\n• <45分提示跌倒风险高，需平衡训练与防跌倒干预\n\n临床意义：评估脑卒中、帕金森病及老年人群平衡能力，预测跌倒风险");
    }

    private static String buildCha2ds2VascText(int score) {
        // Only 0 and 1 get their own bands, and every other value, including any negative one, is
        // reported as high risk.
        String risk = score == 0 ? "低危（年卒中率<1%）"
                : score == 1 ? "中危（年卒中率~1.3%）"
                : "高危（年卒中率≥2.2%）";
        return Utils.concat3("卒中风险：", risk,
                "\n\n抗凝建议：\n• 男性0分/女性1分：无需抗凝\n• 男性1分/女性2分：可考虑口服抗凝\n• ≥2分：推荐口服抗凝（华法林/NOAC）\n\n注意：需结合HAS-BLED出血风险综合判断");
    }

    private void onCalcResultSendClick(String title, String content, DialogInterface dialog, int which) {
        // 可发送结果：将标题与完整结论一起发送到聊天输入框
        if (getActivity() instanceof MainActivity) {
            String msgToSend = "【" + title + "】\n" + content;
            ((MainActivity) getActivity()).sendTextToInput(msgToSend);
        }
    }

    // ===== 评分量表分组点击处理 =====
    private void onScoreItemClick(int position, View v) {
        openCalculator(position);
    }

    private void onPsychGroupToggle(TextView tvPsychHeader, List items, View v) {
        // Each toggle repeats this pattern: flip the flag, redraw the header marker, then show or
        // hide each row. Every element of the raw list is cast to View, so anything else in it
        // throws ClassCastException.
        groupPsychCollapsed = !groupPsychCollapsed;
        String marker = groupPsychCollapsed ? "▶" : "▼";
        tvPsychHeader.setText(marker.concat(" ").concat("◆ 精神科量表"));
        for (Object psychItem : items) {
            ((View) psychItem).setVisibility(groupPsychCollapsed ? View.GONE : View.VISIBLE);
        }
    }

    private void onPsychItemClick(int idx, View v) {
        // Psychiatric rows share openCalculator with the score rows and are offset by 12, so the
        // first psych row opens calculator 12.
        int startIndex = 12;
        openCalculator(startIndex + idx);
    }

    // ===== 医学计算分组点击处理 =====
    private void onCalcGroupToggle(TextView tvH, List items, View v) {
        groupCalcCollapsed = !groupCalcCollapsed;
        String marker = groupCalcCollapsed ? "▶" : "▼";
        tvH.setText(marker.concat(" ").concat("◆ 医学计算"));
        for (Object item : items) {
            ((View) item).setVisibility(groupCalcCollapsed ? View.GONE : View.VISIBLE);
        }
    }

    private void onCalcItemClick(int idx, View v) {
        openCalculation(idx);
    }

    // ===== 临床指南分组点击事件 =====
    private void onGuideGroupToggle(TextView tvG, List items, View v) {
        groupGuideCollapsed = !groupGuideCollapsed;
        String marker = groupGuideCollapsed ? "▶" : "▼";
        tvG.setText(marker.concat(" ").concat("◆ 临床指南"));
        for (Object item : items) {
            ((View) item).setVisibility(groupGuideCollapsed ? View.GONE : View.VISIBLE);
        }
    }

    private void onGuideItemClick(int idx, View v) {
        // Only the first guideline row has an action, and clicks on the others do nothing.
        if (idx == 0) showStrokeGuideline();
    }

    // ===== 自定义资料库标题点击 =====
    private void onCustomGroupToggle(TextView tvC, List customViews, View v) {
        groupCustomCollapsed = !groupCustomCollapsed;
        String marker = groupCustomCollapsed ? "▶" : "▼";
        int count = customGuideList.size();
        // The header also shows the current note count, e.g. "▼ ◆ 我的资料（3条）" after expanding with
        // three notes.
        tvC.setText(marker.concat(" ").concat("◆ 我的资料（").concat(String.valueOf(count)).concat("条）"));
        for (Object view : customViews) {
            ((View) view).setVisibility(groupCustomCollapsed ? View.GONE : View.VISIBLE);
        }
    }

    // ===== 新增自定义资料按钮点击 =====
    private void onAddCustomGuideClick(View v) {
        showAddCustomGuideDialog(-1);
    }

    // ===== 自定义资料项点击 =====
    private void onCustomGuideItemClick(int position, View v) {
        showCustomGuideDetail(position);
    }

    // ===== 自定义资料项长按 =====
    private boolean onCustomGuideItemLongClick(int position, View v) {
        showCustomGuideOptionsDialog(position);
        // Returning true consumes the long press, so the normal item click does not also fire.
        return true;
    }

    private void onScoreGroupToggle(TextView title, List scoreViews, View v) {
        groupScoreCollapsed = !groupScoreCollapsed;
        String marker = groupScoreCollapsed ? "▶" : "▼";
        title.setText(marker.concat(" ").concat("◆ 评分量表"));
        for (Object view : scoreViews) {
            ((View) view).setVisibility(groupScoreCollapsed ? View.GONE : View.VISIBLE);
        }
    }

    private void onEditGuideClick(int index1, DialogInterface dialog, int which) {
        showAddCustomGuideDialog(index1);
    }

    // ===== 发送资料 =====
    private void onSendGuideClick(TextPair guide, DialogInterface dialog, int which) {
        // Unlike a calculator result, only the note's content is sent and its title is left out.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).sendTextToInput(guide.content);
        }
    }

    private void onDeleteGuideConfirm(int index1, DialogInterface dialog, int which) {
        // Removal is by position, so the index must still point at the note the user confirmed;
        // the list is saved and redrawn afterwards to match.
        customGuideList.remove(index1);
        saveCustomGuides();
        showCalculatorList();
        Toast.makeText(getContext(), "资料已删除", Toast.LENGTH_SHORT).show();
    }

    // ===== 资料操作选项点击 =====
    private void onGuideOptionSelect(int index, TextPair guide, DialogInterface dialog, int which) {
        // which follows the options dialog order: 0 views, 1 edits and 2 asks for confirmation
        // before deleting, while other values do nothing.
        if (which == 0) {
            int index1 = index;
            showCustomGuideDetail(index1);
        } else if (which == 1) {
            showAddCustomGuideDialog(index);
        } else if (which == 2) {
            // The confirm button gets a CalculatorDialogListener carrying this index, and
            // cancelling simply closes the dialog.
            new AlertDialog.Builder(getContext())
                    .setTitle("确认删除")
                    .setMessage("确定要删除资料「" + guide.title + "」吗？此操作不可恢复！")
                    .setPositiveButton("确认删除", new CalculatorDialogListener(this, index, 0))
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    private static void onEgfrMaleClick(boolean[] selectedGender, Button btnMale, Button btnFemale, View dialogView3) {
        // selectedGender is a one-element array so these button handlers and onEgfrCalculate share
        // one mutable flag, where true means male; each handler also highlights its own button and
        // greys out the other.
        selectedGender[0] = true;
        btnMale.setBackgroundColor(0xFF1976D2);
        btnMale.setTextColor(0xFFFFFFFF);
        btnFemale.setBackgroundColor(0xFFEEEEEE);
        btnFemale.setTextColor(0xFF666666);
    }

    private static void onEgfrFemaleClick(boolean[] selectedGender, Button btnFemale, Button btnMale, View dialogView3) {
        selectedGender[0] = false;
        btnFemale.setBackgroundColor(0xFFC2185B);
        btnFemale.setTextColor(0xFFFFFFFF);
        btnMale.setBackgroundColor(0xFFEEEEEE);
        btnMale.setTextColor(0xFF666666);
    }

    private void onEgfrCalculate(EditText etAge, EditText etCreat, boolean[] selectedGender, View dialogView5) {
        try {
            double age = parseDoubleSafe(etAge.getText().toString(), "年龄");
            double creatinine = parseDoubleSafe(etCreat.getText().toString(), "血肌酐");

            // A NaN from parseDoubleSafe ends the calculation here with no toast from this method.
            if (Double.isNaN(age) || Double.isNaN(creatinine)) return;

            // 年龄按整数岁校验
            if ((int) age <= 0 || (int) age > 120 || creatinine <= 0 || creatinine > 2000) {
                Toast.makeText(getContext(), "请输入有效数值（年龄1-120，血肌酐1-2000）", Toast.LENGTH_SHORT).show();
                return;
            }

            double egfr;
            // Converts μmol/L to mg/dL, which the formula's thresholds use; 88.4 μmol/L gives scr
            // 1.0.
            double scr = creatinine / 88.4;

            // Worked example: male, age 50, creatinine 88.4 gives scr 1.0, above 0.9, so 142 ×
            // (1.0/0.9)^-1.2 × 0.9938^50 ≈ 142 × 0.881 × 0.733 ≈ 91.7, which is stage G1.
            if (selectedGender[0]) {
                if (scr <= 0.9) {
                    egfr = 142 * Math.pow(scr / 0.9, -0.302) * Math.pow(0.9938, (int) age);
                } else {
                    egfr = 142 * Math.pow(scr / 0.9, -1.200) * Math.pow(0.9938, (int) age);
                }
            } else {
                // The female branch uses a 0.7 threshold and a different low-creatinine exponent,
                // then multiplies the result by 1.012.
                if (scr <= 0.7) {
                    egfr = 142 * Math.pow(scr / 0.7, -0.241) * Math.pow(0.9938, (int) age) * 1.012;
                } else {
                    egfr = 142 * Math.pow(scr / 0.7, -1.200) * Math.pow(0.9938, (int) age) * 1.012;
                }
            }

            String stage;
            // The stages are checked from the top down, so each one is a lower bound, e.g. 59.9
            // falls to G3a.
            if (egfr >= 90) stage = "G1期：肾功能正常或增高";
            else if (egfr >= 60) stage = "G2期：肾功能轻度下降";
            else if (egfr >= 45) stage = "G3a期：肾功能轻中度下降";
            else if (egfr >= 30) stage = "G3b期：肾功能中重度下降";
            else if (egfr >= 15) stage = "G4期：肾功能重度下降";
            else stage = "G5期：肾衰竭（终末期肾病）";

            // Locale.CHINA fixes the number formatting, and the truncated age is what gets
            // printed.
            String args = String.format(Locale.CHINA,
                    "年龄：%d岁\n" +
                            "性别：%s\n" +
                            "血肌酐：%.1f μmol/L（%.2f mg/dL）\n\n" +
                            "eGFR：%.1f ml/min/1.73m²\n\n" +
                            "分期：%s\n\n" +
                            "公式：CKD-EPI（2021版）\n\n" +
                            "临床意义：\n" +
                            "• eGFR<60持续>3个月可诊断慢性肾脏病\n" +
                            "• 造影剂使用、药物剂量调整需参考eGFR\n" +
                            "• 急性肾损伤时eGFR不能准确反映肾功能",
                    (int) age,
                    selectedGender[0] ? "男" : "女",
                    creatinine,
                    scr,
                    egfr,
                    stage
            );
            showCalcResultDialog("eGFR计算结果", args, "eGFR");
        } catch (Exception e) {
            Toast.makeText(getContext(), "计算出错：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private static String buildGad7Text(int score) {
        // Bands are upper bounds checked in order, so 9 gives 轻度焦虑 and 15 or more gives 重度焦虑.
        String levelText = score <= 4 ? "轻微焦虑"
                : score <= 9 ? "轻度焦虑"
                : score <= 14 ? "中度焦虑" : "重度焦虑";
        return "焦虑程度：" + levelText + "（" + score + "/21分）\n\n" +
                "• 0-4：轻微\n" +
                "• 5-9：轻度\n" +
                "• 10-14：中度\n" +
                "• 15-21：重度\n\n" +
                "临床建议：≥10分建议进一步评估与干预";
    }

    private static String buildGcsText(int score) {
        // Scores below 3 fall to the last branch, and 8 is reported as severe.
        String levelText = score >= 13 ? "轻度意识障碍"
                : score >= 9 ? "中度意识障碍"
                : score >= 3 ? "重度意识障碍"
                : "脑死亡可能";
        return Utils.concat3("意识障碍程度：", levelText,
                "\n\n• 13-15分：轻度\n• 9-12分：中度\n• 3-8分：重度（昏迷）\n• <3分：脑死亡可能\n\n临床意义：GCS≤8分需考虑气管插管保护气道");
    }

    private static String buildHamaText(int score) {
        // The first band is strict (<7), so 7 already reads as possible anxiety, and 22 reads
        // 明显焦虑.
        String result = score < 7 ? "无焦虑"
                : score <= 14 ? "可能有焦虑"
                : score <= 21 ? "肯定有焦虑"
                : score <= 29 ? "明显焦虑" : "严重焦虑";
        return "焦虑程度：" + result + "（" + score + "/56分）\n\n" +
                "• <7：无焦虑\n" +
                "• 7-14：可能有焦虑\n" +
                "• 15-21：肯定有焦虑\n" +
                "• 22-29：明显焦虑\n" +
                "• ≥30：严重焦虑\n\n" +
                "临床意义：HAMA为经典他评焦虑量表，需由经过培训的评定者按访谈评定";
    }

}
