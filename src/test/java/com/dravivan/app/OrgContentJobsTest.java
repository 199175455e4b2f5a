package com.dravivan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.org.R;
import com.dravivan.org.mvp.articaldrafts.ArticalDraftsActivity;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailActivitiy;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailLinkActivity;
import com.dravivan.org.mvp.contentlist.OrgContentListActivity;
import com.dravivan.org.mvp.newcontentpub.OrgArticalEditActivity;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.stubserver.ArticleModule;
import com.dravivan.stubserver.CircleModule;
import com.dravivan.stubserver.OrgModule;
import com.dravivan.stubserver.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The org content jobs (an org's feed, articles, their link pages, comments, collecting,
 * reporting, publishing and drafts) through the screens that start them, against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgContentJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        HomeFeedJobsTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        HomeFeedJobsTest.stopServer();
    }

    @After
    public void closeDatabases() {
        DatabaseManager.getInstance().releaseDatabase();
        DatabaseManager.getInstance().releaseRecordDatabase();
    }

    private static OrgModule orgs() {
        return HomeFeedJobsTest.orgs();
    }

    private static ArticleModule articles() {
        return (ArticleModule) HomeFeedJobsTest.server.module(ArticleModule.MID);
    }

    /** The screen an activity started, built from the Intent it started it with. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type, StartJobsTest.classOf(intent));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types into the comment dialog that is showing and sends it. */
    private static void sendComment(String text) {
        HomeFeedJobsTest.idle();
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup bar = (ViewGroup) root.getChildAt(0);
        ((EditText) bar.getChildAt(0)).setText(text);
        assertTrue(((Button) bar.getChildAt(1)).performClick());
    }

    /** Clicks a view of the menu dialog that is showing. */
    private static void menu(int id) {
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.findViewById(id).performClick());
    }

    /** An org of mine with two articles, its feed open (as the org list's row opens it). */
    private static OrgContentListActivity orgFeed(String orgId, String name) throws Exception {
        Activity main = HomeFeedJobsTest.homeTab();
        StartJobsTest.drainStartedScreens();
        OrgContentListActivity.actionLuanch(main, orgId, 0, name, true);
        return opened(main, OrgContentListActivity.class);
    }

    private static ListView feedRows(Activity feed) {
        return ((PullToRefreshListView) feed.findViewById(R.id.act_list)).getRefreshableView();
    }

    @Test
    public void orgFeedShowsAnArticlePushedWhileItIsOpenAndARowOpensItsLinkPage() throws Exception {
        int iid = HomeFeedJobsTest.logInNewUser("冯");
        String orgId = orgs().createOrg(iid, "推送学堂", "", "");
        orgs().addArticle(orgId, "旧文一", "http://127.0.0.1/o1", "");
        orgs().addArticle(orgId, "旧文二", "http://127.0.0.1/o2", "");
        Activity feed = orgFeed(orgId, "推送学堂");
        ListView rows = feedRows(feed);
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() == 2 + HomeFeedJobsTest.extra(rows));
        String pushed = orgs().addArticle(orgId, "新推送", "http://127.0.0.1/o3", "");
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() == 3 + HomeFeedJobsTest.extra(rows));

        View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("新推送", ((TextView) first.findViewById(R.id.content_item1).findViewById(R.id.content_title)).getText().toString());
        first.findViewById(R.id.content_item1).performClick();
        Intent link = shadowOf(feed).getNextStartedActivity();
        assertEquals(OrgContentDetailLinkActivity.class, StartJobsTest.classOf(link));
        assertEquals(pushed, link.getStringExtra("ARTICAL_ID"));
    }

    @Test
    public void linkPageCollectsUncollectsReportsAndComments() throws Exception {
        int iid = HomeFeedJobsTest.logInNewUser("陈");
        String orgId = orgs().createOrg(iid, "链接学堂", "", "");
        String url = "http://127.0.0.1/link1";
        String articleId = orgs().addArticle(orgId, "链接文章", url, "");
        orgs().addArticle(orgId, "另一篇", "http://127.0.0.1/link2", "");
        Activity feed = orgFeed(orgId, "链接学堂");
        ListView rows = feedRows(feed);
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() == 2 + HomeFeedJobsTest.extra(rows));
        rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows).findViewById(R.id.content_item1).performClick();
        OrgContentDetailLinkActivity page = opened(feed, OrgContentDetailLinkActivity.class);

        CircleModule circle = (CircleModule) HomeFeedJobsTest.server.module(CircleModule.MID);
        StartJobsTest.click(page, R.id.iv_collect);
        StartJobsTest.waitFor(() -> circle.collectedUrls(iid).contains(url));
        StartJobsTest.waitFor(() -> StartJobsTest.toast() != null && StartJobsTest.toast().equals(page.getString(R.string.collect_success)));
        HomeFeedJobsTest.idle();
        StartJobsTest.click(page, R.id.iv_collect);
        StartJobsTest.waitFor(() -> circle.collectedUrls(iid).isEmpty());

        StartJobsTest.click(page, R.id.iv_forward);
        menu(R.id.item3);
        menu(R.id.dialog_sure_btn);
        StartJobsTest.waitFor(() -> articles().reports().contains(articleId + " by " + iid));

        StartJobsTest.click(page, R.id.tv_comment);
        sendComment(" ");
        assertEquals("评论不能为空哦", StartJobsTest.toast());
        sendComment("说得好");
        StartJobsTest.waitFor(() -> articles().commentCount(articleId) == 1);
    }

    @Test
    public void commentOnAnArticleCountsItInTheHeader() throws Exception {
        int iid = HomeFeedJobsTest.logInNewUser("褚");
        String orgId = orgs().createOrg(iid, "评论学堂", "", "");
        String articleId = orgs().addArticle(orgId, "可评论", "http://127.0.0.1/c1", "");
        Activity main = HomeFeedJobsTest.homeTab();
        StartJobsTest.drainStartedScreens();
        OrgArticleDetailActivity.actionLuanch(main, articleId, "可评论", "", "http://127.0.0.1/c1", "评论学堂", orgId);
        Activity article = opened(main, OrgArticleDetailActivity.class);
        TextView count = (TextView) article.findViewById(R.id.tv_comment_count);
        StartJobsTest.click(article, R.id.tv_comment);
        sendComment("第一条");
        StartJobsTest.waitFor(() -> count.getVisibility() == View.VISIBLE && count.getText().toString().endsWith(" 1"));
        StartJobsTest.click(article, R.id.tv_comment);
        sendComment("第二条");
        StartJobsTest.waitFor(() -> count.getText().toString().endsWith(" 2"));
        assertEquals(2, articles().commentCount(articleId));
    }

    @Test
    public void contentDetailIsFetchedWhenNotKeptAndAMissingOneEndsInADialog() throws Exception {
        int iid = HomeFeedJobsTest.logInNewUser("卫");
        String orgId = orgs().createOrg(iid, "详情学堂", "", "");
        String contentId = orgs().addArticle(orgId, "原生详情", "http://127.0.0.1/d1", "");
        Activity feed = orgFeed(orgId, "详情学堂");
        OrgContentDetailActivitiy.actionLuanch(feed, contentId, "详情学堂", 1, 0);
        Activity detail = opened(feed, OrgContentDetailActivitiy.class);
        StartJobsTest.waitFor(() -> detail.findViewById(R.id.root_view).getVisibility() == View.VISIBLE);
        assertEquals("原生详情", ((TextView) detail.findViewById(R.id.notice_title)).getText().toString());

        OrgContentDetailActivitiy.actionLuanch(feed, "c-none", "详情学堂", 1, 0);
        Activity missing = opened(feed, OrgContentDetailActivitiy.class);
        String failure = missing.getString(R.string.str_orgdetail_failure);
        StartJobsTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && failure.equals(dialogText(ShadowDialog.getLatestDialog())));
    }

    /** The first text of a dialog's views that is not empty. */
    private static String dialogText(Dialog dialog) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof TextView && ((TextView) v).getText().length() > 0 && !(v instanceof Button)) {
                return ((TextView) v).getText().toString();
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }

    /** Writes a title in the article editor the feed opened, then leaves it, keeping a draft. */
    private static void draft(Activity feed, String title) {
        OrgArticalEditActivity editor = opened(feed, OrgArticalEditActivity.class);
        StartJobsTest.click(editor, R.id.title_layout);
        ShadowActivity.IntentForResult input = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(input.intent, Activity.RESULT_OK, new Intent().putExtra("EDIT_CONTENT", title));
        StartJobsTest.click(editor, R.id.back);
        menu(R.id.dialog_sure_btn);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void leavingTheEditorKeepsADraftAndTheDraftsBoxListsEachOnceAndClosesWhenEmpty() throws Exception {
        int iid = HomeFeedJobsTest.newUser("蒋");
        String orgId = orgs().createOrg(iid, "草稿学堂", "", "");
        HomeFeedJobsTest.logIn(iid);
        Activity feed = orgFeed(orgId, "草稿学堂");
        StartJobsTest.click(feed, R.id.org_publish);
        draft(feed, "草稿一");
        StartJobsTest.click(feed, R.id.org_publish);
        menu(R.id.item1);
        draft(feed, "草稿二");

        StartJobsTest.click(feed, R.id.org_publish);
        menu(R.id.item2);
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals(ArticalDraftsActivity.class, StartJobsTest.classOf(open));
        org.robolectric.android.controller.ActivityController<ArticalDraftsActivity> box =
                Robolectric.buildActivity(ArticalDraftsActivity.class, open).setup();
        ListView drafts = (ListView) box.get().findViewById(R.id.lv_drafts);
        assertEquals(2, drafts.getAdapter().getCount());
        box.pause().resume();
        assertEquals(2, drafts.getAdapter().getCount());
        for (int left = 1; left >= 0; left--) {
            drafts.getOnItemLongClickListener().onItemLongClick(drafts, null, 0, 0);
            menu(R.id.item1);
            assertEquals(left, drafts.getAdapter().getCount());
            assertEquals(left == 0, box.get().isFinishing());
        }
    }
}
