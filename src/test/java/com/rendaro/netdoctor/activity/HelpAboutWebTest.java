/*
 * Exercises the help, about and web-page screens: the help centre's page and its links, screens
 * opened directly, and the feedback conversation. It also covers version checks from about and
 * home, the sign-in parameters added to the server's own pages, the home carousel and the page's
 * JavaScript bridge. Screens are built with Robolectric, and their web views are read through
 * ShadowWebView via web. Dialogs are found with dialogTitled or pressed with clickDialog, which
 * idles the main looper so a button's posted work runs before the next check. Tests that lower the
 * installed version rely on installedVersionBack to restore it afterwards.
 */
package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.AppChannelInfo;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.ServerConfig;
import com.rendaro.netdoctor.data.JavaScriptObject;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.helper.DownloadInstaller;
import com.rendaro.netdoctor.helper.StoragePaths;
import com.rendaro.netdoctor.service.ReceiverService;
import com.umeng.fb.model.Reply;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** Jobs C3 (help), C4 (about and update) and C5 (web pages). */
public class HelpAboutWebTest extends AppTestBase {

    @After
    public void installedVersionBack() throws Exception {
        // AppChannelInfo is a shared instance, so without this reset a version lowered in one test
        // would carry into the next.
        AppChannelInfo.getInstance().versionName = "3.4.5";
    }

    private static ShadowWebView web(Activity screen, int id) {
        return shadowOf((WebView) screen.findViewById(id));
    }

    private static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs what the click posted, such as starting a call, before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown dialog with that title, or null. */
    private static AlertDialog dialogTitled(String title) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void theHelpCentreLoadsTheServicePageWhoseLinksDialAndPickFiles() throws Exception {
        // The intent comes from tapping the home entry, so the page opens with exactly what home
        // sends.
        Intent intent = MyMessageTest.tapOnHome(R.id.layout_doctor_home_askfor_help);
        // the page waits for the app notes when none are kept from before
        AppNoteLoader.clearKeyWordsHelp();
        ServiceOnlineActivity page = Robolectric.buildActivity(ServiceOnlineActivity.class, intent).setup().get();
        ShadowWebView web = web(page, R.id.hj_webview);
        // The URL loads asynchronously, so the test waits for any URL before checking it.
        idleUntil(() -> web.getLastLoadedUrl() != null);
        // The URL carries the session id, followed by a device id whose value is not checked.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(
                "https://www.example.com/service?sessionId=" + MyApplication.getSessionId() + "&deviceId="));
        assertNotNull(page.getFragmentManager().findFragmentByTag("WebviewHeadlessFragment"));

        WebView view = page.findViewById(R.id.hj_webview);
        // A link on the app's own scheme is handled by the client, which returns true and asks for
        // confirmation before dialing.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "sjkb://tel?telNum=4000000000"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialed number is the telNum parameter of the link.
        assertEquals("tel:4000000000", call.getDataString());
        // a page of the service's own host loads in place
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.com/service/list"));

        // The array holder lets the lambda store what the callback receives.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> picked[0] = uris;
        // Returning true means the page took over the chooser, which it starts for a result.
        assertTrue(web.getWebChromeClient().onShowFileChooser(view, callback, null));
        var chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The result's data URI reaches the page's callback as a one-element array.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("content://media/1", picked[0][0].toString());

        // a camera that answers without data has written the photo to the file it was given
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registering a camera makes an image-capture intent resolvable, so the chooser then
        // offers it as its first initial intent.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        web.getWebChromeClient().onShowFileChooser(view, callback, null);
        chooser = shadowOf(page).getNextStartedActivityForResult();
        // The capture intent names the file the camera writes to, under EXTRA_OUTPUT.
        Intent shot = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // A result with an empty intent has no data URI, so the callback must receive the output
        // file given to the camera instead.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), picked[0][0].getPath());
    }

    @Test
    public void theScreensNothingStartsWorkWhenOpenedDirectly() throws Exception {
        loginAs(DOCTOR_MOBILE);
        // Built with no intent at all, the screen still loads the phone number from the server.
        AskForHelpActivity help = Robolectric.buildActivity(AskForHelpActivity.class).setup().get();
        idleUntil(() -> ((TextView) help.findViewById(R.id.tv_abouts_phone_number)).length() > 0);
        // The number shows with dashes, while the dial intent below uses digits only.
        assertEquals("400-000-0000", ((TextView) help.findViewById(R.id.tv_abouts_phone_number)).getText().toString());
        help.findViewById(R.id.layout_aboutus_service).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:4000000000", shadowOf(help).getNextStartedActivity().getDataString());

        help.findViewById(R.id.layout_aboutus_common_question).performClick();
        Intent faq = shadowOf(help).getNextStartedActivity();
        CommonQuestionActivity questions = Robolectric.buildActivity(CommonQuestionActivity.class, faq).setup().get();
        ListView list = ((PullToRefreshListView) questions.findViewById(R.id.lv_fqa_questionlist)).getRefreshableView();
        // Waits for all three questions before clicking one.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        // The item at position 2 leads to question 2's page, titled 常见问题 (common questions).
        list.performItemClick(null, 2, 0);
        Intent page = shadowOf(questions).getNextStartedActivity();
        assertEquals("https://www.example.com/faq/2", page.getStringExtra("url"));
        assertEquals("常见问题", page.getStringExtra("title"));

        CopyRightActivity copyright = Robolectric.buildActivity(CopyRightActivity.class).setup().get();
        assertEquals("版权声明", ((TextView) copyright.findViewById(R.id.tv_title_bar_title)).getText().toString());
        copyright.findViewById(R.id.iv_title_bar_left).performClick();
        // The title bar's left icon finishes the screen.
        assertTrue(copyright.isFinishing());
    }

    @Test
    public void feedbackKeepsWhatTheDoctorTypesInTheConversation() throws Exception {
        loginAs(DOCTOR_MOBILE);
        CustomActivity feedback = Robolectric.buildActivity(CustomActivity.class).setup().get();
        ListView replies = feedback.findViewById(R.id.fb_reply_list);
        EditText input = feedback.findViewById(R.id.fb_send_content);
        // an empty message is not added (the tasks run in turn, so the second one's row is the only one)
        feedback.findViewById(R.id.fb_send_btn).performClick();
        input.setText("希望增加夜间模式");
        feedback.findViewById(R.id.fb_send_btn).performClick();
        idleUntil(() -> input.length() == 0 && replies.getAdapter().getCount() > 0);
        assertEquals(1, replies.getAdapter().getCount());
        // A send clears the input.
        assertEquals("", input.getText().toString());
        View row = replies.getAdapter().getView(0, null, replies);
        assertEquals("希望增加夜间模式", ((TextView) row.findViewById(R.id.fb_reply_content)).getText().toString());

        // kept: the conversation shows it again when the screen is opened anew
        CustomActivity again = Robolectric.buildActivity(CustomActivity.class).setup().get();
        // A new screen also counts one reply, so the reply was stored and read back, not only kept
        // in the first screen's adapter.
        assertEquals(1, ((ListView) again.findViewById(R.id.fb_reply_list)).getAdapter().getCount());

        // a date shows above a reply followed more than 100 s later, and a recycled row drops it
        input.setText("再增加字体大小设置");
        feedback.findViewById(R.id.fb_send_btn).performClick();
        idleUntil(() -> replies.getAdapter().getCount() == 2);
        ((Reply) replies.getAdapter().getItem(0)).created_at -= 200 * 1000;
        row = replies.getAdapter().getView(0, null, replies);
        assertEquals(View.VISIBLE, row.findViewById(R.id.fb_reply_date).getVisibility());
        // Passing the first row back as convertView checks that a reused row's date is hidden
        // again rather than left visible.
        row = replies.getAdapter().getView(1, row, replies);
        assertEquals(View.GONE, row.findViewById(R.id.fb_reply_date).getVisibility());
    }

    @Test
    public void aboutUsSaysTheVersionIsLatestOrDownloadsTheNewOne() throws Exception {
        Intent intent = MyMessageTest.tapOnHome(R.id.layout_doctor_home_aboutus);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        about.findViewById(R.id.layout_aboutus_app_update).performClick();
        // While the installed version is current, the check only toasts that it is the latest.
        idleUntil(() -> "此版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3.4.5", server.last("/api/index_app/getVersion").params.get("version"));
        // The request sends the installed version name and a type of 4.
        assertEquals("4", server.last("/api/index_app/getVersion").params.get("type"));

        // an older install gets the update dialog, and 更新 hands the apk to the download manager
        AppChannelInfo.getInstance().versionName = "3.4.0";
        about.findViewById(R.id.layout_aboutus_app_update).performClick();
        idleUntil(() -> dialogTitled("有新版本") != null);
        // The dialog's message is the release note from the server.
        AlertDialog update = dialogTitled("有新版本");
        assertEquals("修复了已知问题", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the download request be queued before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) MyApplication.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // DownloadInstaller.downloadId holds the queued download's id, through which the request
        // and its URI are read back.
        assertEquals(Uri.parse("https://www.example.com/download/netdoctor.apk"),
                shadowOf(shadowOf(manager).getRequest(DownloadInstaller.downloadId)).getUri());

        about.findViewById(R.id.layout_doctor_home_service_protocol).performClick();
        Intent agreement = shadowOf(about).getNextStartedActivity();
        // The from extra, 1000, leads WebViewActivity to the service-agreement title and the
        // agreement path on the configured server.
        assertEquals(1000, agreement.getIntExtra("from", 0));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, agreement).setup().get();
        assertEquals("服务协议", ((TextView) page.findViewById(R.id.tv_title_bar_title)).getText().toString());
        assertEquals(ServerConfig.buildUrl("/wap/index/serviceAgreementDoc"), web(page, R.id.wv_webview).getLastLoadedUrl());
    }

    @Test
    public void homesSilentCheckShowsTheDialogOnlyForANewerVersion() throws Exception {
        MyMessageTest.openHome();
        // Waiting for the version request ensures home's own check has run before the test asserts
        // that no dialog appeared.
        idleUntil(() -> server.last("/api/index_app/getVersion") != null);
        assertNull(dialogTitled("有新版本"));

        AppChannelInfo.getInstance().versionName = "3.4.0";
        MyMessageTest.openHome();
        // With an older installed version, the same home check shows the dialog.
        idleUntil(() -> dialogTitled("有新版本") != null);
    }

    @Test
    public void theWebPageAddsTheSignInOnlyToTheServersOwnPages() throws Exception {
        loginAs(DOCTOR_MOBILE);
        String own = ServerConfig.buildUrl("/html/notice?id=1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start launches the intent from the host, and the page is then built from that started
        // intent.
        WebViewActivity.start(host, "通知", own);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, nextStartedActivity()).setup().get();
        String loaded = web(page, R.id.wv_webview).getLastLoadedUrl();
        // For a URL on the configured server, appId and a time are appended after the existing
        // query, and the URL ends with the session id.
        assertTrue(loaded, loaded.startsWith(own + "&appId=androidV2&time="));
        assertTrue(loaded, loaded.endsWith("&sessionId=" + MyApplication.getSessionId()));

        WebViewActivity.start(host, "外部", "https://www.example.com/a?x=1");
        page = Robolectric.buildActivity(WebViewActivity.class, nextStartedActivity()).setup().get();
        // A URL on another host loads unchanged.
        assertEquals("https://www.example.com/a?x=1", web(page, R.id.wv_webview).getLastLoadedUrl());
    }

    @Test
    public void aCarouselTapOpensTheArticle() throws Exception {
        DoctorHomeActivity home = MyMessageTest.openHome();
        View slides = home.findViewById(R.id.sv_photo);
        // The carousel images arrive asynchronously, so the test waits until one is clickable.
        idleUntil(() -> findClickable(slides) != null);
        findClickable(slides).performClick();
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(SlideShowWebViewActivity.class.getName(), article.getComponent().getClassName());
        SlideShowWebViewActivity page = Robolectric.buildActivity(SlideShowWebViewActivity.class, article).setup().get();
        // The article's title and address come from the tapped carousel item.
        assertEquals("春季流感防治", ((TextView) page.findViewById(R.id.tv_title_bar_title)).getText().toString());
        assertEquals("https://www.example.com/articles/flu", web(page, R.id.wv_webview).getLastLoadedUrl());
    }

    /**
     * Searches depth-first in child order and returns the first ImageView with a click listener,
     * or null if there is none. Clickable views of other kinds are passed over, but their children
     * are still searched.
     */
    private static View findClickable(View view) {
        if (view instanceof android.widget.ImageView && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findClickable(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void thePagesBridgeOpensScreensSavesImagesAndGoesBack() throws Exception {
        loginAs(DOCTOR_MOBILE);
        ServiceOnlineActivity page = Robolectric.buildActivity(ServiceOnlineActivity.class).setup().get();
        // The page exposes the bridge to its scripts under the name Android.
        JavaScriptObject bridge = (JavaScriptObject) web(page, R.id.hj_webview).getJavascriptInterface("Android");

        // Each call starts a screen at once, read back with nextStartedActivity.
        bridge.startActivity(JavaScriptObject.INTERROGATION_DETAIL, "i1");
        assertEquals("i1", nextStartedActivity().getStringExtra("interrogationId"));
        bridge.startActivity(JavaScriptObject.SPECIAL_PAGE, "https://www.example.com/topic");
        // A special page opens with from set to 1011.
        assertEquals(1011, nextStartedActivity().getIntExtra("from", 0));
        bridge.startActivity(JavaScriptObject.INTERROGATION_DETAIL, "");
        // An empty id toasts a parameter error.
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        bridge.login();
        assertEquals(UserLogonActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        bridge.shareMessage("标题", "描述", "https://www.example.com/s", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The share dialog is looked for only after idling the main looper.
        assertEquals("分享", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        String image = server.url() + "/api/index_app/lunbo";
        bridge.saveImage(image);
        // Saving hands the image address to a service started on the application, not on the page.
        Intent save = shadowOf(MyApplication.getInstance()).getNextStartedService();
        assertEquals(image, save.getStringExtra("picUrl"));
        // External storage is marked mounted before the service runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The service is driven by hand: created, then given the captured intent as a single start
        // command.
        Robolectric.buildService(ReceiverService.class, save).create().startCommand(0, 1);
        idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The pictures directory holds the saved file, whose name has a netdoctor_ prefix.
        assertTrue(new File(StoragePaths.getPicturesDir()).list()[0].startsWith("netdoctor_"));

        bridge.goBack();
        shadowOf(Looper.getMainLooper()).idle();
        // goBack finishes the page once the main looper has run.
        assertTrue(page.isFinishing());
    }
}
