/*
 * Tests the doctor's card, QR code, invitation, team-achievement and points screens. Each screen
 * is built from the intent that a tap on a home-screen view produced through
 * MyMessageTest.tapOnHome, and is checked against what the shared server returns. Images are
 * awaited until the loader delivers the served bitmap, share panels are read as the item labels of
 * the latest alert dialog, and QR images are decoded with ZXing to compare the text they encode.
 * Saved pictures are counted as .png files in the pictures folder, so storage is reported as
 * mounted before each test.
 */
package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.helper.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs C6 (card and QR), C7 (invite), C8 (team achievement) and C9 (points). */
public class CardInviteTest extends AppTestBase {

    /** The card and captures are saved to the pictures folder of mounted storage. */
    @Before
    public void mountStorage() {
        // Runs before each test, so every test sees mounted storage whatever order the tests run
        // in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static int savedPictures() {
        // Only names ending in .png count. list() returns null when the folder is missing or
        // unreadable, and that counts as zero.
        String[] saved = new File(StoragePaths.getPicturesDir()).list((dir, name) -> name.endsWith(".png"));
        return saved == null ? 0 : saved.length;
    }

    /** The labels of the share panel now showing. */
    private static List<String> sharePanel() {
        // Idling first lets the dialog posted by a click be shown before the latest one is
        // fetched. Its title must be the share title, so a different dialog fails here instead of
        // yielding the wrong labels.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享", shadowOf(panel).getTitle().toString());
        List<String> labels = new ArrayList<>();
        // Labels are the list items' string forms in display order, so a label's index here is the
        // position clickOnItem expects.
        for (int i = 0; i < panel.getListView().getCount(); i++) {
            labels.add(String.valueOf(panel.getListView().getItemAtPosition(i)));
        }
        return labels;
    }

    private static void tapInPanel(String label) {
        // The label's position is looked up in the live panel, so callers do not depend on the
        // panel's order. Idling afterwards runs the chosen item's action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sharePanel().indexOf(label));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the card to show the picture the server serves (64 pixels wide; the placeholder has 32). */
    private static void showsTheServedCard(ImageView card) {
        // the image loader hands its answers over in batches, 100 ms apart
        idleUntil(() -> {
            // Each pass advances the main looper's clock by 100 ms, which lets one batch through,
            // and then checks that the drawable is a bitmap of the served width.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return card.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth() == 64;
        });
    }

    @Test
    public void theQrIconShowsTheCardWhichSharesItsImage() throws Exception {
        // tapOnHome returns the intent started by a tap on that home view, and the card screen is
        // built from it.
        Intent intent = MyMessageTest.tapOnHome(R.id.lv_doctor_home_qrcode);
        assertEquals(CardShowActivity.class.getName(), intent.getComponent().getClassName());
        CardShowActivity card = Robolectric.buildActivity(CardShowActivity.class, intent).setup().get();
        showsTheServedCard(card.findViewById(R.id.iv_card));
        card.findViewById(R.id.iv_share).performClick();
        // Sharing must open the share panel with that label listed, and the close icon must finish
        // the screen.
        assertTrue(sharePanel().contains("新浪微博"));
        card.findViewById(R.id.iv_close).performClick();
        assertTrue(card.isFinishing());
    }

    @Test
    public void myCardIsSavedAsAnImageAndShared() throws Exception {
        Intent intent = MyMessageTest.tapOnHome(R.id.layout_doctor_home_card);
        BusinessCardActivity card = Robolectric.buildActivity(BusinessCardActivity.class, intent).setup().get();
        showsTheServedCard(card.findViewById(R.id.iv_card));
        card.findViewById(R.id.ll_save).performClick();
        // Saving must show the success toast and leave exactly one .png. This screen's share panel
        // must not offer SMS.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedPictures());
        card.findViewById(R.id.ll_share).performClick();
        assertFalse(sharePanel().contains("短信"));
    }

    @Test
    public void theQrScreenEncodesTheAddressTheServerGivesTheDoctor() throws Exception {
        loginAs(DOCTOR_MOBILE);
        QRCodeShowActivity qr = showQrCode("{\"doctorName\":\"张医生\",\"level\":\"4\",\"hospitalName\":\"第一人民医院\",\"sectionName\":\"心内科\"}");
        // Level "4" must show after the name as the chief-physician title, and the QR request must
        // be sent with type "1".
        assertEquals("张医生 主任医师", text(qr, R.id.tv_qrcodeshow_info1));
        assertEquals("1", server.last("/api/common/getQRCode").params.get("type"));
        // The decoded text must be the address the server returned for this doctor. After logging
        // in as a second mobile, the screen must encode that doctor's own address instead.
        assertEquals("https://www.example.com/qr/d1", qrCodeOf(qr));
        // another doctor's is his own
        loginAs("13800000073");
        assertEquals("https://www.example.com/qr/d73", qrCodeOf(showQrCode("{\"doctorName\":\"吴医生\",\"level\":\"3\"}")));
    }

    /** Opens the QR screen with the doctor's profile, as JSON. */
    private static QRCodeShowActivity showQrCode(String profile) {
        // The profile JSON is parsed into a User and passed as the "data" extra; fields absent
        // from the JSON are left unset by Gson.
        User doctor = new com.google.gson.Gson().fromJson(profile, User.class);
        Intent intent = new Intent(MyApplication.getAppContext(), QRCodeShowActivity.class).putExtra("data", doctor);
        return Robolectric.buildActivity(QRCodeShowActivity.class, intent).setup().get();
    }

    private static String qrCodeOf(QRCodeShowActivity qr) throws Exception {
        ImageView image = qr.findViewById(R.id.iv_qrcodeshow_qrcode);
        // Waits until the screen has put a bitmap into the image view, then decodes it.
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        return decode(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    /** Reads the QR code, its transparent ground taken as white. */
    private static String decode(Bitmap code) throws Exception {
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // getPixels fills ARGB ints row by row, with the bitmap width as the stride.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // RGBLuminanceSource reads only the RGB channels, so a fully transparent pixel with
            // zero colour would count as black. Turning every alpha-0 pixel white gives the reader
            // a light ground around the dark modules.
            pixels[i] = Color.alpha(pixels[i]) == 0 ? Color.WHITE : pixels[i];
        }
        // QRCodeReader throws when it finds no code, and that exception fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }

    @Test
    public void inviteShowsTheRewardsAndItsPanelCopiesTheLinkOrShowsItsQrCode() throws Exception {
        Intent intent = MyMessageTest.tapOnHome(R.id.layout_doctor_home_invite);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        // The reward texts come from the server, so the test waits for the doctor-reward line to
        // fill before reading either line.
        idleUntil(() -> ((TextView) invite.findViewById(R.id.tv_invitedoctor_zhuren)).length() > 0);
        assertTrue(text(invite, R.id.tv_invitedoctor_zhuren).startsWith("邀请一位医生奖励 50 元"));
        assertTrue(text(invite, R.id.tv_invitepatient).contains("患者首次咨询再奖励 5 元"));

        invite.findViewById(R.id.bt_invitedoctor).performClick();
        // Copy link must put the invite link on the clipboard and toast success. The QR option
        // must then start InviteQrCodeActivity with that same link as its url extra.
        tapInPanel("复制链接");
        ClipboardManager clipboard = (ClipboardManager) MyApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://t.example.com/d1", clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        tapInPanel("二维码分享");
        Intent qr = shadowOf(invite).getNextStartedActivity();
        assertEquals(InviteQrCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("https://t.example.com/d1", qr.getStringExtra("url"));
        InviteQrCodeActivity code = Robolectric.buildActivity(InviteQrCodeActivity.class, qr).setup().get();
        assertEquals("张医生 主任医师", text(code, R.id.tv_qrcodeshow_info1));
        View save = code.findViewById(R.id.btn_title_bar_right);
        // The title bar's save button only becomes visible after a delay, and the QR bitmap is
        // read without a further wait only once it shows.
        idleUntil(() -> save.getVisibility() == View.VISIBLE);
        ImageView image = code.findViewById(R.id.iv_qrcodeshow_qrcode);
        assertEquals("https://t.example.com/d1", decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
        save.performClick();
        // The toast text is also the assertion message, so a failure shows what was toasted
        // instead. The part after the fixed prefix is the saved location.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("成功保存二维码到"));
    }

    @Test
    public void teamAchievementLoadsTheSignedPageAndSharesACapture() throws Exception {
        Intent intent = MyMessageTest.tapOnHome(R.id.layout_doctor_home_achievement);
        // Home passes the achievement page address in the url extra, and the web view must load it
        // with appId and time query parameters appended.
        assertEquals("https://www.example.com/achievement", intent.getStringExtra("url"));
        MyAchievementActivity page = Robolectric.buildActivity(MyAchievementActivity.class, intent).setup().get();
        assertEquals("团队业绩", text(page, R.id.tv_title_bar_title));
        String loaded = shadowOf((WebView) page.findViewById(R.id.wv_achievement_webview)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://www.example.com/achievement?appId=androidV2&time="));
        // The test waits for the share-data request before it replaces the web view's capture and
        // taps share. Exactly one picture must be saved after the tap.
        idleUntil(() -> server.last("/api/doctor_retinue/getDoctorAchievementShare") != null);
        drawsPages(page.findViewById(R.id.wv_achievement_webview));
        page.findViewById(R.id.btn_title_bar_right).performClick();
        assertFalse(sharePanel().contains("短信"));
        assertEquals(1, savedPictures());
    }

    /** This host's web view renders nothing: its capture of the page becomes a small white picture. */
    private static void drawsPages(WebView view) throws Exception {
        // WebView delegates to its private mProvider. Reflection swaps in a dynamic proxy over the
        // interfaces declared by the provider's class, which returns a 20x20 white Picture from
        // capturePicture and forwards every other call to the original provider.
        Field field = WebView.class.getDeclaredField("mProvider");
        field.setAccessible(true);
        Object provider = field.get(view);
        Picture picture = new Picture();
        // beginRecording returns the recording canvas; filling it white before endRecording gives
        // the picture content the capture can use.
        picture.beginRecording(20, 20).drawColor(Color.WHITE);
        picture.endRecording();
        field.set(view, Proxy.newProxyInstance(provider.getClass().getClassLoader(), provider.getClass().getInterfaces(),
                (proxy, method, args) -> method.getName().equals("capturePicture") ? picture : method.invoke(provider, args)));
    }

    @Test
    public void pointsShowTheMonthAndDayAndOpenThePointsPage() throws Exception {
        Intent intent = MyMessageTest.tapOnHome(R.id.ll_doctor_home_integral);
        SignInActivity points = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        // The points totals fill in after a request. The month total, today's points and the
        // explanation must then match the server's values.
        idleUntil(() -> ((TextView) points.findViewById(R.id.tv_signin_monthintegral)).length() > 0);
        assertEquals("120", text(points, R.id.tv_signin_monthintegral));
        assertEquals("10", text(points, R.id.tv_signin_todayintegral));
        assertEquals("每日登录可得 10 积分", text(points, R.id.tv_signin_explain));

        points.findViewById(R.id.ll_signin_integral).performClick();
        Intent page = shadowOf(points).getNextStartedActivity();
        // The points row must open WebViewActivity with from 1008, which titles the page as the
        // month's accumulated points.
        assertEquals(1008, page.getIntExtra("from", 0));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("本月累计积分", text(web, R.id.tv_title_bar_title));
        // the page the web view posts to is there
        HttpURLConnection read = (HttpURLConnection) new URL((String) field(web, "url")).openConnection();
        read.setDoOutput(true);
        read.getOutputStream().write(((String) field(web, "postData")).getBytes());
        assertTrue(new String(read.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h3>本月累计积分</h3>"));
    }
}
