/*
 * Builds a calculator screen entirely in code. showCalculatorList empties one content layout and
 * refills it with five foldable groups of buttons. Each scale, calculation or custom-note screen
 * later empties that same layout and draws itself in its place. Scale screens such as Berg,
 * CHA2DS2-VASc and GAD-7 only describe their items and pass them to buildMultiChoiceCalculator.
 * showCalcResultDialog records a result in the history list and shows it. Custom notes live in
 * customGuideList and are reached by list index, so an index held by a listener matches the list
 * only as it was when the buttons were made.
 */
package com.example.myapplication;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;
import unnamed.CalculatorClickListener;
import unnamed.CalculatorLookup;
import unnamed.CalculatorDialogListener;
import unnamed.ChoiceItem;
import unnamed.CustomGuideOptionListener;
import unnamed.FragmentLongClickListener;
import unnamed.GenderToggleListener;
import unnamed.GroupToggleListener;
import unnamed.HistoryEntry;
import unnamed.IndexClickListener;
import unnamed.SendToTransmitListener;
import unnamed.TextPair;
import unnamed.TotalScoreClickListener;

/**
 * Every screen method writes into the two views below: the title text, and the single content
 * layout that each screen clears and refills.
 */
public class CalculatorFragment extends Fragment {
    private TextView tvCalculatorTitle;
    private LinearLayout layoutCalculatorContent;

    /**
     * Label and text pairs shown in the 我的资料 group. Their list positions are the indices that the
     * tap, long-press, detail and options handlers receive, and the group header shows the size,
     * so 3 entries give 我的资料（3条）.
     */
    private List<TextPair> customGuideList = new ArrayList<>();

    /**
     * Fold state for each group. All start true, so every group opens folded. They are fields
     * because showCalculatorList discards and recreates every view, and each rebuild reads these
     * flags to choose the ▶ or ▼ arrow and GONE or VISIBLE for that group's buttons.
     */
    private boolean groupScoreCollapsed = true;
    private boolean groupCalcCollapsed = true;
    private boolean groupPsychCollapsed = true;
    private boolean groupGuideCollapsed = true;
    private boolean groupCustomCollapsed = true;

    /**
     * Grows by one entry on each showCalcResultDialog call; nothing shown here removes entries.
     */
    private final List<HistoryEntry> historyList = new ArrayList<>();

    /*Berg平衡量表*/
    private void showBergBalance() {
        // Fourteen items share one label set and the values 0 to 4, so picking the top option on
        // every item gives 14 × 4 = 56.
        ArrayList<ChoiceItem> items = new ArrayList<>();
        String[] labels = {"0分-不能完成/需大量帮助", "1分-需少量帮助", "2分-能完成但需扶持",
                "3分-基本独立完成", "4分-完全独立完成"};
        int[] values = {0, 1, 2, 3, 4};

        items.add(new ChoiceItem("坐位到站立", labels, values));
        items.add(new ChoiceItem("无支持站立（2分钟）", labels, values));
        items.add(new ChoiceItem("无支持坐位（2分钟）", labels, values));
        items.add(new ChoiceItem("站立到坐位", labels, values));
        items.add(new ChoiceItem("床到椅转移", labels, values));
        items.add(new ChoiceItem("闭眼无支持站立（10秒）", labels, values));
        items.add(new ChoiceItem("双脚并拢无支持站立（1分钟）", labels, values));
        items.add(new ChoiceItem("站立位上肢前伸（前移距离）", labels, values));
        items.add(new ChoiceItem("站立位从地面拾物", labels, values));
        items.add(new ChoiceItem("转身向后看（左/右）", labels, values));
        items.add(new ChoiceItem("转体360°", labels, values));
        items.add(new ChoiceItem("双足交替踏台阶（4次）", labels, values));
        items.add(new ChoiceItem("前后脚直线站立（串联站立）", labels, values));
        items.add(new ChoiceItem("单腿站立（10秒）", labels, values));

        buildMultiChoiceCalculator("Berg平衡量表(BBS)", items, "Berg平衡量表(BBS)",
                new CalculatorLookup(11));
    }

    /*CHA2DS2-VASc评分*/
    private void showCHA2DS2VASc() {
        // Each item carries its own two-option arrays because the weights differ. The age ≥75 and
        // stroke/TIA/thromboembolism items give 2 for their second option and the rest give 1, so
        // the top values across the eight items add up to 10.
        ArrayList<ChoiceItem> items = new ArrayList<>();

        items.add(new ChoiceItem("充血性心力衰竭/左室功能不全(C)",
                new String[]{"无", "有"}, new int[]{0, 1}));

        items.add(new ChoiceItem("高血压(H)",
                new String[]{"无", "有"}, new int[]{0, 1}));

        items.add(new ChoiceItem("年龄≥75岁(A2)",
                new String[]{"<75岁", "≥75岁"}, new int[]{0, 2}));

        items.add(new ChoiceItem("糖尿病(D)",
                new String[]{"无", "有"}, new int[]{0, 1}));

        items.add(new ChoiceItem("卒中/TIA/血栓栓塞史(S2)",
                new String[]{"无", "有"}, new int[]{0, 2}));

        items.add(new ChoiceItem("血管疾病(V)（心梗/外周动脉病/主动脉斑块）",
                new String[]{"无", "有"}, new int[]{0, 1}));

        // The first option of this age item covers both under 65 and 75 or older. A 78-year-old
        // therefore scores 2 on the ≥75 item and 0 here, rather than 3 across both.
        items.add(new ChoiceItem("年龄65-74岁(A)",
                new String[]{"<65岁或≥75岁", "65-74岁"}, new int[]{0, 1}));

        items.add(new ChoiceItem("女性(Sc)",
                new String[]{"男性", "女性"}, new int[]{0, 1}));

        buildMultiChoiceCalculator("CHA2DS2-VASc 房颤卒中风险", items, "CHA2DS2-VASc评分",
                new CalculatorLookup(9));
    }

    private void showCalcResultDialog(String title, String fullResult, String calcType) {
        // The entry is added and the history tabs are refreshed before the dialog appears. The
        // result therefore stays in history even when the user only presses close.
        HistoryEntry entry = new HistoryEntry(calcType, 0, fullResult);
        historyList.add(entry);
        refreshHistoryTabs();
        // The positive button passes the same type and text, plus the dialog and the pressed
        // button, to sendResultToTransmit. The negative button has no listener, so it only
        // dismisses the dialog.
        new AlertDialog.Builder(getContext()).setTitle(title).setMessage(fullResult).setPositiveButton("发送到透传", (dialog, item) -> sendResultToTransmit(calcType, fullResult, dialog, item)).setNegativeButton("关闭", null).show();
    }

    private void showCalculatorList() {
        tvCalculatorTitle.setText("指南评分");
        // Clearing first means each call rebuilds the whole list from scratch rather than adding a
        // second copy below the current views.
        layoutCalculatorContent.removeAllViews();
        List<Button> allButtons00 = new ArrayList<>();

        // —— 组1：评分量表（折叠）——
        TextView headerScore = new TextView(getContext());
        headerScore.setText((groupScoreCollapsed ? "▶ " : "▼ ") + "◆ 评分量表");
        headerScore.setTextSize(17);
        headerScore.setTypeface(null, android.graphics.Typeface.BOLD);
        headerScore.setTextColor(0xFF0D47A1);
        headerScore.setPadding(0, 12, 0, 6);
        // A fresh list is made on every rebuild and given to the header's listener, so the toggle
        // reaches exactly the buttons created in this pass. The trailing number differs per group,
        // from 0 to 4.
        List<Button> groupScoreButtons = new ArrayList<>();
        headerScore.setOnClickListener(new GroupToggleListener(this, headerScore, groupScoreButtons, 0));
        layoutCalculatorContent.addView(headerScore);

        String[] scoreCalcNames = {"NIHSS 卒中量表", "GCS 格拉斯哥昏迷量表", "CHA2DS2-VASc 房颤卒中风险",
                "HAS-BLED 出血风险评分", "ABCD² TIA风险评分", "改良Rankin量表(mRS)",
                "洼田饮水试验", "Ashworth 肌张力分级", "Barthel指数(BI)", "Berg平衡量表(BBS)", "Holdon步行功能分级"};
        for (int i = 0; i < scoreCalcNames.length; i++) {
            Button btn = new Button(getContext());
            btn.setText(scoreCalcNames[i]);
            btn.setTextSize(16);
            btn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            btn.setPadding(40, 24, 40, 24);
            btn.setBackgroundColor(0xFFE3F2FD);
            btn.setTextColor(0xFF0D47A1);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 6, 0, 6);
            btn.setLayoutParams(lp);
            // The listener receives the loop index, so the button order must match the order of
            // scoreCalcNames. The second number stays the same for the whole group and differs
            // from the psychiatric group (4) and the medical group (5).
            btn.setOnClickListener(new IndexClickListener(this, i, 3));
            groupScoreButtons.add(btn);
            // Visibility comes from the stored flag at build time, so a rebuild keeps each group
            // open or folded as it was.
            btn.setVisibility(groupScoreCollapsed ? View.GONE : View.VISIBLE);
            layoutCalculatorContent.addView(btn);
        }

        // —— 组1.5：精神科量表（折叠）——
        TextView headerPsych = new TextView(getContext());
        headerPsych.setText((groupPsychCollapsed ? "▶ " : "▼ ") + "◆ 精神科量表");
        headerPsych.setTextSize(17);
        headerPsych.setTypeface(null, android.graphics.Typeface.BOLD);
        headerPsych.setTextColor(0xFF00695C);
        headerPsych.setPadding(0, 16, 0, 6);
        List<Button> groupPsychButtons = new ArrayList<>();
        headerPsych.setOnClickListener(new GroupToggleListener(this, headerPsych, groupPsychButtons, 1));
        layoutCalculatorContent.addView(headerPsych);

        String[] standardNames = {"PHQ-9 抑郁筛查量表", "GAD-7 焦虑筛查量表", "汉密尔顿抑郁量表(HAMD-17)", "汉密尔顿焦虑量表(HAMA)"};
        for (int i = 0; i < standardNames.length; i++) {
            Button btn = new Button(getContext());
            btn.setText(standardNames[i]);
            btn.setTextSize(16);
            btn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            btn.setPadding(40, 24, 40, 24);
            btn.setBackgroundColor(0xFFE0F2F1);
            btn.setTextColor(0xFF00695C);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 6, 0, 6);
            btn.setLayoutParams(lp);
            // Index i here counts from 0 within standardNames, so the PHQ-9 button sends 0 with
            // group number 4, while the NIHSS button sends 0 with 3.
            btn.setOnClickListener(new IndexClickListener(this, i, 4));
            groupPsychButtons.add(btn);
            btn.setVisibility(groupPsychCollapsed ? View.GONE : View.VISIBLE);
            layoutCalculatorContent.addView(btn);
        }

        // —— 组2：医学计算（折叠）——
        TextView headerCalc = new TextView(getContext());
        headerCalc.setText((groupCalcCollapsed ? "▶ " : "▼ ") + "◆ 医学计算");
        headerCalc.setTextSize(17);
        headerCalc.setTypeface(null, android.graphics.Typeface.BOLD);
        headerCalc.setTextColor(0xFFE65100);
        headerCalc.setPadding(0, 16, 0, 6);
        List<Button> groupCalcButtons = new ArrayList<>();
        headerCalc.setOnClickListener(new GroupToggleListener(this, headerCalc, groupCalcButtons, 2));
        layoutCalculatorContent.addView(headerCalc);

        String[] medicalCalcNames = {"阿替普酶(rt-PA)剂量计算", "替奈普酶(TNK)剂量计算", "替罗非班剂量计算", "肾小球滤过率(eGFR)计算"};
        for (int i = 0; i < medicalCalcNames.length; i++) {
            Button btn = new Button(getContext());
            btn.setText(medicalCalcNames[i]);
            btn.setTextSize(16);
            btn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            btn.setPadding(40, 24, 40, 24);
            btn.setBackgroundColor(0xFFFFF3E0);
            btn.setTextColor(0xFFE65100);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 6, 0, 6);
            btn.setLayoutParams(lp);
            // Same indexing as the other groups: the eGFR button is the fourth entry, so it sends
            // 3 with group number 5.
            btn.setOnClickListener(new IndexClickListener(this, i, 5));
            groupCalcButtons.add(btn);
            btn.setVisibility(groupCalcCollapsed ? View.GONE : View.VISIBLE);
            layoutCalculatorContent.addView(btn);
        }

        // —— 组3：临床指南（折叠）——
        TextView headerGuide = new TextView(getContext());
        headerGuide.setText((groupGuideCollapsed ? "▶ " : "▼ ") + "◆ 临床指南");
        headerGuide.setTextSize(17);
        headerGuide.setTypeface(null, android.graphics.Typeface.BOLD);
        headerGuide.setTextColor(0xFF6A1B9A);
        headerGuide.setPadding(0, 16, 0, 6);
        List<Button> groupGuideButtons = new ArrayList<>();
        headerGuide.setOnClickListener(new GroupToggleListener(this, headerGuide, groupGuideButtons, 3));
        layoutCalculatorContent.addView(headerGuide);

        String[] guideNames = {"脑卒中静脉溶栓与取栓指南"};
        for (int i = 0; i < guideNames.length; i++) {
            Button btn = new Button(getContext());
            btn.setText(guideNames[i]);
            btn.setTextSize(16);
            btn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            btn.setPadding(40, 24, 40, 24);
            btn.setBackgroundColor(0xFFF3E5F5);
            btn.setTextColor(0xFF6A1B9A);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 6, 0, 6);
            btn.setLayoutParams(lp);
            // Unlike the indexed groups, this button uses CalculatorClickListener with a fixed
            // number and no index. Any further name added to guideNames would therefore share this
            // same handler.
            btn.setOnClickListener(new CalculatorClickListener(this, 2));
            groupGuideButtons.add(btn);
            btn.setVisibility(groupGuideCollapsed ? View.GONE : View.VISIBLE);
            layoutCalculatorContent.addView(btn);
        }

        // —— 组4：我的资料（折叠，默认收起）——
        TextView headerCustom = new TextView(getContext());
        headerCustom.setText((groupCustomCollapsed ? "▶ " : "▼ ") + "◆ 我的资料（" + customGuideList.size() + "条）");
        headerCustom.setTextSize(17);
        headerCustom.setTypeface(null, android.graphics.Typeface.BOLD);
        headerCustom.setTextColor(0xFF2E7D32);
        headerCustom.setPadding(0, 16, 0, 6);
        List<Button> groupCustomButtons = new ArrayList<>();
        headerCustom.setOnClickListener(new GroupToggleListener(this, headerCustom, groupCustomButtons, 4));
        layoutCalculatorContent.addView(headerCustom);

        // 组4内的"添加"按钮
        Button btnAddCustom = new Button(getContext());
        btnAddCustom.setText("➕ 添加自定义资料");
        btnAddCustom.setTextSize(15);
        btnAddCustom.setGravity(Gravity.CENTER);
        btnAddCustom.setPadding(40, 20, 40, 20);
        btnAddCustom.setBackgroundColor(0xFFE8F5E9);
        btnAddCustom.setTextColor(0xFF2E7D32);
        LinearLayout.LayoutParams lpAdd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpAdd.setMargins(0, 6, 0, 6);
        btnAddCustom.setLayoutParams(lpAdd);
        btnAddCustom.setOnClickListener(new CalculatorClickListener(this, 3));
        // The add button goes into groupCustomButtons too, so it hides and shows with the group
        // and stays reachable even when the list is empty.
        groupCustomButtons.add(btnAddCustom);
        btnAddCustom.setVisibility(groupCustomCollapsed ? View.GONE : View.VISIBLE);
        layoutCalculatorContent.addView(btnAddCustom);

        // 组4内的自定义资料列表
        for (int i = 0; i < customGuideList.size(); i++) {
            TextPair item = customGuideList.get(i);
            Button btn = new Button(getContext());
            btn.setText(item.label);
            btn.setTextSize(15);
            btn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            btn.setPadding(40, 20, 40, 20);
            btn.setBackgroundColor(0xFFF1F8E9);
            btn.setTextColor(0xFF33691E);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp2.setMargins(0, 4, 0, 4);
            btn.setLayoutParams(lp2);
            btn.setOnClickListener(new IndexClickListener(this, i, 2));
            btn.setOnLongClickListener(new FragmentLongClickListener(this, i, 0));
            groupCustomButtons.add(btn);
            btn.setVisibility(groupCustomCollapsed ? View.GONE : View.VISIBLE);
            layoutCalculatorContent.addView(btn);
        }
    }

    // ====================== 自定义资料管理 ======================

    private void showCustomGuideDetail(int index) {
        // Indices come from buttons built earlier. An index past the current end, such as 4 after
        // the list has shrunk to 3 entries, makes the method return without showing a dialog.
        if (index < 0 || index >= customGuideList.size()) return;
        TextPair item = customGuideList.get(index);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(item.label);
        // Wrapping the text in a ScrollView lets long entries scroll inside the dialog instead of
        // being cut off.
        ScrollView scrollView = new ScrollView(getContext());
        TextView tvDetail = new TextView(getContext());
        tvDetail.setText(item.text);
        tvDetail.setTextSize(14);
        tvDetail.setTextColor(0xFF333333);
        tvDetail.setLineSpacing(4, 1.3f);
        tvDetail.setPadding(30, 20, 30, 20);
        scrollView.addView(tvDetail);
        builder.setView(scrollView);
        // The edit button's listener gets the index, while the send button's listener gets the
        // TextPair itself, read before the dialog opened.
        builder.setPositiveButton("编辑", new CalculatorDialogListener(this, index, 1));
        builder.setNeutralButton("发送到透传", new SendToTransmitListener(0, this, item));
        builder.setNegativeButton("关闭", null);
        builder.show();
    }

    private void showCustomGuideOptionsDialog(int index) {
        // Same bounds guard as the detail dialog, because a long-press can carry an index taken
        // before the list changed.
        if (index < 0 || index >= customGuideList.size()) return;
        TextPair item = customGuideList.get(index);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("资料操作：" + item.label);
        String[] options = {"查看资料", "编辑资料", "删除资料"};
        // The options run view, edit, delete, in that order, and the listener receives both the
        // index and the item that was current when the dialog opened.
        builder.setItems(options, new CustomGuideOptionListener(this, index, item));
        builder.show();
    }

    // ====================== 医学计算方法 ======================

    private void showEgfrCalc() {
        tvCalculatorTitle.setText("肾小球滤过率(eGFR)计算");
        // Replaces the list with the eGFR form. addBackButton runs straight after clearing, so
        // whatever it adds comes before the tip text.
        layoutCalculatorContent.removeAllViews();
        addBackButton();

        TextView tvTip = new TextView(getContext());
        tvTip.setText("采用CKD-EPI公式（2021版），血肌酐单位μmol/L。");
        tvTip.setTextSize(13);
        tvTip.setTextColor(0xFF666666);
        tvTip.setPadding(0, 8, 0, 16);
        layoutCalculatorContent.addView(tvTip);

        EditText etAge = createNumericInput("请输入年龄", "岁");
        EditText etCreatinine = createNumericInput("请输入血肌酐", "μmol/L");

        TextView tvSex = new TextView(getContext());
        tvSex.setText("性别：");
        tvSex.setTextSize(14);
        tvSex.setPadding(0, 12, 0, 6);
        layoutCalculatorContent.addView(tvSex);

        LinearLayout sexLayout = new LinearLayout(getContext());
        sexLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A one-element array lets both GenderToggleListener objects and the calculate listener
        // share one mutable flag by reference. It starts true, matching the male button, which is
        // drawn below in the selected colours while the female button is drawn in the grey ones.
        final boolean[] isMale = {true};

        Button btnMale = new Button(getContext());
        btnMale.setText("男");
        btnMale.setTextSize(14);
        btnMale.setBackgroundColor(0xFF1976D2);
        btnMale.setTextColor(0xFFFFFFFF);
        // A zero width with weight 1 on both buttons splits the row into equal halves. The 8-pixel
        // inner margins on each side leave a 16-pixel gap between them.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lp1.setMargins(0, 0, 8, 0);
        btnMale.setLayoutParams(lp1);

        Button btnFemale = new Button(getContext());
        btnFemale.setText("女");
        btnFemale.setTextSize(14);
        btnFemale.setBackgroundColor(0xFFEEEEEE);
        btnFemale.setTextColor(0xFF666666);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lp2.setMargins(8, 0, 0, 0);
        btnFemale.setLayoutParams(lp2);

        // Each listener gets the tapped button first and the other button second, plus 0 for male
        // or 1 for female, so tapping one can restyle both.
        btnMale.setOnClickListener(new GenderToggleListener(isMale, btnMale, btnFemale, 0));
        btnFemale.setOnClickListener(new GenderToggleListener(isMale, btnFemale, btnMale, 1));

        sexLayout.addView(btnMale);
        sexLayout.addView(btnFemale);
        layoutCalculatorContent.addView(sexLayout);

        Button btnCalc = new Button(getContext());
        btnCalc.setText("计算eGFR");
        btnCalc.setTextSize(16);
        btnCalc.setBackgroundColor(0xFFE65100);
        btnCalc.setTextColor(0xFFFFFFFF);
        btnCalc.setPadding(40, 24, 40, 24);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp3.setMargins(0, 16, 0, 0);
        btnCalc.setLayoutParams(lp3);
        // The listener receives the input fields and the shared flag themselves rather than their
        // current values, so the age, creatinine and sex chosen after this point can reach the
        // calculation.
        btnCalc.setOnClickListener(new TotalScoreClickListener(this, etAge, etCreatinine, isMale, 1));
        layoutCalculatorContent.addView(btnCalc);
    }

    /* GAD-7焦虑筛查量表（7项） */
    private void showGAD7() {
        // Seven items with frequency values 0 to 3 give a top of 7 × 3 = 21. The values run in the
        // same order as the labels, from 完全没有 at 0 to 几乎每天 at 3.
        ArrayList<ChoiceItem> items = new ArrayList<>();
        String[] freqLabels = {"完全没有", "有几天", "一半以上天数", "几乎每天"};
        int[] freqValues = {0, 1, 2, 3};

        items.add(new ChoiceItem("感觉紧张、焦虑或急切", freqLabels, freqValues));
        items.add(new ChoiceItem("不能停止或控制担忧", freqLabels, freqValues));
        items.add(new ChoiceItem("对各种事情过分担忧", freqLabels, freqValues));
        items.add(new ChoiceItem("很难放松下来", freqLabels, freqValues));
        items.add(new ChoiceItem("坐立不安，难以安静地坐着", freqLabels, freqValues));
        items.add(new ChoiceItem("变得容易烦恼或急躁", freqLabels, freqValues));
        items.add(new ChoiceItem("感到似乎有可怕的事情会发生", freqLabels, freqValues));

        buildMultiChoiceCalculator("GAD-7 焦虑筛查量表", items, "GAD-7",
                new CalculatorLookup(14));
    }

}
