/*
 * Tests the medical-record page against a local chat model server that accepts one key, with
 * ChatApi's static endpoint and key pointed at it. Jobs are started through the page's buttons and
 * touch gestures. The reply arrives off the main thread and its effects are posted to the main
 * looper, so waits poll page.busy while draining the looper. Other tests cover the rules these
 * jobs rest on: how a section instruction picks its source text, the archive limit in RecordStore,
 * and ChatRequestTask's parsing of a streamed reply served by a throwaway HttpServer. ChatApi's
 * fields are static and shared across tests, so tearDown resets the key.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.ChatApi;
import unnamed.ChatCallback;
import unnamed.ChatRequestTask;

@RunWith(RobolectricTestRunner.class)
public class MedicalRecordTest {
    /**
     * The only key the server accepts. Any other key gets HTTP 401, as the error-status test
     * expects.
     */
    private static final String KEY = "test-key";
    /**
     * Dictation the server's reply turns into three sections, with the text expected in
     * organizeStreamsStructuredRecord.
     */
    private static final String NOTES = "头疼三天，以前有高血压十年，这两天还头晕";

    private ChatModelServer server;
    private MainActivity activity;
    private MedicalRecordFragment page;

    @Before
    public void setUp() throws Exception {
        // The server starts and the endpoint is set before the page opens, so every request from
        // the page goes to it.
        server = ChatModelServer.start(KEY);
        ChatApi.endpoint = server.url();
        openPage();
        // Set after openPage, because starting MainActivity loads the saved key into
        // ChatApi.apiKey (as SettingsTest shows) and would overwrite a value set earlier.
        ChatApi.apiKey = KEY;
    }

    @After
    public void tearDown() {
        server.stop();
        ChatApi.apiKey = "";
    }

    /**
     * Builds a fresh activity each time. The history test calls it again to stand for a new start
     * that must read the archive back from storage.
     */
    private void openPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_medical_record).performClick();
        idle();
        page = (MedicalRecordFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 250 times, sleeping 20 ms each time, for roughly five seconds in all. Between
     * polls it drains the main looper so posted reply work can run. The final assertion fails the
     * test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.et_mr_raw)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts a request without idling, so its reply cannot land before busy is checked. */
    private void organizeAndWait(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // busy must already be true straight after the click, before any reply work has been run.
        assertTrue(page.busy);
        await(() -> !page.busy);
    }

    /**
     * MotionEvent.obtain takes the down time, event time, action, x, y and meta state. Every touch
     * lands at (50, 50) inside the view.
     */
    private void touch(View v, long down, long at, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, 50, 50, 0));
    }

    /**
     * Two 50 ms taps whose downs are 150 ms apart, close enough to count as a double tap.
     */
    private void doubleTapRecordArea() {
        View area = activity.findViewById(R.id.sv_mr_record_area);
        long t = SystemClock.uptimeMillis();
        touch(area, t, t, MotionEvent.ACTION_DOWN);
        touch(area, t, t + 50, MotionEvent.ACTION_UP);
        touch(area, t + 150, t + 150, MotionEvent.ACTION_DOWN);
        touch(area, t + 150, t + 200, MotionEvent.ACTION_UP);
    }

    // ---- jobs through the page

    @Test
    public void organizeStreamsStructuredRecord() throws Exception {
        type(NOTES);
        activity.findViewById(R.id.btn_mr_organize).performClick();
        // The status changes synchronously on the click, before any reply arrives.
        assertEquals("🤖 AI 整理中…", text(R.id.tv_mr_status));
        // A second click while busy gives a toast and starts no second request.
        activity.findViewById(R.id.btn_mr_organize).performClick();
        assertEquals("AI 正在整理，请稍候…", ShadowToast.getTextOfLatestToast());
        ChatApi.executor.submit(() -> { }).get();  // the reply is in; its pieces wait on the main thread
        // Runs main-thread tasks one at a time, at most 50, until the first streamed piece shows.
        // The two checks after the full idle prove the record grew by appending later pieces.
        for (int i = 0; i < 50 && text(R.id.tv_mr_record).isEmpty(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        String firstPiece = text(R.id.tv_mr_record);
        idle();
        assertTrue(text(R.id.tv_mr_record).startsWith(firstPiece));
        assertTrue(text(R.id.tv_mr_record).length() > firstPiece.length());
        assertEquals("【主诉】头疼三天。\n【现病史】这两天还头晕。\n【既往史】以前有高血压十年。", text(R.id.tv_mr_record));
        assertEquals("✅ 病历整理完成", text(R.id.tv_mr_status));
    }

    @Test
    public void sectionFromButtonAndFromTypedInstruction() throws Exception {
        type("咳嗽伴发热两天");
        // A section button sends the input as that section alone.
        organizeAndWait(R.id.btn_mr_cmd_chief);
        assertEquals("【主诉】咳嗽伴发热两天", text(R.id.tv_mr_record));
        assertEquals("✅ 主诉已生成", text(R.id.tv_mr_status));

        // the instruction is stripped to its subject
        type("帮我写一下高血压的处理意见");
        organizeAndWait(R.id.btn_mr_organize);
        // The typed instruction is expected to be reduced to its subject before it is sent as the
        // section.
        assertEquals("【处理意见】高血压", text(R.id.tv_mr_record));
    }

    @Test
    public void missingKeyEmptyInputAndErrorStatusGiveMessages() throws Exception {
        // Empty input is refused with a toast before any key check or request.
        click(R.id.btn_mr_organize);
        assertEquals("请先口述或输入内容", ShadowToast.getTextOfLatestToast());

        type(NOTES);
        ChatApi.apiKey = "";
        // With no key, a toast is shown and busy stays false, so no request was started.
        click(R.id.btn_mr_cmd_hist);
        assertEquals("请先在「设置」中填写 AI API Key（火山方舟申请）", ShadowToast.getTextOfLatestToast());
        assertFalse(page.busy);

        ChatApi.apiKey = "wrong-key";
        organizeAndWait(R.id.btn_mr_organize);
        // The status carries the HTTP code and the start of the server's JSON error body.
        assertTrue(text(R.id.tv_mr_status).startsWith("❌ AI 请求失败（HTTP 401）：{\"error\""));
    }

    @Test
    public void uploadArchivesAndHistoryLoadsEntry() throws Exception {
        // With an empty archive, history and upload each refuse with a toast.
        click(R.id.btn_mr_history);
        assertEquals("暂无历史记录", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_mr_upload);
        assertEquals("还没有内容可上传", ShadowToast.getTextOfLatestToast());

        type("第一位患者");
        // Uploads raw text with no organised record yet. This becomes the older history entry
        // checked at items[1].
        click(R.id.btn_mr_upload);
        type(NOTES);
        organizeAndWait(R.id.btn_mr_organize);
        click(R.id.btn_mr_upload);
        // The entry is archived even though sending to the device fails.
        assertEquals("已存档，但设备未连接/未激活，未能透传", ShadowToast.getTextOfLatestToast());

        // a new start reads the archive back, newest first
        openPage();
        click(R.id.btn_mr_history);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        assertEquals(2, items.length);
        // Items run newest first. Each label ends with two spaces and then the record with line
        // breaks shown as spaces, cut with an ellipsis; an entry with no record shows its raw text
        // instead.
        assertTrue(items[0].toString().endsWith("  【主诉】头疼三天。 【现病史】这两天还头晕。 【既往史】以前…"));
        assertTrue(items[1].toString().endsWith("  第一位患者"));
        // Picking an entry loads its raw text into the input and its record into the result view.
        shadowOf(dialog).clickOnItem(0);
        idle();
        assertEquals(NOTES, text(R.id.et_mr_raw));
        assertTrue(text(R.id.tv_mr_record).startsWith("【主诉】头疼三天。"));
    }

    @Test
    public void doubleTapOrganizesThenUploadsAndSingleTapUploads() throws Exception {
        View area = activity.findViewById(R.id.sv_mr_record_area);
        type(NOTES);
        // A double tap on new text organises it and then uploads, leaving exactly one archived
        // entry.
        doubleTapRecordArea();
        assertTrue(page.busy);
        await(() -> !page.busy);
        assertEquals(1, RecordStore.getAll(activity).size());

        // unchanged text with a result: a single tap uploads it again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        touch(area, t, t, MotionEvent.ACTION_DOWN);
        touch(area, t, t + 50, MotionEvent.ACTION_UP);
        // The wait lets the single tap be confirmed and the upload run, adding a second entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, RecordStore.getAll(activity).size());
        assertEquals(text(R.id.tv_mr_record), RecordStore.getAll(activity).get(0).record);
    }

    @Test
    public void doubleTapOnSectionInstructionUploadsTheSectionOnly() throws Exception {
        // A double tap on a section instruction uploads only the generated section.
        type("帮我写一下头痛的鉴别诊断");
        doubleTapRecordArea();
        await(() -> !page.busy);
        assertEquals(1, RecordStore.getAll(activity).size());
        assertEquals(text(R.id.tv_mr_record), RecordStore.getAll(activity).get(0).record);
        type(NOTES);
        organizeAndWait(R.id.btn_mr_organize);
        // Organising through the button does not upload, so the count stays at one.
        assertEquals(1, RecordStore.getAll(activity).size());
    }

    @Test
    public void clearResetsForNewPatient() throws Exception {
        type(NOTES);
        organizeAndWait(R.id.btn_mr_organize);
        // Clear empties the input, restores the placeholder and the status, and drops resultReady.
        click(R.id.btn_mr_clear);
        assertEquals("", text(R.id.et_mr_raw));
        assertEquals("（说完后点「🤖 整理病历」，AI 才开始整理）", text(R.id.tv_mr_record));
        assertEquals("已清空，可开始新一位患者", text(R.id.tv_mr_status));
        assertFalse(page.resultReady);
    }

    // ---- rules the jobs rest on

    @Test
    public void sectionWithPronounUsesRecordText() throws Exception {
        type(NOTES);
        organizeAndWait(R.id.btn_mr_organize);
        String record = text(R.id.tv_mr_record);
        // "患者" is a pronoun: the current record is sent instead of the instruction
        type("帮我写患者的主诉");
        organizeAndWait(R.id.btn_mr_organize);
        // The record shown is expected to be unchanged from before, while the status names the
        // section that was generated.
        assertEquals(record, text(R.id.tv_mr_record));
        assertEquals("✅ 主诉已生成", text(R.id.tv_mr_status));
        // a dictation that only mentions the patient is sent itself
        type("患者咳嗽两周，帮我写一下现病史");
        organizeAndWait(R.id.btn_mr_organize);
        assertTrue(text(R.id.tv_mr_record).contains("患者咳嗽两周"));
    }

    @Test
    public void archiveKeepsNewestTwoHundred() {
        // Adds 201 entries, r0 to r200. Only 200 are kept, so the oldest, r0, is dropped and the
        // list reads newest first from r200 down to r1.
        for (int i = 0; i <= 200; i++) {
            RecordStore.add(activity, new RecordItem(i, "r" + i, ""));
        }
        List<RecordItem> all = RecordStore.getAll(activity);
        assertEquals(200, all.size());
        assertEquals("r200", all.get(0).raw);
        assertEquals("r1", all.get(199).raw);
    }

    /** What ChatRequestTask hands its callback for a reply (null: nothing listens). */
    private static List<String> exchange(String sse) throws Exception {
        // Port 0 on the loopback address lets the system pick a free port, which is then read back
        // for the endpoint.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            byte[] b = sse.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        ChatApi.endpoint = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        // For null, the server is stopped before the request, so the connection is refused and the
        // handler never runs with a null body.
        if (sse == null) s.stop(0);
        List<String> got = new ArrayList<>();
        // run() executes the task on the test thread, so its callbacks have all fired by the time
        // the server is stopped.
        new ChatRequestTask("", "x", new ChatCallback() {
            public void onMessage(String chunk) { got.add("msg:" + chunk); }
            public void onComplete(String full) { got.add("done:" + full); }
            public void onError(String message) { got.add("err:" + message); }
        }, 2).run();
        s.stop(0);
        // Drains the looper in case any callback work was posted there.
        idle();
        return got;
    }

    @Test
    public void streamParsingSkipsNoiseAndStopsAtDone() throws Exception {
        String chunk = "{\"choices\":[{\"delta\":{\"content\":\"%s\"}}]}";
        // Trace: the ": ping" comment, the non-JSON line and the empty choices array yield
        // nothing; "data:" without a space is still read; text after [DONE] (丙) is ignored;
        // completion gets the joined pieces 甲乙.
        assertEquals(List.of("msg:甲", "msg:乙", "done:甲乙"), exchange(": ping\n\ndata: not json\n"
                + "data: {\"choices\":[],\"usage\":{}}\n"
                + "data: " + String.format(chunk, "甲") + "\n\n"
                + "data:" + String.format(chunk, "乙") + "\n"
                + "data: [DONE]\ndata: " + String.format(chunk, "丙") + "\n"));
        // A stream that ends with no content reports an error instead of completing.
        assertEquals(List.of("err:AI 返回为空"), exchange("data: [DONE]\n"));
        // A refused connection yields exactly one callback, an error.
        List<String> refused = exchange(null);
        assertEquals(1, refused.size());
        assertTrue(refused.get(0).startsWith("err:"));
    }
}
