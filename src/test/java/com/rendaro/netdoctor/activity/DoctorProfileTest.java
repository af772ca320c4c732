/*
 * Walks the profile screens: viewing a doctor's details from the home avatar, completing or
 * editing the register form, and picking photos from the camera or the device's albums. freshHome
 * clears the cached current doctor and marks both home prompts as already shown, so no dialog
 * covers the home screen. The helpers chain screens the way the app does: each child is built from
 * the intent its parent started and then driven. back hands the child's result to the parent for
 * the same request, innermost screen first. MediaStoreProvider serves an in-memory images table
 * under the media store authority, so the photo picker finds the files that photosOnTheDevice
 * inserts.
 */
package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.JavaScriptObject;
import com.rendaro.netdoctor.data.PhotoSelectModel;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.view.webview.HJWebView;
import com.rendaro.server.ClinicServer;
import com.soundcloud.android.crop.Crop;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Jobs B4 (view my profile), B5 (complete or edit it) and B6 (pick photos). */
public class DoctorProfileTest extends AppTestBase {

    @Before
    public void freshHome() throws Exception {
        // The current doctor is a static, so it is cleared here to keep one test's doctor out of
        // the next.
        setStatic(DoctorHomeActivity.class, "currentDoctor", null);
        // Marking both prompts as shown keeps the complete-info and service-setup dialogs from
        // opening over the home screen. Tests then find their own dialogs with
        // getLatestAlertDialog.
        setStatic(DoctorHomeActivity.class, "completeInfoDialogShown", true);
        setStatic(DoctorHomeActivity.class, "serviceSetupDialogShown", true);
    }

    private static ActivityController<DoctorDetailsActivity> profile(Intent intent) {
        assertEquals(DoctorDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DoctorDetailsActivity> screen = Robolectric.buildActivity(DoctorDetailsActivity.class, intent).setup();
        DoctorDetailsActivity details = screen.get();
        // Waits for the progress dialog to close and the name to be filled, so every field the
        // test reads comes from the server's reply.
        idleUntil(() -> !details.progressDialog.isShowing() && ((TextView) details.findViewById(R.id.tv_doctor_detail_username)).length() > 0);
        return screen;
    }

    @Test
    public void theHomeAvatarOpensTheProfileWithItsFieldsAndCertificates() {
        DoctorHomeActivity home = home("13800000073");
        home.findViewById(R.id.iv_doctor_home_image).performClick();
        DoctorDetailsActivity details = profile(shadowOf(home).getNextStartedActivity()).get();

        // The details request uses the doctorId of the logged-in account.
        assertEquals("d73", server.last("/api/index_app/getDoctorInfoNew").params.get("doctorId"));
        assertEquals("吴医生", text(details, R.id.tv_doctor_detail_username));
        assertEquals("副主任医师", text(details, R.id.tv_doctor_detail_level));
        assertEquals("东城医院", text(details, R.id.tv_doctor_detail_hospital));
        assertEquals("心内科", text(details, R.id.tv_doctor_detail_section));
        assertEquals("010-66660001", text(details, R.id.tv_doctor_detail_phone));
        assertEquals("110101198001010011", text(details, R.id.tv_doctor_detail_identitycard));
        assertEquals("心律失常", text(details, R.id.tv_doctor_detail_goodaspect));
        GridView certificates = details.findViewById(R.id.layout_doctor_detail_grid);
        assertEquals(View.VISIBLE, certificates.getVisibility());
        // Two certificates are listed for this doctor, and the grid is shown because there are
        // some.
        assertEquals(2, certificates.getAdapter().getCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.iv_doctor_detail_statusmessage_empty).getVisibility());

        details.findViewById(R.id.tv_title_bar_right).performClick();
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        Intent edit = started.intent;
        assertEquals(DoctorRegisterActivity.class.getName(), edit.getComponent().getClassName());
        // The edit form is started for result with request code 126. It receives the User and the
        // doctorInfoNew extra, so it can fill in what the profile already shows.
        assertEquals(126, started.requestCode);
        assertEquals("d73", ((User) edit.getSerializableExtra("data")).getDoctorId());
        assertTrue(edit.hasExtra("doctorInfoNew"));
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity parent, ShadowActivity.IntentForResult started, Activity child) {
        // The child must already be finishing, which means it has set its result, before that
        // result is delivered.
        assertTrue(child.isFinishing());
        // The parent receives the child's own result code and data for the request it started,
        // just as if the child had closed.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks the camera in the photo dialog; the camera writes its shot where the app asked. */
    private static void takePhoto(Activity form) throws IOException {
        // Item 0 of the photo dialog is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A real JPEG is written to the EXTRA_OUTPUT path, because the app reads the shot from the
        // file it asked for, not from the result.
        jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result carries no data intent. The app must rely on the output path it passed.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Opens the next started screen, lets its list load and taps the row. */
    private static <T extends Activity> T tapRow(Activity parent, Class<T> screen, int listId, int row) {
        // Consumes the started intent, so callers that still need the request must peek before
        // calling this.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        T child = open(screen, started.intent);
        AbsListView list = list(child.findViewById(listId));
        // getCount() > row means the wanted row exists. For row 1 at least two rows must have
        // loaded.
        idleUntil(() -> list.getCount() > row);
        list.performItemClick(null, row, row);
        // Running the main looper's queued tasks lets the click finish its work, such as setting a
        // result or starting the next screen, before the child is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return child;
    }

    @Test
    public void aNewDoctorCompletesTheProfileFromTheHomeCardAndTheProfileShowsIt() throws IOException {
        DoctorHomeActivity home = home("13800000074");
        assertEquals("完善信息", text(home, R.id.btn_doctor_home_edit));
        home.findViewById(R.id.btn_doctor_home_edit).performClick();
        DoctorRegisterActivity form = open(DoctorRegisterActivity.class, shadowOf(home).getNextStartedActivity());
        // The form opens with the doctor's name already filled from the account.
        assertEquals("郑医生", text(form, R.id.et_doctor_register_name));

        // avatar: a camera shot, cropped square
        form.findViewById(R.id.iv_doctor_register_header_pic).performClick();
        takePhoto(form);
        // After the camera result the app starts a crop for the avatar, with the cropping
        // library's request code.
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped file must exist at the crop's output path, and the result hands that same
        // Uri back.
        jpeg(new File(cropped.getPath()));
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // a certificate and the signature from the camera
        GridView grid = form.findViewById(R.id.layout_doctor_register_grid);
        // With no certificates yet, the grid's first cell holds the add button.
        grid.getChildAt(0).findViewById(R.id.btn_gridphotos_add).performClick();
        takePhoto(form);
        form.findViewById(R.id.iv_doctor_register_signature).performClick();
        takePhoto(form);
        // The count of 2 is the one new certificate plus the add cell. The signature photo does
        // not join the grid, and the profile later shows a single certificate.
        assertEquals(2, grid.getAdapter().getCount());

        form.findViewById(R.id.tv_doctor_register_introduction).performClick();
        ShadowActivity.IntentForResult input = shadowOf(form).getNextStartedActivityForResult();
        InputActivity intro = open(InputActivity.class, input.intent);
        ((EditText) intro.findViewById(R.id.et_input)).setText("骨科主治医师。");
        intro.findViewById(R.id.btn_input).performClick();
        // The introduction typed in the input screen comes back through the form's result
        // handling.
        back(form, input, intro);

        form.findViewById(R.id.tv_doctor_register_hospital).performClick();
        // Peek keeps the intent queued for tapRow to consume, while this reference keeps the
        // request needed to hand the area screen's result back.
        ShadowActivity.IntentForResult area = shadowOf(form).peekNextStartedActivityForResult();
        AreaListActivity areas = tapRow(form, AreaListActivity.class, R.id.lv_hdl_right, 0);
        ShadowActivity.IntentForResult hospitalList = shadowOf(areas).peekNextStartedActivityForResult();
        HospitalListActivity hospitals = tapRow(areas, HospitalListActivity.class, R.id.lv_hospital_list, 1);
        // Results are handed back innermost first. The hospital list reports to the area list, and
        // the area list then reports to the form.
        back(areas, hospitalList, hospitals);
        back(form, area, areas);
        assertEquals("第一人民医院", text(form, R.id.tv_doctor_register_hospital));

        form.findViewById(R.id.tv_doctor_register_section).performClick();
        ShadowActivity.IntentForResult section = shadowOf(form).peekNextStartedActivityForResult();
        back(form, section, tapRow(form, SectionListActivity.class, R.id.lv_hdl_right, 1));
        assertEquals("消化内科", text(form, R.id.tv_doctor_register_section));

        form.findViewById(R.id.tv_doctor_register_level).performClick();
        // Choosing item 1 in the level dialog is saved as level 2 and shown on the profile with
        // that level's title.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) form.findViewById(R.id.et_doctor_register_phone)).setText("010-66660002");
        form.findViewById(R.id.btn_title_bar_right).performClick();
        idleUntil(form::isFinishing);
        // A successful save finishes the form with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        ClinicServer.Request saved = server.last("/api/doctor_retinue/saveDoctorInfo");
        assertEquals("h1", saved.params.get("hospitalId"));
        assertEquals("s12", saved.params.get("sectionId"));
        assertEquals("2", saved.params.get("level"));
        // The avatar is sent as the file name the server reported for the icon upload, while
        // certificates and signature are sent as URLs under the server's files path.
        assertEquals(server.last("/api/doctor_retinue/uploadDoctorIcon").files.get("userfile0"), saved.params.get("image"));
        assertTrue(saved.params.get("certificates").startsWith(server.url() + "/files/"));
        assertTrue(saved.params.get("elecSignUrl").startsWith(server.url() + "/files/"));

        home.findViewById(R.id.iv_doctor_home_image).performClick();
        DoctorDetailsActivity details = profile(shadowOf(home).getNextStartedActivity()).get();
        // the screen first shows the doctor home handed it, then the server's answer
        idleUntil(() -> text(details, R.id.iv_doctor_detail_statusmessage).equals("信息已完善，资料审核中"));
        assertEquals("第一人民医院", text(details, R.id.tv_doctor_detail_hospital));
        assertEquals("消化内科", text(details, R.id.tv_doctor_detail_section));
        assertEquals("主治医师", text(details, R.id.tv_doctor_detail_level));
        assertEquals("骨科主治医师。", text(details, R.id.tv_doctor_detail_introduction));
        // Only the one certificate from the form is listed; the signature is not counted among
        // them.
        assertEquals(1, ((GridView) details.findViewById(R.id.layout_doctor_detail_grid)).getAdapter().getCount());
    }

    /** The device's media store as the picker reads it: each image with its file, album and date. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * In-memory database created in onCreate and used by query and insert.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) gives an in-memory database, so the table starts empty
            // for each provider instance.
            db = SQLiteDatabase.create(null);
            // Holds just the columns the picker reads: file path, album id and name, and the date
            // used for ordering.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the external images Uri is answered. Any other Uri gets null, the same as a
            // provider with no data.
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                return null;
            }
            SQLiteQueryBuilder images = new SQLiteQueryBuilder();
            images.setTables("images");
            // The caller's projection, selection, arguments and sort order are applied as given,
            // so the picker's own album filter and ordering take effect.
            return images.query(db, projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the images Uri with the new row id appended, as a resolver insert does.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any Uri.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts photos in the media store: four in the camera's album, one in another, newest last. */
    private static List<String> photosOnTheDevice() throws IOException {
        // Registering under MediaStore.AUTHORITY routes the app's content resolver queries for
        // images to this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Indices 0 to 3 go in the camera album and index 4 in a second album, so the picker
            // lists two albums.
            String album = i < 4 ? "Camera" : "WeChat";
            ContentValues image = new ContentValues();
            File photo = jpeg(File.createTempFile("photo" + i, ".jpg"));
            photo.deleteOnExit();
            image.put(MediaStore.Images.Media.DATA, photo.getPath());
            // The album id is the lower-cased name, so the camera album's id is camera, which the
            // test later finds in the album screen's intent.
            image.put(MediaStore.Images.Media.BUCKET_ID, album.toLowerCase());
            image.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
            // Dates run from 1000 to 1004 in insert order, so photo 4 is the newest and photo 0
            // the oldest.
            image.put(MediaStore.Images.Media.DATE_ADDED, 1000 + i);
            MyApplication.getAppContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            // Paths are returned in insert order, so index 4 is the second album's only photo.
            paths.add(image.getAsString(MediaStore.Images.Media.DATA));
        }
        return paths;
    }

    private static void tapCell(Activity screen, int gridId, int cell, int buttonId) {
        // Idling first lets the grid lay out its cells, because getChildAt only finds cells that
        // have been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) screen.findViewById(gridId)).getChildAt(cell).findViewById(buttonId).performClick();
    }

    @Test
    public void photosPickedFromTheAlbumsBecomeCertificatesWithinTheLimit() throws IOException {
        List<String> paths = photosOnTheDevice();
        DoctorHomeActivity home = home("13800000076");
        home.findViewById(R.id.iv_doctor_home_image).performClick();
        ActivityController<DoctorDetailsActivity> profile = profile(shadowOf(home).getNextStartedActivity());
        DoctorDetailsActivity details = profile.get();
        details.findViewById(R.id.tv_title_bar_right).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        DoctorRegisterActivity form = open(DoctorRegisterActivity.class, edit.intent);

        // two certificates are there: three more may be picked, from the camera's album listed first
        tapCell(form, R.id.layout_doctor_register_grid, 2, R.id.btn_gridphotos_add);
        // Item 1 of the photo dialog opens the album selector instead of the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult selector = shadowOf(form).peekNextStartedActivityForResult();
        // For certificates the selector is started for multiple photos, not a single one.
        assertFalse(selector.intent.getBooleanExtra("single", true));
        PhotoSelectActivity albums = tapRow(form, PhotoSelectActivity.class, R.id.lv_activity_list, 0);
        ListView albumList = albums.findViewById(R.id.lv_activity_list);
        // One row per album: the camera album and the second album.
        assertEquals(2, albumList.getCount());
        ShadowActivity.IntentForResult opened = shadowOf(albums).getNextStartedActivityForResult();
        assertEquals("camera", opened.intent.getStringExtra("bucket_id"));
        MultiPicSelectorActivity picker = open(MultiPicSelectorActivity.class, opened.intent);
        // The camera album lists its photos newest first, so cells 0 to 3 hold paths 3, 2, 1 and
        // 0. With 2 certificates already there, only 3 picks fit a total of 5, and the fourth tap
        // is refused with the toast.
        for (int cell = 0; cell < 4; cell++) {
            tapCell(picker, R.id.gv_multi_pic_selector, cell, R.id.btn_gridphotos_photo);
        }
        assertEquals("最多可以选择3张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.btn_title_bar_right).performClick();
        // Results go back innermost first: the picker to the album list, then the album list to
        // the form.
        back(albums, opened, picker);
        back(form, selector, albums);

        GridView grid = form.findViewById(R.id.layout_doctor_register_grid);
        // The count of 6 is 2 existing certificates, 3 picked photos and the add cell.
        assertEquals(6, grid.getAdapter().getCount());
        // newest first
        assertEquals(paths.get(3), ((LocalPhotoItem) grid.getAdapter().getItem(2)).filePath);
        tapCell(form, R.id.layout_doctor_register_grid, 3, R.id.btn_gridphotos_photo);
        GalleryActivity gallery = open(GalleryActivity.class, shadowOf(form).getNextStartedActivity());
        // Cell 3 is the fourth of five photos; the add cell does not count in the gallery's total.
        assertEquals("图片浏览(4/5)", text(gallery, R.id.tv_title_bar_title));

        // one photo for the signature: a tap picks it
        form.findViewById(R.id.iv_doctor_register_signature).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        selector = shadowOf(form).peekNextStartedActivityForResult();
        // Row 1 is the second album, which holds only photo 4.
        albums = tapRow(form, PhotoSelectActivity.class, R.id.lv_activity_list, 1);
        opened = shadowOf(albums).getNextStartedActivityForResult();
        // The signature selector is started in single mode, so one tap picks the photo.
        assertTrue(opened.intent.getBooleanExtra("single", false));
        picker = open(MultiPicSelectorActivity.class, opened.intent);
        tapCell(picker, R.id.gv_multi_pic_selector, 0, R.id.btn_gridphotos_photo);
        back(albums, opened, picker);
        back(form, selector, albums);
        // The shared photo selection model holds the picked signature, the newest photo.
        assertEquals(paths.get(4), PhotoSelectModel.getInstance().getSelectPhotoList().get(0).filePath);
        // The signature leaves the certificate grid unchanged at 6.
        assertEquals(6, grid.getAdapter().getCount());
        assertTrue(((ImageView) form.findViewById(R.id.iv_doctor_register_signature)).getDrawable() != null);

        // saved, the profile that asked shows the five certificates and the edit under review
        form.findViewById(R.id.btn_title_bar_right).performClick();
        idleUntil(form::isFinishing);
        back(details, edit, form);
        // Pausing and resuming the profile makes it load again, so the saved edit and the five
        // certificates appear.
        profile.pause().resume();
        idleUntil(() -> text(details, R.id.iv_doctor_detail_statusmessage).equals("资料修改已提交，审核中")
                && ((GridView) details.findViewById(R.id.layout_doctor_detail_grid)).getAdapter().getCount() == 5);
    }

    @Test
    public void aRefusedDoctorSeesWhyAndMendsTheFormFromTheWebBridge() {
        DoctorHomeActivity home = home("13800000075");
        home.findViewById(R.id.iv_doctor_home_image).performClick();
        DoctorDetailsActivity details = profile(shadowOf(home).getNextStartedActivity()).get();
        assertEquals("审核未通过：执业证书照片不清晰", text(details, R.id.iv_doctor_detail_statusmessage));
        // A refused profile hides the edit button and the certificate grid, and the screen lists
        // the photos still needed instead.
        assertEquals(View.GONE, details.findViewById(R.id.tv_title_bar_right).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.layout_doctor_detail_grid).getVisibility());
        assertEquals("请上传一张正面免冠照片\n请上传执业证书照片", text(details, R.id.tv_doctor_detail_header_pic_notice));

        home.findViewById(R.id.layout_doctor_home_askfor_help).performClick();
        ServiceOnlineActivity help = open(ServiceOnlineActivity.class, shadowOf(home).getNextStartedActivity());
        HJWebView page = help.findViewById(R.id.wv_service_online_webview);
        ((JavaScriptObject) shadowOf(page.getRealWebview()).getJavascriptInterface("Android"))
                .startActivity(JavaScriptObject.PERFECT_INFORMATION, "");
        DoctorRegisterActivity form = open(DoctorRegisterActivity.class, nextStartedActivity());
        // The form fills the hospital from a request, so that field is awaited before any check.
        idleUntil(() -> text(form, R.id.tv_doctor_register_hospital).equals("西城人民医院"));
        assertEquals("陈医生", text(form, R.id.et_doctor_register_name));

        ((EditText) form.findViewById(R.id.et_doctor_register_name)).setText(" ");
        form.findViewById(R.id.btn_title_bar_right).performClick();
        assertEquals("请填写姓名、医院和科室", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // a hospital found by searching its name; the section went with the old hospital
        form.findViewById(R.id.tv_doctor_register_hospital).performClick();
        ShadowActivity.IntentForResult area = shadowOf(form).getNextStartedActivityForResult();
        AreaListActivity areas = open(AreaListActivity.class, area.intent);
        // The title bar's right image opens the hospital search.
        areas.findViewById(R.id.iv_title_bar_right).performClick();
        ShadowActivity.IntentForResult search = shadowOf(areas).getNextStartedActivityForResult();
        SearchHospitalListActivity found = open(SearchHospitalListActivity.class, search.intent);
        ((EditText) found.findViewById(R.id.et_activity_hospital_search)).setText("人民");
        found.findViewById(R.id.btn_title_bar_right).performClick();
        ListView list = ((PullToRefreshListView) found.findViewById(R.id.lv_activity_hospital_search_result)).getRefreshableView();
        // Searching for the key lists four hospitals, and position 3 is the one chosen.
        idleUntil(() -> list.getCount() == 4);
        list.performItemClick(null, 3, 3);
        back(areas, search, found);
        back(form, area, areas);
        assertEquals("人民", server.last("/api/doctor_retinue/getHospital").params.get("key"));
        assertEquals("黄浦人民医院", text(form, R.id.tv_doctor_register_hospital));
        // Choosing a new hospital clears the section, since it belonged to the old hospital.
        assertEquals("", text(form, R.id.tv_doctor_register_section));

        form.findViewById(R.id.tv_doctor_register_sign_example).performClick();
        Intent[] example = new Intent[1];
        idleUntil(() -> (example[0] = shadowOf(form).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), example[0].getComponent().getClassName());
        // The signature example opens the web view with from 1010 and the example page's address
        // as its url extra.
        assertEquals(1010, example[0].getIntExtra("from", 0));
        assertEquals("https://www.example.com/sign-example", example[0].getStringExtra("url"));
    }
}
