/*
 * Drives three flows through Robolectric-built activities. A class created for a freshly logged-in
 * account shows up as the only row of the class picker, and its name lands in the sign-up form.
 * The subject picker returns the tapped subject as its result. An article's audio, stored on the
 * server and attached to the article, is downloaded by the detail screen and starts playing.
 * Login, starting the next activity and polling come from sibling test classes, and each test
 * waits on a condition before asserting anything fed by callbacks.
 */
package com.dravivan.app;

import static com.dravivan.app.MeJobsTest.logIn;
import static com.dravivan.app.MeJobsTest.start;
import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.toast;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.app.main.MainActivity;
import com.dravivan.app.personalcenter.ApplyInfoActivity;
import com.dravivan.commonlibs.baseui.SelectClassActivity;
import com.dravivan.commonlibs.baseui.SelectSubjectActivity;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailActivitiy;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.stubserver.OrgModule;
import com.dravivan.stubserver.Users;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The class and subject pickers and an article's audio attachment, through the
 * screens that use them.
 */
public class CommonJobsTest extends JobsTestBase {

    @Test
    public void classPickerHandsTheChosenClassToTheSignUp() throws Exception {
        MainActivity main = logIn(newAccount("童"));
        AtomicBoolean created = new AtomicBoolean();
        // The callback sets the flag only when creation completes, and waitFor polls it. This
        // means the picker opened later already sees the class; without the wait, the row count
        // below could be zero.
        YueyunClient.getClassSercice().createClass(0, "2024", "二年级", "三班", 1, 1, data -> created.set(true));
        waitFor(created::get);
        ApplyInfoActivity.actionLuanch(main, "act1");
        ApplyInfoActivity apply = start(main, ApplyInfoActivity.class);
        click(apply, R.id.tv_in_class);
        // The form starts the picker for a result. The picker is built from that very Intent, so
        // the request matches when the result is handed back below.
        Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
        SelectClassActivity picker = Robolectric.buildActivity(SelectClassActivity.class, pick).setup().get();
        ListView classes = (ListView) picker.findViewById(R.id.listview);
        assertEquals(1, classes.getAdapter().getCount());
        // Row 0 is the only class, as the count check proves. The click makes the picker set its
        // result, which receiveResult then delivers to the form as if the picker had returned.
        classes.performItemClick(null, 0, 0);
        shadowOf(apply).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("三班", ((TextView) apply.findViewById(R.id.tv_in_class)).getText().toString());
    }

    @Test
    public void subjectPickerAnswersTheSubjectChosen() {
        Activity picker = Robolectric.buildActivity(SelectSubjectActivity.class).setup().get();
        ListView subjects = (ListView) picker.findViewById(R.id.listview);
        // The expected text is read from the adapter rather than written out, so the check holds
        // for any subject list with at least two rows.
        String second = subjects.getAdapter().getItem(1).toString();
        subjects.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(second, shadowOf(picker).getResultIntent().getStringExtra(SelectSubjectActivity.EXTRA_SUBJECT));
    }

    @Test
    public void anArticlesServerAudioIsFetchedAndPlays() throws Exception {
        Users.User me = newAccount("蒋");
        OrgModule orgs = (OrgModule) server.module(OrgModule.MID_ORG);
        String orgId = orgs.createOrg(me.iid, "读书会", "读书", null);
        String contentId = orgs.addArticle(orgId, "朗读", "", "");
        // The server's file store keeps the bytes and returns the id that the attachment map below
        // refers to, together with fileType 2 and duration 3.
        String audioId = server.files().put(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0, 0});
        orgs.setFiles(contentId, Collections.singletonList(Map.of("fileId", audioId, "fileType", 2, "duration", 3)));
        MainActivity main = logIn(me);

        OrgContentDetailActivitiy.actionLuanch(main, contentId, "读书会", 1, 0);
        Activity detail = start(main, OrgContentDetailActivitiy.class);
        // The path is worked out from the audio id up front; the wait then polls until the detail
        // screen has downloaded the file under that id.
        String path = YFileHelper.getPathByName(YFileHelper.makeAudioName(audioId));
        waitFor(() -> YFileHelper.isAudioExist(audioId));
        // The downloaded path is registered with Robolectric's media player as a 3000 ms source
        // with no preparation delay, so playing it has media info to use.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(detail, R.id.ibtn_play_pause);
        // A not-exist toast here would mean the tap found no local file.
        assertNotEquals(detail.getString(R.string.audio_not_exist), toast());
        // Advancing the main looper by 600 ms runs the posted playback work, so the button has
        // swapped to the pause drawable by the time it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ImageButton play = (ImageButton) detail.findViewById(R.id.ibtn_play_pause);
        assertEquals(R.drawable.audio_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}
