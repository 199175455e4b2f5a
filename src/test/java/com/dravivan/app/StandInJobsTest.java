/*
 * Drives the app's screens under Robolectric against the stub server held in the inherited server
 * field, and checks both directions: data entered on screen (a school's position, a punch and a
 * sign-in, an org content's attachment) ends up in the server's modules, and data put on the
 * server shows up on screen. Most tests first create and log in a fresh account with logInNewUser.
 * They then send SDK requests through call, open screens with open or next, and give lists a real
 * size with layOut so rows exist to click. Every wait goes through StartJobsTest.waitFor, which
 * runs the main looper until a condition holds or ten seconds pass. classTopicOpensItsPage stops
 * the server and puts a newly started one back into the shared field.
 */
package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.type;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dravivan.activity.createclass.AddSchoolActivity;
import com.dravivan.activity.createclass.SelectSchoolActivity;
import com.dravivan.activity.ClassHomeActivity;
import com.dravivan.activity.classcontent.ClassDissertationActivity;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.ent.workplatfrom.WorkBenchActivity;
import com.dravivan.org.UserProtocolActivity;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailActivitiy;
import com.dravivan.org.mvp.contentlist.OrgContentListActivity;
import com.dravivan.org.mvp.searchorg.SearchOrgActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.stubserver.ClassModule;
import com.dravivan.stubserver.EntModule;
import com.dravivan.stubserver.OrgModule;
import com.dravivan.stubserver.Users;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Jobs that ran into the device's location or into the stand-ins' fixed answers, through the app's
 * own screens against the stand-in server.
 */
public class StandInJobsTest extends JobsTestBase {
    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** Registers a new user on the stand-in server and logs in through the login screen. */
    private static int logInNewUser(String name) throws Exception {
        // Returns the server-side iid so tests can hand it to server modules as the owner or actor
        // of what they create.
        Users.User user = newAccount(name);
        logInWith(user.phone);
        return user.iid;
    }

    /** Sends a request through the SDK and waits for its reply. */
    @SuppressWarnings("unchecked")
    private static UIData call(Consumer<INotifyCallBack> request) throws Exception {
        // The reply is filled in from the callback, which may run off the test thread, so it is
        // held in an AtomicReference and polled rather than read once. If a callback delivers
        // null, the reference stays empty and waitFor fails with its timeout.
        AtomicReference<UIData> reply = new AtomicReference<>();
        request.accept(data -> reply.set((UIData) data));
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    /** The screen that activity started last, built and shown. */
    private static <T extends Activity> T next(Activity activity, Class<T> screen) {
        // Takes the oldest started intent off Robolectric's queue, so a second call returns the
        // following start. The queue must hold one, because classOf reads the intent's component.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen, StartJobsTest.classOf(intent));
        return open(screen, intent);
    }

    private static void layOut(View view) {
        // Measures and lays the view out at an exact 1080x1920, so list views attach row views
        // that getChildAt and performItemClick can reach.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start, resume and making it visible before it
        // is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps, then confirms the new dialog that the tap brings up (after the location fix). */
    private static android.app.Dialog confirmAfter(Runnable tap) throws Exception {
        // The dialog from before the tap is kept so the wait can tell a newly shown dialog from
        // one already on screen, comparing by identity.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        tap.run();
        // Also requires isShowing, so a dialog that exists but is not yet shown is not clicked.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog asked = ShadowDialog.getLatestDialog();
        // Returns the confirmed dialog so the caller can wait for a different one to follow it.
        asked.findViewById(R.id.dialog_sure_btn).performClick();
        return asked;
    }

    /** A school added from the school picker is sent with the device's position. */
    @Test
    public void addedSchoolReachesTheServerWithTheDevicesPosition() throws Exception {
        logInNewUser("钱");
        placeDevice(39.9, 116.4);
        Activity picker = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
        click(picker, R.id.tv_add_school);
        Intent next = shadowOf(picker).getNextStartedActivity();
        AddSchoolActivity add = open(AddSchoolActivity.class, next);
        type(add, R.id.et_writer_school_name, "新星小学");
        click(add, R.id.rl_select_school_type);
        // Picks a school type in the dialog that the type row opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_type2).performClick();
        click(add, R.id.right_txt_event_layout);
        waitFor(add::isFinishing);
        // -1 is the fallback when the finished screen returned no SCHOOL_ID, and the lookup below
        // would then not match.
        int schoolId = shadowOf(add).getResultIntent().getIntExtra("SCHOOL_ID", -1);
        // The stored pair is in reverse order of the placeDevice arguments: (39.9, 116.4) comes
        // back as "116.4,39.9".
        assertEquals("116.4,39.9", ((ClassModule) server.module(ClassModule.MID)).schoolLocation(schoolId));
    }

    /** A published class topic is listed on the class's topic page and opens its own page. */
    @Test
    public void classTopicOpensItsPage() throws Exception {
        logInNewUser("孔");
        ClassEntity created = (ClassEntity) call(cb -> YueyunClient.getClassSercice()
                .createClass(1, "2024", "一年级", "一班", ClassModule.AUDIT_OFF, ClassModule.OPEN, cb)).getData();
        int classId = created.getClassID();
        // An error code of 0 is what the test requires of the publish request.
        assertEquals(0, call(cb -> YueyunClient.getClassSercice()
                .reqPubClassDissertation(classId, "春游", null, null, 0, 0, "去公园看花", cb)).getErrorCode());
        ClassHomeActivity home = open(ClassHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ClassHomeActivity.class).putExtra("CLASS_ID", classId));
        click(home, R.id.ivClassDissertation);
        ClassDissertationActivity topics = next(home, ClassDissertationActivity.class);
        RecyclerView list = ((com.malinskiy.superrecyclerview.SuperRecyclerView) topics.findViewById(R.id.recyclerView))
                .getRecyclerView();
        // Waits until the adapter holds exactly the one topic before laying out, so that child 0
        // is that topic's row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        layOut(list);
        list.getChildAt(0).findViewById(R.id.llDissertation).performClick();
        Intent page = shadowOf(topics).getNextStartedActivity();
        // The topic page opens in the protocol screen; its URL extra is fetched directly and must
        // serve the topic's text.
        assertEquals(UserProtocolActivity.class, StartJobsTest.classOf(page));
        try (InputStream in = new URL(page.getStringExtra("URL")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("去公园看花"));
        }

        // with a full page shown, the next page failing (the server is down) takes the loading row away
        for (int i = 2; i <= 10; i++) {
            // A separate local is needed because the lambda cannot capture the changing loop
            // variable.
            String title = "春游" + i;
            assertEquals(0, call(cb -> YueyunClient.getClassSercice()
                    .reqPubClassDissertation(classId, title, null, null, 0, 0, "去公园", cb)).getErrorCode());
        }
        // A new screen is opened so its first load sees all ten topics.
        ClassDissertationActivity full = open(ClassDissertationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ClassDissertationActivity.class).putExtra("CLASS_ID", classId));
        com.malinskiy.superrecyclerview.SuperRecyclerView more = (com.malinskiy.superrecyclerview.SuperRecyclerView) full
                .findViewById(R.id.recyclerView);
        waitFor(() -> more.getAdapter().getItemCount() == 10);
        // Stopping the server before scrolling makes the next-page request fail.
        server.stop();
        try {
            // Proceeds only once the SDK reports one of the two statuses this test accepts for a
            // dropped link.
            waitFor(() -> YueyunClient.getProtocolStatus() == 256 || YueyunClient.getProtocolStatus() == 257);
            layOut(more);
            // Scrolling by a full screen height reaches the end of the list, which shows the
            // loading row; the failed request must then hide it.
            more.getRecyclerView().scrollBy(0, 1920);
            assertEquals(View.VISIBLE, more.getMoreProgressView().getVisibility());
            waitFor(() -> more.getMoreProgressView().getVisibility() == View.GONE);
        } finally {
            // Runs even when an assertion fails, and puts the restarted server into the shared
            // field so later tests and teardown use it.
            server = com.dravivan.stubserver.StubServer.start(com.dravivan.stubserver.StubServer.MSG_PORT,
                    com.dravivan.stubserver.StubServer.HTTP_PORT, com.dravivan.stubserver.StubServer.FILE_PORT);
        }
    }

    /** A class that doesn't exist is told as missing, not with the account error's text. */
    @Test
    public void missingClassIsToldAsMissing() throws Exception {
        logInNewUser("韩");
        // Opens the class screen with an id this test never created.
        open(ClassHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClassHomeActivity.class)
                .putExtra("CLASS_ID", 999999));
        String missing = com.dravivan.commonlibs.utils.ResourceUtil.getErrorString(ClassModule.E_NONE);
        waitFor(() -> missing.equals(StartJobsTest.toast()));
        // Checks that the expected text differs from the text for code 2, so the toast check above
        // cannot pass on a shared string.
        assertFalse(missing.equals(com.dravivan.commonlibs.utils.ResourceUtil.getErrorString(2)));
    }

    /** The hot-org grid of org search lists the orgs I don't subscribe to. */
    @Test
    public void orgSearchOffersTheOrgsNotSubscribedTo() throws Exception {
        int me = logInNewUser("冯");
        OrgModule orgs = (OrgModule) server.module(OrgModule.MID_ORG);
        // One org is owned by the logged-in user and one by owner 0; only the second may appear in
        // the grid.
        orgs.createOrg(me, "冯家读书会", "", "");
        orgs.createOrg(0, "星光合唱团", "", "");
        Activity search = open(SearchOrgActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchOrgActivity.class));
        GridView hot = (GridView) search.findViewById(R.id.gd_hot);
        // Waits for the first entry, then reads every entry the adapter holds.
        waitFor(() -> hot.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < hot.getAdapter().getCount(); i++) {
            names.add(((com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity) hot.getAdapter().getItem(i)).getOrgName());
        }
        assertTrue(names.contains("星光合唱团"));
        assertFalse(names.contains("冯家读书会"));
    }

    /** Punching in and signing in send the device's position to the enterprise. */
    @Test
    public void punchAndSignInReachTheServerWithThePosition() throws Exception {
        EntModule ent = (EntModule) server.module(EntModule.MID);
        int me = logInNewUser("蒋");
        // The enterprise is created at the same coordinates the device is placed at below.
        String entId = ent.createEnterprise("蒋氏商行", me, 39.9, 116.4);
        placeDevice(39.9, 116.4);
        WorkBenchActivity bench = open(WorkBenchActivity.class, new Intent(RuntimeEnvironment.getApplication(), WorkBenchActivity.class));
        click(bench, R.id.switch_enterprise);
        Intent picker = shadowOf(bench).getNextStartedActivity();
        // Skips the enterprise picker screen by handing the workbench the result that picker would
        // return, with the id and name extras.
        shadowOf(bench).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("enterprise_id", entId)
                .putExtra("enterprise_name", "蒋氏商行"));
        GridView grid = (GridView) bench.findViewById(R.id.gv_work_platform);
        // Layout gives the grid item views, so the clicks at positions 0 and 9 below have views to
        // hit.
        layOut(grid);

        // Item 0 leads to the punch that punchCount checks; item 9 leads to the sign-in that
        // signCount checks.
        android.app.Dialog punch = confirmAfter(() -> shadowOf(grid).performItemClick(0));
        // the punch's outcome comes back as a dialog of its own
        waitFor(() -> ent.punchCount(entId, me) == 1 && ShadowDialog.getLatestDialog() != punch);
        confirmAfter(() -> shadowOf(grid).performItemClick(9));
        waitFor(() -> ent.signCount(entId) == 1);
    }

    /** An image an org content was published with is shown by the content's media view. */
    @Test
    public void orgContentsImageReachesItsMediaView() throws Exception {
        int me = logInNewUser("褚");
        String orgId = ((OrgModule) server.module(OrgModule.MID_ORG)).createOrg(me, "褚氏画社", "", "");
        // Stores the image bytes on the file server and returns the id the content then refers to.
        String imageId = server.files().put(PNG);
        OrganizeContent content = new OrganizeContent();
        content.setOrgnizeId(orgId);
        content.setName("写生作品");
        content.setAttachs(new ArrayList<>(Collections.singletonList(new FileParam(imageId, imageId + ".jpg", 1))));
        assertEquals(0, call(cb -> YueyunClient.getOrgService().reqNewPubOrgnizationContent(content, cb)).getErrorCode());

        Activity list = open(OrgContentListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrgContentListActivity.class).putExtra(OrgContentListActivity.ORG_ID, orgId)
                .putExtra(OrgContentListActivity.ORG_NAME, "褚氏画社").putExtra(OrgContentListActivity.NEED_REQ, true));
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.act_list))
                .getRefreshableView();
        // The count includes the list's header and footer views, so the wait is for at least one
        // real row.
        waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        layOut(rows);
        // The first content row comes right after the header views.
        shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
        OrgContentDetailActivitiy detail = next(list, OrgContentDetailActivitiy.class);
        View image = detail.findViewById(R.id.notice_img_panel);
        // Waits until the image panel is visible and the picture exists in the local file store,
        // so the tap opens the viewer with it.
        waitFor(() -> image.getVisibility() == View.VISIBLE && YFileHelper.isPictureExist(imageId));
        image.performClick();
        Intent photos = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoDisplayActivity.class, StartJobsTest.classOf(photos));
        // The viewer must receive the image's id among its file extras.
        assertTrue(photos.getStringArrayListExtra(PhotoDisplayActivity.EXTRA_FILES).contains(imageId));
    }

    /** A photo of the file server shows full screen, fetched through its /photo route. */
    @Test
    public void photoShowsFullScreenFromThePhotoRoute() throws Exception {
        String imageId = server.files().put(PNG);
        // Started from the application context, so the intent is taken from the application's
        // queue.
        PhotoDisplayActivity.jumpTcp(RuntimeEnvironment.getApplication(), 0, Collections.singletonList(imageId), "2");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PhotoDisplayActivity photos = open(PhotoDisplayActivity.class, intent);
        View screen = photos.getWindow().getDecorView();
        android.view.ViewGroup pager = (android.view.ViewGroup) photos.findViewById(R.id.common_photo_pager);
        // Each poll lays out the whole window again and dispatches pre-draw, so loading that waits
        // for a measured view can go ahead. It passes once the pager's first page shows a
        // drawable.
        waitFor(() -> {
            layOut(screen);
            screen.getViewTreeObserver().dispatchOnPreDraw();
            return pager.getChildCount() > 0 && ((android.widget.ImageView) pager.getChildAt(0)).getDrawable() != null;
        });
    }
}
