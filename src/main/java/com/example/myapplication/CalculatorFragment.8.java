/*
 * Shows a stroke treatment reference inside the fragment by reusing one content container. The
 * title view gets a fixed heading and the container is emptied. A back control is then added, and
 * a vertical column inside a ScrollView is filled with section headings, subsection headings and
 * fixed text blocks before it is attached. All wording is literal in the code, so changing or
 * adding a topic means editing these calls. The two view fields are shared state and must already
 * be set when the guideline screen is built.
 */
package com.example.myapplication;

import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Fragment whose title view and content container are reused for different screens. The guideline
 * method rebuilds the container's contents rather than switching fragments.
 */
public class CalculatorFragment extends Fragment {
    /**
     * Heading view for the current screen. It is overwritten on each rebuild and never cleared.
     */
    private TextView tvCalculatorTitle;
    /**
     * Container that holds the whole visible screen. Each screen builder empties it first, so it
     * only ever shows one screen's views.
     */
    private LinearLayout layoutCalculatorContent;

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

}
