/*
 * Builds a calculator screen that swaps forms in and out of one shared content container.
 * onCreateView binds the title, content, scroll and history views to fields, styles and wires the
 * three toolbar buttons, then fills the list and the history tabs. Each show method resets the
 * title, clears the container, re-adds a back button and appends its own description, inputs and
 * buttons. Clicks go to listener classes that hold this fragment plus an integer code, and they
 * call back through the public static dispatch methods.
 */
package com.example.myapplication;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import unnamed.DoseCalcClickListener;
import unnamed.IndexClickListener;
import unnamed.CalculatorClickListener;

public class CalculatorFragment extends Fragment {

    /**
     * These view references are looked up once per view creation and reused by every show method;
     * they stay null until onCreateView runs, so no show method may be called before then.
     */
    private TextView tvCalculatorTitle;
    private LinearLayout layoutCalculatorContent;
    private ScrollView scrollViewCalculator;
    private HorizontalScrollView scrollHistory;
    private LinearLayout layoutHistoryTabs;
    private TextView tvHistoryEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching to the fragment machinery, which adds
        // the returned view itself; attaching here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_calculator, container, false);

        tvCalculatorTitle = view.findViewById(R.id.tv_calculator_title);
        layoutCalculatorContent = view.findViewById(R.id.layout_calculator_content);
        scrollViewCalculator = view.findViewById(R.id.scrollview_calculator);
        scrollHistory = view.findViewById(R.id.scroll_history);
        layoutHistoryTabs = view.findViewById(R.id.layout_history_tabs);
        tvHistoryEmpty = view.findViewById(R.id.tv_history_empty);

        // 返回按钮 - 灰色
        Button btnBack = view.findViewById(R.id.btn_calculator_back);
        btnBack.setBackgroundTintList(ColorStateList.valueOf(0xFFBDBDBD));
        btnBack.setTextColor(0xFF000000);
        // Each toolbar button gets its own CalculatorClickListener holding this fragment and a
        // distinct integer code; the code is the only thing that tells these three listeners
        // apart, so 4, 5 and 0 must stay matched to the listener's handling.
        btnBack.setOnClickListener(new CalculatorClickListener(this, 4));

        // 清空按钮 - 浅红色
        Button btnClear = view.findViewById(R.id.btn_clear_history);
        btnClear.setBackgroundTintList(ColorStateList.valueOf(0xFFFFCDD2));
        btnClear.setTextColor(0xFFC62828);
        btnClear.setOnClickListener(new CalculatorClickListener(this, 5));

        // 发送全部按钮 - 绿色
        Button btnSendAll = view.findViewById(R.id.btn_send_all_history);
        btnSendAll.setBackgroundTintList(ColorStateList.valueOf(0xFFC8E6C9));
        btnSendAll.setTextColor(0xFF2E7D32);
        btnSendAll.setOnClickListener(new CalculatorClickListener(this, 0));

        // Both calls use the fields bound above, so they must stay after the findViewById lookups.
        showCalculatorList();
        refreshHistoryTabs();

        return view;
    }

    // Static entry points used by the click listener classes

    public static void dispatchCalculatorSelected(CalculatorFragment fragment, int i, View view) {
        fragment.handleCalculatorSelected(i, view);
    }

    public static String dispatchFormatNihssOption(int i) {
        return formatNihssOption(i);
    }

    /**
     * Because arrays are passed by reference, a value the helper writes into the selection array
     * is seen by the listener that holds the same array.
     */
    public static void dispatchSelectMoCAOption(int[] selection, Button firstButton, Button secondButton, View view) {
        selectMoCAOption(selection, firstButton, secondButton, view);
    }

    public static void dispatchCalculateRtpaDose(CalculatorFragment fragment, EditText text, View view) {
        fragment.calculateRtpaDose(text, view);
    }

    public static void dispatchSelectEgfrGender(boolean[] isMale, Button firstButton, Button secondButton, View view) {
        selectEgfrGender(isMale, firstButton, secondButton, view);
    }

    public static void dispatchCalculateTenecteplaseDose(CalculatorFragment fragment, EditText text, View view) {
        fragment.calculateTenecteplaseDose(text, view);
    }

    public static void dispatchCalculatorListClick(CalculatorFragment fragment, View view) {
        fragment.handleCalculatorListClick(view);
    }

    // ==================== 各计算器方法 ====================

    private void showTenecteplaseCalc() {
        tvCalculatorTitle.setText("替奈普酶(TNK)剂量计算");
        // Clearing first is what keeps only one form on screen; without it the new form would
        // stack under the old one. addBackButton runs after the clear, so the back button always
        // comes first.
        layoutCalculatorContent.removeAllViews();
        addBackButton();

        TextView tvDesc = new TextView(getContext());
        tvDesc.setText("标准方案：0.25mg/kg，最大25mg；单次静脉推注，5-10秒内推完。\n\n"
            + "【指南推荐】\n"
            + "• 2023 AHA/ASA指南：发病4.5h内急性缺血性卒中，可作为阿替普酶的替代方案（IIa级推荐，B级证据）\n"
            + "• 2022 中国急性缺血性脑卒中诊治指南：发病4.5h内可使用替奈普酶0.25mg/kg（最大25mg）静脉推注\n"
            + "• EXTEND-IA TNK试验：取栓前替奈普酶0.25mg/kg优于阿替普酶0.9mg/kg\n\n"
            + "【优势】\n"
            + "• 单次静推，无需持续静滴，使用方便\n"
            + "• 半衰期更长（20-24分钟 vs 阿替普酶4-5分钟）\n"
            + "• 纤维蛋白特异性更高，出血风险可能更低\n"
            + "• 适合院前急救和转运途中使用");
        tvDesc.setTextSize(13);
        tvDesc.setTextColor(0xFF666666);
        tvDesc.setPadding(0, 8, 0, 16);
        layoutCalculatorContent.addView(tvDesc);

        // No addView follows for this input here, so it only appears on screen if
        // createNumericInput adds it to the container itself; the returned reference is kept so
        // the listener can read it later.
        EditText etWeight = createNumericInput("请输入体重", "kg");

        Button btnCalc = new Button(getContext());
        btnCalc.setText("计算剂量");
        btnCalc.setTextSize(16);
        btnCalc.setBackgroundColor(0xFFE65100);
        btnCalc.setTextColor(0xFFFFFFFF);
        btnCalc.setPadding(40, 24, 40, 24);
        // LinearLayout.LayoutParams matches the container's type; the 16 top margin, like the
        // paddings above, is in raw pixels rather than dp.
        ViewGroup.MarginLayoutParams calcParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        calcParams.setMargins(0, 16, 0, 0);
        btnCalc.setLayoutParams(calcParams);

        // The listener captures the EditText itself, not its text, so the weight is read at click
        // time; the code 0 here and 2 in the tirofiban form are the only difference between the
        // two forms' listeners.
        btnCalc.setOnClickListener(new DoseCalcClickListener(this, etWeight, 0));
        layoutCalculatorContent.addView(btnCalc);
    }

    private void showTirofibanCalc() {
        tvCalculatorTitle.setText("替罗非班剂量计算");
        layoutCalculatorContent.removeAllViews();
        addBackButton();

        TextView tvDesc = new TextView(getContext());
        tvDesc.setText("常规方案：负荷量0.4μg/kg/min×30min，维持量0.1μg/kg/min。");
        tvDesc.setTextSize(13);
        tvDesc.setTextColor(0xFF666666);
        tvDesc.setPadding(0, 8, 0, 16);
        layoutCalculatorContent.addView(tvDesc);

        EditText etWeight = createNumericInput("请输入体重", "kg");

        Button btnCalc = new Button(getContext());
        btnCalc.setText("计算剂量");
        btnCalc.setTextSize(16);
        btnCalc.setBackgroundColor(0xFFE65100);
        btnCalc.setTextColor(0xFFFFFFFF);
        btnCalc.setPadding(40, 24, 40, 24);
        ViewGroup.MarginLayoutParams calcParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        calcParams.setMargins(0, 16, 0, 0);
        btnCalc.setLayoutParams(calcParams);

        btnCalc.setOnClickListener(new DoseCalcClickListener(this, etWeight, 2));
        layoutCalculatorContent.addView(btnCalc);
    }

    private void showWaterSwallow() {
        tvCalculatorTitle.setText("洼田饮水试验");
        layoutCalculatorContent.removeAllViews();
        addBackButton();

        TextView tvDesc = new TextView(getContext());
        tvDesc.setText("方法：患者端坐，喝下30ml温开水，观察所需时间和呛咳情况。");
        tvDesc.setTextSize(14);
        tvDesc.setPadding(0, 8, 0, 16);
        layoutCalculatorContent.addView(tvDesc);

        String[] levels = {
            "Ⅰ级：能顺利地1次将水咽下（5秒内）",
            "Ⅱ级：分2次以上，能不呛咳地咽下",
            "Ⅲ级：能1次咽下，但有呛咳",
            "Ⅳ级：分2次以上咽下，但有呛咳",
            "Ⅴ级：频繁呛咳，不能全部咽下"
        };

        // One button is built per level string; idx is i + 1, so the five levels map to 1 through
        // 5, e.g. the third string gives idx 3. The copy into a final local is what lets each
        // listener keep its own number.
        for (int i = 0; i < levels.length; i++) {
            final int idx = i + 1;
            Button btn = new Button(getContext());
            btn.setText(levels[i]);
            btn.setTextSize(14);
            btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            btn.setPadding(30, 20, 30, 20);
            btn.setBackgroundColor(0xFFFAFAFA);
            ViewGroup.MarginLayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.setMargins(0, 6, 0, 6);
            btn.setLayoutParams(p);

            // Every level button shares the same second code 8 and differs only by idx, so adding
            // or reordering level strings shifts the numbers the listener receives.
            btn.setOnClickListener(new IndexClickListener(this, idx, 8));
            layoutCalculatorContent.addView(btn);
        }
    }

}
