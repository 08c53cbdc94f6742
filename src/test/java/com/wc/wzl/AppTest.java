/*
 * Robolectric tests of the app's screens. Each test opens WebEditActivity on an ActivityInfo whose
 * API URL points at a MockWebServer, then clicks views, queues server answers and checks toasts,
 * recorded requests, broadcasts and the editor. Network answers arrive on other threads and are
 * applied only when the main looper runs, so waitFor alternates short sleeps with looper runs.
 * idle advances the paused looper's clock. The server serves its answers in the order they were
 * queued.
 */
package com.wc.wzl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.style.*;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrerix.app.richtext.RichEditText;
import com.dalrerix.app.richtext.span.MyClickSpan;
import com.wc.wzl.bean.ActivityInfo;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * As a JUnit rule, the server starts before each test and shuts down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private WebEditActivity activity;
    private RichEditText editor;

    @Before
    public void startEditor() {
        // The id 7 and session s1 are what the tests later expect in the posted form and in the
        // JSESSIONID cookie.
        ActivityInfo info = new ActivityInfo("7", "旧标题", "<b>正文</b>", "http://localhost:" + server.getPort(), "s1");
        activity = Robolectric.buildActivity(WebEditActivity.class, new Intent().putExtra("extra_data", info)).setup().get();
        editor = activity.findViewById(R.id.rich_text);
        idle(300);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, then asserts, so a condition that never holds
     * fails the test.
     */
    private void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    private void submit(String title, String content) {
        ((TextView) activity.findViewById(R.id.ed_title)).setText(title);
        editor.setText(content);
        activity.findViewById(R.id.btn_sumbit).performClick();
    }

    private void closesWith(String action) throws Exception {
        waitFor(activity::isFinishing);
        // Only the first broadcast sent is checked, so the closing action must be the first one.
        assertEquals(action, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    /**
     * Tools are addressed by child index under the undo button's parent. The format test's
     * assertions show 1, 2, 3 and 7 acting as undo, redo, bold and bullet.
     */
    private void click(int tool) {
        ((ViewGroup) activity.findViewById(R.id.undo).getParent()).getChildAt(tool).performClick();
    }

    private void tap(float x) {
        idle(1000);
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 20, 0));
    }

    @Test
    public void mainOpensItsPageAndRunsThePageCallsThatBroadcastsAsk() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = main.findViewById(100);
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Pairs of a broadcast action and the URL the page must load next: the empty action loads
        // the start page, and each named action runs a JavaScript call.
        String[] calls = {"", "https://localhost/index.html", MainActivity.LOADJS_ACTION, "javascript:goToMy()", MainActivity.GOTO_LOGIN, "javascript:goToLogin()"};
        for (int i = 0; i < 6; i += 2) {
            main.sendBroadcast(new Intent(calls[i]));
            idle(0);
            assertEquals(calls[i + 1], shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void editorShowsTheItemAndTheBackArrowClosesIt() {
        assertEquals("旧标题 正文", ((TextView) activity.findViewById(R.id.ed_title)).getText() + " " + editor.getText());
        ((ViewGroup) activity.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldsAndFailedAnswersAreToastedAndA401GoesToLogin() throws Exception {
        // A title of a single space counts as empty. Neither empty-field case reaches the server,
        // as the request count of 3 below confirms.
        submit(" ", "内容");
        assertEquals(activity.getString(R.string.title_null), ShadowToast.getTextOfLatestToast());
        submit("标题", "");
        assertEquals(activity.getString(R.string.content_null), ShadowToast.getTextOfLatestToast());
        // Pairs of a server body and the expected toast: a code 0 answer toasts its msg, while a
        // non-JSON body and an empty JSON object each give a fixed message.
        String[] answers = {"{\"code\":0,\"msg\":\"重复\",\"content\":\"\"}", "重复", "", "数据加载失败", "{}", "网络连接异常"};
        for (int i = 0; i < 6; i += 2) {
            String toast = answers[i + 1];
            server.enqueue(new MockResponse().setBody(answers[i]));
            submit("标题", "内容");
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(3, server.getRequestCount());
        server.enqueue(new MockResponse().setResponseCode(401));
        submit("标题", "内容");
        closesWith(MainActivity.GOTO_LOGIN);
    }

    @Test
    public void aPickedPictureIsUploadedAndInsertedThenTheFormIsPosted() throws Exception {
        File file = File.createTempFile("pick", ".png");
        // The first queued answer serves the upload and names the inserted picture's URL; the
        // second serves the form submission.
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"msg\":\"\",\"content\":\"file:///a.png\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"msg\":\"\",\"content\":\"\"}"));
        activity.findViewById(R.id.tv_menu).performClick();
        ((ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(file)));
        RecordedRequest upload = server.takeRequest();
        String body = upload.getBody().readUtf8();
        assertEquals("/webApi/uploadJson JSESSIONID=s1", upload.getPath() + " " + upload.getHeader("Cookie"));
        // The multipart body must hold a type part whose 5-byte value is image, and a file part
        // named image that carries the file's name.
        assertTrue(body, body.contains("\"type\"\r\nContent-Length: 5\r\n\r\nimage") && body.contains("\"image\"; filename=\"" + file.getName()));
        waitFor(() -> editor.getText().getSpans(0, 3, ImageSpan.class).length == 1);
        assertEquals("file:///a.png", editor.getText().getSpans(0, 3, ImageSpan.class)[0].getSource());

        ((TextView) activity.findViewById(R.id.ed_title)).setText("标题");
        activity.findViewById(R.id.btn_sumbit).performClick();
        closesWith(MainActivity.LOADJS_ACTION);
        RecordedRequest submit = server.takeRequest();
        // The form body is URL-encoded, so it is decoded before being compared with the title and
        // the editor's HTML.
        body = Uri.decode(submit.getBody().readUtf8());
        assertEquals("/webApi/submitInfo JSESSIONID=s1", submit.getPath() + " " + submit.getHeader("Cookie"));
        assertTrue(body, body.contains("id=7") && body.contains("title=标题") && body.contains("detailHtml=" + editor.toHtml()));
    }

    @Test
    public void formatButtonsToggleAndUndoRedoStepThroughTheEdits() {
        editor.setText("abcdef\nghi");
        editor.setSelection(1, 5);
        // Bold on 1..5, then the same tool on 2..3, leaves [1,2) and [3,5), so 2..3 reports no
        // bold while 4..5 still does.
        click(3);
        editor.setSelection(2, 3);
        click(3);
        assertFalse(editor.contains(RichEditText.FORMAT_BOLD));
        editor.setSelection(4, 5);
        assertTrue(editor.contains(RichEditText.FORMAT_BOLD));
        editor.setSelection(8);
        // Bullet with the caret at 8 covers the whole second line [7,10), so a caret on the first
        // line finds none.
        click(7);
        editor.setSelection(0);
        assertFalse(editor.contains(RichEditText.FORMAT_BULLET));
        editor.setSelection(9);
        assertTrue(editor.contains(RichEditText.FORMAT_BULLET));

        // Undo stops at the first entry, so extra presses are harmless; three redos then bring
        // back a state with exactly one StyleSpan.
        for (int i = 0; i < 7; i++) click(1);
        assertEquals("", editor.getText().toString());
        for (int i = 0; i < 3; i++) click(2);
        assertEquals(1, editor.getText().getSpans(0, 9, StyleSpan.class).length);
    }

    @Test
    public void htmlRoundTripsAndTapsOpenAVideoOrSelectAStyledRange() {
        String html = "<p dir=\"ltr\" style=\"margin-top:0; margin-bottom:0;\"><b>b</b><img src=\"file:///p.png\"><video src=\"file:///v.mp4\"></video></p>\n";
        editor.fromHtml(html);
        assertEquals(html, editor.toHtml());

        editor.setText("");
        editor.video(Uri.parse("file:///v.mp4"), 100);
        tap(50);
        assertEquals("file:///v.mp4", shadowOf(activity).getNextStartedActivity().getDataString());
        editor.setText("abcdefgh");
        // Style 1 is Typeface.BOLD. The test expects a tap near the right edge, inside the
        // MyClickSpan range, to select exactly 2 to 8.
        StyleSpan bold = new StyleSpan(1);
        editor.getText().setSpan(bold, 2, 8, 0);
        editor.getText().setSpan(new MyClickSpan(bold), 2, 8, 0);
        tap(editor.getWidth() - 20);
        assertEquals("2 8", editor.getSelectionStart() + " " + editor.getSelectionEnd());
    }
}
