/*
 * Robolectric UI tests for the calculator page opened by MainActivity's btn_calculator. Views are
 * found by their visible text prefix, and results are read from the latest AlertDialog, the latest
 * toast, the history tab strip and the main input, so the tests follow label text rather than ids.
 * Every helper that clicks also idles the main looper, so posted work, dialogs and toasts exist
 * before the next assertion.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CalculatorLookup;
import unnamed.ChoiceItem;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private ActivityController<MainActivity> c;
    private MainActivity a;

    /**
     * Robolectric resets app storage between tests, which lets each test expect an empty history
     * and no custom notes at the start.
     */
    @Before
    public void openPage() {
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        a.findViewById(R.id.btn_calculator).performClick();
        idle();
    }

    /**
     * Runs the tasks already due on the main looper. Without this, a click that posts work would
     * leave the dialog or toast missing at the assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Visible text views under root whose text starts with prefix, in layout order
    private static List<TextView> all(View root, String prefix) {
        List<TextView> out = new ArrayList<>();
        // A hidden view hides its whole subtree, so rows of collapsed groups and of other pages
        // never match. An empty prefix matches every visible TextView, including EditText and
        // Button, since both extend TextView.
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) out.add((TextView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), prefix));
        }
        return out;
    }

    private View page() {
        // Looked up on every call, so after recreate() it returns the restored fragment's view.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private int container() {
        return a.findViewById(R.id.fragment_container).getVisibility();
    }

    /**
     * Clicks the first match in layout order, and fails with the prefix in the message when
     * nothing visible matches.
     */
    private void tap(String prefix) {
        List<TextView> found = all(page(), prefix);
        assertFalse("no view " + prefix, found.isEmpty());
        found.get(0).performClick();
        idle();
    }

    private void openFrom(String group, String row) {
        // Group headers read "▶ ◆ name" while collapsed, so this expands the group before tapping
        // a row inside it.
        tap("▶ ◆ " + group);
        tap(row);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private String input() {
        return ((TextView) a.findViewById(R.id.et_input)).getText().toString();
    }

    private int tabs() {
        return ((LinearLayout) a.findViewById(R.id.layout_history_tabs)).getChildCount();
    }

    private String title() {
        return ((TextView) a.findViewById(R.id.tv_calculator_title)).getText().toString();
    }

    private void weight(String kg) {
        ((EditText) all(page(), "").stream().filter(v -> v instanceof EditText).findFirst().get()).setText(kg);
        tap("计算剂量");
    }

    @Test
    public void multiChoiceScaleIsScoredSavedAndSentToMainInput() {
        openFrom("评分量表", "GCS");
        tap("自动睁眼");
        tap("定向力正常");
        tap("遵嘱活动");
        tap("📊 计算评分并保存");
        // The three top options give 4 + 5 + 6 = 15 on the standard GCS, and the text must also
        // carry the band.
        assertTrue(message().startsWith("总评分：15 分\n\n意识障碍程度：轻度意识障碍"));
        // One tab means the result was saved when it was scored, before any dialog button was
        // pressed.
        assertEquals(1, tabs());
        assertEquals(1, all(page(), "GCS昏迷量表：15分").size());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(input().startsWith("【GCS昏迷量表】评分：15分\n意识障碍程度：轻度意识障碍"));
        // Sending also hides the calculator container, leaving the main screen with the filled
        // input.
        assertEquals(View.GONE, container());
    }

    @Test
    public void incompleteFormIsRefused() {
        openFrom("评分量表", "NIHSS");
        tap("清醒");
        tap("📊 计算评分并保存");
        assertEquals("还有题目未选择（已标红），请完成所有项目", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, tabs());
        // Only item 1 was answered, so item 2 is the first heading expected in red (ARGB
        // 0xFFD32F2F).
        assertEquals(0xFFD32F2F, all(page(), "2. 意识水平提问").get(0).getCurrentTextColor());
        // an amputated or fused limb is untestable and scores nothing
        for (TextView v : all(page(), "")) if (v.getText().toString().endsWith("(0分)")) v.performClick();
        // This runs after the 0分 pass, so items that offer this choice end with it. Either way
        // every item scores 0, and the total must be 0.
        for (TextView v : all(page(), "截肢/关节融合")) v.performClick();
        tap("📊 计算评分并保存");
        assertTrue(message().startsWith("总评分：0 分"));
    }

    @Test
    public void singleChoiceScalesRecordTheTappedGrade() {
        openFrom("评分量表", "Holdon");
        tap("3级");
        assertTrue(message().startsWith("总评分：3 分\n\n步行功能分级：3级"));
        tap("← 返回量表列表");
        tap("Ashworth");
        tap("2级");
        assertTrue(message().startsWith("总评分：2 分\n\n肌张力：中度肌张力增高"));
        tap("← 返回量表列表");
        tap("改良Rankin");
        tap("6分");
        assertTrue(message().contains("功能状态：死亡"));
        tap("← 返回量表列表");
        tap("洼田饮水试验");
        tap("Ⅱ级");
        assertTrue(message().contains("可疑（轻度吞咽障碍）"));
        // Each of the four results should appear once in the history strip, so the counts add up
        // to 4.
        assertEquals(4, all(page(), "Holdon步行功能分级：3分").size() + all(page(), "Ashworth肌张力分级：2分").size()
                + all(page(), "改良Rankin量表：6分").size() + all(page(), "洼田饮水试验：2分").size());
    }

    @Test
    public void mocaRowOpensMocaAndAddsEducationPoint() {
        openFrom("评分量表", "MoCA");
        assertEquals("MoCA蒙特利尔认知评估", title());
        all(page(), "1分").get(0).performClick();
        tap("≤12年（+1分）");
        tap("计算总分");
        // A raw 1 plus the education point gives 2, which is still the lowest band.
        assertTrue(message().startsWith("原始总分：1 / 30分\n教育加分：1分\n校正总分：2分\n\n评估结果：重度认知障碍"));
        assertTrue(message().contains("交替连线试验: 1分"));
    }

    @Test
    public void phq9WarnsWhenItemNineIsTwoOrMore() {
        openFrom("精神科量表", "PHQ-9");
        List<TextView> none = all(page(), "完全没有");
        // Items 1-8 answer 0 and item 9 answers 2, so the total is 2. The item-9 warning must show
        // despite the low band.
        for (int i = 0; i < 8; i++) none.get(i).performClick();
        all(page(), "一半以上天数").get(8).performClick();
        tap("📊 计算评分并保存");
        assertTrue(message().startsWith("总评分：2 分\n\n抑郁程度：无或轻微抑郁"));
        assertTrue(message().contains("⚠ 第9项"));
        // 1 point on item 9 does not warn.
        List<ChoiceItem> items = new ArrayList<>();
        // Built directly to reach the label method without the UI. Only the ninth item's score is
        // set, to 1, one below the level that warns.
        for (int i = 0; i < 9; i++) items.add(new ChoiceItem("q", new String[]{"a"}, new int[]{0}));
        items.get(8).score = 1;
        assertFalse(CalculatorFragment.getPhq9OptionLabel((ArrayList) items, 1).contains("⚠"));
    }

    private static void band(int scale, int total, String expected) {
        // The scale is chosen by its integer index. contains() lets the label carry text around
        // the band name.
        String text = new CalculatorLookup(scale).labelAt(total);
        assertTrue(scale + "/" + total + ": " + text, text.contains(expected));
    }

    @Test
    public void bandsOfEachScaleAtTheirCutOffs() {
        band(12, 0, "正常（无神经功能缺损）");
        band(12, 4, "轻度卒中");
        band(12, 16, "中重度卒中");
        band(10, 8, "重度意识障碍");
        band(10, 9, "中度意识障碍");
        band(9, 1, "中危");
        band(9, 2, "高危");
        band(8, 2, "出血风险：低危");
        band(8, 3, "出血风险：中危");
        band(8, 4, "出血风险：高危");
        band(7, 3, "低危");
        band(7, 4, "中危");
        band(7, 6, "高危");
        band(15, 100, "基本独立");
        band(15, 99, "轻度依赖");
        band(11, 44, "独立步行（44/56分），跌倒风险高");
        band(11, 45, "跌倒风险较低");
        band(14, 9, "轻度焦虑");
        band(14, 10, "中度焦虑");
        band(6, 17, "轻度抑郁");
        band(6, 18, "中度抑郁");
        band(13, 6, "无焦虑");
        band(13, 7, "可能有焦虑");
    }

    @Test
    public void dosesNeedAWeightInRange() {
        openFrom("医学计算", "阿替普酶");
        weight("70");
        // 63 mg for 70 kg is 0.9 mg/kg, and the bolus of 6.30 mg is a tenth of the total.
        assertTrue(message().contains("总剂量：63.00 mg"));
        assertTrue(message().contains("静推剂量：6.30 mg"));
        weight("110");
        // At the same rate, 110 kg would give 99 mg, so 90.00 shows the dose cap.
        assertTrue(message().contains("总剂量：90.00 mg"));
        int saved = tabs();
        for (String[] bad : new String[][]{{"301", "请输入有效体重（0-300kg）"}, {"0", "请输入有效体重（0-300kg）"},
                {"abc", "体重格式无效，请输入数字"}, {"", "请输入体重"}}) {
            weight(bad[0]);
            assertEquals(bad[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(saved, tabs());
        tap("← 返回量表列表");
        tap("替奈普酶");
        weight("120");
        assertTrue(message().contains("替奈普酶剂量：25.00 mg"));
        // At 120 kg the dose is held at the 25 mg maximum, and the message says so.
        assertTrue(message().contains("⚠️ 已达最大剂量25mg"));
        tap("← 返回量表列表");
        tap("替罗非班");
        weight("70");
        assertTrue(message().contains("速度：28.00 μg/min"));
        // For 70 kg, 28 μg/min is 0.4 μg/kg/min and 840 μg is 12 μg/kg.
        assertTrue(message().contains("负荷总量：840.0 μg（0.840 mg）"));
    }

    @Test
    public void egfrBySexWithInputLimits() {
        openFrom("医学计算", "肾小球滤过率");
        List<TextView> fields = new ArrayList<>();
        for (TextView v : all(page(), "")) if (v instanceof EditText) fields.add(v);
        fields.get(0).setText("50");
        fields.get(1).setText("88.4");
        tap("计算eGFR");
        assertTrue(message().contains("eGFR：91.7 ml/min/1.73m²"));
        assertTrue(message().contains("分期：G1期"));
        tap("女");
        tap("计算eGFR");
        assertTrue(message().contains("性别：女"));
        // Only the sex changed, and the stage drops from G1 to G2.
        assertTrue(message().contains("分期：G2期"));
        fields.get(0).setText("121");
        tap("计算eGFR");
        assertEquals("请输入有效数值（年龄1-120，血肌酐1-2000）", ShadowToast.getTextOfLatestToast());
    }

    private void addNote(String label, String text) {
        tap("➕ 添加自定义资料");
        // The dialog's custom view wraps a form whose first two children are the title and text
        // fields.
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(label);
        ((EditText) form.getChildAt(1)).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void customNoteIsKeptAcrossRecreationAndSent() {
        tap("▶ ◆ 我的资料（0条）");
        addNote("  ", "无标题");
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        addNote(" 查房模板 ", "主诉：头痛3天");
        // The row is found below by a prefix without the leading space, so the title is trimmed on
        // save. The header has also switched to ▼ with a count of 1, which shows the blank-title
        // note was not stored.
        assertEquals(1, all(page(), "▼ ◆ 我的资料（1条）").size());
        // Recreating the activity checks that notes persist and that the calculator page stays
        // open.
        c.recreate();
        a = c.get();
        idle();
        assertEquals(View.VISIBLE, container());
        tap("▶ ◆ 我的资料（1条）");
        tap("查房模板");
        assertEquals(1, all(dialog().findViewById(android.R.id.custom), "主诉：头痛3天").size());
        // The neutral button of the note's detail dialog puts the note text into the main input.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("主诉：头痛3天", input());
    }

    @Test
    public void customNoteIsEditedAndDeleted() {
        tap("▶ ◆ 我的资料（0条）");
        addNote("模板", "旧内容");
        all(page(), "模板").get(0).performLongClick();
        idle();
        // Index 1 of the long-click menu is edit, and index 2 further down is delete.
        shadowOf(dialog()).clickOnItem(1);
        idle();
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("旧内容", ((EditText) form.getChildAt(1)).getText().toString());
        ((EditText) form.getChildAt(0)).setText("新模板");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("资料已更新", ShadowToast.getTextOfLatestToast());
        all(page(), "新模板").get(0).performLongClick();
        idle();
        shadowOf(dialog()).clickOnItem(2);
        idle();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("资料已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(1, all(page(), "▼ ◆ 我的资料（0条）").size());
    }

    private void holdon(String level) {
        // The grade tap both saves and shows the result; the negative button only closes the
        // dialog.
        tap(level);
        press(AlertDialog.BUTTON_NEGATIVE);
    }

    @Test
    public void historyTabsViewDeleteClearAndSendAll() {
        tap("▶ ◆ 评分量表");
        tap("Holdon");
        holdon("1级");
        holdon("3级");
        holdon("5级");
        assertEquals(3, tabs());
        // Deleting the first tab removes the 1级 entry, so the first "查看" now shows the 3级 one.
        all(page(), "删").get(0).performClick();
        idle();
        assertEquals(2, tabs());
        all(page(), "查看").get(0).performClick();
        idle();
        assertTrue(message().startsWith("评分：3分\n\n步行功能分级：3级"));
        dialog().dismiss();
        a.findViewById(R.id.btn_clear_history).performClick();
        idle();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, tabs());
        a.findViewById(R.id.btn_send_all_history).performClick();
        idle();
        assertTrue(input().startsWith("【Holdon步行功能分级】评分：3分\n步行功能分级：3级"));
        // Send-all joins the entries in tab order, with a blank line between them.
        assertTrue(input().contains("\n\n【Holdon步行功能分级】评分：5分\n步行功能分级：5级"));
    }

    @Test
    public void clearingEmptiesHistoryAfterConfirmationAndOneTabIsSent() {
        a.findViewById(R.id.btn_send_all_history).performClick();
        assertEquals("暂无历史记录可发送", ShadowToast.getTextOfLatestToast());
        openFrom("评分量表", "Holdon");
        holdon("2级");
        a.findViewById(R.id.btn_clear_history).performClick();
        idle();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("已清空历史记录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tabs());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_history_empty).getVisibility());
        holdon("4级");
        tap("发送");
        assertTrue(input().startsWith("【Holdon步行功能分级】评分：4分\n步行功能分级：4级"));
    }

    @Test
    public void favouritesFollowUsageAndBackLeavesThePage() {
        // No 常用 group exists until a scale has been opened.
        assertTrue(all(page(), "▶ ◆ 常用").isEmpty());
        tap("▶ ◆ 评分量表");
        for (String scale : Arrays.asList("Berg", "GCS", "GCS", "HAS-BLED", "Berg", "GCS")) {
            tap(scale);
            tap("← 返回量表列表");
        }
        tap("▶ ◆ 精神科量表");
        tap("GAD-7");
        tap("← 返回量表列表");
        tap("▶ ◆ 常用");
        LinearLayout list = a.findViewById(R.id.layout_calculator_content);
        // Children 1-3 must be GCS (3 opens), Berg (2) and HAS-BLED (1), with the 评分量表 header
        // right after them. GAD-7, also opened once, is not among them.
        assertEquals("GCS 格拉斯哥昏迷量表", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("Berg平衡量表(BBS)", ((TextView) list.getChildAt(2)).getText().toString());
        assertEquals("HAS-BLED 出血风险评分", ((TextView) list.getChildAt(3)).getText().toString());
        assertEquals("▼ ◆ 评分量表", ((TextView) list.getChildAt(4)).getText().toString());
        tap("▶ ◆ 临床指南");
        tap("脑卒中静脉溶栓与取栓指南");
        assertEquals("脑卒中静脉溶栓与取栓指南", title());
        // The back button leaves the whole calculator from a guide page, not just the guide.
        a.findViewById(R.id.btn_calculator_back).performClick();
        idle();
        assertEquals(View.GONE, container());
    }
}
