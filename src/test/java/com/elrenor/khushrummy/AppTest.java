/*
 * Robolectric tests that start MainActivity and then call the managers as Unity would. They check
 * the effects through Android shadows, the log and a MockWebServer. What was sent to Unity is read
 * back as the last message logged under the "Unity" tag, so each assertion holds only for the
 * calls made just before it. Photo tests pair EditImg, which makes the activity start a camera or
 * document request, with UnityHost.answerPhoto to answer that request. UnityHost.settle then lets
 * the upload thread and the main looper finish. Freshchat results are read from the log of the
 * Freshchat stub.
 */
package com.elrenor.khushrummy;

import static com.elrenor.khushrummy.UnityHost.answerPhoto;
import static com.elrenor.khushrummy.UnityHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;

import com.pelnetec.Utils.DeepLinkUtil;
import com.pelnetec.Utils.PublicUtils;
import com.pelnetec.online.FBMgr;
import com.pelnetec.online.FChatMgr;
import com.pelnetec.online.GMgr;
import com.pelnetec.online.NMgr;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.Permission;

/** The jobs of the app, started through MainActivity and called as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * As a JUnit rule, the server starts before each test and shuts down after it. Queued
     * responses are served in the order they were enqueued.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    private final NMgr n = NMgr.StaticClass();
    private final FChatMgr chat = FChatMgr.StaticClass();
    private ActivityController<MainActivity> controller;

    private MainActivity start(String link) {
        // A null link builds the activity with Robolectric's default intent, which has no data
        // URI, so no deep link is saved. setup() drives the activity through onCreate and on to
        // resumed, so the managers are initialised before this method returns.
        Intent intent = link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        // Every message under the tag is joined with a newline after each one, so a contains()
        // check can match across consecutive entries, as the chat user test does.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg).append('\n');
        return text.toString();
    }

    private static String lastUnity() {
        // If nothing was logged, split gives one empty element and the result is "". A message
        // that itself holds a newline contributes only its last line.
        String[] lines = logs("Unity").split("\n");
        return lines[lines.length - 1];
    }

    private String picture(int w, int h) throws Exception {
        // Always writes to the same picture.jpg, overwriting the previous one. The bitmap is
        // blank, so only its size matters to the tests.
        File file = new File(controller.get().getCacheDir(), "picture.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @After
    public void clearReferrer() {
        // install.referrer is what the install-referrer stub reads, so it is cleared after each
        // test to keep one test's referrer out of the next.
        System.clearProperty("install.referrer");
    }

    @Test
    public void startSetsUpTheManagers() {
        // Set before start so that the referrer is already available while onCreate runs.
        System.setProperty("install.referrer", "utm_source=start");
        MainActivity activity = start(null);
        assertEquals("utm_source=start", GMgr.StaticClass().ReferrerLink());
        // Direction 0 is expected to give requested orientation 0, Android's
        // SCREEN_ORIENTATION_LANDSCAPE.
        n.SetShowDirection(0);
        assertEquals(0, activity.getRequestedOrientation());
        chat.SetUserTag("player-1");
        assertTrue(logs("Freshchat").contains("identified user: player-1"));
    }

    @Test
    public void deepLinksFromLaunchAndNewIntentFirstChannelWins() {
        start("khushrummy://open?ref=a");
        assertEquals("a", n.GetDeepLinkStr("ref"));
        // Per the expected values, a later link does not replace a channel that is already saved,
        // yet a later save does drop the earlier ref, and a key that is missing reads as "".
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("khushrummy://open?channel=c1")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("khushrummy://open?channel=c2")));
        assertEquals("c1", n.GetDeepLinkStr("channel"));
        assertEquals("", n.GetDeepLinkStr("ref"));
    }

    @Test
    public void deepLinkParsingRules() {
        Context context = start(null);
        // Expected: an empty value is kept as "", and a repeated key keeps its last value ("2"). A
        // key with no '=' is not stored, and d=x=y keeps only "x". The later links, with no query
        // or an empty one, leave b as it was.
        DeepLinkUtil.saveDeepLinkParams(context, "khushrummy://open?a=&b=1&b=2&c&d=x=y");
        DeepLinkUtil.saveDeepLinkParams(context, "khushrummy://open");
        DeepLinkUtil.saveDeepLinkParams(context, "khushrummy://open?");
        assertEquals("", n.GetDeepLinkStr("a"));
        assertEquals("2", n.GetDeepLinkStr("b"));
        assertEquals("x", n.GetDeepLinkStr("d"));
        assertFalse(context.getSharedPreferences("deepLink", Context.MODE_PRIVATE).contains("c"));
    }

    @Test
    public void backKeyReachesUnity() {
        MainActivity activity = start(null);
        // A full down-then-up pair is sent, as a real key press gives. The press must come out as
        // a back_btn_pressed event to Unity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(lastUnity().contains("'eventName':'back_btn_pressed'"));
    }

    @Test
    public void photoIsCroppedCompressedAndUploadedWithToken() throws Exception {
        MainActivity activity = start(null);
        server.enqueue(new MockResponse().setBody("{\"succ\":true,\"data\":{\"img\":\"http://cdn/1.jpg\"}}"));
        n.UpdateServeToken("tok");
        // Type 1 asks for a document (see the camera test below), so answerPhoto replies with a
        // file Uri. The 300 by 100 picture is expected to be uploaded at 64 by 48, in at most 4000
        // bytes, with the token as a header.
        n.EditImg(1, 4, 3, 64, 48, 4000, server.url("/upload").toString());
        answerPhoto(activity, picture(300, 100));
        settle();
        assertTrue(lastUnity().contains("'eventName':'take_photo_success', 'args':'http://cdn/1.jpg'"));
        RecordedRequest request = server.takeRequest();
        assertEquals("tok", request.getHeader("x-access-token"));
        byte[] body = request.getBody().readByteArray();
        // ISO-8859-1 maps each byte to exactly one char, so offsets found in the string are also
        // byte offsets into body.
        String text = new String(body, "ISO-8859-1");
        assertTrue(text.contains("name=\"file\"; filename=\"img\""));
        // The JPEG starts after the blank line that ends the file part's headers, and it ends at
        // the CRLF before the next boundary's dashes.
        int jpeg = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"")) + 4;
        assertTrue(text.indexOf("\r\n--", jpeg) - jpeg <= 4000);
        Bitmap uploaded = BitmapFactory.decodeByteArray(body, jpeg, body.length - jpeg);
        assertEquals(64, uploaded.getWidth());
        assertEquals(48, uploaded.getHeight());
    }

    @Test
    public void uploadFailuresAndCancelReachUnity() throws Exception {
        MainActivity activity = start(null);
        // The server answers the two uploads in order. The JSON failure's msg and the text of the
        // HTTP 500 response are each expected to reach Unity as the take_photo_fail argument.
        server.enqueue(new MockResponse().setBody("{\"succ\":false,\"msg\":\"bad token\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        String url = server.url("/upload").toString();
        n.UpdateServeToken("tok");
        n.EditImg(1, 1, 1, 50, 50, 10000, url);
        answerPhoto(activity, picture(80, 80));
        settle();
        assertTrue(lastUnity().contains("'eventName':'take_photo_fail', 'args':'bad token'"));
        n.EditImg(1, 1, 1, 50, 50, 10000, url);
        answerPhoto(activity, picture(80, 80));
        settle();
        assertTrue(lastUnity().contains("'eventName':'take_photo_fail', 'args':'Unexpected code Response{protocol=http/1.1, code=500"));
        n.EditImg(0, 1, 1, 50, 50, 10000, url);
        // Type 0 asks the camera, and a null answer cancels. The failure is checked without settle
        // because no upload is queued.
        answerPhoto(activity, null);
        assertTrue(lastUnity().contains("'eventName':'take_photo_fail', 'args':'cancelled'"));
    }

    @Test
    public void editImgAsksTheCameraForType0AndTheDocumentsOtherwise() {
        MainActivity activity = start(null);
        // The URL is never used here, because neither request is answered.
        n.EditImg(0, 1, 1, 50, 50, 10000, "http://127.0.0.1/");
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is handed a .jpg file to write into; answerPhoto copies the picture to that
        // path.
        assertTrue(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().endsWith(".jpg"));
        n.EditImg(2, 1, 1, 50, 50, 10000, "http://127.0.0.1/");
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void deviceCalls() {
        MainActivity activity = start(null);
        assertEquals("khush", n.GetChannel());
        n.GetClipContent("code 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText());
        n.SetShowDirection(1);
        // -666 is expected to be ignored, leaving orientation 1 (portrait) from the call before.
        n.SetShowDirection(-666);
        assertEquals(1, activity.getRequestedOrientation());
        n.StartVibration(300);
        assertEquals(300, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", n.GetApplicationID());
        n.ShareApplicationLink("https://example.com/app", "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void quitAppExitsWithTheValue() {
        start(null);
        int[] status = {-1};
        // checkExit records the exit status and throws, so System.exit inside QuitApp returns
        // control to the test instead of ending the JVM. checkPermission allows everything,
        // including setting the manager back to null in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int value) {
                status[0] = value;
                throw new SecurityException("exit trapped");
            }
        });
        try {
            assertThrows(SecurityException.class, () -> n.QuitApp(3));
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(3, status[0]);
    }

    @Test
    public void installReferrerReachesUnityOrIsUnavailable() {
        start(null);
        // Set after start, so the referrer is looked up at this InstallAPKOrigin call. With the
        // property set, the stub answers OK and the event argument is 0. Once it is cleared, the
        // stub answers SERVICE_UNAVAILABLE and the argument is 1, while ReferrerLink still gives
        // the value it got last.
        System.setProperty("install.referrer", "utm_source=later");
        GMgr.StaticClass().InstallAPKOrigin();
        assertTrue(lastUnity().contains("'eventName':'apk_setup_channel', 'args':'0'"));
        assertEquals("utm_source=later", GMgr.StaticClass().ReferrerLink());
        System.clearProperty("install.referrer");
        GMgr.StaticClass().InstallAPKOrigin();
        assertTrue(lastUnity().contains("'eventName':'apk_setup_channel', 'args':'1'"));
        assertEquals("utm_source=later", GMgr.StaticClass().ReferrerLink());
    }

    @Test
    public void chatUserInfoAndProperties() {
        start(null);
        // The stub logs the user as "first <email> code phone", so "+91" is the country code that
        // ChangeUserInfo passes. The properties are logged as a map. The non-JSON update is
        // expected to log a failure under FChatMgr's class name rather than throw.
        chat.ChangeUserInfo("Asha", "asha@example.com", "9876543210");
        chat.UpdateUserProperties("{\"vip\":2}");
        chat.UpdateUserProperties("not json");
        assertTrue(logs("Freshchat").contains("user: Asha <asha@example.com> +91 9876543210\nuser properties: {vip=2}\n"));
        assertTrue(logs(FChatMgr.class.getName()).contains("更新玩家属性失败"));
    }

    @Test
    public void chatUnreadCountFollowsMessagesShowsAndClear() throws Exception {
        start(null);
        // Starts from a fresh chat instance. Each sent message gets one unread reply: 2 in all, 1
        // on "pay". Showing the "game" panel clears its reply, and a null panel shows and clears
        // everything. The reply to m3 is dropped by the final ClearUserInfo.
        chat.ClearUserInfo();
        chat.SendMsgToFChat("pay", "m1");
        chat.SendMsgToFChat("game", "m2");
        chat.GetUnReadMsgCount(null);
        assertTrue(lastUnity().contains("'eventName':'fresh_chat_unread', 'args':'2'"));
        chat.GetUnReadMsgCount("[\"pay\"]");
        assertTrue(lastUnity().contains("'args':'1'"));
        chat.ShowFChatPannel("{\"tags\":[\"game\"],\"title\":\"Game\"}");
        chat.GetUnReadMsgCount("[\"game\"]");
        assertTrue(lastUnity().contains("'args':'0'"));
        chat.ShowFChatPannel(null);
        chat.GetUnReadMsgCount(null);
        assertTrue(lastUnity().contains("'args':'0'"));
        chat.SendMsgToFChat("pay", "m3");
        chat.ClearUserInfo();
        chat.GetUnReadMsgCount(null);
        assertTrue(lastUnity().contains("'args':'0'"));
    }

    @Test
    public void chatShowsAndMalformedJson() {
        start(null);
        // Malformed tag JSON is expected to throw out of GetUnReadMsgCount, not be caught.
        assertThrows(JSONException.class, () -> chat.GetUnReadMsgCount("{"));
        // A panel with no tags and FAQs with only a category title are expected to show nothing.
        // Null FAQs show with no filters, and a full set logs its filters in the order category,
        // article, contact.
        chat.ShowFChatPannel("{\"title\":\"no tags\"}");
        chat.ShowFChatFAQs("{\"category_title\":\"Wallet\"}");
        assertFalse(logs("Freshchat").contains("show"));
        chat.ShowFChatFAQs(null);
        chat.ShowFChatFAQs("{\"category_title\":\"W\",\"category_tags\":[\"w\"],\"article_title\":\"A\",\"article_tags\":[\"a\"],\"contact_title\":\"C\",\"contact_tags\":[\"c\"]}");
        assertTrue(logs("Freshchat").endsWith("show FAQs []\nshow FAQs [CATEGORY 'W' [w], ARTICLE 'A' [a], CONTACT 'C' [c]]\n"));
    }

    @Test
    public void jsonToBundleKeepsStringsNumbersAndBooleans() throws Exception {
        start(null);
        // Of eight keys only the five scalar ones are kept; the object, the array and null are
        // dropped. 12345678901 is past the int range, so it is read back as a long.
        Bundle bundle = PublicUtils.convertJsonToBundle("{\"s\":\"a\",\"i\":1,\"l\":12345678901,\"d\":1.5,\"b\":true,\"o\":{},\"a\":[],\"n\":null}");
        assertEquals(5, bundle.size());
        assertEquals("a", bundle.getString("s"));
        assertEquals(1, bundle.getInt("i"));
        assertEquals(12345678901L, bundle.getLong("l"));
        assertEquals(1.5, bundle.getDouble("d"), 0);
        assertTrue(bundle.getBoolean("b"));
        assertThrows(JSONException.class, () -> PublicUtils.convertJsonToBundle("["));
        // The same bad JSON that throws from convertJsonToBundle is expected to be caught here and
        // logged.
        FBMgr.StaticClass().LogEventParam("e", "[");
        assertTrue(logs(FBMgr.class.getName()).contains("FacebookLogEvent failed"));
    }
}
