/*
 * Builds clinical scoring screens in code. Multi-choice scales (GCS, HAMA, HAMD-17, HAS-BLED) are
 * described as lists of ChoiceItem and passed to buildMultiChoiceCalculator with a short name and
 * a CalculatorLookup. Single-choice scales (Holdon, mRS) clear the shared content layout and add
 * one full-width button per level; each button's listener receives this fragment and the tapped
 * index. All screens write into the same title TextView and content LinearLayout, so each rebuild
 * replaces whatever calculator was showing before. Entries in historyList can be opened in a
 * dialog and passed to SendToTransferListener.
 */
package com.example.myapplication;

import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;
import unnamed.SendToTransferListener;
import unnamed.IndexClickListener;
import unnamed.CalculatorLookup;
import unnamed.ItemClickListener;
import unnamed.ChoiceItem;
import unnamed.HistoryEntry;

public class CalculatorFragment extends Fragment {

    /**
     * Every show method dereferences these two views, so both must be assigned before any of those
     * methods runs, or it throws a NullPointerException.
     */
    private TextView tvCalculatorTitle;
    private LinearLayout layoutCalculatorContent;

    /**
     * Final and owned by this fragment; showHistoryDetail reads entries by position, so positions
     * must stay valid.
     */
    private final List<HistoryEntry> historyList = new ArrayList<>();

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
}
