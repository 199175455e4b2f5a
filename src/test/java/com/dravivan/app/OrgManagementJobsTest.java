/*
 * Drives the app's organisation screens end to end under Robolectric against the test server's org
 * module. Each test makes fresh accounts, seeds orgs and friendships straight into the server's
 * modules, logs in through the login screen, then taps through the screens and polls until the
 * server state or the UI shows the change. Helpers chain the navigation: orgDetailFromHome walks
 * from the main screen through the org search to the first hit's detail, and openNext turns the
 * last started intent into a live activity after checking its class. Server-side checks always
 * wait, because the app's requests finish asynchronously.
 */
package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.toast;
import static com.dravivan.app.StartJobsTest.type;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.app.main.MainActivity;
import com.dravivan.org.mvp.contentlist.OrgArticalListActivity;
import com.dravivan.org.mvp.contentlist.OrgContentListActivity;
import com.dravivan.org.mvp.createorg.CreateOrgActivity;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.mvp.orglist.OrgListSwitchActivity;
import com.dravivan.org.mvp.orguserlist.InviteOrgMemberActivity;
import com.dravivan.org.mvp.orguserlist.OrgMemberListActivity;
import com.dravivan.org.mvp.searchorg.SearchOrgActivity;
import com.dravivan.org.orgdetail.OrgIntroduceEditActivity;
import com.dravivan.org.orglist.OrgListUI;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgMemberEntry;
import com.dravivan.stubserver.FriendModule;
import com.dravivan.stubserver.OrgModule;
import com.dravivan.stubserver.Users;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The org management jobs: org detail, subscribing, joining, members, invitations,
 * creating an org and the org lists (also from the workbench's shortcuts), through the app's
 * screens against the stand-in server.
 */
public class OrgManagementJobsTest extends JobsTestBase {
    /**
     * Shared by every test in the class; each test uses its own org names, so a search key, which
     * is a prefix of the name, finds only that test's org even though orgs from earlier tests stay
     * in the module.
     */
    static OrgModule orgs;

    /**
     * JUnit runs the superclass's startServer before this, so server is already set when the
     * module is looked up.
     */
    @BeforeClass
    public static void findOrgs() {
        orgs = (OrgModule) server.module(OrgModule.MID_ORG);
    }

    static void logIn(Users.User user) throws Exception {
        logInWith(user.phone);
    }

    /** The next screen any screen started (waiting for it). */
    static Intent nextIntent() throws InterruptedException {
        // A one-element array lets the lambda hand the intent out, since captured locals must be
        // effectively final. getNextStartedActivity removes the intent it returns, so each call
        // yields a later screen, and intents left over from earlier clicks come out first.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the next screen that was started, which must be of the given class. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openNext(Class<T> expected) throws InterruptedException {
        Intent intent = nextIntent();
        assertEquals(expected, StartJobsTest.classOf(intent));
        // Building from the captured intent gives the new activity the caller's extras; setup runs
        // it through create, start and resume.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving its clock, unlike
        // JobsTestBase.later, which also runs delayed posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the data row at index of a list (positions count its header rows). */
    static void tapRow(ListView list, int index) {
        // Positions count the header rows: with one header, data row 0 is position 1. getView
        // builds a fresh row because performItemClick needs a view, and the assertion fails when
        // no item-click listener handled the click.
        int position = index + list.getHeaderViewsCount();
        View row = list.getAdapter().getView(position, null, list);
        assertTrue(list.performItemClick(row, position, list.getAdapter().getItemId(position)));
        idle();
    }

    /** The first list view in the view tree. */
    static ListView listIn(View root) {
        // Depth-first in child order; returns null when the tree holds no ListView.
        if (root instanceof ListView) return (ListView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = listIn(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Clicks a view of the latest dialog. */
    static void clickInDialog(int id) {
        // The latest shown dialog; the assertion fails when the view's click has no listener.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(id).performClick());
        idle();
    }

    /**
     * Home tab > "my subscriptions" > "add org" > org search for the key > the first hit: the
     * org detail screen.
     */
    static OrgDetailActivity orgDetailFromHome(String key) throws Exception {
        // The tab bar's second child (index 1) is clicked, then the subscriptions entry, before
        // the add-org button opens the search screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        idle();
        click(main, R.id.rl_my_sub);
        idle();
        // Clears intents started by the tab and subscription clicks, so openNext below sees the
        // search screen rather than an earlier one.
        StartJobsTest.drainStartedScreens();
        click(main, R.id.ll_add_org);
        SearchOrgActivity search = openNext(SearchOrgActivity.class);
        type(search, R.id.search_module_edit, key);
        click(search, R.id.tv_search);
        ListView hits = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                search.findViewById(R.id.msg_list_view)).getRefreshableView();
        // The adapter counts header and footer rows too, so this waits until at least one real hit
        // has arrived from the server.
        waitFor(() -> hits.getAdapter().getCount() > hits.getHeaderViewsCount() + hits.getFooterViewsCount());
        tapRow(hits, 0);
        return openNext(OrgDetailActivity.class);
    }

    /** Picks an item of the latest list menu (AlertDialog items). */
    static void menuItem(int which) {
        // which is the zero-based index of the menu item.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    /** Any screen to start others from (the main screen). */
    static Activity host() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The pinyin list of a screen (PinYingBaseFragment) once it lists count items. */
    static ListView pinyinList(Activity activity, int count) throws InterruptedException {
        final ListView[] list = new ListView[1];
        // The count excludes headers and footers and must match exactly; a list that settles on
        // more or fewer rows never passes and the wait times out.
        waitFor(() -> (list[0] = (ListView) activity.findViewById(android.R.id.list)) != null
                && list[0].getAdapter() != null
                && list[0].getAdapter().getCount() - list[0].getHeaderViewsCount() - list[0].getFooterViewsCount() == count);
        return list[0];
    }

    static Object rowItem(ListView list, int index) {
        // index is a data-row index, shifted by the headers as in tapRow.
        return list.getAdapter().getItem(index + list.getHeaderViewsCount());
    }

    /**
     * The creator, on the org detail, taps invite and picks the second of two friends; returns
     * that friend's id once the server holds the invitation.
     */
    static int inviteSecondFriend(Users.User creator, String orgName) throws Exception {
        logIn(creator);
        OrgDetailActivity detail = orgDetailFromHome(orgName);
        waitFor(() -> orgName.equals(text(detail, R.id.txt_org_title)));
        click(detail, R.id.iv_org_mber_picture);
        InviteOrgMemberActivity invite = openNext(InviteOrgMemberActivity.class);
        // The friend's id is read before the tap, so it can be compared with the server's notices
        // afterwards.
        ListView friends = pinyinList(invite, 3); // the creator's row, then the two friends
        int picked = ((UserEntity) rowItem(friends, 2)).getUserId();
        tapRow(friends, 2);
        clickInDialog(R.id.dialog_sure_btn);
        // The invitation shows up on the server as a notice for the picked user; waiting for it
        // keeps the next login from racing the request.
        waitFor(() -> !orgs.noticesFor(picked).isEmpty());
        return picked;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void orgDetailIsReachedFromHomeSearchAndShowsOrgAndMembers() throws Exception {
        Users.User owner = newAccount("周创建");
        Users.User member = newAccount("吴成员");
        String id = orgs.createOrg(owner.iid, "蓝天读书会", "每周读一本书", "");
        logIn(member);
        OrgDetailActivity detail = orgDetailFromHome("蓝天读书");
        waitFor(() -> "蓝天读书会".equals(text(detail, R.id.txt_org_title)));
        // The member section shows for a user who is not in the org, and the server's org ids
        // start with "o".
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_org_member).getVisibility());
        assertTrue(id.startsWith("o"));
    }

    @Test
    public void subscribeThenUnsubscribeFromTheDetail() throws Exception {
        Users.User owner = newAccount("郑创建");
        Users.User reader = newAccount("王读者");
        String id = orgs.createOrg(owner.iid, "晨光合唱团", "", "");
        logIn(reader);
        OrgDetailActivity detail = orgDetailFromHome("晨光合唱");
        // Subscribing hides the subscribe button once the server has the subscription;
        // unsubscribing goes through the title bar's menu, first item.
        click(detail, R.id.but_org_sub);
        waitFor(() -> orgs.isSubscriber(id, reader.iid));
        waitFor(() -> detail.findViewById(R.id.but_org_sub).getVisibility() == View.GONE);
        click(detail, R.id.right_img_event_layout);
        clickInDialog(R.id.item1);
        waitFor(() -> !orgs.isSubscriber(id, reader.iid));
    }

    @Test
    public void invitedUserAgreesAndBecomesAMember() throws Exception {
        Users.User owner = newAccount("白主");
        Users.User first = newAccount("陈一"), second = newAccount("邓二");
        FriendModule friends = (FriendModule) server.module(FriendModule.MID_FRIEND);
        friends.makeFriends(owner.iid, first.iid);
        friends.makeFriends(owner.iid, second.iid);
        String id = orgs.createOrg(owner.iid, "青松书画社", "", "");
        int invited = inviteSecondFriend(owner, "青松书画社");

        // Logs in as the invited friend; their detail screen shows the invitation panel with agree
        // and reject buttons.
        logIn(server.users().byIid(invited));
        OrgDetailActivity detail = orgDetailFromHome("青松书画");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.org_layout).getVisibility());
        click(detail, R.id.btn_argee);
        waitFor(() -> orgs.isMember(id, invited));
        // Agreeing both adds the membership and clears the pending notice.
        assertTrue(orgs.noticesFor(invited).isEmpty());
    }

    @Test
    public void invitedUserRejectsAndStaysOutside() throws Exception {
        Users.User owner = newAccount("白邀");
        Users.User first = newAccount("陈甲"), second = newAccount("邓乙");
        FriendModule friends = (FriendModule) server.module(FriendModule.MID_FRIEND);
        friends.makeFriends(owner.iid, first.iid);
        friends.makeFriends(owner.iid, second.iid);
        String id = orgs.createOrg(owner.iid, "碧水摄影社", "", "");
        int invited = inviteSecondFriend(owner, "碧水摄影社");

        logIn(server.users().byIid(invited));
        OrgDetailActivity detail = orgDetailFromHome("碧水摄影");
        click(detail, R.id.btn_reject);
        // Rejecting clears the notice without making the user a member.
        waitFor(() -> orgs.noticesFor(invited).isEmpty());
        assertFalse(orgs.isMember(id, invited));
    }

    @Test
    public void creatorDeletesTheOrgAfterConfirming() throws Exception {
        Users.User owner = newAccount("冯主");
        String id = orgs.createOrg(owner.iid, "远山登山队", "", "");
        logIn(owner);
        OrgDetailActivity detail = orgDetailFromHome("远山登山");
        waitFor(() -> "远山登山队".equals(text(detail, R.id.txt_org_title)));
        click(detail, R.id.right_img_event_layout);
        // For the creator, menu item 2 deletes the org; the confirm dialog must be accepted before
        // the request goes out.
        menuItem(2);
        clickInDialog(R.id.dialog_sure_btn);
        waitFor(() -> !orgs.exists(id));
    }

    @Test
    public void creatorEditsTheIntroductionAfterATooShortOne() throws Exception {
        Users.User owner = newAccount("蒋主");
        String id = orgs.createOrg(owner.iid, "星河天文社", "旧的简介", "");
        logIn(owner);
        OrgDetailActivity detail = orgDetailFromHome("星河天文");
        waitFor(() -> "星河天文社".equals(text(detail, R.id.txt_org_title)));
        click(detail, R.id.right_img_event_layout);
        // Menu item 1 opens the introduction editor, filled with the current text.
        menuItem(1);
        OrgIntroduceEditActivity edit = openNext(OrgIntroduceEditActivity.class);
        assertEquals("旧的简介", text(edit, R.id.info_detail_edit));
        // A one-character introduction is refused with the create_org_content toast and the screen
        // stays open; a longer one is saved and the screen finishes.
        type(edit, R.id.info_detail_edit, "短");
        click(edit, R.id.right_txt_event_layout);
        assertEquals(edit.getString(R.string.create_org_content), toast());
        type(edit, R.id.info_detail_edit, "每月一次观星活动");
        click(edit, R.id.right_txt_event_layout);
        waitFor(edit::isFinishing);
        assertEquals("每月一次观星活动", orgs.subjectOf(id));
    }

    @Test
    public void createOrgWithLogoTitleAndIntroductionAfterAMissingLogo() throws Exception {
        Users.User owner = newAccount("沈主");
        logIn(owner);
        CreateOrgActivity.actionLuanch(host());
        CreateOrgActivity create = openNext(CreateOrgActivity.class);
        // Submitting with no logo shows the common dialog naming the missing logo, before any
        // upload.
        click(create, R.id.bt_submit);
        assertEquals(create.getString(R.string.error_tip_input_org_logo),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.common_dialog_content));

        // Writes a real 8×8 PNG into the cache directory so the album result points at a readable
        // file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        click(create, R.id.img_logo);
        clickInDialog(R.id.item1);
        Intent album = nextIntent();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(picture.getPath());
        // With checkActivities on, starting an intent no activity resolves throws
        // ActivityNotFoundException, as on a host without a crop app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no crop app on the host
        // Answers the album intent with a "photos" list holding the picture's path.
        shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        idle();
        type(create, R.id.org_title, "春风志愿者");
        type(create, R.id.org_subject, "周末社区服务");
        // Pointing the upload port at 1 makes the first submit fail; the finally block restores
        // the static field even if the wait times out, so the retry and later tests in this JVM
        // use the real port.
        String port = YueyunConfigs.FILE_TCP_UP_DOWN_PORT;
        YueyunConfigs.FILE_TCP_UP_DOWN_PORT = "1"; // the file server can't be reached
        try {
            click(create, R.id.bt_submit);
            String failed = create.getString(R.string.upload_failed_try_later);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        } finally {
            YueyunConfigs.FILE_TCP_UP_DOWN_PORT = port;
        }
        // After the failure no progress dialog may still be showing, or it would block the retry.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof android.app.ProgressDialog && dialog.isShowing());
        }
        click(create, R.id.bt_submit);
        waitFor(create::isFinishing);
        // Takes the last id the module lists as the org just made, and checks its creator and
        // introduction.
        String made = orgs.orgIds().get(orgs.orgIds().size() - 1);
        assertEquals(owner.iid, orgs.creatorOf(made));
        assertEquals("周末社区服务", orgs.subjectOf(made));
    }

    @Test
    public void workbenchOrgShortcutsOpenTheCreateScreenAndTheOrgList() throws Exception {
        logIn(newAccount("许我"));
        // Built directly; the drain below drops the screens its setup started, so each nextIntent
        // sees only what the following click started.
        Activity bench = Robolectric.buildActivity(com.dravivan.ent.workplatfrom.WorkBenchActivity.class).setup().get();
        StartJobsTest.drainStartedScreens();
        click(bench, R.id.create_org_layout);
        assertEquals(CreateOrgActivity.class, StartJobsTest.classOf(nextIntent()));
        click(bench, R.id.my_org_layout);
        assertEquals(OrgListUI.class, StartJobsTest.classOf(nextIntent()));
    }

    @Test
    public void subscribedAndMyOrgListsOpenTheTappedOrgsArticles() throws Exception {
        Users.User me = newAccount("韩我");
        orgs.createOrg(me.iid, "Alpha读书会", "", "");
        orgs.createOrg(me.iid, "Beta合唱团", "", "");
        logIn(me);
        OrgListSwitchActivity.actionLaunch(host());
        OrgListSwitchActivity lists = openNext(OrgListSwitchActivity.class);
        // Both orgs were made by this user, so the list waits for exactly two rows.
        ListView list = pinyinList(lists, 2);
        // The row's entity is read before the tap so its name can be matched against the ORG_NAME
        // extra of the article screen.
        OrgEntity second = (OrgEntity) rowItem(list, 1);
        tapRow(list, 1);
        Intent opened = nextIntent();
        assertEquals(OrgArticalListActivity.class, StartJobsTest.classOf(opened));
        assertEquals(second.getOrgName(), opened.getStringExtra("ORG_NAME"));
    }

    @Test
    public void propagandaOrgListOpensTheTappedOrgsContent() throws Exception {
        Users.User me = newAccount("杨我");
        orgs.createOrg(me.iid, "Gamma话剧社", "", "");
        orgs.createOrg(me.iid, "Delta棋社", "", "");
        logIn(me);
        OrgListUI.actionLaunch(host());
        OrgListUI lists = openNext(OrgListUI.class);
        ListView list = pinyinList(lists, 2);
        // Here the org's id, not its name, must reach the content screen as ORG_ID.
        OrgEntity second = (OrgEntity) rowItem(list, 1);
        tapRow(list, 1);
        Intent opened = nextIntent();
        assertEquals(OrgContentListActivity.class, StartJobsTest.classOf(opened));
        assertEquals(second.getOrgId(), opened.getStringExtra("ORG_ID"));
    }

    @Test
    public void creatorRemovesAMemberFromTheMemberList() throws Exception {
        Users.User owner = newAccount("朱主");
        Users.User a = newAccount("秦甲"), b = newAccount("尤乙");
        String id = orgs.createOrg(owner.iid, "松涛太极队", "", "");
        // Two joined members plus the owner make the three rows waited for below.
        orgs.join(id, a.iid);
        orgs.join(id, b.iid);
        logIn(owner);
        OrgDetailActivity detail = orgDetailFromHome("松涛太极");
        waitFor(() -> detail.findViewById(R.id.lin_org_member).getVisibility() == View.VISIBLE);
        click(detail, R.id.lin_org_member);
        OrgMemberListActivity members = openNext(OrgMemberListActivity.class);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                members.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        // The last data row; its position includes the headers. The long click goes straight to
        // the listener, with no row view, and the menu's first item removes the member.
        OrgMemberEntry last = (OrgMemberEntry) rowItem(list, 2);
        int position = 2 + list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        clickInDialog(R.id.item1);
        waitFor(() -> !orgs.isMember(id, last.getUserId()));
        // The list must also drop to two rows, and the removed entry must not be in the slot that
        // held the previous row.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        assertFalse(last.equals(rowItem(list, 1)));
    }
}
