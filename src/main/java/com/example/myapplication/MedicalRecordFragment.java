/*
 * Turns dictated or typed clinical notes into a structured outpatient record by sending them to a
 * chat model and showing the reply in a scrollable text area. organize() reads the input box; when
 * the text names a single section it hands off to generateSection(), and otherwise it submits a
 * full-record prompt. Both paths share one guard and reset sequence: busy, resultReady,
 * streamBuf and the cleared record view. They then queue a ChatRequestTask on ChatApi.executor
 * with a stream callback bound to this fragment. upload() archives the record through RecordStore
 * first and then asks MainActivity to send it.
 */
package com.example.myapplication;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.ChatApi;
import unnamed.ChatRequestTask;
import unnamed.DelayedActionRunnable;
import unnamed.MedicalRecordClickListener;
import unnamed.MedicalRecordGestureListener;
import unnamed.OrganizeStreamCallback;
import unnamed.SectionStreamCallback;
import unnamed.TouchListenerAdapter;
import unnamed.Utils;

/**
 * 「病案整理」页：把口述/输入的原始文字交给 AI 整理成结构化病历。
 *
 *   {@link #rawInput} —— 原始文字，点「整理病历」交给 AI 整理成【主诉】【现病史】等
 *   {@link #recordView} —— 整理好的结构化病历展示区
 *
 * 网络请求交给 {@link ChatApi#executor} 在子线程里执行。
 */
public class MedicalRecordFragment extends Fragment {

    /**
     * Shared formatter for the "MM-dd HH:mm" pattern, using the device's default locale.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    /**
     * Section codes used by organize(), generateSection() and sectionLabel(); 0 means no section
     * was detected and any other value makes sectionLabel fall back to "病历".
     */
    private static final int SECTION_CHIEF = 1;    // 【主诉】
    private static final int SECTION_PRESENT = 2;  // 【现病史】
    private static final int SECTION_PAST = 3;     // 【既往史】
    private static final int SECTION_DIFF = 4;     // 【鉴别诊断】
    private static final int SECTION_TREAT = 5;    // 【处理意见】

    public TextView statusView;
    public TextView recordView;    // 整理好的结构化病历
    public ScrollView recordScrollArea;
    public EditText rawInput;      // 原始文字输入框
    public Button organizeButton;  // 「整理病历」
    public Button clearButton;     // 「清除」
    public Button historyButton;   // 「病历记录」
    public Button uploadButton;    // 「上传」
    public TextView chiefComplaintCmd; // 指令词：制定主诉
    public TextView presentHistoryCmd; // 指令词：制定现病史
    public TextView pastHistoryCmd;    // 指令词：制定既往史
    public TextView differentialCmd;   // 指令词：鉴别诊断
    public TextView treatmentCmd;      // 指令词：制定处理意见

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set to true just before a request is queued; while it is true, organize() and
     * generateSection() show a toast and return without starting anything.
     */
    public boolean busy = false;          // AI 整理中，防重复触发
    // 每次开始生成时复位
    public boolean resultReady = false;
    // 整理请求未能发出时复位
    public boolean uploadWhenDone = false;
    /**
     * organize() stores the trimmed input text here, while generateSection() stores the input box
     * text, which can differ from the text actually sent.
     */
    public String lastInput = "";         // 最近一次整理的原始输入
    /**
     * Emptied before every request, so output from one run never carries into the next.
     */
    public final StringBuilder streamBuf = new StringBuilder();

    public GestureDetector gestureDetector;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_medical_record, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These view fields stay null until this method runs, which is why showStatus and
        // generateSection check for null.
        statusView = view.findViewById(R.id.tv_mr_status);
        recordView = view.findViewById(R.id.tv_mr_record);
        recordScrollArea = view.findViewById(R.id.sv_mr_record_area);
        rawInput = view.findViewById(R.id.et_mr_raw);
        organizeButton = view.findViewById(R.id.btn_mr_organize);
        clearButton = view.findViewById(R.id.btn_mr_clear);
        historyButton = view.findViewById(R.id.btn_mr_history);
        uploadButton = view.findViewById(R.id.btn_mr_upload);
        chiefComplaintCmd = view.findViewById(R.id.btn_mr_cmd_chief);
        presentHistoryCmd = view.findViewById(R.id.btn_mr_cmd_hist);
        pastHistoryCmd = view.findViewById(R.id.btn_mr_cmd_past);
        differentialCmd = view.findViewById(R.id.btn_mr_cmd_diff);
        treatmentCmd = view.findViewById(R.id.btn_mr_cmd_treat);

        // 各控件的点击处理按编号分派
        rawInput.setOnClickListener(new MedicalRecordClickListener(this, 0));
        // Every clickable view gets its own dispatch code, and the same fragment is passed to each
        // listener.
        organizeButton.setOnClickListener(new MedicalRecordClickListener(this, 2));
        clearButton.setOnClickListener(new MedicalRecordClickListener(this, 3));
        historyButton.setOnClickListener(new MedicalRecordClickListener(this, 4));
        uploadButton.setOnClickListener(new MedicalRecordClickListener(this, 5));

        chiefComplaintCmd.setOnClickListener(new MedicalRecordClickListener(this, 6));
        presentHistoryCmd.setOnClickListener(new MedicalRecordClickListener(this, 7));
        pastHistoryCmd.setOnClickListener(new MedicalRecordClickListener(this, 8));
        differentialCmd.setOnClickListener(new MedicalRecordClickListener(this, 9));
        // The treatment command takes code 1 rather than the next number in sequence, so the codes
        // do not follow the order of the buttons.
        treatmentCmd.setOnClickListener(new MedicalRecordClickListener(this, 1));

        // 病历区的手势
        gestureDetector = new GestureDetector(getContext(), new MedicalRecordGestureListener(this));
        // The scroll area's touch listener is built with code 1 and this fragment; the gesture
        // detector above is stored in a public field.
        recordScrollArea.setOnTouchListener(new TouchListenerAdapter(1, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Posting to rawInput runs the action on the UI thread after the messages already queued
        // for the view, not inside onResume itself.
        rawInput.post(new DelayedActionRunnable(8, this));
    }

    /** 离开页面时取消所有待执行的主线程回调 */
    @Override
    public final void onDestroyView() {
        // A null token removes every pending callback and message on mainHandler, so nothing
        // queued runs against views that are being destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    // ==========================================================
    // 整理 / 生成病历
    // ==========================================================

    /**
     * 整理病历：把输入框的文字交给 AI 整理，结果填进病历区。
     */
    public final void organize() {
        // 读取输入
        String input = Utils.getTrimmedText(rawInput);
        // Empty input and a missing API key both clear uploadWhenDone before returning.
        if (input.isEmpty()) {
            uploadWhenDone = false;
            Toast.makeText(getContext(), "请先口述或输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The busy rejection leaves uploadWhenDone unchanged.
        if (busy) {
            Toast.makeText(getContext(), "AI 正在整理，请稍候…", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查是否已填写 API Key
        if (ChatApi.apiKey == null || ChatApi.apiKey.isEmpty()) {
            uploadWhenDone = false;
            Toast.makeText(getContext(), "请先在「设置」中填写 AI API Key（火山方舟申请）", Toast.LENGTH_LONG).show();
            return;
        }

        // 输入里带章节关键词 → 转成针对该章节的 AI 生成
        int detectedSection;
        // Keywords are tested in a fixed order, so the first match wins. For example,
        // "主诉头痛，请给鉴别诊断" contains both keywords and becomes SECTION_DIFF. Any of the four treatment
        // phrases selects SECTION_TREAT.
        if (input.contains("鉴别诊断")) {
            detectedSection = SECTION_DIFF;
        } else if (input.contains("现病史")) {
            detectedSection = SECTION_PRESENT;
        } else if (input.contains("既往史")) {
            detectedSection = SECTION_PAST;
        } else if (input.contains("主诉")) {
            detectedSection = SECTION_CHIEF;
        } else if (!input.contains("处理意见") && !input.contains("处理方案")
                && !input.contains("治疗建议") && !input.contains("医嘱")) {
            detectedSection = 0;
        } else {
            detectedSection = SECTION_TREAT;
        }
        // Section requests go to generateSection with the whole input, and that method repeats the
        // busy and API key checks itself.
        if (detectedSection != 0) {
            generateSection(detectedSection, input);
            return;
        }

        lastInput = input;

        // State is reset and the record view cleared before the task is queued, so the callback
        // always starts from an empty buffer and view.
        busy = true;
        resultReady = false;
        streamBuf.setLength(0);
        recordView.setText("");
        showStatus("🤖 AI 整理中…", false);

        OrganizeStreamCallback callback = new OrganizeStreamCallback(0, this);
        // The long prompt is sent as the system text and the user's input as the content; it asks
        // for bracketed section headings with any unmentioned items omitted.
        ChatApi.executor.execute(new ChatRequestTask(
                "你是一名医院门诊病历书写助手。医生正在口述患者就诊情况，输入是口语化、零散、可能含重复、语气词的语音转写文本。请你把它整理成规范门诊病历。\n" +
                        "结构（患者没提到的项整项省略，不要编造年龄、数值、药名、检查结果）：\n" +
                        "【主诉】一句话，一般不超过20字；\n" +
                        "【现病史】本次就诊的症状、起病时间、诱因、加重/缓解因素、伴随症状、本次发病以来的诊疗经过；\n" +
                        "【既往史】本次发病之前就已存在的疾病、手术、外伤、长期用药、过敏、个人史、家族史；\n" +
                        "【体格检查】如有提到再写；\n" +
                        "【初步诊断】最可能诊断，不确定写\"待查\"；\n" +
                        "【处理意见】检查、用药、随访建议。\n" +
                        "\n" +
                        "区分现病史与既往史的规则（务必严格遵守）：\n" +
                        "- 本次就诊新出现、加重、或本次发病以来的症状 → 放【现病史】；\n" +
                        "- 本次发病之前就已确诊、长期存在、长期治疗的疾病/手术/外伤/用药/过敏 → 放【既往史】；\n" +
                        "- 既往史标志词：\"既往有…\"、\"以前有…\"、\"…年病史\"、\"得了…很多年\"、\"长期服用…\"、\"过敏…\"、\"做过…手术\"、\"家族里…\"、\"吸烟…年\"、\"饮酒…年\"；\n" +
                        "- 拿不准归属的，先放【现病史】，不要硬拆到既往史；\n" +
                        "- 不要把既往病当成现在症状写进现病史，也不要把本次新症状写进既往史。\n" +
                        "\n" +
                        "示例：\n" +
                        "输入：\"头疼三天，以前有高血压十年了，一直吃氨氯地平，这两天还头晕\" →\n" +
                        "【主诉】头痛3天，伴头晕2天。\n" +
                        "【现病史】患者3天前出现头痛，近2天伴头晕，无恶心呕吐，未诊治。\n" +
                        "【既往史】高血压病史10年，长期口服氨氯地平。\n" +
                        "【初步诊断】头痛待查；高血压病。\n" +
                        "【处理意见】测血压；必要时头颅CT；继续规律降压。\n" +
                        "\n" +
                        "其他要求：用医学规范术语，去掉口语重复和语气词；只输出病历正文，不要任何解释、前后缀或 markdown 代码块。",
                input, callback, 2));
    }

    // ==========================================================
    // 关键词续写：按指令词生成单个章节
    // ==========================================================

    /**
     * 生成单个章节：去掉指令里的客套前缀和章节名后作为内容交给 AI；
     * 剩余内容为空或只是指代（如「上面」「患者」）时，改用病历区内容，再退回原始指令。
     */
    public final void generateSection(int targetSection, @Nullable String instruction) {
        if (busy) {
            Toast.makeText(getContext(), "AI 正在生成，请稍候…", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查是否已填写 API Key
        if (ChatApi.apiKey == null || ChatApi.apiKey.isEmpty()) {
            uploadWhenDone = false;
            Toast.makeText(getContext(), "请先在「设置」中填写 AI API Key（火山方舟申请）", Toast.LENGTH_LONG).show();
            return;
        }

        String ctx;
        // The instruction is stripped down to its subject. For example, "帮我写一下高血压的处理意见" loses
        // "帮我写一下" to the first pattern and "的处理意见" to the second, leaving "高血压". A result that is
        // empty, that contains a pointer such as "上面", or that is only "患者", is discarded.
        if (instruction == null || (ctx = instruction.trim()
                .replaceAll("^(请|帮我|给我|麻烦)(生成|写|整理|给出|来一个|来一份|生成一个)?(一个|一份|一下|个)?", "")
                .replaceAll("的?(鉴别诊断|现病史|既往史|主诉|体格检查|查体|处理意见|处理方案|治疗建议|医嘱)$", "")
                .trim()).isEmpty()
                || ctx.matches(".*(上面|上述|以上|当前|这个|这些).*") || ctx.matches("(该患者|患者)的?")) {
            ctx = "";
        }
        // Fallback order: the stripped subject, then the record view text, then the untouched
        // instruction. For example, "请生成一份鉴别诊断" strips to empty, so the current record is used; if
        // the record is also empty, the instruction itself is sent.
        if (ctx.isEmpty()) {
            ctx = (recordView != null) ? recordView.getText().toString().trim() : "";
            // Record text beginning with "（说完后" is treated as no record at all.
            if (ctx.isEmpty() || ctx.startsWith("（说完后")) {
                ctx = (instruction != null && !instruction.trim().isEmpty()) ? instruction.trim() : "";
            }
        }
        if (ctx.isEmpty()) {
            uploadWhenDone = false;
            Toast.makeText(getContext(), "请先在口述框输入症状/诊断，或先整理出病历内容", Toast.LENGTH_SHORT).show();
            return;
        }

        lastInput = (rawInput != null) ? Utils.getTrimmedText(rawInput) : "";

        String system;
        // Each section has its own system prompt. An unknown code returns here, before busy or the
        // view are touched, so nothing changes.
        switch (targetSection) {
            case SECTION_CHIEF:
                // 只产生主诉，一句话，格式「主要症状+持续时间」
                system = "你是医院门诊病历书写助手。根据医生提供的患者描述，提炼生成规范的【主诉】——一句话、一般不超过20字，格式为“主要症状+持续时间”。只输出主诉正文，不要任何解释、标题或前后缀。";
                break;
            case SECTION_PRESENT:
                system = "你是医院门诊病历书写助手。根据医生提供的症状/关键词，扩写生成规范通顺的【现病史】段落。\n" +
                        "组织顺序：起病时间→诱因→主要症状演变→伴随症状→加重/缓解因素→本次发病以来的诊疗经过。\n" +
                        "要求：只写医生提供的信息，不编造未提及的检查数值、药名；信息不足以成段时，简洁写出已知内容即可。\n" +
                        "只输出现病史正文，不要标题、解释或前后缀。";
                break;
            case SECTION_PAST:
                system = "你是医院门诊病历书写助手。根据医生提供的信息，整理生成规范的【既往史】段落（本次发病前已存在的疾病、手术、外伤、长期用药、过敏史、个人史、家族史）。\n" +
                        "只写医生提供的信息，不编造；未提及的项不写。只输出既往史正文，不要标题、解释或前后缀。";
                break;
            case SECTION_DIFF:
                system = "你是临床鉴别诊断助手。根据医生提供的症状或诊断，给出专业的鉴别诊断分析。\n" +
                        "输出结构：\n" +
                        "【需鉴别的疾病】列出2~4个最相关的疾病；\n" +
                        "【鉴别要点】逐一说明各疾病与该病例的支持/不支持证据、关键区分点；\n" +
                        "【建议检查】给出有助于鉴别的检查。\n" +
                        "若输入是明确诊断（如脑梗塞），围绕该诊断需鉴别的疾病展开；若是症状，围绕症状可能的病因展开。\n" +
                        "只输出上述分析内容，不要解释或前后缀。";
                break;
            case SECTION_TREAT:
                // 产生处理意见：检查、用药、随访建议
                system = "你是医院门诊病历书写助手。根据医生提供的诊断或情况，给出规范的【处理意见】（检查、用药、随访建议）。\n" +
                        "只写与医生提供信息相关的内容，不编造；不确定的写“必要时…”。" +
                        "只输出处理意见正文，不要标题、解释或前后缀。";
                break;
            default:
                return;
        }

        // This is the same reset sequence as organize(), so both paths leave the fragment in the
        // same state before a request.
        busy = true;
        resultReady = false;
        streamBuf.setLength(0);
        // 生成前清空病历区
        recordView.setText("");
        showStatus("🤖 正在生成" + sectionLabel(targetSection) + "…", false);

        // The section label is passed to the callback, and the status line shows the same text,
        // e.g. "正在生成现病史…".
        SectionStreamCallback callback = new SectionStreamCallback(this, sectionLabel(targetSection));
        ChatApi.executor.execute(new ChatRequestTask(system, ctx, callback, 2));
    }

    // ==========================================================
    // 辅助方法
    // ==========================================================

    /** 显示状态文本；error=true 用红色 */
    public final void showStatus(String text, boolean error) {
        // The status text can be set before onViewCreated has run, and it is then silently
        // ignored.
        if (statusView == null) return;
        statusView.setText(text);
        // The colours are opaque ARGB values: red for errors and grey otherwise.
        statusView.setTextColor(error ? 0xFFC0392B : 0xFF757575);
    }

    /** 上传：把当前病历文字发给设备，并自动存档 */
    public final void upload() {
        // 读取上传内容
        String content = recordView.getText().toString().trim();
        // If the record is empty or still shows the "（说完后" text, the raw input is uploaded
        // instead.
        if (content.isEmpty() || content.startsWith("（说完后")) {
            content = Utils.getTrimmedText(rawInput);
        }
        if (content.isEmpty()) {
            Toast.makeText(getContext(), "还没有内容可上传", Toast.LENGTH_SHORT).show();
            return;
        }
        // 先自动存档（原始输入 + 上传内容）
        String raw = Utils.getTrimmedText(rawInput);
        // The archive is written before sending, so the record is kept even when the send fails;
        // requireContext throws if the fragment is detached.
        RecordStore.add(requireContext(), new RecordItem(System.currentTimeMillis(), raw, content));
        // 再发（用相同的内容，不清空现场）
        MainActivity activity = (MainActivity) getActivity();
        // If there is no host activity, or the activity reports failure, the result counts as not
        // sent and the toast says only the archive succeeded.
        boolean sent = activity != null && activity.sendTextDirectly(content);
        Toast.makeText(getContext(), sent ? "已上传并自动存档" : "已存档，但设备未连接/未激活，未能透传",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps a section code to its Chinese heading, used in the status text and passed to
     * SectionStreamCallback.
     */
    private static String sectionLabel(int section) {
        switch (section) {
            case SECTION_CHIEF: return "主诉";
            case SECTION_PRESENT: return "现病史";
            case SECTION_PAST: return "既往史";
            case SECTION_DIFF: return "鉴别诊断";
            case SECTION_TREAT: return "处理意见";
            default: return "病历";
        }
    }
}
