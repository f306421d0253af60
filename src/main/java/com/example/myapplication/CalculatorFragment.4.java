/*
 * This fragment hosts clinical scoring tools and user-written reference notes. Calculator screens
 * draw into layoutCalculatorContent under tvCalculatorTitle. Each finished result becomes a
 * HistoryEntry appended to historyList, then refreshHistoryTabs redraws the tab strip and the same
 * entry goes to showResultDialog. openCalculator and openCalculation map an integer index to one
 * screen. Custom guides are TextPair objects kept in customGuideList and stored as one Gson JSON
 * array string in SharedPreferences. loadCustomGuides replaces the list from storage, and
 * saveCustomGuides writes the whole list back.
 */
package com.example.myapplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import unnamed.CalculatorLookup;
import unnamed.ChoiceItem;
import unnamed.HistoryEntry;
import unnamed.TextPair;

public class CalculatorFragment extends Fragment {

    private LinearLayout layoutCalculatorContent, layoutHistoryTabs;
    private TextView tvCalculatorTitle, tvHistoryEmpty;
    private HorizontalScrollView scrollHistory;
    /**
     * In-memory copy of the saved guides; positions in this list are the indexes
     * showAddCustomGuideDialog edits, and loadCustomGuides clears it before refilling.
     */
    private List<TextPair> customGuideList = new ArrayList<>();
    private final Gson gsonGuide = new Gson();
    /**
     * Results in the order they were produced; in the code shown it is never persisted, and tab
     * buttons refer to positions in it.
     */
    private final List<HistoryEntry> historyList = new ArrayList<>();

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
            btnView.setOnClickListener(v -> onHistoryViewClicked(index, v));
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
            btnSend.setOnClickListener(v -> onHistorySendClicked(entry, v));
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
            btnDelete.setOnClickListener(v -> onHistoryDeleteClicked(index, v));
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
            SharedPreferences sp = getContext().getSharedPreferences("custom_guides", Context.MODE_PRIVATE);
            String json = sp.getString("custom_guides_json", null);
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
            getContext().getSharedPreferences("custom_guides", Context.MODE_PRIVATE).edit()
                    .putString("custom_guides_json", gsonGuide.toJson(customGuideList)).apply();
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
            etTitle.setText(guide.title);
            etContent.setText(guide.content);
        }
        builder.setView(form);
        builder.setPositiveButton("保存", (dialog, which) -> {
            // Both fields are taken as typed, so empty titles or content are accepted; a new
            // TextPair replaces the old object rather than changing it.
            TextPair guide = new TextPair(etTitle.getText().toString(), etContent.getText().toString());
            // The bounds are checked again at click time because this lambda runs later than the
            // pre-fill check.
            if (index >= 0 && index < customGuideList.size()) {
                customGuideList.set(index, guide);
            } else {
                customGuideList.add(guide);
            }
            // Every save persists immediately; pressing cancel leaves both the list and the stored
            // JSON untouched.
            saveCustomGuides();
        });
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
            // The stored score is the array position, not the printed grade. Because "1+级" takes a
            // slot, tapping "2级" records 3 and tapping "4级" records 5.
            final int idx = i;
            btn.setOnClickListener(v -> {
                HistoryEntry entry = new HistoryEntry("Ashworth 肌张力分级", idx, items[idx]);
                historyList.add(entry);
                refreshHistoryTabs();
                showResultDialog("Ashworth 肌张力分级", idx, items[idx], entry);
            });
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

}
