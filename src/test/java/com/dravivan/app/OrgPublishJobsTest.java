/*
 * Drives the org screens under Robolectric against the server held by JobsTestBase, mostly end to
 * end. Most tests seed users, orgs, articles or messages straight into the org module and log in
 * through the login screen. Each then builds the screen under test with an intent shaped like its
 * real caller's. It checks what the screen shows or starts, and what reached the server. The
 * static helpers share one pattern: orgs() reaches the org module, articlesOf filters its article
 * list, and dialogShows with holdsText searches the newest dialog's view tree for a text.
 * Asynchronous replies are awaited with waitFor from StartJobsTest.
 */
package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.classOf;
import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.type;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.app.main.MainActivity;
import com.dravivan.org.articaledit.CoverPhotoSelectActivity;
import com.dravivan.org.articaledit.OrgPublishEditActivity;
import com.dravivan.org.articaledit.OrgPublishEditFragment;
import com.dravivan.org.articaledit.PublishActivity;
import com.dravivan.org.homepage.HomeFragment;
import com.dravivan.org.mvp.contentlist.OrgContentListActivity;
import com.dravivan.org.mvp.orglist.OrgListSwitchActivity;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailLinkActivity;
import com.dravivan.org.mvp.mypubcontent.MyPubContentActivity;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.mvp.orgdetail.OrgDetailFragmentxh;
import com.dravivan.org.mvp.searchorg.SearchOrgActivity;
import com.dravivan.org.search.SearchMainActivity;
import com.dravivan.org.search.SearchRssActivity;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.OrgPublishFileParam;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;
import com.dravivan.stubserver.OrgModule;
import com.dravivan.stubserver.Users;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Org publishing and the screens brought into the build with it, against the stand-in server.
 */
public class OrgPublishJobsTest extends JobsTestBase {

    /**
     * Looks up the module registered under MID_ORG on the shared server; the cast throws
     * ClassCastException if a different module type sits under that id.
     */
    private static OrgModule orgs() {
        return (OrgModule) server.module(OrgModule.MID_ORG);
    }

    /** A new user, logged in through the login screen. */
    private static Users.User logIn() throws Exception {
        // Delegates to the overload, so the account already exists on the server when its phone is
        // entered at login.
        return logIn(newAccount("文"));
    }

    /**
     * Logs in an account made earlier, so a test can seed that user's orgs and articles first, and
     * returns the same user for chaining.
     */
    private static Users.User logIn(Users.User user) throws Exception {
        logInWith(user.phone);
        return user;
    }

    /**
     * Builds a fresh list rather than exposing the module's, keeping the module's order, so
     * callers' get(0) is the first article the module lists for that org.
     */
    private static List<Map<String, Object>> articlesOf(String orgId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : orgs().articleList()) {
            // orgId.equals is the receiver, so a null orgId throws, and articles with no orgId
            // entry are skipped rather than failing.
            if (orgId.equals(a.get("orgId"))) out.add(a);
        }
        return out;
    }

    /** Whether the newest dialog shows text. */
    private static boolean dialogShows(String text) {
        // getLatestDialog keeps returning the last dialog created even after it is dismissed,
        // hence the isShowing check; it is null when none has been created.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && holdsText(d.getWindow().getDecorView(), text);
    }

    private static boolean holdsText(View v, String text) {
        // contentEquals compares the CharSequence itself, so styled text matches too; the search
        // is depth-first and returns at the first match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holdsText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static Activity publishScreen(String orgId) {
        // PUB_TYPE 81 and the org id as WORK_ID are the extras the screen reads; setup() drives it
        // through create, start and resume, and makes it visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class)
                .putExtra(PublishActivity.PUB_TYPE, 81).putExtra(PublishActivity.WORK_ID, orgId);
        return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
    }

    /** An org document needs a title; with one, its title, whole text and picture reach the org. */
    @Test
    public void publishAnOrgDocument() throws Exception {
        Users.User me = logIn();
        String orgId = orgs().createOrg(me.iid, "文印社", "", "");
        Activity page = publishScreen(orgId);
        String text = "第一段：本周六上午九点在礼堂开会，请各部门负责人准时参加，带上本月的工作总结。第二段：会后聚餐。";
        type(page, R.id.publish_content, text);
        // With text but no title, publishing must stop at the missing-title dialog and send
        // nothing to the org.
        click(page, R.id.right_txt_event_layout);
        assertTrue(dialogShows(page.getString(R.string.no_content_org_title)));
        assertTrue(articlesOf(orgId).isEmpty());

        type(page, R.id.publish_title, "开会通知");
        click(page, R.id.btn_picture);
        // The picture button starts an album screen; the test answers that intent itself with a
        // photos list instead of running the album.
        Intent album = shadowOf(page).getNextStartedActivity();
        // A real 8 by 8 JPEG is written so the upload has bytes to send; the last assertion checks
        // that the stored file is not empty.
        java.io.File pic = new java.io.File(page.getFilesDir(), "hall.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(pic)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> photos = new ArrayList<>();
        photos.add(pic.getPath());
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        GridView files = (GridView) page.findViewById(R.id.publish_files);
        // The picture joins the grid asynchronously, so publishing waits until the grid holds
        // exactly one entry.
        waitFor(() -> files.getCount() == 1);
        click(page, R.id.right_txt_event_layout);
        // A successful publish finishes the screen; waiting for that orders the toast and server
        // checks after the reply.
        waitFor(page::isFinishing);
        assertEquals(page.getString(R.string.org_content_pub_ok), StartJobsTest.toast());
        Map<String, Object> a = articlesOf(orgId).get(0);
        assertEquals("开会通知", a.get("title"));
        assertEquals(text, a.get("text"));
        // The publisher is read as a Number and narrowed with intValue, so the check holds
        // whatever numeric type the map stores.
        assertEquals(me.iid, ((Number) a.get("publisher")).intValue());
        // The article's files entry is a list of maps; the first map's fileId is the key into the
        // server's file store.
        String fileId = (String) ((Map<?, ?>) ((List<?>) a.get("files")).get(0)).get("fileId");
        assertTrue(server.files().get(fileId).length > 0);
    }

    /** My published articles, newest first, without others'; a row opens its served page. */
    @Test
    public void myPublishedArticlesList() throws Exception {
        Users.User me = logIn();
        String orgId = orgs().createOrg(me.iid, "读书会", "", "");
        // Publishes through the client service, not the screen; the second title is the newer one,
        // so it must be row 0.
        for (String title : new String[] {"三月书单", "四月书单"}) {
            AtomicReference<UIData> reply = new AtomicReference<>();
            // The callback runs off the test thread; the AtomicReference carries the reply back,
            // and each publish must reply with error code 0 before the next starts, which also
            // fixes their order.
            YueyunClient.getOrgService().reqPubOrgContent(orgId, title, "正文", null, "", null,
                    data -> reply.set((UIData) data));
            waitFor(() -> reply.get() != null);
            assertEquals(0, reply.get().getErrorCode());
        }
        // Added through the module rather than by this user's client, this article is the one the
        // list of mine must leave out.
        String others = orgs().addArticle(orgId, "服务中心的文章", "", "");
        // Waiting until the client can find it by id means the screen's data already holds it, so
        // its absence from the list is meaningful.
        waitFor(() -> YueyunClient.getOrgService().queryOrgArticalById(others) != null);

        Activity page = Robolectric.buildActivity(MyPubContentActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.list);
        // Exactly the two articles this user published.
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("四月书单", ((TextView) row.findViewById(R.id.tv_news_title)).getText().toString());
        // Clicking the top row must open the link page with the org id, the title and the served
        // URL.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(OrgContentDetailLinkActivity.class, classOf(next));
        assertEquals(orgId, next.getStringExtra(OrgContentDetailLinkActivity.SRC_FROM_ID));
        assertEquals("四月书单", next.getStringExtra(OrgContentDetailLinkActivity.TITLE));
        // Fetches the linked page and checks its UTF-8 body names the article, showing the link
        // points at that article's served page.
        try (java.io.InputStream in = new java.net.URL(next.getStringExtra(OrgContentDetailLinkActivity.LINK_URL)).openStream()) {
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("四月书单"));
        }
    }

    /** The search hub opens the org and content searches; a recommended org's tag its detail. */
    @Test
    public void searchHubRowsAndRecommendedOrgs() throws Exception {
        Users.User me = logIn();
        orgs().createOrg(me.iid, "我的社团", "", "");
        // A second user owns this org, so it can be recommended; the logged-in user's own org must
        // never appear among the tags.
        String other = orgs().createOrg(server.users().add("13911119999", "secret1", "林").iid, "天文社", "", "");
        Activity page = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        ViewGroup tags = (ViewGroup) page.findViewById(R.id.flow_layout);
        // The tags arrive asynchronously from the server.
        waitFor(() -> tags.getChildCount() > 0);
        TextView tag = null;
        for (int i = 0; i < tags.getChildCount(); i++) {
            String name = ((TextView) tags.getChildAt(i)).getText().toString();
            assertTrue(!name.equals("我的社团"));
            if (name.equals("天文社")) tag = (TextView) tags.getChildAt(i);
        }
        // tag stays null if no tag carried that name, and then this line throws
        // NullPointerException.
        assertTrue(tag.performClick());
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(OrgDetailActivity.class, classOf(detail));
        assertEquals(other, detail.getStringExtra("ORG_ID"));

        ListView rows = (ListView) page.findViewById(R.id.msg_list_view);
        // Clicks by position with a null view: row 0 must open the org search and row 2 the
        // content search.
        rows.performItemClick(null, 0, 0);
        assertEquals(SearchOrgActivity.class, classOf(shadowOf(page).getNextStartedActivity()));
        rows.performItemClick(null, 2, 2);
        assertEquals(SearchRssActivity.class, classOf(shadowOf(page).getNextStartedActivity()));
    }

    /**
     * The old home page (HomeFragment, a tab of MainActivity in the other variants) lists the
     * newest pushed article of each org; its buttons open my orgs, or tell there is no enterprise.
     */
    @Test
    public void oldHomePageListsEachOrgsNewestPushedArticle() throws Exception {
        // Both orgs and their articles are created for this user before and around login, so the
        // home page has them when it loads.
        Users.User me = newAccount("文");
        String club = orgs().createOrg(me.iid, "棋社", "", "");
        String choir = orgs().createOrg(me.iid, "合唱团", "", "");
        logIn(me);
        orgs().addArticle(club, "围棋入门", "", "");
        orgs().addArticle(choir, "周三排练", "", "");
        Thread.sleep(5); // a later publish time than the choir's
        // The club's second article is its newest, so the club's row must show it rather than the
        // first.
        String newest = orgs().addArticle(club, "象棋比赛", "", "");
        waitFor(() -> YueyunClient.getOrgService().queryOrgArticalById(newest) != null);

        // The controller is kept so the finally block can destroy the activity even when an
        // assertion fails.
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            homePage(screen.get(), club, newest);
        } finally {
            screen.destroy(); // HomeFragment stops hearing pushes
        }
    }

    private static void homePage(MainActivity main, String club, String newest) throws Exception {
        // commitNow attaches HomeFragment synchronously in place of the current tab, so its views
        // exist when this returns.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_tab_content, new HomeFragment()).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // laid out: the list's title bar fades with its scroll
        ListView list = (ListView) main.findViewById(R.id.listview);
        assertEquals(3, list.getCount()); // the header and one row an org
        // Position 1 is the first row after the header, and it must be the club's carrying its
        // newest article.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("象棋比赛", ((TextView) row.findViewById(R.id.content_title)).getText().toString());
        assertEquals("棋社", ((TextView) row.findViewById(R.id.content_source)).getText().toString());
        // The row opens the org's content list, pointed at both the org and that article.
        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrgContentListActivity.class, classOf(next));
        assertEquals(club, next.getStringExtra(OrgContentListActivity.ORG_ID));
        assertEquals(newest, next.getStringExtra(OrgContentListActivity.CONTENT_ID));

        // One button opens the org list switcher; the other, for a user with no enterprise, only
        // shows a dialog.
        click(main, R.id.iv_propaganda_number);
        assertEquals(OrgListSwitchActivity.class, classOf(shadowOf(main).getNextStartedActivity()));
        click(main, R.id.iv_workbench_layout);
        assertTrue(dialogShows(main.getString(R.string.no_enterprise)));
    }

    /** The cover picker as the old editor starts it (its only caller), over the editor's pictures. */
    private static Activity coverPicker(ArrayList<String> pics, String cover) {
        // Robolectric denies permissions unless granted, so the media-read permission is granted
        // before the picker is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        // Passes the extras the editor passes: a max_size_limit of 1, the switch-cover flag, the
        // editor's pictures and its current cover, which may be null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoverPhotoSelectActivity.class)
                .putExtra("max_size_limit", 1).putExtra(OrgPublishEditFragment.SWITCH_COVER, true)
                .putStringArrayListExtra(OrgPublishEditFragment.SELECTED_PICS, pics)
                .putExtra(OrgPublishEditFragment.CURRENT_COVER, cover);
        return Robolectric.buildActivity(CoverPhotoSelectActivity.class, intent).setup().get();
    }

    /**
     * The cover picker shows the editor's pictures with the cover checked; done with none
     * checked only asks for one; one picked comes back with choose_done; the suicide broadcast
     * closes it.
     */
    @Test
    public void pickOneCoverPhoto() throws Exception {
        ArrayList<String> pics = new ArrayList<>();
        pics.add("/sdcard/pic1.jpg");
        pics.add("/sdcard/pic2.jpg");
        // With no current cover nothing is checked, so pressing done must only toast and keep the
        // picker open.
        Activity picker = coverPicker(pics, null);
        GridView grid = (GridView) picker.findViewById(R.id.misc20_photo_grid);
        // The grid fills asynchronously from the two given paths.
        waitFor(() -> grid.getCount() == 2);
        click(picker, R.id.right_txt_event_layout);
        assertEquals(picker.getString(R.string.please_choose_pics), StartJobsTest.toast());
        assertTrue(!picker.isFinishing());

        // Checks the second picture (position 1); done then returns RESULT_OK with that path
        // alone.
        grid.performItemClick(null, 1, 1);
        click(picker, R.id.right_txt_event_layout);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result intent names the editor class as its component.
        assertEquals(OrgPublishEditActivity.class, classOf(result));
        // subList(1, 2) is the list holding only pic2; List.equals compares it element by element
        // with the returned list.
        assertEquals(pics.subList(1, 2), result.getSerializableExtra("photos"));
        assertTrue(result.getBooleanExtra("choose_done", false));

        // With pic2 as the current cover it starts checked, so done succeeds without any click and
        // returns it.
        Activity again = coverPicker(pics, "/sdcard/pic2.jpg");
        GridView grid2 = (GridView) again.findViewById(R.id.misc20_photo_grid);
        waitFor(() -> grid2.getCount() == 2);
        click(again, R.id.right_txt_event_layout);
        assertEquals(pics.subList(1, 2), shadowOf(again).getResultIntent().getSerializableExtra("photos"));

        Activity third = coverPicker(pics, null);
        // The broadcast is delivered on the main looper, so idling it lets the receiver run before
        // the check.
        third.sendBroadcast(new Intent(CoverPhotoSelectActivity.ACTION_SUICIDE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(third.isFinishing());
    }

    /**
     * The old editor: a draft's title and text item, previewed and accepted, are published,
     * and the editor closes on the reply to its publish.
     */
    @Test
    public void oldEditorPublishesAndClosesOnTheReply() throws Exception {
        Users.User me = logIn();
        String orgId = orgs().createOrg(me.iid, "书法社", "", "");
        // A single text item with file type 7 and a word, handed to the editor in the file_list
        // extra as its caller would.
        OrgPublishFileParam text = new OrgPublishFileParam();
        text.setFileType(7);
        text.setWord("周末练字");
        ArrayList<FileParam> items = new ArrayList<>(java.util.Collections.singletonList(text));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgPublishEditActivity.class)
                .putExtra(OrgPublishEditFragment.WORK_ID, orgId).putExtra("file_list", items).putExtra("title", "练字通知");
        org.robolectric.android.controller.ActivityController<OrgPublishEditActivity> screen = Robolectric.buildActivity(OrgPublishEditActivity.class, intent).setup();
        Activity editor = screen.get();
        // Drains every intent started for result so far, so the next one taken is the preview
        // started by the publish click.
        while (shadowOf(editor).getNextStartedActivityForResult() != null) {
            // the screens the login started
        }
        click(editor, R.id.right_txt_event_layout);
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        // The preview is answered rather than run.
        Intent preview = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Drafts before publishing; the failed first attempt must leave exactly one more.
        int drafts = YueyunClient.getOrgService().queryDraftsCount();
        // The port is saved here and restored in finally, so later tests reach the file server
        // again even if waiting fails.
        String port = YueyunConfigs.FILE_SERVER_DOWN_PORT;
        YueyunConfigs.FILE_SERVER_DOWN_PORT = "1"; // the body's upload can't reach the file server
        try {
            // Accepting the preview with template_style 2 starts publishing; the body's upload
            // fails and the editor shows a dialog whose sure button is awaited.
            shadowOf(editor).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("template_style", 2));
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn) != null);
        } finally {
            YueyunConfigs.FILE_SERVER_DOWN_PORT = port;
        }
        // The port has been restored by this point, so this attempt's upload reaches the file
        // server.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick(); // publish again
        waitFor(() -> !articlesOf(orgId).isEmpty());
        // The failed attempt left one draft behind while the retry reached the org.
        assertEquals(drafts + 1, YueyunClient.getOrgService().queryDraftsCount());
        assertEquals("练字通知", articlesOf(orgId).get(0).get("title"));
        waitFor(editor::isFinishing);
        assertEquals(editor.getString(R.string.send_success), StartJobsTest.toast());
        screen.pause().stop().destroy(); // the closed editor goes without a crash
    }

    /** The list's own rows, without its headers and footers. */
    private static android.widget.Adapter rows(ListView list) {
        // The cast holds because a ListView with headers or footers wraps its adapter in
        // HeaderViewListAdapter; on a list with neither it throws ClassCastException.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * The Fragmentxh variant (placed by another layout of OrgDetailActivity): the header
     * shows my org, the articles tab its articles (a row opens one), the leave message tab its
     * messages; disbanding asks first (declined here); the subscribe button unsubscribes.
     */
    @Test
    public void orgDetailWithStickyNav() throws Exception {
        Users.User me = newAccount("文");
        // A second user who leaves the org a message.
        Users.User asker = server.users().add("13922220000", "secret1", "许");
        String orgId = orgs().createOrg(me.iid, "摄影社", "", "");
        orgs().addArticle(orgId, "夜景技巧", "", "");
        // The message goes from the asker to the org's owner.
        orgs().addLeaveMsg(orgId, asker.iid, me.iid, "怎么加入？");
        logIn(me);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgDetailActivity.class).putExtra("ORG_ID", orgId);
        OrgDetailActivity host = Robolectric.buildActivity(OrgDetailActivity.class, intent).setup().get();
        // Replaces the activity's whole content with the Fragmentxh variant, synchronously through
        // commitNow.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new OrgDetailFragmentxh()).commitNow();
        ListView rows = ((PullToRefreshListView) host.findViewById(R.id.act_list)).getRefreshableView();
        assertEquals("摄影社", ((TextView) host.findViewById(R.id.group_name)).getText().toString());
        assertEquals(host.getString(R.string.isSub), ((TextView) host.findViewById(R.id.txt_org_sub)).getText().toString());
        // rows() counts only the wrapped rows, so this waits for the single article.
        waitFor(() -> rows(rows).getCount() == 1);
        // Positions up to 2 belong to the headers, and the view at 2 holds the tab bar, so 3 is
        // the first article row.
        rows.performItemClick(null, 3, 3);
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(OrgArticleDetailActivity.class, classOf(article));

        // The header at position 2 has the tab bar as its second child; the bar's second child is
        // the leave-message tab.
        ViewGroup nav = (ViewGroup) ((ViewGroup) rows.getAdapter().getView(2, null, rows)).getChildAt(1);
        assertTrue(nav.getChildAt(1).performClick());
        // The switch is done only once the one row left is a message entity rather than an
        // article.
        waitFor(() -> rows(rows).getCount() == 1 && rows(rows).getItem(0) instanceof OrgLeaveMsgEntity);

        click(host, R.id.iv_more);
        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the more menu must open the disband confirmation rather than disband at once.
        menu.getListView().performItemClick(null, 1, 1);
        assertTrue(dialogShows(host.getString(R.string.del_org_tip)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
        // Declining leaves the org in the module.
        assertTrue(orgs().exists(orgId));

        // The owner starts subscribed; the button must flip the label to the subscribe text and
        // drop the owner from the module's subscribers.
        click(host, R.id.handle_txt_org_sub);
        waitFor(() -> host.getString(R.string.sub).equals(((TextView) host.findViewById(R.id.txt_org_sub)).getText().toString()));
        assertTrue(!orgs().isSubscriber(orgId, me.iid));
    }
}
