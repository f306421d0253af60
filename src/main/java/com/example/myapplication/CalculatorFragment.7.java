/*
 * A fragment that swaps one content container between clinical calculators: an rt-PA weight input,
 * a tap-to-score MoCA sheet, and NIHSS and PHQ-9 choice sheets. Each show method retitles the
 * screen, clears the container, re-adds a back button, then builds its own views. Score state
 * lives in local arrays captured by click listeners, so it exists only while that screen's views
 * exist. Scoring and totalling happen in the listeners and in buildMultiChoiceCalculator, which
 * receive the fragment itself. The dialog method offers sending an entry, opening history, or
 * closing.
 */
package com.example.myapplication;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;

import unnamed.ButtonClickListener;
import unnamed.DoseCalcClickListener;
import unnamed.FragmentDialogClickListener;
import unnamed.HistoryEntry;
import unnamed.SendToTransferListener;
import unnamed.TotalScoreClickListener;

/**
 * Every show method writes to both fields below first, so they must be set before any calculator
 * is opened.
 */
public class CalculatorFragment extends Fragment {

    /**
     * Shared parent for whichever calculator is showing; each show method empties it, so only one
     * calculator is present at a time.
     */
    private LinearLayout layoutCalculatorContent;
    /**
     * Heading text, rewritten by each screen before its content is rebuilt.
     */
    private TextView tvCalculatorTitle;

    private void showRtpaCalc() {
        tvCalculatorTitle.setText("阿替普酶(rt-PA)剂量计算");

        // Clearing before adding keeps a newly opened calculator from stacking under the old one's
        // views, and it puts the back button first in the container.
        layoutCalculatorContent.removeAllViews();
        addBackButton();

        TextView tvNote = new TextView(getContext());
        tvNote.setText("标准方案：0.9mg/kg，最大90mg；其中10%静推，90%静滴1小时。");
        tvNote.setTextSize(13);
        tvNote.setTextColor(0xFF666666);
        tvNote.setPadding(0, 8, 0, 16);
        layoutCalculatorContent.addView(tvNote);

        // The field itself, not a number read now, goes to the listener below, so the weight used
        // is whatever the field holds at tap time.
        EditText etWeight = createNumericInput("请输入体重", "kg");

        Button btnCalculate = new Button(getContext());
        btnCalculate.setText("计算剂量");
        btnCalculate.setTextSize(16);
        btnCalculate.setBackgroundColor(0xFFE65100);
        btnCalculate.setTextColor(0xFFFFFFFF);
        btnCalculate.setPadding(40, 24, 40, 24);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.setMargins(0, 16, 0, 0);
        btnCalculate.setLayoutParams(btnParams);
        // The listener also receives the fragment and the constant 1; how either is used is
        // decided inside DoseCalcClickListener.
        btnCalculate.setOnClickListener(new DoseCalcClickListener(this, etWeight, 1));
        layoutCalculatorContent.addView(btnCalculate);
    }


    private void showMoCACalc() {
        tvCalculatorTitle.setText("MoCA蒙特利尔认知评估");

        layoutCalculatorContent.removeAllViews();
        addBackButton();

        TextView tvNote = new TextView(getContext());
        tvNote.setText("MoCA总分30分，≥26分为正常；教育年限≤12年加1分。\n请逐项评估并点击对应得分按钮。");
        tvNote.setTextSize(13);
        tvNote.setTextColor(0xFF666666);
        tvNote.setPadding(0, 8, 0, 12);
        layoutCalculatorContent.addView(tvNote);

        // Each row is name, maximum points as a string, and scoring hint; the maxima sum to 1×16 +
        // 2×5 + 4 = 30, which matches the 30-point total in the note above.
        String[][] items = {
                {"交替连线试验", "1", "正确完成连线得1分"},
                {"立方体复制", "1", "复制正确得1分"},
                {"画钟-轮廓", "1", "圆形轮廓得1分"},
                {"画钟-数字", "1", "12个数字正确得1分"},
                {"画钟-指针", "1", "指针正确得1分"},
                {"命名-狮子", "1", "正确命名得1分"},
                {"命名-犀牛", "1", "正确命名得1分"},
                {"命名-骆驼", "1", "正确命名得1分"},
                {"注意力-正向数字", "2", "2组均正确得2分，1组正确得1分"},
                {"注意力-逆向数字", "2", "2组均正确得2分，1组正确得1分"},
                {"注意力-警觉性", "2", "全部正确得2分，错误≤1个得1分"},
                {"语言-复述", "2", "2句均正确得2分，1句正确得1分"},
                {"语言-流畅性", "1", "1分钟内≥11个动物名得1分"},
                {"抽象思维", "2", "2组均正确得2分，1组正确得1分"},
                {"延迟回忆-面孔", "1", "正确回忆得1分"},
                {"延迟回忆-天鹅绒", "1", "正确回忆得1分"},
                {"延迟回忆-教堂", "1", "正确回忆得1分"},
                {"延迟回忆-菊花", "1", "正确回忆得1分"},
                {"延迟回忆-红色", "1", "正确回忆得1分"},
                {"定向-日期", "4", "年、月、日、星期各1分"},
                {"定向-地点", "2", "城市、地点各1分"}
        };

        // Java zero-fills this array, so every item starts at 0 points, matching the 0-point
        // button that is drawn highlighted.
        int[] scores = new int[items.length];

        for (int i = 0; i < items.length; i++) {
            final int idx = i;
            String item = items[i][0];
            // The maximum is parsed from the table, so a non-numeric entry throws
            // NumberFormatException while the screen is built.
            int maxScore = Integer.parseInt(items[i][1]);
            String desc = items[i][2];

            TextView tvItemTitle = new TextView(getContext());
            // For i = 0 this produces "1. 交替连线试验（满分1分）"; numbering starts at 1 while the score
            // index starts at 0.
            tvItemTitle.setText((i + 1) + ". " + item + "（满分" + maxScore + "分）");
            tvItemTitle.setTextSize(14);
            tvItemTitle.setTextColor(0xFF333333);
            tvItemTitle.setTypeface(null, Typeface.BOLD);
            tvItemTitle.setPadding(0, 10, 0, 2);
            layoutCalculatorContent.addView(tvItemTitle);

            TextView tvItemDesc = new TextView(getContext());
            tvItemDesc.setText(desc);
            tvItemDesc.setTextSize(12);
            tvItemDesc.setTextColor(0xFF999999);
            tvItemDesc.setPadding(0, 0, 0, 6);
            layoutCalculatorContent.addView(tvItemDesc);

            LinearLayout btnRow = new LinearLayout(getContext());
            btnRow.setOrientation(LinearLayout.HORIZONTAL);

            // One button per possible score from 0 to the maximum; a 2-point item gets the buttons
            // 0, 1 and 2.
            Button[] btns = new Button[maxScore + 1];
            for (int j = 0; j <= maxScore; j++) {
                final int score = j;
                Button btn = new Button(getContext());
                btn.setText(j + "分");
                btn.setTextSize(12);
                btn.setMinWidth(0);
                btn.setMinHeight(0);
                btn.setPadding(16, 8, 16, 8);
                // Only the 0-point button starts in the selected colour, mirroring the default
                // score of 0 in the array.
                if (j == 0) {
                    btn.setBackgroundColor(0xFFE53935);
                    btn.setTextColor(0xFFFFFFFF);
                } else {
                    btn.setBackgroundColor(0xFFEEEEEE);
                    btn.setTextColor(0xFF666666);
                }
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                p.setMargins(0, 0, 6, 8);
                btn.setLayoutParams(p);
                // The lambda captures btns before the array is full, but the inner loop fills
                // every slot before the row can be shown, so a click always sees all of the row's
                // buttons. scores is shared by every row and by the total listener.
                btn.setOnClickListener(v2 -> onMocaScoreClicked(scores, idx, score, btns, score, v2));
                btns[j] = btn;
                btnRow.addView(btn);
            }
            layoutCalculatorContent.addView(btnRow);
        }

        TextView tvEduTitle = new TextView(getContext());
        tvEduTitle.setText("教育年限调整：");
        tvEduTitle.setTextSize(14);
        tvEduTitle.setTextColor(0xFF333333);
        tvEduTitle.setTypeface(null, Typeface.BOLD);
        tvEduTitle.setPadding(0, 16, 0, 6);
        layoutCalculatorContent.addView(tvEduTitle);

        // A one-element array acts as a mutable holder, because local variables captured by
        // listeners must be effectively final. The same array object is shared with
        // TotalScoreClickListener, so any value stored there is what the total calculation sees.
        final int[] eduAdjust = {0};
        LinearLayout eduRow = new LinearLayout(getContext());
        eduRow.setOrientation(LinearLayout.HORIZONTAL);

        Button btnEduNo = new Button(getContext());
        btnEduNo.setText(">12年（不加分）");
        btnEduNo.setTextSize(12);
        // The ">12 years" choice starts highlighted, matching the initial adjustment of 0.
        btnEduNo.setBackgroundColor(0xFF4CAF50);
        btnEduNo.setTextColor(0xFFFFFFFF);
        btnEduNo.setPadding(16, 10, 16, 10);
        LinearLayout.LayoutParams eduP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        eduP.setMargins(0, 0, 8, 0);

        Button btnEduYes = new Button(getContext());
        btnEduYes.setText("≤12年（+1分）");
        btnEduYes.setTextSize(12);
        btnEduYes.setBackgroundColor(0xFFEEEEEE);
        btnEduYes.setTextColor(0xFF666666);
        btnEduYes.setPadding(16, 10, 16, 10);

        // Each listener gets the pressed button, the opposite button and the value 0 or 1, so the
        // two buttons behave as a pair sharing the one eduAdjust slot.
        btnEduNo.setOnClickListener(new ButtonClickListener(eduAdjust, btnEduNo, btnEduYes, 0));
        btnEduYes.setOnClickListener(new ButtonClickListener(eduAdjust, btnEduYes, btnEduNo, 1));

        // Only the first button gets the params that carry the right-hand margin. The second is
        // added with the row's default params, so the gap lies only between the two buttons.
        eduRow.addView(btnEduNo, eduP);
        eduRow.addView(btnEduYes);
        layoutCalculatorContent.addView(eduRow);

        Button btnTotal = new Button(getContext());
        btnTotal.setText("计算总分");
        btnTotal.setTextSize(16);
        btnTotal.setBackgroundColor(0xFF9C27B0);
        btnTotal.setTextColor(0xFFFFFFFF);
        btnTotal.setPadding(40, 24, 40, 24);
        LinearLayout.LayoutParams totP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        totP.setMargins(0, 20, 0, 0);
        btnTotal.setLayoutParams(totP);
        // The item table, per-item scores and education holder are passed as the same objects the
        // buttons update, so the total reflects every tap made before it is pressed.
        btnTotal.setOnClickListener(new TotalScoreClickListener(this, items, scores, eduAdjust, 0));
        layoutCalculatorContent.addView(btnTotal);
    }

    /**
     * Builds fifteen items with scores attached to each option and passes them to the shared
     * multi-choice builder with a CalculatorLookup constructed from 12.
     */
    private void showNIHSS() {
        ArrayList<unnamed.ChoiceItem> items = new ArrayList<>();

        items.add(new unnamed.ChoiceItem("意识水平",
                new String[]{"清醒，反应敏锐", "嗜睡，轻微刺激能唤醒", "昏睡，需强刺激", "昏迷，无反应"},
                new int[]{0, 1, 2, 3}));

        items.add(new unnamed.ChoiceItem("意识水平提问（月份/年龄）",
                new String[]{"两项都正确", "一项正确", "两项都不正确"},
                new int[]{0, 1, 2}));

        items.add(new unnamed.ChoiceItem("意识水平指令（握拳/伸舌）",
                new String[]{"两项都正确", "一项正确", "两项都不正确"},
                new int[]{0, 1, 2}));

        items.add(new unnamed.ChoiceItem("最佳凝视",
                new String[]{"正常", "部分凝视麻痹", "完全凝视麻痹"},
                new int[]{0, 1, 2}));

        items.add(new unnamed.ChoiceItem("视野",
                new String[]{"无视野缺损", "部分偏盲", "完全偏盲", "双侧偏盲"},
                new int[]{0, 1, 2, 3}));

        items.add(new unnamed.ChoiceItem("面瘫",
                new String[]{"正常", "轻微面瘫", "部分面瘫", "完全面瘫"},
                new int[]{0, 1, 2, 3}));

        items.add(new unnamed.ChoiceItem("左上肢运动",
                new String[]{"无下落", "能抗重力但不能抗阻力", "不能抗重力", "无运动", "截肢/关节融合"},
                new int[]{0, 1, 2, 3, 4}));

        items.add(new unnamed.ChoiceItem("右上肢运动",
                new String[]{"无下落", "能抗重力但不能抗阻力", "不能抗重力", "无运动", "截肢/关节融合"},
                new int[]{0, 1, 2, 3, 4}));

        items.add(new unnamed.ChoiceItem("左下肢运动",
                new String[]{"无下落", "能抗重力但不能抗阻力", "不能抗重力", "无运动", "截肢/关节融合"},
                new int[]{0, 1, 2, 3, 4}));

        items.add(new unnamed.ChoiceItem("右下肢运动",
                new String[]{"无下落", "能抗重力但不能抗阻力", "不能抗重力", "无运动", "截肢/关节融合"},
                new int[]{0, 1, 2, 3, 4}));

        items.add(new unnamed.ChoiceItem("肢体共济失调",
                new String[]{"无共济失调", "一侧肢体共济失调", "两侧肢体共济失调"},
                new int[]{0, 1, 2}));

        items.add(new unnamed.ChoiceItem("感觉",
                new String[]{"正常", "轻度感觉缺失", "重度感觉缺失"},
                new int[]{0, 1, 2}));

        items.add(new unnamed.ChoiceItem("最佳语言",
                new String[]{"无失语", "轻度失语", "重度失语", "完全失语"},
                new int[]{0, 1, 2, 3}));

        // The fourth option carries 0, the same value as the first, so choosing it weighs the same
        // as a normal finding.
        items.add(new unnamed.ChoiceItem("构音障碍",
                new String[]{"正常", "轻度构音障碍", "重度构音障碍", "气管插管/无法测试"},
                new int[]{0, 1, 2, 0}));

        items.add(new unnamed.ChoiceItem("忽视症",
                new String[]{"无忽视", "轻度忽视", "重度忽视"},
                new int[]{0, 1, 2}));

        // The first string is the title shown on screen and the third is a separate label passed
        // on; the lookup object is built anew on each call.
        buildMultiChoiceCalculator("NIHSS 卒中量表", items, "NIHSS卒中量表", 
                new unnamed.CalculatorLookup(12));
    }

    // ==================== PHQ-9 9项筛查 ====================
    private void showPHQ9() {
        ArrayList<unnamed.ChoiceItem> items = new ArrayList<>();
        // All nine items share these two array instances, so a change to either would affect every
        // question.
        String[] labels = {"完全没有", "有几天", "一半以上天数", "几乎每天"};
        int[] vals = {0, 1, 2, 3};

        items.add(new unnamed.ChoiceItem("做事时提不起劲或没有兴趣", labels, vals));
        items.add(new unnamed.ChoiceItem("感到心情低落、沮丧或绝望", labels, vals));
        items.add(new unnamed.ChoiceItem("入睡困难、睡不安稳或睡眠过多", labels, vals));
        items.add(new unnamed.ChoiceItem("感觉疲倦或没有活力", labels, vals));
        items.add(new unnamed.ChoiceItem("食欲不振或吃太多", labels, vals));
        items.add(new unnamed.ChoiceItem("觉得自己很糟或很失败，或让自己或家人失望", labels, vals));
        items.add(new unnamed.ChoiceItem("对事物专注有困难（如看报纸或看电视时）", labels, vals));
        items.add(new unnamed.ChoiceItem("动作或说话速度缓慢，或烦躁、坐立不安", labels, vals));
        items.add(new unnamed.ChoiceItem("有不如死掉或用某种方式伤害自己的念头", labels, vals));

        // The adapter receives the same items list that is handed to the builder.
        buildMultiChoiceCalculator("PHQ-9 抑郁筛查量表", items, "PHQ-9", 
                new unnamed.CallbackAdapter(1, items));
    }

    // ==================== 结果展示弹窗 ====================
    private void showResultDialog(String title, int score, String resultText, HistoryEntry entry) {
        // The message embeds the score and result text between blank lines, e.g. a score of 5
        // reads "总评分：5 分" followed by resultText.
        new AlertDialog.Builder(getContext())
                .setTitle(title + " - 评分完成")
                .setMessage("总评分：" + score + " 分\n\n" + resultText + "\n\n已保存到历史记录（顶部TAB栏），可单独或批量发送")
                .setPositiveButton("发送到透传", new SendToTransferListener(this, entry, 0))
                .setNeutralButton("查看历史", new FragmentDialogClickListener(this, 1))
                .setNegativeButton("继续评分", null)
                .show();
    }
}
