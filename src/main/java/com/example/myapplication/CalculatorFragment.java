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
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import unnamed.ButtonClickListener;
import unnamed.CalculatorClickListener;
import unnamed.CalculatorDialogListener;
import unnamed.CalculatorLookup;
import unnamed.ChoiceItem;
import unnamed.CustomGuideOptionListener;
import unnamed.DoseCalcClickListener;
import unnamed.FragmentDialogClickListener;
import unnamed.FragmentLongClickListener;
import unnamed.GenderToggleListener;
import unnamed.GroupToggleListener;
import unnamed.HistoryEntry;
import unnamed.IndexClickListener;
import unnamed.ItemClickListener;
import unnamed.LabelProvider;
import unnamed.SendToTransferListener;
import unnamed.SendToTransmitListener;
import unnamed.TextPair;
import unnamed.TotalScoreClickListener;
import unnamed.Utils;

/**
 * Calculator Fragment
 * Provides clinical scales and dose calculators, keeping calculated results in a history list
 * Fragment whose title view and content container are reused for different screens. The guideline
 * method rebuilds the container's contents rather than switching fragments.
 */
public class CalculatorFragment extends Fragment {

    /**
     * The array position is the usage key ("usage_" + index), so reordering or inserting names
     * moves stored counts onto different calculators.
     */
    private static final String[] CALCULATOR_NAMES = {"NIHSS 卒中量表", "GCS 格拉斯哥昏迷量表", "CHA2DS2-VASc 房颤卒中风险", "HAS-BLED 出血风险评分", "ABCD² TIA风险评分", "改良Rankin量表(mRS)", "洼田饮水试验", "Ashworth 肌张力分级", "MoCA 蒙特利尔认知评估", "Barthel指数(BI)", "Berg平衡量表(BBS)", "Holdon步行功能分级", "PHQ-9 抑郁筛查量表", "GAD-7 焦虑筛查量表", "汉密尔顿抑郁量表(HAMD-17)", "汉密尔顿焦虑量表(HAMA)"};
    private static final String PREFS_USAGE = "calculator_usage_prefs";
    private static final String PREF_CUSTOM_GUIDES = "custom_guides";
    private static final String KEY_CUSTOM_GUIDES_JSON = "custom_guides_json";

    // ===== 自定义疾病资料（可编辑、可删除） =====
    /**
     * In-memory copy of the saved guides; positions in this list are the indexes
     * showAddCustomGuideDialog edits, and loadCustomGuides clears it before refilling.
     * Label and text pairs shown in the 我的资料 group. Their list positions are the indices that the
     * tap, long-press, detail and options handlers receive, and the group header shows the size,
     * so 3 entries give 我的资料（3条）.
     */
    private List<TextPair> customGuideList = new ArrayList<>(); // TextPair 存自定义资料
    private final Gson gsonGuide = new Gson();
    // ===== 历史记录 =====
    /**
     * Shown code never persists this list. Calculation appends to it, and tab removal and clearing
     * shrink it, so tab indices are positions in it at the time of the call.
     * Results in the order they were produced; in the code shown it is never persisted, and tab
     * buttons refer to positions in it.
     * Final and owned by this fragment; showHistoryDetail reads entries by position, so positions
     * must stay valid.
     */
    private final List<HistoryEntry> historyList = new ArrayList<>();

    /*
     * These view references are looked up once per view creation and reused by every show method;
     * they stay null until onCreateView runs, so no show method may be called before then.
     * Every screen method writes into the two views below: the title text, and the single content
     * layout that each screen clears and refills.
     * Every show method dereferences these two views, so both must be assigned before any of those
     * methods runs, or it throws a NullPointerException.
     * Every show method writes to both fields below first, so they must be set before any calculator
     * is opened.
     */
    /**
     * Every builder appends here, and buildMultiChoiceCalculator empties it first, so only one
     * calculator form is shown at a time.
     * Shared parent for whichever calculator is showing; each show method empties it, so only one
     * calculator is present at a time.
     * Container that holds the whole visible screen. Each screen builder empties it first, so it
     * only ever shows one screen's views.
     */
    private LinearLayout layoutCalculatorContent;
    private HorizontalScrollView scrollHistory;
    private LinearLayout layoutHistoryTabs;
    private TextView tvHistoryEmpty;
    /**
     * Heading text, rewritten by each screen before its content is rebuilt.
     * Heading view for the current screen. It is overwritten on each rebuild and never cleared.
     */
    private TextView tvCalculatorTitle;
    private ScrollView scrollViewCalculator;

    // ===== 折叠状态 =====
    /**
     * Fold state for each group. All start true, so every group opens folded. They are fields
     * because showCalculatorList discards and recreates every view, and each rebuild reads these
     * flags to choose the ▶ or ▼ arrow and GONE or VISIBLE for that group's buttons.
     * All group flags start true, so the first header click expands the group and shows the ▼
     * marker.
     */
    private boolean groupFavCollapsed = true;
    private boolean groupScoreCollapsed = true;
    private boolean groupCalcCollapsed = true;   // 医学计算（默认折叠）
    private boolean groupPsychCollapsed = true;  // 默认折叠
    private boolean groupGuideCollapsed = true;  // 临床指南（默认折叠）
    private boolean groupCustomCollapsed = true; // 我的资料（默认折叠）

    /*
     * Builds a calculator screen that swaps forms in and out of one shared content container.
     * onCreateView binds the title, content, scroll and history views to fields, styles and wires the
     * three toolbar buttons, then fills the list and the history tabs. Each show method resets the
     * title, clears the container, re-adds a back button and appends its own description, inputs and
     * buttons. Clicks go to listener classes that hold this fragment plus an integer code, and they
     * call back through the public static dispatch methods.
     */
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
        // The saved notes are loaded first so the list can show them.
        loadCustomGuides();
        showCalculatorList();
        refreshHistoryTabs();

        return view;
    }

    // Static entry points used by the click listener classes

    public static void dispatchCalculatorSelected(CalculatorFragment fragment, int i, View view) {
        fragment.onScoreItemClick(i, view);
    }

    public static String dispatchFormatNihssOption(int i) {
        return buildNihssText(i);
    }

    /**
     * Because arrays are passed by reference, a value the helper writes into the selection array
     * is seen by the listener that holds the same array.
     */
    public static void dispatchSelectNoEduBonus(int[] selection, Button firstButton, Button secondButton, View view) {
        selectNoEduBonus(selection, firstButton, secondButton, view);
    }

    public static void dispatchCalculateRtpaDose(CalculatorFragment fragment, EditText text, View view) {
        fragment.onRtpaCalcClick(text, view);
    }

    public static void dispatchSelectEgfrGender(boolean[] isMale, Button firstButton, Button secondButton, View view) {
        onEgfrMaleClick(isMale, firstButton, secondButton, view);
    }

    public static void dispatchCalculateTenecteplaseDose(CalculatorFragment fragment, EditText text, View view) {
        fragment.onTenecteplaseCalcClick(text, view);
    }

    public static void dispatchAddCustomGuideClick(CalculatorFragment fragment, View view) {
        fragment.onAddCustomGuideClick(view);
    }

    public static void dispatchSelectEgfrFemale(boolean[] isMale, Button firstButton, Button secondButton, View view) {
        onEgfrFemaleClick(isMale, firstButton, secondButton, view);
    }

    public static void dispatchCalculateTirofibanDose(CalculatorFragment fragment, EditText text, View view) {
        fragment.onTirofibanCalcClick(text, view);
    }

    // Entry points of the other listener classes: the fragment first, then the handler's arguments

    public static void onMrsOptionClick(CalculatorFragment fragment, int opt, View view) {
        fragment.onMrsOptionClick(opt, view);
    }

    public static void onWaterSwallowGradeSelected(CalculatorFragment fragment, int grade, View view) {
        fragment.onWaterSwallowGradeSelected(grade, view);
    }

    public static void onPsychItemClick(CalculatorFragment fragment, int idx, View view) {
        fragment.onPsychItemClick(idx, view);
    }

    public static void onCalcItemClick(CalculatorFragment fragment, int idx, View view) {
        fragment.onCalcItemClick(idx, view);
    }

    public static void onCustomGuideItemClick(CalculatorFragment fragment, int position, View view) {
        fragment.onCustomGuideItemClick(position, view);
    }

    /**
     * Kinds of GroupToggleListener: 0 scores, 1 psychiatric scales, 2 calculations, 3 guidelines,
     * 4 my notes, 5 favourites.
     */
    public static void onGroupToggle(CalculatorFragment fragment, int kind, TextView header, List rows, View view) {
        switch (kind) {
            case 0:
                fragment.onScoreGroupToggle(header, rows, view);
                break;
            case 1:
                fragment.onPsychGroupToggle(header, rows, view);
                break;
            case 2:
                fragment.onCalcGroupToggle(header, rows, view);
                break;
            case 3:
                fragment.onGuideGroupToggle(header, rows, view);
                break;
            case 4:
                fragment.onCustomGroupToggle(header, rows, view);
                break;
            default:
                fragment.onFavGroupToggle(header, rows, view);
        }
    }

    public static void onMocaSubmitClick(CalculatorFragment fragment, String[][] items, int[] scores, int[] edu, View view) {
        fragment.onMocaSubmitClick(items, scores, edu, view);
    }

    public static void onEgfrCalculate(CalculatorFragment fragment, EditText etAge, EditText etCreat, boolean[] isMale, View view) {
        fragment.onEgfrCalculate(etAge, etCreat, isMale, view);
    }

    public static void onResultDetailOption(CalculatorFragment fragment, HistoryEntry entry, DialogInterface dialog, int which) {
        fragment.onResultDetailOption(entry, dialog, which);
    }

    public static void onHistoryDetailOption(CalculatorFragment fragment, HistoryEntry entry, DialogInterface dialog, int which) {
        fragment.onHistoryDetailOption(entry, dialog, which);
    }

    public static void onSendGuideClick(CalculatorFragment fragment, TextPair guide, DialogInterface dialog, int which) {
        fragment.onSendGuideClick(guide, dialog, which);
    }

    public static void onGuideOptionSelect(CalculatorFragment fragment, int index, TextPair guide, DialogInterface dialog, int which) {
        fragment.onGuideOptionSelect(index, guide, dialog, which);
    }

    // Entry points called by the existing helper classes

    public static int compareCalculatorUsage(int[] first, int[] second) {
        return compareUsageDescending(first, second);
    }

    public static void onMocaNoEduBonusClick(int[] edu, Button selected, Button other, View view) {
        dispatchSelectNoEduBonus(edu, selected, other, view);
    }

    public static void onMocaEduBonusClick(int[] edu, Button selected, Button other, View view) {
        selectEduBonus(edu, selected, other, view);
    }

    public static void onHistorySendClick(CalculatorFragment fragment, View view) {
        fragment.sendHistoryToInput(view);
    }

    public static void onBackButtonClick(CalculatorFragment fragment, View view) {
        fragment.onBackButtonClick(view);
    }

    public static void onStrokeGuidelineClick(CalculatorFragment fragment, View view) {
        fragment.onGuideItemClick(0, view);
    }

    public static void onAddCustomGuideClick(CalculatorFragment fragment, View view) {
        dispatchAddCustomGuideClick(fragment, view);
    }

    // The toolbar back button leaves the calculator page.
    public static void onNavigateBackClick(CalculatorFragment fragment, View view) {
        fragment.navigateBack(view);
    }

    public static void onHistoryClearClick(CalculatorFragment fragment, View view) {
        fragment.confirmHistoryClear(view);
    }

    public static void onDeleteGuideConfirm(CalculatorFragment fragment, int index, DialogInterface dialog, int which) {
        fragment.onDeleteGuideConfirm(index, dialog, which);
    }

    public static void onEditGuideClick(CalculatorFragment fragment, int index, DialogInterface dialog, int which) {
        fragment.onEditGuideClick(index, dialog, which);
    }

    public static void onHistoryClearConfirm(CalculatorFragment fragment, DialogInterface dialog, int which) {
        fragment.clearHistory(dialog, which);
    }

    public static void onResultDialogClick(CalculatorFragment fragment, DialogInterface dialog, int which) {
        fragment.scrollHistoryToEnd(dialog, which);
    }

    public static boolean onCalculatorListOptionLongClick(CalculatorFragment fragment, int position, View view) {
        return fragment.onCustomGuideItemLongClick(position, view);
    }

    @SuppressWarnings("unchecked")
    public static String getPhq9OptionLabel(ArrayList items, int total) {
        return buildPhq9Text(items, total);
    }

    // CalculatorLookup's getters, one per scale id (6 HAMD-17, 7 ABCD², 8 HAS-BLED,
    // 9 CHA2DS2-VASc, 10 GCS, 11 Berg, 12 NIHSS, 13 HAMA, 14 GAD-7, other Barthel)

    public static String getHamd17Label(int total) {
        return buildHamd17Text(total);
    }

    public static String getAbcd2Label(int total) {
        return abcd2Interpretation(total);
    }

    public static String getHasBledLabel(int total) {
        return buildHasBledText(total);
    }

    public static String getCha2ds2VascLabel(int total) {
        return buildCha2ds2VascText(total);
    }

    public static String getGcsLabel(int total) {
        return buildGcsText(total);
    }

    public static String getBergBalanceLabel(int total) {
        return buildBergBalanceText(total);
    }

    public static String getNihssLabel(int total) {
        return dispatchFormatNihssOption(total);
    }

    public static String getHamaLabel(int total) {
        return buildHamaText(total);
    }

    public static String getGad7Label(int total) {
        return buildGad7Text(total);
    }

    public static String getBarthelLabel(int total) {
        return buildBarthelText(total);
    }

    /**
     * The button goes into layoutCalculatorContent at the current end, so builders call this right
     * after removeAllViews to keep it on top.
     */
    private void addBackButton() {
        Button button = new Button(getContext());
        button.setText("← 返回量表列表");
        button.setTextSize(14.0f);
        button.setBackgroundColor(-1118482);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 16, 0, 16);
        button.setLayoutParams(params);
        button.setOnClickListener(this::onBackButtonClick);
        this.layoutCalculatorContent.addView(button);
    }

    private void addGuidelineSection(LinearLayout container, String title, String icon) {
        TextView tvSection = new TextView(getContext());
        tvSection.setText(icon + " " + title);
        tvSection.setTextSize(18.0f);
        tvSection.setTypeface(null, Typeface.BOLD);
        tvSection.setTextColor(-1);
        tvSection.setBackgroundColor(-15374912);
        tvSection.setPadding(20, 16, 20, 16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 10);
        tvSection.setLayoutParams(params);
        container.addView(tvSection);
    }

    private void addGuidelineSubSection(LinearLayout container, String title) {
        TextView tvSubSection = new TextView(getContext());
        tvSubSection.setText(title);
        tvSubSection.setTextSize(15.0f);
        tvSubSection.setTypeface(null, Typeface.BOLD);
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
        tvProgress.setTypeface(null, Typeface.BOLD);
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
            tvQuestion.setTypeface(null, Typeface.BOLD);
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
                button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                button.setPadding(30, 18, 30, 18);
                button.setBackgroundColor(-328966);
                button.setTextColor(-13421773);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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
        btnCalculate.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, 8, 0, 8);
        EditText etInput = new EditText(getContext());
        etInput.setHint(hint);
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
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
        return getContext().getSharedPreferences(PREFS_USAGE, Context.MODE_PRIVATE).getInt("usage_" + index, 0);
    }

    private void incrementUsageCount(int index) {
        if (getContext() == null) {
            return;
        }
        // The new value is the stored count plus one; apply() updates the in-memory preferences at
        // once and writes to disk later.
        int count = getUsageCount(index) + 1;
        getContext().getSharedPreferences(PREFS_USAGE, Context.MODE_PRIVATE).edit().putInt("usage_" + index, count).apply();
    }

    private void onBackButtonClick(View view) {
        showCalculatorList();
    }

    // Marks the chosen option of one question and updates the progress line
    private static void selectChoice(ChoiceItem item, int selected, List<Button> buttons, TextView tvQuestion, int questionIndex, List<ChoiceItem> items, TextView tvProgress, View view) {
        item.selectedIndex = selected;
        item.score = item.scores[selected];
        int[] scores = item.scores;
        String[] options = item.options;
        int answered = 0;
        for (int i = 0; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            if (i == selected) {
                button.setBackgroundColor(-13730510);
                button.setTextColor(-1);
                button.setTypeface(null, Typeface.BOLD);
                button.setText("✓ " + options[i] + "  (" + scores[i] + "分)");
            } else {
                button.setBackgroundColor(-328966);
                button.setTextColor(-13421773);
                button.setTypeface(null, Typeface.NORMAL);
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

    /*
     * Builds the calculator page's collapsible groups (scores, psychiatric scales, calculations,
     * guidelines and the user's own notes) and handles their clicks, result text and dialogs. Each
     * group header flips its own collapse flag and shows or hides that group's row views. Score
     * results are turned into explanatory text, appended to the history list and shown in a result
     * dialog. The eGFR dialog shares a one-element gender flag between its buttons and its
     * calculation. Custom notes live in an indexed list that is edited in place, saved and then
     * redrawn.
     */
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
            item.label = newTitle;
            item.text = newContent;
            Toast.makeText(getContext(), "资料已更新", Toast.LENGTH_SHORT).show();
        } else {
            TextPair item = new TextPair();
            item.label = newTitle;
            item.text = newContent;
            customGuideList.add(item);
            Toast.makeText(getContext(), "资料已添加", Toast.LENGTH_SHORT).show();
        }

        // The save comes before the redraw so the rebuilt list and the stored data agree.
        saveCustomGuides();
        showCalculatorList();
    }

    private void onAshworthOptionClick(int grade, View view) {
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

    private void onFavGroupToggle(TextView tvF, List items, View v) {
        groupFavCollapsed = !groupFavCollapsed;
        String marker = groupFavCollapsed ? "▶" : "▼";
        tvF.setText(marker.concat(" ").concat("◆ 常用"));
        for (Object item : items) {
            ((View) item).setVisibility(groupFavCollapsed ? View.GONE : View.VISIBLE);
        }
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

    private void onEditGuideClick(int index, DialogInterface dialog, int which) {
        showAddCustomGuideDialog(index);
    }

    // ===== 发送资料 =====
    private void onSendGuideClick(TextPair guide, DialogInterface dialog, int which) {
        // Unlike a calculator result, only the note's content is sent and its title is left out.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).sendTextToInput(guide.text);
        }
    }

    private void onDeleteGuideConfirm(int index, DialogInterface dialog, int which) {
        // Removal is by position, so the index must still point at the note the user confirmed;
        // the list is saved and redrawn afterwards to match.
        customGuideList.remove(index);
        saveCustomGuides();
        showCalculatorList();
        Toast.makeText(getContext(), "资料已删除", Toast.LENGTH_SHORT).show();
    }

    // ===== 资料操作选项点击 =====
    private void onGuideOptionSelect(int index, TextPair guide, DialogInterface dialog, int which) {
        // which follows the options dialog order: 0 views, 1 edits and 2 asks for confirmation
        // before deleting, while other values do nothing.
        if (which == 0) {
            showCustomGuideDetail(index);
        } else if (which == 1) {
            showAddCustomGuideDialog(index);
        } else if (which == 2) {
            // The confirm button gets a CalculatorDialogListener carrying this index, and
            // cancelling simply closes the dialog.
            new AlertDialog.Builder(getContext())
                    .setTitle("确认删除")
                    .setMessage("确定要删除资料「" + guide.label + "」吗？此操作不可恢复！")
                    .setPositiveButton("确认删除", new CalculatorDialogListener(this, index, 0))
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    private static void onEgfrMaleClick(boolean[] selectedGender, Button btnMale, Button btnFemale, View view) {
        // selectedGender is a one-element array so these button handlers and onEgfrCalculate share
        // one mutable flag, where true means male; each handler also highlights its own button and
        // greys out the other.
        selectedGender[0] = true;
        btnMale.setBackgroundColor(0xFF1976D2);
        btnMale.setTextColor(0xFFFFFFFF);
        btnFemale.setBackgroundColor(0xFFEEEEEE);
        btnFemale.setTextColor(0xFF666666);
    }

    private static void onEgfrFemaleClick(boolean[] selectedGender, Button btnFemale, Button btnMale, View view) {
        selectedGender[0] = false;
        btnFemale.setBackgroundColor(0xFFC2185B);
        btnFemale.setTextColor(0xFFFFFFFF);
        btnMale.setBackgroundColor(0xFFEEEEEE);
        btnMale.setTextColor(0xFF666666);
    }

    private void onEgfrCalculate(EditText etAge, EditText etCreat, boolean[] selectedGender, View view) {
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
            String result = String.format(Locale.CHINA,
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
            showCalcResultDialog("eGFR计算结果", result, "eGFR");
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

    /*
     * Turns clinical scale answers and body weights into scored or dosed text reports and shows them
     * in dialogs. Scale handlers grade a total or selected level into bands, wrap the text in a
     * HistoryEntry, append it to historyList and then refresh the history tabs before opening the
     * result dialog. MoCA buttons write into a caller-owned score array that the submit handler later
     * sums. Dose calculators parse one weight field, reject values outside (0, 300] kg and format the
     * dose breakdown. Result and history dialogs can forward an entry's text to MainActivity.
     */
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

    public void onHoldonOptionClick(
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

    private static void selectNoEduBonus(int[] edu,
            Button selZero, Button otherZero, View v) {
        // Each education button has its own handler; both write edu[0], and the caller passes the
        // button to grey out.
        edu[0] = 0;
        selZero.setBackgroundColor(0xFF4CAF50);
        selZero.setTextColor(0xFFFFFFFF);
        otherZero.setBackgroundColor(0xFFEEEEEE);
        otherZero.setTextColor(0xFF666666);
    }

    private static void selectEduBonus(int[] edu,
            Button selOne, Button otherZero, View v) {
        edu[0] = 1;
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
     * FOCUS_RIGHT scrolls the history strip to its rightmost end, where the newest entry is.
     */
    private void scrollHistoryToEnd(DialogInterface d, int w) {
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

    /*
     * This fragment hosts clinical scoring tools and user-written reference notes. Calculator screens
     * draw into layoutCalculatorContent under tvCalculatorTitle. Each finished result becomes a
     * HistoryEntry appended to historyList, then refreshHistoryTabs redraws the tab strip and the same
     * entry goes to showResultDialog. openCalculator and openCalculation map an integer index to one
     * screen. Custom guides are TextPair objects kept in customGuideList and stored as one Gson JSON
     * array string in SharedPreferences. loadCustomGuides replaces the list from storage, and
     * saveCustomGuides writes the whole list back.
     */
    /**
     * Redraws the history strip from scratch on every call, so it must run after any change to
     * historyList; removeAllViews first keeps tabs from piling up. With an empty list it shows
     * only the empty-state text and hides the scroll view.
     */
    private void refreshHistoryTabs() {
        layoutHistoryTabs.removeAllViews();
        if (historyList.isEmpty()) {
            tvHistoryEmpty.setVisibility(View.VISIBLE);
            scrollHistory.setVisibility(View.GONE);
            return;
        }
        tvHistoryEmpty.setVisibility(View.GONE);
        scrollHistory.setVisibility(View.VISIBLE);

        for (int i = 0; i < historyList.size(); i++) {
            HistoryEntry entry = historyList.get(i);
            // Copied into a final local so the click lambdas can capture it; the value stays valid
            // only while historyList is unchanged since this rebuild.
            final int index = i;

            LinearLayout tabBox = new LinearLayout(getContext());
            tabBox.setOrientation(LinearLayout.VERTICAL);
            tabBox.setBackgroundColor(0xFFE3F2FD);
            tabBox.setPadding(20, 12, 20, 12);
            LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            boxParams.setMargins(0, 0, 16, 0);
            tabBox.setLayoutParams(boxParams);

            TextView title = new TextView(getContext());
            // Builds the heading from title, a full-width colon, the score and a unit; for example
            // a water-swallow entry with grade 3 reads "洼田饮水试验：3分".
            title.setText(entry.title + "：" + entry.score + "分");
            title.setTextSize(13);
            title.setTypeface(null, android.graphics.Typeface.BOLD);
            title.setTextColor(0xFF0D47A1);
            tabBox.addView(title);

            TextView summary = new TextView(getContext());
            summary.setText(entry.summary);
            summary.setTextSize(10);
            summary.setTextColor(0xFF666666);
            tabBox.addView(summary);

            // 按钮容器
            LinearLayout btnLayout = new LinearLayout(getContext());
            btnLayout.setOrientation(LinearLayout.HORIZONTAL);
            btnLayout.setPadding(0, 6, 0, 0);
            tabBox.addView(btnLayout);

            // 查看按钮
            Button btnView = new Button(getContext());
            btnView.setText("查看");
            btnView.setTextSize(10);
            btnView.setAllCaps(false);
            btnView.setPadding(12, 4, 12, 4);
            btnView.setBackgroundColor(0xFF1976D2);
            btnView.setTextColor(0xFFFFFFFF);
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            viewParams.setMargins(0, 0, 6, 0);
            btnView.setLayoutParams(viewParams);
            // View and delete receive the list position, while send receives the entry object
            // itself and does not depend on its position.
            btnView.setOnClickListener(v -> openHistoryTab(index, v));
            btnLayout.addView(btnView);

            // 发送按钮
            Button btnSend = new Button(getContext());
            btnSend.setText("发送");
            btnSend.setTextSize(10);
            btnSend.setAllCaps(false);
            btnSend.setPadding(12, 4, 12, 4);
            btnSend.setBackgroundColor(0xFF388E3C);
            btnSend.setTextColor(0xFFFFFFFF);
            LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            sendParams.setMargins(0, 0, 6, 0);
            btnSend.setLayoutParams(sendParams);
            btnSend.setOnClickListener(v -> sendHistoryEntry(entry, v));
            btnLayout.addView(btnSend);

            // 删除按钮
            Button btnDelete = new Button(getContext());
            btnDelete.setText("删");
            btnDelete.setTextSize(10);
            btnDelete.setAllCaps(false);
            btnDelete.setPadding(12, 4, 12, 4);
            btnDelete.setBackgroundColor(0xFFE53935);
            btnDelete.setTextColor(0xFFFFFFFF);
            // No layout params are set here, so this last button takes the LinearLayout defaults
            // and has no trailing margin, unlike the two before it.
            btnDelete.setOnClickListener(v -> removeHistoryTab(index, v));
            btnLayout.addView(btnDelete);

            layoutHistoryTabs.addView(tabBox);
        }
    }

    // ====================== TIA风险 ABCD² ======================

    private void showABCD2() {
        // Each option's points come from the matching int array; the highest possible total is
        // 1+1+2+2+1 = 7, the same number passed to CalculatorLookup.
        List<ChoiceItem> chs = new ArrayList<>();
        chs.add(new ChoiceItem("年龄(A)", new String[]{"<60岁", "≥60岁"}, new int[]{0, 1}));
        chs.add(new ChoiceItem("血压(B)", new String[]{"正常", "≥140/90mmHg"}, new int[]{0, 1}));
        chs.add(new ChoiceItem("临床特征(C)",
                new String[]{"其他症状", "言语障碍不伴无力", "单侧肢体无力"}, new int[]{0, 1, 2}));
        chs.add(new ChoiceItem("症状持续时间(D)",
                new String[]{"<10分钟", "10-59分钟", "≥60分钟"}, new int[]{0, 1, 2}));
        chs.add(new ChoiceItem("糖尿病(D)", new String[]{"无", "有"}, new int[]{0, 1}));
        buildMultiChoiceCalculator("ABCD² TIA风险评分", chs, "ABCD²评分", new CalculatorLookup(7));
    }

    /**
     * The list is cleared before the try block, so a missing key, a JSON value that parses to
     * null, or any exception leaves it empty. The exception might be malformed JSON, or a null
     * context when the fragment is detached. Exceptions are only printed.
     */
    private void loadCustomGuides() {
        customGuideList.clear();
        try {
            SharedPreferences sp = getContext().getSharedPreferences(PREF_CUSTOM_GUIDES, Context.MODE_PRIVATE);
            String json = sp.getString(KEY_CUSTOM_GUIDES_JSON, null);
            if (json != null) {
                // Gson reads the stored string as a JSON array of TextPair objects; this must
                // match the shape that saveCustomGuides writes.
                TextPair[] arr = gsonGuide.fromJson(json, TextPair[].class);
                if (arr != null) {
                    customGuideList.addAll(Arrays.asList(arr));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the stored JSON with the whole current list, using the same preference file and
     * key that loadCustomGuides reads. apply() writes in the background, and any exception is only
     * printed.
     */
    private void saveCustomGuides() {
        try {
            getContext().getSharedPreferences(PREF_CUSTOM_GUIDES, Context.MODE_PRIVATE).edit()
                    .putString(KEY_CUSTOM_GUIDES_JSON, gsonGuide.toJson(customGuideList)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative index opens an empty form that appends a new guide; an index inside the list
     * pre-fills that guide and replaces it in place on save.
     */
    private void showAddCustomGuideDialog(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(index >= 0 ? "编辑资料" : "添加自定义资料");
        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(30, 20, 30, 20);

        EditText etTitle = new EditText(getContext());
        etTitle.setHint("资料标题（如：脑梗塞查房模板）");
        etTitle.setTextSize(15);
        etTitle.setPadding(20, 16, 20, 16);
        etTitle.setBackgroundColor(0xFFF5F5F5);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.setMargins(0, 0, 0, 16);
        etTitle.setLayoutParams(titleParams);
        form.addView(etTitle);

        EditText etContent = new EditText(getContext());
        etContent.setHint("资料内容（支持多行文本，可粘贴病历模板、评分标准、用药指南等）");
        etContent.setTextSize(14);
        etContent.setPadding(20, 16, 20, 16);
        etContent.setBackgroundColor(0xFFF5F5F5);
        etContent.setMinLines(8);
        etContent.setGravity(Gravity.TOP);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        contentParams.setMargins(0, 0, 0, 8);
        etContent.setLayoutParams(contentParams);
        form.addView(etContent);

        // 编辑已有资料时预先填入原内容
        if (index >= 0 && index < customGuideList.size()) {
            TextPair guide = customGuideList.get(index);
            etTitle.setText(guide.label);
            etContent.setText(guide.text);
        }
        builder.setView(form);
        // onCustomGuideSaveClick trims, rejects an empty title, edits in place or appends, then
        // saves and redraws the list. An index past the end appends.
        // The bounds are checked again at click time because this lambda runs later than the
        // pre-fill check.
        builder.setPositiveButton("保存", (dialog, which) -> onCustomGuideSaveClick(etTitle, etContent,
                index < customGuideList.size() ? index : -1, dialog, which));
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 解析用户输入的数值，无效时提示并返回 NaN
     */
    private double parseDoubleSafe(String input, String fieldName) {
        // Returns the parsed value, or NaN after a toast, so callers must test with Double.isNaN.
        // For example, "  " gives the "请输入" toast, "abc" throws NumberFormatException and gets the
        // format toast, and "1e400" parses to Infinity and gets the invalid-value toast. The text
        // "NaN" also gets the invalid-value toast.
        if (input != null && !input.trim().isEmpty()) {
            try {
                double value = Double.parseDouble(input.trim());
                if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                    return value;
                }
                Toast.makeText(getContext(), fieldName + "数值无效", Toast.LENGTH_SHORT).show();
                return Double.NaN;
            } catch (NumberFormatException e) {
                Toast.makeText(getContext(), fieldName + "格式无效，请输入数字", Toast.LENGTH_SHORT).show();
                return Double.NaN;
            }
        }
        Toast.makeText(getContext(), "请输入" + fieldName, Toast.LENGTH_SHORT).show();
        return Double.NaN;
    }

    private void openCalculator(int cIndex) {
        // The usage count is raised before the switch, so it grows even for an index that matches
        // no case and opens nothing.
        incrementUsageCount(cIndex);
        // Indexes 0 to 15 each open one scale; this order must stay in line with whatever list
        // supplies cIndex.
        switch (cIndex) {
            case 0:
                showNIHSS();
                break;
            case 1:
                showGCS();
                break;
            case 2:
                showCHA2DS2VASc();
                break;
            case 3:
                showHASBLED();
                break;
            case 4:
                showABCD2();
                break;
            case 5:
                showMRS();
                break;
            case 6:
                showWaterSwallow();
                break;
            case 7:
                showAshworth();
                break;
            case 8:
                showMoCACalc();
                break;
            case 9:
                showBarthel();
                break;
            case 10:
                showBergBalance();
                break;
            case 11:
                showHoldon();
                break;
            case 12:
                showPHQ9();
                break;
            case 13:
                showGAD7();
                break;
            case 14:
                showHAMD17();
                break;
            case 15:
                showHAMA();
                break;
        }
    }

    /**
     * Indexes 0 to 4 open dosing or reference screens without touching the usage count; any other
     * value does nothing.
     */
    private void openCalculation(int fIndex) {
        switch (fIndex) {
            case 0:
                showRtpaCalc();
                break;
            case 1:
                showTenecteplaseCalc();
                break;
            case 2:
                showTirofibanCalc();
                break;
            case 3:
                showEgfrCalc();
                break;
            case 4:
                showStrokeGuideline();
                break;
        }
    }

    // 洼田饮水试验选定分级后记录历史并显示结果
    private void onWaterSwallowGradeSelected(int grade, View view) {
        // Grade 1 means normal and 2 means suspicious; any other value, such as grades 3 to 5, is
        // treated as abnormal.
        String level = grade == 1 ? "正常（吞咽功能正常）" : grade == 2 ? "可疑（轻度吞咽障碍）" : "异常（存在吞咽障碍，Ⅲ级及以上需进一步评估）";
        String summaryText = "吞咽功能：" + level + "\n\n• Ⅰ级：正常\n• Ⅱ级：可疑\n• Ⅲ-Ⅴ级：异常\n\n临床建议：\n" +
                "• Ⅲ级及以上：建议进一步行视频荧光吞咽造影(VFSS)或纤维内镜吞咽评估(FEES)\n• 存在误吸风险：考虑改变食物性状、吞咽训练、必要时鼻饲";
        // The stored score is the grade number itself, so grade 4 shows as "洼田饮水试验：4分" in the tab.
        HistoryEntry entry = new HistoryEntry("洼田饮水试验", grade, summaryText);
        // The entry is added and the tabs rebuilt before the dialog opens, so the result is in the
        // history even if the dialog is dismissed at once.
        historyList.add(entry);
        refreshHistoryTabs();
        showResultDialog("洼田饮水试验", grade, summaryText, entry);
    }

    /**
     * Replaces the calculator area with a back button and one tappable button per grade; a single
     * tap records the result.
     */
    private void showAshworth() {
        tvCalculatorTitle.setText("Ashworth 肌张力分级");
        layoutCalculatorContent.removeAllViews();
        addBackButton();
        String[] items = {
                "0级：肌张力无增高，被动活动肢体在整个范围内均无阻力",
                "1级：肌张力稍增高，被动活动肢体到终末端时有轻微阻力",
                "1+级：肌张力稍增高，被动活动肢体在前1/2ROM内有轻微卡住感，后1/2ROM内有轻微阻力",
                "2级：肌张力明显增高，被动活动肢体在大部分ROM内均有阻力，但仍可活动",
                "3级：肌张力显著增高，被动活动肢体在整个ROM内均有阻力，活动困难",
                "4级：肌张力极度增高，受累肢体僵硬于屈曲或伸展位，被动活动不能"
        };
        int[] grades = {0, 1, 1, 2, 3, 4};
        for (int i = 0; i < items.length; i++) {
            Button btn = new Button(getContext());
            btn.setText(items[i]);
            btn.setTextSize(13);
            btn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            btn.setPadding(30, 20, 30, 20);
            btn.setBackgroundColor(0xFFFAFAFA);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 6, 0, 6);
            btn.setLayoutParams(params);
            // The button position is mapped to the printed grade, because "1+级" takes a slot:
            // tapping "2级" records 2 and tapping "4级" records 4.
            final int grade = grades[i];
            btn.setOnClickListener(v -> onAshworthOptionClick(grade, v));
            layoutCalculatorContent.addView(btn);
        }
    }

    /**
     * Ten daily-living items scored in steps of 5; choosing the last option of every item gives
     * 10+10+5+10+10+15+15+10+10+5 = 100.
     */
    private void showBarthel() {
        String[] item1 = {"失禁（或需灌肠）","偶尔失禁（每周≤1次）","能控制"};
        int[] val1 = {0,5,10};
        String[] item2 = {"失禁（或需导尿）","偶尔失禁（每24h≤1次）","能控制"};
        int[] val2 = {0,5,10};
        String[] item3 = {"需帮助","独立完成"};
        int[] val3 = {0,5};
        String[] item4 = {"依赖他人","需部分帮助（平衡/穿衣）","独立完成"};
        int[] val4 = {0,5,10};
        String[] item5 = {"依赖他人","需部分帮助（切碎/夹持）","完全独立"};
        int[] val5 = {0,5,10};
        String[] item6 = {"完全依赖（2人帮助）","需大量帮助（1人能坐）","需少量帮助（语言/扶助）","独立完成"};
        int[] val6 = {0,5,10,15};
        String[] item7 = {"不能行走","轮椅独立移动","需1人帮助行走","独立行走（可用辅具）"};
        int[] val7 = {0,5,10,15};
        String[] item8 = {"依赖他人","需部分帮助","独立完成（含扣纽扣/系鞋带）"};
        int[] val8 = {0,5,10};
        String[] item9 = {"不能","需帮助（语言/体力）","独立"};
        int[] val9 = {0,5,10};
        String[] item10 = {"依赖他人","独立完成（淋浴/盆浴）"};
        int[] val10 = {0,5};

        // Each ChoiceItem pairs an item name with its option labels and a points array of the same
        // length, index for index.
        List<ChoiceItem> chs = new ArrayList<>();
        chs.add(new ChoiceItem("大便控制", item1, val1));
        chs.add(new ChoiceItem("小便控制", item2, val2));
        chs.add(new ChoiceItem("修饰（洗脸/刷牙/梳头/刮胡）", item3, val3));
        chs.add(new ChoiceItem("如厕", item4, val4));
        chs.add(new ChoiceItem("进食", item5, val5));
        chs.add(new ChoiceItem("床椅转移", item6, val6));
        chs.add(new ChoiceItem("平地行走", item7, val7));
        chs.add(new ChoiceItem("穿衣", item8, val8));
        chs.add(new ChoiceItem("上下楼梯", item9, val9));
        chs.add(new ChoiceItem("洗澡", item10, val10));

        buildMultiChoiceCalculator("Barthel指数(BI)", chs, "Barthel指数(BI)", new CalculatorLookup(15));
    }

    /*
     * Builds a calculator screen entirely in code. showCalculatorList empties one content layout and
     * refills it with five foldable groups of buttons. Each scale, calculation or custom-note screen
     * later empties that same layout and draws itself in its place. Scale screens such as Berg,
     * CHA2DS2-VASc and GAD-7 only describe their items and pass them to buildMultiChoiceCalculator.
     * showCalcResultDialog records a result in the history list and shows it. Custom notes live in
     * customGuideList and are reached by list index, so an index held by a listener matches the list
     * only as it was when the buttons were made.
     */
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
        // button, to onCalcResultSendClick. The negative button has no listener, so it only
        // dismisses the dialog.
        new AlertDialog.Builder(getContext()).setTitle(title).setMessage(fullResult).setPositiveButton("发送到透传", (dialog, item) -> onCalcResultSendClick(calcType, fullResult, dialog, item)).setNegativeButton("关闭", null).show();
    }

    private void showCalculatorList() {
        tvCalculatorTitle.setText("指南评分");
        // Clearing first means each call rebuilds the whole list from scratch rather than adding a
        // second copy below the current views.
        layoutCalculatorContent.removeAllViews();

        // —— 组0：常用（使用次数前三，折叠；GroupToggleListener 5）——
        int[] favorites = getTop3Calculators();
        if (favorites.length > 0) {
            TextView headerFav = new TextView(getContext());
            headerFav.setText((groupFavCollapsed ? "▶ " : "▼ ") + "◆ 常用");
            headerFav.setTextSize(17);
            headerFav.setTypeface(null, android.graphics.Typeface.BOLD);
            headerFav.setTextColor(0xFFAD1457);
            headerFav.setPadding(0, 12, 0, 6);
            List<Button> groupFavButtons = new ArrayList<>();
            headerFav.setOnClickListener(new GroupToggleListener(this, headerFav, groupFavButtons, 5));
            layoutCalculatorContent.addView(headerFav);
            for (int idx : favorites) {
                Button btn = new Button(getContext());
                btn.setText(CALCULATOR_NAMES[idx]);
                btn.setTextSize(16);
                btn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                btn.setPadding(40, 24, 40, 24);
                btn.setBackgroundColor(0xFFFCE4EC);
                btn.setTextColor(0xFFAD1457);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 6, 0, 6);
                btn.setLayoutParams(lp);
                // Kind 3 opens calculator idx and counts the use, like a score row.
                btn.setOnClickListener(new IndexClickListener(this, idx, 3));
                groupFavButtons.add(btn);
                btn.setVisibility(groupFavCollapsed ? View.GONE : View.VISIBLE);
                layoutCalculatorContent.addView(btn);
            }
        }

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

        // The same order as CALCULATOR_NAMES 0 to 11, so a row's position is its openCalculator index.
        String[] scoreCalcNames = {"NIHSS 卒中量表", "GCS 格拉斯哥昏迷量表", "CHA2DS2-VASc 房颤卒中风险",
                "HAS-BLED 出血风险评分", "ABCD² TIA风险评分", "改良Rankin量表(mRS)",
                "洼田饮水试验", "Ashworth 肌张力分级", "MoCA 蒙特利尔认知评估", "Barthel指数(BI)", "Berg平衡量表(BBS)", "Holdon步行功能分级"};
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
        builder.setNeutralButton("发送到透传", new SendToTransmitListener(this, item));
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

    /*
     * Builds clinical scoring screens in code. Multi-choice scales (GCS, HAMA, HAMD-17, HAS-BLED) are
     * described as lists of ChoiceItem and passed to buildMultiChoiceCalculator with a short name and
     * a CalculatorLookup. Single-choice scales (Holdon, mRS) clear the shared content layout and add
     * one full-width button per level; each button's listener receives this fragment and the tapped
     * index. All screens write into the same title TextView and content LinearLayout, so each rebuild
     * replaces whatever calculator was showing before. Entries in historyList can be opened in a
     * dialog and passed to SendToTransferListener.
     */
    private void showGCS() {
        ArrayList<ChoiceItem> items = new ArrayList<>();
        // Each label array is passed alongside a score array of the same length. The label at
        // index k pairs with the score at index k, so the eye item runs from 4 for the first
        // option down to 1 for the last.
        items.add(new ChoiceItem("睁眼反应(E)", new String[]{"自动睁眼","呼唤睁眼","刺痛睁眼","无睁眼"}, new int[]{4,3,2,1}));
        // The last verbal option scores 0, below the 1 given for no verbal response.
        items.add(new ChoiceItem("语言反应(V)", new String[]{"定向力正常","言语混乱","用词不当","难以理解","无语言","气管插管"}, new int[]{5,4,3,2,1,0}));
        items.add(new ChoiceItem("运动反应(M)", new String[]{"遵嘱活动","刺痛定位","刺痛回缩","异常屈曲(去皮质)","异常伸展(去脑)","无运动"}, new int[]{6,5,4,3,2,1}));
        buildMultiChoiceCalculator("GCS 格拉斯哥昏迷量表", items, "GCS昏迷量表", new CalculatorLookup(10));
    }

    private void showHAMA() {
        ArrayList<ChoiceItem> items = new ArrayList<>();
        // One label array and one score array are shared by all fourteen items as the same
        // references, so any change to either affects every item.
        String[] opts = new String[]{"无症状","轻度","中度","重度","极重度"};
        int[] scores = new int[]{0, 1, 2, 3, 4};

        items.add(new ChoiceItem("焦虑心境（担心、担忧最坏事情发生）", opts, scores));
        items.add(new ChoiceItem("紧张（易疲劳、易哭、颤抖、不能安静）", opts, scores));
        items.add(new ChoiceItem("害怕（怕黑暗、怕人、怕独处、怕动物）", opts, scores));
        items.add(new ChoiceItem("失眠（入睡困难、睡眠浅、多梦、早醒）", opts, scores));
        items.add(new ChoiceItem("认知功能（记忆/注意力障碍、健忘）", opts, scores));
        items.add(new ChoiceItem("抑郁心境（兴趣减退、无愉快感、早醒）", opts, scores));
        items.add(new ChoiceItem("躯体性焦虑-肌肉系统（肌肉酸痛、抽动、磨牙）", opts, scores));
        items.add(new ChoiceItem("躯体性焦虑-感觉系统（耳鸣、视物模糊、忽冷忽热）", opts, scores));
        items.add(new ChoiceItem("心血管系统症状（心悸、胸痛、血管跳动感）", opts, scores));
        items.add(new ChoiceItem("呼吸系统症状（胸闷、窒息感、叹息）", opts, scores));
        items.add(new ChoiceItem("胃肠道症状（吞咽困难、消化不良、腹泻）", opts, scores));
        items.add(new ChoiceItem("生殖泌尿系统症状（尿频、尿急、月经失调）", opts, scores));
        items.add(new ChoiceItem("植物神经症状（口干、脸红、多汗、起鸡皮疙瘩）", opts, scores));
        items.add(new ChoiceItem("会谈时行为表现（坐立不安、手抖、皱眉、叹气）", opts, scores));

        buildMultiChoiceCalculator("汉密尔顿焦虑量表(HAMA)", items, "HAMA", new CalculatorLookup(13));
    }

    private void showHAMD17() {
        ArrayList<ChoiceItem> items = new ArrayList<>();
        // Items have different option counts: some have five options scored 0 to 4, others three
        // options scored 0 to 2. Each score array is sized to match its own label array.
        items.add(new ChoiceItem("抑郁情绪", new String[]{"无","只在问到时才诉述","在访谈中自发表达","从表情/姿势/声音中流露","自发语言和非语言表情几乎完全表现"}, new int[]{0,1,2,3,4}));
        items.add(new ChoiceItem("有罪感", new String[]{"无","责备自己，感到连累他人","认为自己犯了罪或反复思考以往过失","认为疾病是对自己的惩罚","罪恶妄想伴指责或威胁性幻觉"}, new int[]{0,1,2,3,4}));
        items.add(new ChoiceItem("自杀", new String[]{"无","觉得活着没有意义","希望自己死去或想到与死有关的事","消极观念（自杀念头）","有严重自杀行为"}, new int[]{0,1,2,3,4}));
        items.add(new ChoiceItem("入睡困难", new String[]{"无","主诉有时入睡困难（>半小时）","每晚都有入睡困难"}, new int[]{0,1,2}));
        items.add(new ChoiceItem("睡眠不深", new String[]{"无","抱怨一夜多醒","夜间醒来2次以上"}, new int[]{0,1,2}));
        items.add(new ChoiceItem("早醒", new String[]{"无","早醒1小时但能再入睡","早醒后无法再入睡"}, new int[]{0,1,2}));
        items.add(new ChoiceItem("工作和兴趣", new String[]{"无","提问时才诉述","自发直接或间接表达失去兴趣","活动时间减少或效率降低","因疾病停止工作/不能完成日常事务"}, new int[]{0,1,2,3,4}));
        items.add(new ChoiceItem("迟缓（思维/语言/活动减慢）", new String[]{"无","轻度迟缓","明显迟缓","交谈困难","完全木僵"}, new int[]{0,1,2,3,4}));
        items.add(new ChoiceItem("激越", new String[]{"无","心神不定","明显心神不定或小动作多","不能静坐，检查中曾起立","搓手/咬手指/扯头发"}, new int[]{0,1,2,3,4}));
        items.add(new ChoiceItem("精神性焦虑", new String[]{"无","问及时才诉述","自发表达","表情和言谈流露明显忧虑","明显惊恐"}, new int[]{0,1,2,3,4}));
        items.add(new ChoiceItem("躯体性焦虑（胃肠道/心血管/呼吸等）", new String[]{"无","轻度","中度，有肯定症状","重度，症状多且影响生活","严重影响生活活动"}, new int[]{0,1,2,3,4}));
        items.add(new ChoiceItem("胃肠道症状", new String[]{"无","食欲减退，但无需鼓励可自行进食","进食需他人催促或需泻药/助消化药"}, new int[]{0,1,2}));
        items.add(new ChoiceItem("全身症状", new String[]{"无","四肢/背部/颈部沉重感、背痛、头痛、肌肉痛、乏力之一","上述症状明显"}, new int[]{0,1,2}));
        items.add(new ChoiceItem("性症状", new String[]{"无症状","轻度","重度（不能肯定或不适者记0分）"}, new int[]{0,1,2}));
        items.add(new ChoiceItem("疑病", new String[]{"无","对身体过分关注","反复考虑健康问题","有疑病妄想","伴幻觉的疑病妄想"}, new int[]{0,1,2,3,4}));
        items.add(new ChoiceItem("体重减轻", new String[]{"无","可能有体重减轻","肯定有体重减轻（按病史）"}, new int[]{0,1,2}));
        items.add(new ChoiceItem("自知力", new String[]{"知道自己有病","知道自己有病但归咎于其他原因","完全否认有病"}, new int[]{0,1,2}));

        buildMultiChoiceCalculator("汉密尔顿抑郁量表(HAMD-17)", items, "HAMD-17", new CalculatorLookup(6));
    }

    private void showHASBLED() {
        ArrayList<ChoiceItem> items = new ArrayList<>();
        items.add(new ChoiceItem("高血压(H)（收缩压>160mmHg）", new String[]{"无","有"}, new int[]{0,1}));
        // Distinct labels can share a score: liver or kidney dysfunction alone each give 1, and
        // both together give 2. The drug/alcohol item below follows the same pattern.
        items.add(new ChoiceItem("肝肾功能异常(A)", new String[]{"无","肝功能异常","肾功能异常","两者均有"}, new int[]{0,1,1,2}));
        items.add(new ChoiceItem("卒中史(S)", new String[]{"无","有"}, new int[]{0,1}));
        items.add(new ChoiceItem("出血史/出血倾向(B)", new String[]{"无","有"}, new int[]{0,1}));
        items.add(new ChoiceItem("INR不稳定(L)", new String[]{"稳定","不稳定"}, new int[]{0,1}));
        items.add(new ChoiceItem("年龄>65岁(E)", new String[]{"≤65岁",">65岁"}, new int[]{0,1}));
        items.add(new ChoiceItem("药物/酒精(D)", new String[]{"无","抗血小板/NSAIDs","酒精","两者均有"}, new int[]{0,1,1,2}));
        buildMultiChoiceCalculator("HAS-BLED 出血风险评分", items, "HAS-BLED评分", new CalculatorLookup(8));
    }

    // ---- 历史记录查看 ----
    private void showHistoryDetail(int pos) {
        // pos must be a valid index into historyList, otherwise get throws
        // IndexOutOfBoundsException.
        HistoryEntry e = historyList.get(pos);
        // getContext() returns null once the fragment is detached, so this should run only while
        // it is attached. The negative button has no listener, so tapping it just dismisses the
        // dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(e.title + "（" + e.subtitle + "）")
                .setMessage("评分：" + e.score + "分\n\n" + e.description)
                .setPositiveButton("发送到透传", new SendToTransferListener(this, e, 1))
                .setNegativeButton("关闭", null)
                .show();
    }

    // ---- Holdon步行功能分级 ----
    private void showHoldon() {
        tvCalculatorTitle.setText("Holdon步行功能分级");
        // Old views are cleared first so the back button and level buttons replace the previous
        // screen instead of stacking below it.
        layoutCalculatorContent.removeAllViews();
        addBackButton();

        String[] levels = {"0级：不能步行，需2人以上协助","1级：需1人持续扶持（抱扶）",
                "2级：需1人间断扶持（帮助平衡）","3级：需言语指导或监督下步行",
                "4级：平地独立步行，上下楼梯/斜坡需帮助","5级：完全独立步行"};
        // The bound 6 is hard-coded and must match levels.length; adding or removing a level
        // without changing it either drops buttons or indexes past the array.
        for (int i = 0; i < 6; i++) {
            Button btn = new Button(getContext());
            btn.setText(levels[i]); btn.setTextSize(14); btn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            btn.setPadding(30, 20, 30, 20); btn.setBackgroundColor(0xFFFAFAFA);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each button fills the row's width and
            // is only as tall as its text.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.setMargins(0, 6, 0, 6); btn.setLayoutParams(lp);
            // The listener gets the whole levels array and the index, so the chosen level's text
            // can be read back from levels[i].
            btn.setOnClickListener(new ItemClickListener(this, levels, i, 2));
            layoutCalculatorContent.addView(btn);
        }
    }

    // ---- 改良Rankin量表 ----
    private void showMRS() {
        tvCalculatorTitle.setText("改良Rankin量表(mRS)");
        layoutCalculatorContent.removeAllViews();
        addBackButton();

        String[] options = {"0分：完全无症状","1分：尽管有症状，但无明显功能障碍，能完成所有日常活动",
                "2分：轻度残疾，不能完成病前所有活动，但不需他人帮助能自理日常事务",
                "3分：中度残疾，需要一些帮助，但行走不需他人协助",
                "4分：中重度残疾，行走和日常生活需要他人协助",
                "5分：重度残疾，卧床，大小便失禁，需持续护理和关注","6分：死亡"};
        for (int i = 0; i < options.length; i++) {
            // For mRS the index is the score, because option i is labelled i分: tapping the third
            // button passes 2, and the last button passes 6.
            int score = i; String opt = options[i];
            Button btn = new Button(getContext());
            btn.setText(opt); btn.setTextSize(14); btn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            btn.setPadding(30, 20, 30, 20); btn.setBackgroundColor(0xFFFAFAFA);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.setMargins(0, 6, 0, 6); btn.setLayoutParams(lp);
            // Unlike the Holdon buttons, only the numeric score and this fragment go to the
            // listener, not the option text.
            btn.setOnClickListener(new IndexClickListener(this, score, 0));
            layoutCalculatorContent.addView(btn);
        }
    }

    /*
     * A fragment that swaps one content container between clinical calculators: an rt-PA weight input,
     * a tap-to-score MoCA sheet, and NIHSS and PHQ-9 choice sheets. Each show method retitles the
     * screen, clears the container, re-adds a back button, then builds its own views. Score state
     * lives in local arrays captured by click listeners, so it exists only while that screen's views
     * exist. Scoring and totalling happen in the listeners and in buildMultiChoiceCalculator, which
     * receive the fragment itself. The dialog method offers sending an entry, opening history, or
     * closing.
     */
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
                btn.setOnClickListener(v2 -> onMocaChoiceClick(scores, idx, score, btns, score, v2));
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
                new int[]{0, 1, 2, 3, 0}));

        items.add(new unnamed.ChoiceItem("右上肢运动",
                new String[]{"无下落", "能抗重力但不能抗阻力", "不能抗重力", "无运动", "截肢/关节融合"},
                new int[]{0, 1, 2, 3, 0}));

        items.add(new unnamed.ChoiceItem("左下肢运动",
                new String[]{"无下落", "能抗重力但不能抗阻力", "不能抗重力", "无运动", "截肢/关节融合"},
                new int[]{0, 1, 2, 3, 0}));

        items.add(new unnamed.ChoiceItem("右下肢运动",
                new String[]{"无下落", "能抗重力但不能抗阻力", "不能抗重力", "无运动", "截肢/关节融合"},
                new int[]{0, 1, 2, 3, 0}));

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

    /*
     * Shows a stroke treatment reference inside the fragment by reusing one content container. The
     * title view gets a fixed heading and the container is emptied. A back control is then added, and
     * a vertical column inside a ScrollView is filled with section headings, subsection headings and
     * fixed text blocks before it is attached. All wording is literal in the code, so changing or
     * adding a topic means editing these calls. The two view fields are shared state and must already
     * be set when the guideline screen is built.
     */

    // Builds the stroke thrombolysis and thrombectomy guideline screen.
    private void showStrokeGuideline() {
        // Dereferenced without a null check, so this method must run only after both view fields
        // have been assigned, or it throws NullPointerException.
        tvCalculatorTitle.setText("脑卒中静脉溶栓与取栓指南");
        // Drops whatever screen was shown before. Without this, the guideline would be stacked
        // under the previous content instead of replacing it.
        layoutCalculatorContent.removeAllViews();

        // Runs after the container is cleared, so anything this call places in
        // layoutCalculatorContent survives. Moving it above removeAllViews would wipe it out
        // again.
        addBackButton();

        // A ScrollView accepts only one direct child, so every section goes into the single
        // vertical LinearLayout below rather than into the ScrollView itself. getContext() is null
        // when the fragment is detached, so this must run while it is attached.
        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout guidelineLayout = new LinearLayout(getContext());
        guidelineLayout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, not dp, so the 20/10/20/20 insets look smaller on dense
        // screens.
        guidelineLayout.setPadding(20, 10, 20, 20);

        // 一、静脉溶栓指南
        addGuidelineSection(guidelineLayout, "一、静脉溶栓指南", "📋");

        // Each subsection heading is paired with the text block passed right after it. Their order
        // on screen follows the call order on guidelineLayout, so a new entry must be inserted at
        // the matching point in the sequence.
        addGuidelineSubSection(guidelineLayout, "1. 适应症（2023 AHA/ASA + 2022中国指南）");
        // The bullet lines are joined with "\n" into one string, so each block is a single text
        // item. Indented "  - " lines are plain spaces, not nested views.
        addGuidelineText(guidelineLayout,
            "• 年龄≥18岁\n" +
            "• 临床诊断为急性缺血性卒中，具有明确的神经功能缺损\n" +
            "• 发病时间窗：\n" +
            "  - 阿替普酶：发病4.5小时内\n" +
            "  - 替奈普酶：发病4.5小时内\n" +
            "  - 尿激酶：发病6小时内（中国指南，仅限无rt-PA条件时）\n" +
            "• 患者或家属签署知情同意书"
        );

        addGuidelineSubSection(guidelineLayout, "2. 禁忌症（绝对禁忌）");
        addGuidelineText(guidelineLayout,
            "• 既往任何时间颅内出血史\n" +
            "• 近3个月重大头颅外伤史或卒中史\n" +
            "• 可疑蛛网膜下腔出血\n" +
            "• 近1周内有不易压迫部位的动脉穿刺\n" +
            "• 已知颅内肿瘤、动静脉畸形、动脉瘤\n" +
            "• 近期颅内或椎管内手术史\n" +
            "• 血压升高：收缩压≥185mmHg或舒张压≥110mmHg\n" +
            "• 活动性出血或急性出血倾向\n" +
            "• 血糖<2.7mmol/L\n" +
            "• CT提示多脑叶梗死（低密度影>1/3大脑半球）\n" +
            "• 血小板计数<100×10⁹/L\n" +
            "• 48小时内接受过肝素治疗（APTT超出正常范围）\n" +
            "• 已口服抗凝药，且INR>1.7或PT>15秒\n" +
            "• 目前正在使用凝血酶抑制剂或Xa因子抑制剂"
        );

        addGuidelineSubSection(guidelineLayout, "3. 溶栓药物剂量");
        // "\n\n" leaves a blank line between the three drug blocks inside one text item, instead
        // of using separate subsection calls.
        addGuidelineText(guidelineLayout,
            "【阿替普酶(rt-PA)】\n" +
            "• 剂量：0.9mg/kg，最大剂量90mg\n" +
            "• 用法：10%剂量静脉推注（1分钟内），剩余90%持续静脉滴注1小时\n" +
            "• 时间窗：发病4.5小时内\n\n" +
            "【替奈普酶(TNK)】\n" +
            "• 剂量：0.25mg/kg，最大剂量25mg\n" +
            "• 用法：单次静脉推注，5-10秒内推完\n" +
            "• 时间窗：发病4.5小时内\n" +
            "• 优势：使用方便，适合院前和转运途中\n\n" +
            "【尿激酶】\n" +
            "• 剂量：100-150万IU\n" +
            "• 用法：溶于生理盐水100-200ml，持续静脉滴注30分钟\n" +
            "• 时间窗：发病6小时内（中国指南，仅限无rt-PA条件时）"
        );

        addGuidelineSubSection(guidelineLayout, "4. 溶栓后处理");
        addGuidelineText(guidelineLayout,
            "• 溶栓后24小时内严密监测血压、神经功能变化\n" +
            "• 溶栓后2小时内每15分钟测量血压1次，随后6小时每30分钟1次，此后每小时1次至24小时\n" +
            "• 如收缩压≥180mmHg或舒张压≥105mmHg，及时给予降压治疗\n" +
            "• 溶栓后24小时内不得使用抗凝、抗血小板药物\n" +
            "• 溶栓后24小时复查头颅CT，排除出血后可启动抗血小板治疗\n" +
            "• 如出现严重头痛、急性高血压、恶心呕吐或神经功能恶化，立即停止溶栓，急诊头颅CT"
        );

        // 二、机械取栓指南
        addGuidelineSection(guidelineLayout, "二、机械取栓指南", "🔬");

        // Starts the second top-level section. The subsection numbering restarts at 1 because the
        // numbers are part of the literal text, not computed, so they must be renumbered by hand
        // when entries move.
        addGuidelineSubSection(guidelineLayout, "1. 适应症（2023 AHA/ASA + 2022中国指南）");
        addGuidelineText(guidelineLayout,
            "• 急性缺血性卒中，临床诊断为大血管闭塞\n" +
            "• 发病时间窗：\n" +
            "  - 前循环（颈内动脉、大脑中动脉M1/M2段）：发病6小时内\n" +
            "  - 前循环（DWI-FLAIR不匹配或CT灌注不匹配）：发病6-24小时\n" +
            "  - 后循环（基底动脉、椎动脉）：发病24小时内\n" +
            "• ASPECTS评分≥6分（前循环）\n" +
            "• NIHSS评分≥6分\n" +
            "• 年龄≥18岁\n" +
            "• 患者或家属签署知情同意书\n" +
            "• 符合静脉溶栓指征者应先静脉溶栓，同时桥接取栓（符合条件者可直接取栓）"
        );

        // Both absolute and relative exclusions share this one block. The relative ones are marked
        // only by the wording in parentheses.
        addGuidelineSubSection(guidelineLayout, "2. 禁忌症");
        addGuidelineText(guidelineLayout,
            "• 颅内出血或蛛网膜下腔出血\n" +
            "• 严重心、肝、肾功能不全\n" +
            "• 造影剂过敏\n" +
            "• 穿刺部位感染\n" +
            "• 预期寿命<6个月\n" +
            "• ASPECTS评分<6分（前循环，相对禁忌）\n" +
            "• NIHSS评分<6分（相对禁忌，需结合影像评估）\n" +
            "• 血管迂曲严重，预计无法到达闭塞部位"
        );

        addGuidelineSubSection(guidelineLayout, "3. 取栓技术与器械");
        // Bracketed labels like 【取栓技术】 act as inline headings within one text block rather than as
        // calls to addGuidelineSubSection.
        addGuidelineText(guidelineLayout,
            "【取栓技术】\n" +
            "• 支架取栓（Stentriever）：首选技术，如Solitaire、Trevo\n" +
            "• 抽吸取栓（ADAPT技术）：直接抽吸血栓\n" +
            "• 联合技术：支架+抽吸联合使用\n" +
            "• 接触性溶栓：取栓同时局部给予溶栓药物\n\n" +
            "【关键指标】\n" +
            "• 再通分级：mTICI 2b/3级为成功再通\n" +
            "• 目标：发病6小时内实现再通\n" +
            "• 穿刺到再通时间：目标<60分钟\n" +
            "• 取栓次数：一般不超过3次"
        );

        addGuidelineSubSection(guidelineLayout, "4. 取栓后处理");
        addGuidelineText(guidelineLayout,
            "• 术后立即复查头颅CT，排除出血\n" +
            "• 严密监测血压、神经功能变化\n" +
            "• 血压管理：术后24小时内收缩压控制在140-180mmHg\n" +
            "• 抗血小板治疗：术后24小时复查CT无出血后启动\n" +
            "  - 未溶栓者：阿司匹林100mg/d + 氯吡格雷75mg/d（双联3周后改单药）\n" +
            "  - 溶栓后：阿司匹林100mg/d\n" +
            "• 抗凝治疗：心源性栓塞者术后4-14天启动抗凝（需评估出血风险）\n" +
            "• 他汀治疗：强化他汀（阿托伐他汀40-80mg/d或瑞舒伐他汀20-40mg/d）\n" +
            "• 康复治疗：病情稳定后尽早启动"
        );

        // 三、时间窗与救治流程
        addGuidelineSection(guidelineLayout, "三、时间窗与救治流程", "⏱️");

        // Timing targets here are display text only; nothing in this code computes or checks
        // elapsed times.
        addGuidelineSubSection(guidelineLayout, "1. 关键时间节点（DNT/DPT）");
        addGuidelineText(guidelineLayout,
            "【DNT（Door-to-Needle Time，进门到溶栓时间）】\n" +
            "• 目标：≤60分钟\n" +
            "• 优秀：≤45分钟\n" +
            "• 包括：急诊评估→CT检查→实验室检查→知情同意→药物配制→静脉溶栓\n\n" +
            "【DPT（Door-to-Puncture Time，进门到穿刺时间）】\n" +
            "• 目标：≤90分钟\n" +
            "• 包括：急诊评估→CTA/CTP→多学科评估→导管室准备→动脉穿刺\n\n" +
            "【DRT（Door-to-Recanalization Time，进门到再通时间）】\n" +
            "• 目标：≤120分钟\n" +
            "• 从进门到血管成功再通的总时间"
        );

        addGuidelineSubSection(guidelineLayout, "2. 救治流程（卒中绿色通道）");
        // Numbered steps within each bracketed phase restart at 1 because they are typed into the
        // string, so reordering steps means editing the numbers too.
        addGuidelineText(guidelineLayout,
            "【院前急救】\n" +
            "1. 识别卒中症状（FAST原则）\n" +
            "2. 院前通知卒中中心，启动绿色通道\n" +
            "3. 转运途中评估NIHSS、测量血糖\n" +
            "4. 符合条件者可院前启动替奈普酶溶栓\n\n" +
            "【急诊评估】\n" +
            "1. 10分钟内：医师评估、建立静脉通路、抽血\n" +
            "2. 25分钟内：完成头颅CT检查\n" +
            "3. 45分钟内：获得CT和实验室结果\n" +
            "4. 60分钟内：符合指征者启动静脉溶栓\n\n" +
            "【影像评估】\n" +
            "• 头颅CT平扫：排除出血\n" +
            "• CTA：明确大血管闭塞部位\n" +
            "• CTP/DWI：评估缺血半暗带（超时间窗患者）\n" +
            "• ASPECTS评分：评估梗死核心范围\n\n" +
            "【桥接治疗】\n" +
            "1. 符合溶栓指征：先静脉溶栓\n" +
            "2. 同时评估取栓指征：大血管闭塞者桥接取栓\n" +
            "3. 溶栓后立即转运至导管室\n" +
            "4. 符合直接取栓指征者可跳过溶栓直接取栓"
        );

        // 四、常用评估量表
        addGuidelineSection(guidelineLayout, "四、常用评估量表", "📊");

        // Score ranges are shown as written and not validated against each other, so any edit to
        // one scale's thresholds has to be kept consistent with the thrombectomy criteria text
        // elsewhere by hand.
        addGuidelineSubSection(guidelineLayout, "1. NIHSS评分（美国国立卫生研究院卒中量表）");
        addGuidelineText(guidelineLayout,
            "• 评估神经功能缺损程度，0-42分\n" +
            "• <4分：轻型卒中\n" +
            "• 5-15分：中型卒中\n" +
            "• >15分：重型卒中\n" +
            "• 取栓指征：≥6分\n" +
            "• 包括：意识、凝视、视野、面瘫、上肢运动、下肢运动、共济失调、感觉、语言、构音、忽视"
        );

        addGuidelineSubSection(guidelineLayout, "2. ASPECTS评分（Alberta卒中项目早期CT评分）");
        addGuidelineText(guidelineLayout,
            "• 评估前循环梗死范围，0-10分\n" +
            "• 10分：正常\n" +
            "• ≥6分：适合取栓\n" +
            "• <6分：取栓预后较差（相对禁忌）\n" +
            "• 评估区域：尾状核、豆状核、内囊、岛叶、大脑中动脉皮层（前、上、后、顶、枕）共10个区域"
        );

        addGuidelineSubSection(guidelineLayout, "3. mRS评分（改良Rankin量表）");
        addGuidelineText(guidelineLayout,
            "• 评估卒中后功能预后，0-6分\n" +
            "• 0分：完全无症状\n" +
            "• 1分：有症状但无明显功能障碍\n" +
            "• 2分：轻度残疾，不能完成病前所有活动\n" +
            "• 3分：中度残疾，需要一些帮助但能独立行走\n" +
            "• 4分：中重度残疾，不能独立行走\n" +
            "• 5分：重度残疾，卧床、大小便失禁\n" +
            "• 6分：死亡\n" +
            "• 良好预后：mRS 0-2分"
        );

        // 五、卒中二级预防
        addGuidelineSection(guidelineLayout, "五、卒中二级预防", "🛡️");

        // The last top-level section covers long-term prevention. Its four subsections follow the
        // same heading-then-text pattern as every earlier section.
        addGuidelineSubSection(guidelineLayout, "1. 抗血小板治疗");
        addGuidelineText(guidelineLayout,
            "• 非心源性缺血性卒中：\n" +
            "  - 阿司匹林100mg/d（首选）\n" +
            "  - 氯吡格雷75mg/d（阿司匹林不耐受者）\n" +
            "  - 轻型卒中（NIHSS≤3）：阿司匹林+氯吡格雷双联21天，后改单药\n" +
            "  - 高危TIA（ABCD²≥4）：阿司匹林+氯吡格雷双联21天，后改单药\n" +
            "• 心源性栓塞（房颤）：抗凝治疗（华法林或新型口服抗凝药）"
        );

        addGuidelineSubSection(guidelineLayout, "2. 降压治疗");
        addGuidelineText(guidelineLayout,
            "• 目标血压：<140/90mmHg\n" +
            "• 合并糖尿病：<130/80mmHg\n" +
            "• 溶栓后24小时内：收缩压<180mmHg，舒张压<105mmHg\n" +
            "• 取栓后24小时内：收缩压140-180mmHg\n" +
            "• 首选：钙通道阻滞剂（CCB）、ACEI/ARB、利尿剂\n" +
            "• 个体化治疗，避免血压波动过大"
        );

        addGuidelineSubSection(guidelineLayout, "3. 降脂治疗");
        addGuidelineText(guidelineLayout,
            "• 目标：LDL-C<1.8mmol/L（70mg/dl）\n" +
            "• 极高危患者：LDL-C<1.4mmol/L（55mg/dl）\n" +
            "• 首选：他汀类药物\n" +
            "  - 阿托伐他汀40-80mg/d\n" +
            "  - 瑞舒伐他汀20-40mg/d\n" +
            "• 他汀不达标者：联合依折麦布10mg/d\n" +
            "• 仍不达标者：加用PCSK9抑制剂\n" +
            "• 定期监测肝功能、肌酶"
        );

        addGuidelineSubSection(guidelineLayout, "4. 血糖管理");
        addGuidelineText(guidelineLayout,
            "• 目标：HbA1c<7%\n" +
            "• 空腹血糖：4.4-7.0mmol/L\n" +
            "• 餐后2小时血糖：<10.0mmol/L\n" +
            "• 避免低血糖（<3.9mmol/L）\n" +
            "• 首选：二甲双胍\n" +
            "• 合并ASCVD：优先选择SGLT2抑制剂或GLP-1受体激动剂\n" +
            "• 个体化治疗，老年患者可适当放宽目标"
        );

        // The column is attached only after all sections are added, so the ScrollView receives its
        // single child fully built.
        scrollView.addView(guidelineLayout);
        // Added after the back control, so the scrolling guideline sits below it in the container.
        // Only this ScrollView's content scrolls; the back control stays fixed above it.
        layoutCalculatorContent.addView(scrollView);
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
