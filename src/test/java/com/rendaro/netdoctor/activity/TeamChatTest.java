/*
 * Exercises the team chat that a team lead reaches from their own team screen. openChat opens the
 * chat through the TeamDetailTest and MyTeamTest helpers, then waits for a known fixture message.
 * stored() and GroupchatRepository.findFlag read what the phone keeps for a team: its chat records
 * and an update-time flag. The tests tie these together: sent replies come back from the server
 * and are stored, pushes fetch only replies newer than the flag, and the read mark on a played
 * voice survives a refetch. The home screen sends the same flag when it asks for the team badge.
 */
package com.rendaro.netdoctor.activity;

import static com.rendaro.netdoctor.activity.MyTeamTest.next;
import static com.rendaro.netdoctor.activity.TeamDetailTest.openOwnTeam;
import static com.rendaro.netdoctor.activity.TeamDetailTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.GroupchatRecord;
import com.rendaro.netdoctor.data.PhotoSelectModel;
import com.rendaro.netdoctor.helper.GroupchatRepository;
import com.rendaro.netdoctor.item.LocalPhotoItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Job I5: the team chat, from the lead's team screen. */
public class TeamChatTest extends AppTestBase {

    private static GroupchatDetailActivity openChat() throws Exception {
        TeamdetailheadActivity head = openOwnTeam();
        head.findViewById(R.id.ll_myteam_groupchat).performClick();
        GroupchatDetailActivity chat = next(head, GroupchatDetailActivity.class);
        // Waiting for a known message means the first fetch has drawn before any test looks at
        // rows.
        idleUntil(() -> rows(chat.findViewById(R.id.lv_groupchat_detail_list)).contains("这位患者的心电图请大家看一下"));
        return chat;
    }

    /** The chat records kept on the phone for the team. */
    @SuppressWarnings("unchecked")
    private static List<GroupchatRecord> stored(String teamId) {
        Object[] found = new Object[1];
        // Reads the stored record list through the repository's callback, passing "0" and 20 as
        // the lookup's other arguments; the array carries the list out of the callback.
        new GroupchatRepository().findRecord(teamId, "0", 20, (ok, data) -> found[0] = data.getSerializableExtra("recordList"));
        // The callback arrives later, so the wait comes before the cast.
        idleUntil(() -> found[0] != null);
        return (List<GroupchatRecord>) found[0];
    }

    /** Whether a row of the chat shows a voice with its unread dot. */
    private static boolean unreadVoice(View list) {
        // Starts at index 1, like every loop over this list in this file, and looks only at the
        // left side of each row.
        for (int i = 1; i < list(list).getAdapter().getCount(); i++) {
            View left = row(list, i).findViewById(R.id.chateview_left);
            // A row counts only when its left side, voice block and unread dot are all visible;
            // the first such row ends the search, and finding none returns false.
            if (left.getVisibility() == View.VISIBLE && left.findViewById(R.id.ll_netconsultdetails_voice).getVisibility() == View.VISIBLE
                    && left.findViewById(R.id.iv_netconsultdetails_voice_xiaodian).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theChatShowsTheRepliesAndSendsText() throws Exception {
        GroupchatDetailActivity chat = openChat();
        View list = chat.findViewById(R.id.lv_groupchat_detail_list);
        assertEquals("张医生心内科集团(3)", title(chat));
        // The first fetch sends lastUpdateTime "0", before any flag exists.
        assertEquals("0", server.last("/api/expert_team/teamReversionList").params.get("lastUpdateTime"));
        assertTrue(rows(list), rows(list).contains("陈医生|这位患者的心电图请大家看一下|"));
        // By the time the chat has drawn, the three fixture replies are also stored on the phone.
        assertTrue(stored("t1").stream().map(GroupchatRecord::getId).collect(java.util.stream.Collectors.toList()).containsAll(List.of("r1", "r2", "r3")));

        ((EditText) chat.findViewById(R.id.et_netcousult_sendtext)).setText("请看新的检查结果");
        chat.findViewById(R.id.tv_netcousult_send).performClick();
        // This is checked right after the click, with no wait, so the sent text shows in the list
        // before the server answers.
        assertTrue(rows(list), rows(list).contains("请看新的检查结果|"));
        idleUntil(() -> server.last("/api/expert_team/replyTeamReversion") != null);
        java.util.Map<String, String> sent = server.last("/api/expert_team/replyTeamReversion").params;
        // msgType 1 is a text reply; the upload test expects 2 for the photo and 3 for the voice.
        assertEquals("t1|1|请看新的检查结果", sent.get("teamId") + "|" + sent.get("msgType") + "|" + sent.get("requestContent"));
        // the server answers the replies since the chat's update time: the sent one comes back as the doctor's
        idleUntil(() -> stored("t1").stream().anyMatch(r -> sent.get("uuid").equals(r.getUuid()) && r.getId() != null && "d1".equals(r.getUserId())));
        String[] flag = new String[1];
        new GroupchatRepository().findFlag("t1", (ok, data) -> flag[0] = data.getStringExtra("flag"));
        idleUntil(() -> flag[0] != null);
        // Plain string comparison works because the flag uses the same fixed-width date format as
        // the fixture time, so a later time sorts higher.
        assertTrue(flag[0], flag[0].compareTo("2025-03-01 09:30:00") > 0);

        // a push for the team fetches what came after that time: nothing again
        int fetches = posts("/api/expert_team/teamReversionList");
        // The broadcast carries the team id, which ties the push to this chat.
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("action_groupchat_new").putExtra("teamId", "t1"));
        idleUntil(() -> posts("/api/expert_team/teamReversionList") > fetches);
        // The refetch sends the stored flag, not "0".
        assertEquals(flag[0], server.last("/api/expert_team/teamReversionList").params.get("lastUpdateTime"));
        // split with limit -1 keeps empty pieces, so n occurrences give n+1 pieces: one occurrence
        // gives 2 pieces, minus 1 is 1, so the refetch did not add the text again.
        assertEquals(1, rows(list).split("请看新的检查结果", -1).length - 1);
    }

    @Test
    public void imagesOpenTheTeamsGalleryAndAVoiceIsMarkedReadWhenPlayed() throws Exception {
        GroupchatDetailActivity chat = openChat();
        View list = chat.findViewById(R.id.lv_groupchat_detail_list);
        View image = null;
        View voice = null;
        // Keeps the last incoming image and the last incoming voice row it finds, skipping row 0.
        for (int i = 1; i < list(list).getAdapter().getCount(); i++) {
            View left = row(list, i).findViewById(R.id.chateview_left);
            if (left.findViewById(R.id.iv_netconsultdetails_image).getVisibility() == View.VISIBLE) {
                image = left.findViewById(R.id.iv_netconsultdetails_image);
            }
            if (left.findViewById(R.id.ll_netconsultdetails_voice).getVisibility() == View.VISIBLE) {
                voice = left;
            }
        }
        image.performClick();
        idleUntil(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery's list comes from a separate team-images request, not from the chat rows.
        assertEquals("t1", server.last("/api/expert_team/teamReversionImages").params.get("teamId"));
        assertEquals("[" + server.url() + "/files/team-ecg-1.png, " + server.url() + "/files/team-ecg-2.png]",
                gallery.getStringArrayListExtra("imagePathList").toString());
        // Position 0, because the tapped image is the first file in that list.
        assertEquals(0, gallery.getIntExtra("position", -1));

        assertEquals(View.VISIBLE, voice.findViewById(R.id.iv_netconsultdetails_voice_xiaodian).getVisibility());
        // Playing starts from the voice background, and that posts the read mark for r3.
        voice.findViewById(R.id.ll_netconsultdetails_voice_background).performClick();
        idleUntil(() -> server.last("/api/expert_team/updateReadStatus") != null);
        assertEquals("r3", server.last("/api/expert_team/updateReadStatus").params.get("reversionId"));
        // Both the stored record and the list row must lose the unread state.
        idleUntil(() -> stored("t1").stream().anyMatch(r -> "r3".equals(r.getId()) && !r.isUnread()));
        idleUntil(() -> !unreadVoice(list));

        // a push fetches the replies since the chat's update time: the played voice stays read
        int fetches = posts("/api/expert_team/teamReversionList");
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("action_groupchat_new").putExtra("teamId", "t1"));
        idleUntil(() -> posts("/api/expert_team/teamReversionList") > fetches);
        // After the refetch, the stored record and the row both stay read, so the local mark is
        // kept.
        assertTrue(stored("t1").stream().anyMatch(r -> "r3".equals(r.getId()) && !r.isUnread()));
        assertFalse(unreadVoice(list));

        // home asks for the team badge with the update time the chat keeps: no newer reply, no dot
        int loads = posts("/api/icon/getWorkloads");
        DoctorHomeActivity home = Robolectric.buildActivity(DoctorHomeActivity.class).setup().get();
        idleUntil(() -> posts("/api/icon/getWorkloads") > loads);
        // The home badge request sends each team's stored flag as a JSON array of team id and
        // time.
        assertEquals("[{\"teamId\":\"t1\",\"lastUpdateTime\":\"2025-03-01 09:30:00\"}]",
                server.last("/api/icon/getWorkloads").params.get("teamLastUpdateTimes"));
        // The team button settling on this drawable is the no-dot state described in the comment
        // above.
        idleUntil(() -> shadowOf(((android.widget.ImageView) home.findViewById(R.id.btn_doctor_home_jituan)).getDrawable())
                .getCreatedFromResId() == R.drawable.ico_yishengjituan);
    }

    @Test
    public void aPhotoAndAVoiceAreUploadedAsReplies() throws Exception {
        GroupchatDetailActivity chat = openChat();
        chat.findViewById(R.id.iv_interrogation_detail_addphoto_select).performClick();
        // The photo picker is started for a result, and its Intent is needed to hand the result
        // back.
        Intent select = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectActivity.class.getName(), select.getComponent().getClassName());
        LocalPhotoItem photo = new LocalPhotoItem();
        photo.filePath = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg")).getPath();
        // The picked photo reaches the chat through the shared PhotoSelectModel list, since the
        // result Intent here is empty; clearing the list first keeps earlier picks out.
        PhotoSelectModel.getInstance().getSelectPhotoList().clear();
        PhotoSelectModel.getInstance().getSelectPhotoList().add(photo);
        shadowOf(chat).receiveResult(select, Activity.RESULT_OK, new Intent());
        // Other replies use the same endpoint, so the wait also requires msgType 2.
        idleUntil(() -> server.last("/api/expert_team/replyTeamReversion") != null
                && "2".equals(lastParam("/api/expert_team/replyTeamReversion", "msgType")));
        // The photo goes up as the multipart file userfile0.
        assertTrue(server.last("/api/expert_team/replyTeamReversion").files.containsKey("userfile0"));

        // a voice held for more than a second
        chat.findViewById(R.id.tv_netcousult_show_input_voice).performClick();
        View record = chat.findViewById(R.id.btn_voiceButton);
        assertEquals(View.VISIBLE, record.getVisibility());
        // Pressing down starts recording; the recorder and its output file are read through
        // field(), as the button does not expose them.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        Object recorder = field(record, "recorder");
        idleUntil(() -> field(recorder, "outputFile") != null);
        File voice = (File) field(recorder, "outputFile");
        // An empty file at the recorder's output path gives the player a source, and
        // ShadowMediaPlayer is told that this source lasts 2600 ms.
        new FileOutputStream(voice).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(voice)),
                new ShadowMediaPlayer.MediaInfo(2600, 0));
        // Holding for 1100 ms puts the press past one second before the up event ends it.
        Thread.sleep(1100);
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idleUntil(() -> "3".equals(lastParam("/api/expert_team/replyTeamReversion", "msgType")));
        // The 2600 ms recording is sent with audioDuration "3", and the list shows it as 3''.
        assertEquals("3", server.last("/api/expert_team/replyTeamReversion").params.get("audioDuration"));

        // both come back from the server as the doctor's own replies, with their files; the photo is in the team's gallery
        GroupchatDetailActivity again = openChat();
        String shown = rows(again.findViewById(R.id.lv_groupchat_detail_list));
        assertTrue(shown, shown.contains("3''"));
        // The first request with msgType 2 is the photo upload, and the value the server holds for
        // its userfile0 is what the gallery must open.
        String photoUrl = server.requests().stream().filter(r -> "2".equals(r.params.get("msgType"))).findFirst().get().files.get("userfile0");
        View list = again.findViewById(R.id.lv_groupchat_detail_list);
        // Clicks every visible image on the right side, the doctor's own replies.
        for (int i = 1; i < list(list).getAdapter().getCount(); i++) {
            View right = row(list, i).findViewById(R.id.chateview_right);
            View image = right.findViewById(R.id.iv_netconsultdetails_image);
            if (right.getVisibility() == View.VISIBLE && image.getVisibility() == View.VISIBLE) {
                image.performClick();
            }
        }
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(again).getNextStartedActivity();
        // The gallery's entry at its start position must be the uploaded photo.
        assertEquals(photoUrl, gallery.getStringArrayListExtra("imagePathList").get(gallery.getIntExtra("position", -1)));
    }
}
