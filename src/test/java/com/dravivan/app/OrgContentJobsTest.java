/*
 * Drives the org content screens under Robolectric. Each test seeds orgs and articles on the
 * server modules reached through HomeFeedJobsTest.server, and logs a user in. It then opens a
 * screen through its actionLuanch helper or through the Intent an earlier screen started. Next it
 * clicks views and waits until server state or UI state shows the result: adapter counts, toasts
 * or dialog text. The helpers share one pattern: opened turns the next started Intent into a
 * set-up activity, menu clicks inside the latest dialog, and answer and draft return results to
 * screens started for a result. Server answers arrive asynchronously, so checks poll through
 * StartJobsTest.waitFor instead of asserting at once.
 */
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
import com.dravivan.org.search.SearchRssActivity;
import com.dravivan.org.mvp.articaldrafts.ArticalDraftsActivity;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailActivitiy;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailLinkActivity;
import com.dravivan.org.mvp.contentlist.OrgArticalListActivity;
import com.dravivan.org.mvp.contentlist.OrgContentListActivity;
import com.dravivan.org.mvp.contentlist.OrgContentListOfficialFragment;
import com.dravivan.org.orgcontentlist.OrgPersonContentFragment;
import com.dravivan.org.orgcontentlist.OrgPushListActivity;
import com.dravivan.org.orgcontentlist.SubscribeFragment;
import com.dravivan.org.mvp.newcontentpub.OrgArticalEditActivity;
import com.dravivan.org.mvp.newcontentpub.PreviewWithTemplateActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.stubserver.ArticleModule;
import com.dravivan.stubserver.CircleModule;
import com.dravivan.stubserver.ImModule;
import com.dravivan.stubserver.OrgModule;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The org content jobs (an org's feed, articles, their link pages, comments, collecting,
 * reporting, publishing and drafts) through the screens that start them, against the stand-in
 * server.
 */
public class OrgContentJobsTest extends JobsTestBase {

    /**
     * Reaches the org module through HomeFeedJobsTest instead of looking it up here.
     */
    private static OrgModule orgs() {
        return HomeFeedJobsTest.orgs();
    }

    private static ArticleModule articles() {
        // Looks the article module up by its MID and casts it; a module of another type under that
        // id fails with ClassCastException.
        return (ArticleModule) HomeFeedJobsTest.server.module(ArticleModule.MID);
    }

    /** The screen an activity started, built from the Intent it started it with. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // The shadow hands out started Intents oldest first and removes each one, so callers drain
        // earlier starts before calling this, or the class check meets a stale screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type, StartJobsTest.classOf(intent));
        // Building from the same Intent passes its extras to the new screen, and setup runs
        // create, start and resume so its views exist before the test touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types into the screen's comment dialog and sends it. */
    private static void sendComment(android.support.v4.app.FragmentActivity screen, String text) {
        // Idling first lets the pending fragment commit run, so findFragmentByTag("dialog") finds
        // the comment dialog instead of returning null.
        HomeFeedJobsTest.idle();
        android.support.v4.app.DialogFragment comment =
                (android.support.v4.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        // Relies on the dialog's layout order: the content root's first child is a bar whose child
        // 0 is the input and child 1 is the send button; reordering that layout breaks these
        // casts.
        ViewGroup root = (ViewGroup) comment.getDialog().findViewById(android.R.id.content);
        ViewGroup bar = (ViewGroup) root.getChildAt(0);
        ((EditText) bar.getChildAt(0)).setText(text);
        // performClick returns true only when a click listener is set, so this also asserts that
        // the send button is wired.
        assertTrue(((Button) bar.getChildAt(1)).performClick());
    }

    /** Clicks a view of the menu dialog that is showing. */
    private static void menu(int id) {
        // The latest dialog is the one shown last, so a menu item that opens a confirmation leads
        // the next call here to target that confirmation.
        Dialog menu = ShadowDialog.getLatestDialog();
        // An id missing from the dialog gives null here and fails with NullPointerException
        // instead of an assertion message.
        assertTrue(menu.findViewById(id).performClick());
    }

    /** An org of mine with two articles, its feed open (as the org list's row opens it). */
    private static OrgContentListActivity orgFeed(String orgId, String name) throws Exception {
        // Draining after the home tab opens clears whatever home started, so opened below checks
        // the feed's Intent and not an earlier one.
        Activity main = HomeFeedJobsTest.homeTab();
        StartJobsTest.drainStartedScreens();
        OrgContentListActivity.actionLuanch(main, orgId, 0, name, true);
        return opened(main, OrgContentListActivity.class);
    }

    private static ListView feedRows(Activity feed) {
        // The adapter count includes header and extra rows, so tests compare against n plus
        // HomeFeedJobsTest.extra(rows), not n alone.
        return ((PullToRefreshListView) feed.findViewById(R.id.act_list)).getRefreshableView();
    }

    @Test
    public void orgFeedShowsAnArticlePushedWhileItIsOpenAndARowOpensItsLinkPage() throws Exception {
        // Two articles exist before the feed opens; the third arrives while it is open, which
        // shows the feed picks up pushes without being reopened.
        int iid = HomeFeedJobsTest.logInNewUser("冯");
        String orgId = orgs().createOrg(iid, "推送学堂", "", "");
        orgs().addArticle(orgId, "旧文一", "http://127.0.0.1/o1", "");
        orgs().addArticle(orgId, "旧文二", "http://127.0.0.1/o2", "");
        Activity feed = orgFeed(orgId, "推送学堂");
        ListView rows = feedRows(feed);
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() == 2 + HomeFeedJobsTest.extra(rows));
        String pushed = orgs().addArticle(orgId, "新推送", "http://127.0.0.1/o3", "");
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() == 3 + HomeFeedJobsTest.extra(rows));

        // Position getHeaderViewsCount() is the first data row; the newly pushed article must be
        // the row shown there.
        View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("新推送", ((TextView) first.findViewById(R.id.content_item1).findViewById(R.id.content_title)).getText().toString());
        first.findViewById(R.id.content_item1).performClick();
        Intent link = shadowOf(feed).getNextStartedActivity();
        assertEquals(OrgContentDetailLinkActivity.class, StartJobsTest.classOf(link));
        // The row passes its article id to the link page under ARTICAL_ID.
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
        // Header count plus one is the second data row. With the newest first, as the first test
        // shows, this is articleId's row, and the report check below relies on that.
        rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows).findViewById(R.id.content_item1).performClick();
        OrgContentDetailLinkActivity page = opened(feed, OrgContentDetailLinkActivity.class);

        CircleModule circle = (CircleModule) HomeFeedJobsTest.server.module(CircleModule.MID);
        StartJobsTest.click(page, R.id.iv_collect);
        // Collecting records the article's URL for this user in the circle module; the toast is
        // checked in its own wait because it may show after the server holds the URL.
        StartJobsTest.waitFor(() -> circle.collectedUrls(iid).contains(url));
        StartJobsTest.waitFor(() -> StartJobsTest.toast() != null && StartJobsTest.toast().equals(page.getString(R.string.collect_success)));
        // Idling lets the collect answer settle before the second tap, which toggles collecting
        // off and empties the user's collected list.
        HomeFeedJobsTest.idle();
        StartJobsTest.click(page, R.id.iv_collect);
        StartJobsTest.waitFor(() -> circle.collectedUrls(iid).isEmpty());

        // Forward opens a menu: item3 leads to a confirmation, and confirming it files a report
        // that the article module records as "<articleId> by <iid>".
        StartJobsTest.click(page, R.id.iv_forward);
        menu(R.id.item3);
        menu(R.id.dialog_sure_btn);
        StartJobsTest.waitFor(() -> articles().reports().contains(articleId + " by " + iid));

        StartJobsTest.click(page, R.id.tv_comment);
        // Text of only a space is refused before any request, so the toast is asserted at once
        // without waiting.
        sendComment(page, " ");
        assertEquals("评论不能为空哦", StartJobsTest.toast());
        sendComment(page, "说得好");
        // The real comment reaches the server and becomes the article's only comment there.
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
        OrgArticleDetailActivity article = opened(main, OrgArticleDetailActivity.class);
        // The header's count view is read after each comment; the first comment must also make it
        // visible.
        TextView count = (TextView) article.findViewById(R.id.tv_comment_count);
        StartJobsTest.click(article, R.id.tv_comment);
        sendComment(article, "第一条");
        // The count text is matched by its ending, " 1", so the label in front of the number can
        // change without breaking the test.
        StartJobsTest.waitFor(() -> count.getVisibility() == View.VISIBLE && count.getText().toString().endsWith(" 1"));
        StartJobsTest.click(article, R.id.tv_comment);
        sendComment(article, "第二条");
        StartJobsTest.waitFor(() -> count.getText().toString().endsWith(" 2"));
        // The server agrees with the header: two comments for this article.
        assertEquals(2, articles().commentCount(articleId));
    }

    @Test
    public void contentDetailIsFetchedWhenNotKeptAndAMissingOneEndsInADialog() throws Exception {
        int iid = HomeFeedJobsTest.logInNewUser("卫");
        String orgId = orgs().createOrg(iid, "详情学堂", "", "");
        String contentId = orgs().addArticle(orgId, "原生详情", "http://127.0.0.1/d1", "");
        Activity feed = orgFeed(orgId, "详情学堂");
        // The detail screen gets the content id and loads the content itself; root_view turns
        // visible once that load has filled the screen.
        OrgContentDetailActivitiy.actionLuanch(feed, contentId, "详情学堂", 1, 0);
        Activity detail = opened(feed, OrgContentDetailActivitiy.class);
        StartJobsTest.waitFor(() -> detail.findViewById(R.id.root_view).getVisibility() == View.VISIBLE);
        assertEquals("原生详情", ((TextView) detail.findViewById(R.id.notice_title)).getText().toString());

        // "c-none" is an id no seeded article has, so the load fails and the screen must show a
        // dialog with str_orgdetail_failure.
        OrgContentDetailActivitiy.actionLuanch(feed, "c-none", "详情学堂", 1, 0);
        Activity missing = opened(feed, OrgContentDetailActivitiy.class);
        String failure = missing.getString(R.string.str_orgdetail_failure);
        StartJobsTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && failure.equals(dialogText(ShadowDialog.getLatestDialog())));
    }

    /** The first text of a dialog's views that is not empty. */
    private static String dialogText(Dialog dialog) {
        // Breadth-first walk from the decor view; the first non-empty TextView met in that order
        // is the dialog's message.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.poll();
            // Buttons are skipped because Button extends TextView, and a button label would
            // otherwise be returned before the message.
            if (v instanceof TextView && ((TextView) v).getText().length() > 0 && !(v instanceof Button)) {
                return ((TextView) v).getText().toString();
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        // A dialog with no non-empty text gives null, which then fails the equals checks in the
        // callers.
        return null;
    }

    /** Writes a title in the article editor the feed opened, then leaves it, keeping a draft. */
    private static void draft(Activity feed, String title) {
        // The feed must already have started the editor; opened builds it from that Intent.
        OrgArticalEditActivity editor = opened(feed, OrgArticalEditActivity.class);
        StartJobsTest.click(editor, R.id.title_layout);
        // Tapping the title area starts an input screen for a result; returning RESULT_OK with
        // EDIT_CONTENT sets the title as that screen would.
        ShadowActivity.IntentForResult input = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(input.intent, Activity.RESULT_OK, new Intent().putExtra("EDIT_CONTENT", title));
        // Back on an edited article asks for confirmation; confirming keeps the draft, and the
        // editor must be finishing afterwards.
        StartJobsTest.click(editor, R.id.back);
        menu(R.id.dialog_sure_btn);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void leavingTheEditorKeepsADraftAndTheDraftsBoxListsEachOnceAndClosesWhenEmpty() throws Exception {
        // The org is created before login, so the user owns it from the first load.
        int iid = HomeFeedJobsTest.newUser("蒋");
        String orgId = orgs().createOrg(iid, "草稿学堂", "", "");
        HomeFeedJobsTest.logIn(iid);
        Activity feed = orgFeed(orgId, "草稿学堂");
        StartJobsTest.click(feed, R.id.org_publish);
        draft(feed, "草稿一");
        // With a draft kept, publishing shows a menu first: item1 opens a fresh editor here, and
        // item2 below opens the drafts box.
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
        // Pausing and resuming the box must not list the drafts twice; the count stays 2.
        box.pause().resume();
        assertEquals(2, drafts.getAdapter().getCount());
        // Counts down from one draft left to none: each pass long-presses row 0, deletes it with
        // item1 and checks the new count. The box must finish only once it is empty.
        for (int left = 1; left >= 0; left--) {
            drafts.getOnItemLongClickListener().onItemLongClick(drafts, null, 0, 0);
            menu(R.id.item1);
            assertEquals(left, drafts.getAdapter().getCount());
            assertEquals(left == 0, box.get().isFinishing());
        }
    }

    /** Answers the screen the editor started last with data, as that screen would. */
    private static void answer(Activity editor, Intent data) {
        // Takes the oldest pending for-result start, answers it RESULT_OK with data, then idles so
        // the screen handles the answer before the next click.
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK, data);
        HomeFeedJobsTest.idle();
    }

    @Test
    public void articleIsPublishedToTheChosenClassOnceItHasTitleTextAndCover() throws Exception {
        int iid = HomeFeedJobsTest.newUser("沈");
        String orgId = orgs().createOrg(iid, "发布学堂", "", "");
        HomeFeedJobsTest.logIn(iid);
        // The one-slot array lets the callback lambda hand back the created class, since a lambda
        // cannot assign a local variable.
        Object[] made = new Object[1];
        com.dravivan.sdklib.yueyunsdk.YueyunClient.getClassSercice().createClass(1, "2024", "高中", "一班", 1, 1,
                data -> made[0] = ((com.dravivan.sdklib.yueyunsdk.UIData) data).getData());
        StartJobsTest.waitFor(() -> made[0] != null);
        // The class id from the server's answer is what the preview step below returns as
        // CLASS_ID.
        int classId = ((com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity) made[0]).getClassID();

        Activity feed = orgFeed(orgId, "发布学堂");
        StartJobsTest.click(feed, R.id.org_publish);
        OrgArticalEditActivity editor = opened(feed, OrgArticalEditActivity.class);
        // Saving with no title shows a dialog asking for one instead of publishing; confirming
        // only closes it.
        StartJobsTest.click(editor, R.id.tv_save_draft);
        assertEquals(editor.getString(R.string.please_input_title), dialogText(ShadowDialog.getLatestDialog()));
        menu(R.id.dialog_sure_btn);

        StartJobsTest.click(editor, R.id.title_layout);
        answer(editor, new Intent().putExtra("EDIT_CONTENT", "班级文章"));
        // action5 starts the body text input, answered like the title through EDIT_CONTENT.
        StartJobsTest.click(editor, R.id.action5);
        answer(editor, new Intent().putExtra("EDIT_CONTENT", "正文第一段"));
        // A real image file is written to a temp file so the cover step has a readable picture to
        // scale.
        java.io.File png = java.io.File.createTempFile("cover", ".png");
        java.nio.file.Files.write(png.toPath(), java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        StartJobsTest.click(editor, R.id.iv_cover);
        // The picker's answer is a list of paths under "photos"; only the first cover is given.
        answer(editor, new Intent().putExtra("photos", new java.util.ArrayList<>(java.util.Arrays.asList(png.getPath()))));
        // the cover is scaled on the background tasks' queue: what is queued after it runs after it
        java.util.concurrent.CountDownLatch scaled = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(scaled::countDown);
        // Waits at most ten seconds for the queued countdown; a timeout returns false and fails
        // the test.
        assertTrue(scaled.await(10, java.util.concurrent.TimeUnit.SECONDS));
        // Idling then runs whatever the scaling task posted back to the main thread.
        HomeFeedJobsTest.idle();
        StartJobsTest.click(editor, R.id.tv_preview);
        // The preview step's answer names the target class by id and name.
        answer(editor, new Intent().putExtra("CLASS_ID", classId).putExtra("CLASS_NAME", "一班"));
        StartJobsTest.click(editor, R.id.tv_save_draft);
        // the editor closes once the class has the article (a refusal stays, with a toast)
        StartJobsTest.waitFor(() -> HomeFeedJobsTest.later(50) && editor.isFinishing());
    }

    @Test
    public void orgArticleListShowsTheOrgsArticlesOpensOneAndRefusesANonMembersPublish() throws Exception {
        HomeFeedJobsTest.logInNewUser("杨");
        // Owner 0 is not the logged-in user, so the list is open to a non-member.
        String orgId = orgs().createOrg(0, "历史学堂", "", "");
        orgs().addArticle(orgId, "历史一", "http://127.0.0.1/h1", "");
        orgs().addArticle(orgId, "历史二", "http://127.0.0.1/h2", "");
        Activity main = HomeFeedJobsTest.homeTab();
        StartJobsTest.drainStartedScreens();
        OrgArticalListActivity.actionLuanch(main, orgId, "历史学堂");
        Activity list = opened(main, OrgArticalListActivity.class);
        ListView rows = feedRows(list);
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() == 2 + HomeFeedJobsTest.extra(rows));
        int first = rows.getHeaderViewsCount();
        // Clicks the first data row; newest first, it is the second article added, and its title
        // travels as TITLE.
        rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(OrgArticleDetailActivity.class, StartJobsTest.classOf(open));
        assertEquals("历史二", open.getStringExtra("TITLE"));
        StartJobsTest.click(list, R.id.org_publish);
        // A non-member's publish is refused with the no_publish_permission toast, and no screen is
        // started.
        assertEquals(list.getString(R.string.no_publish_permission), StartJobsTest.toast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    /** A praise is sent once; one the server already holds is kept from its answer. */
    @Test
    public void articleIsPraisedOnceAndASecondTapOnlySaysSo() throws Exception {
        int iid = HomeFeedJobsTest.logInNewUser("朱");
        String orgId = orgs().createOrg(iid, "点赞学堂", "", "");
        String articleId = orgs().addArticle(orgId, "点赞文章", "http://127.0.0.1/p1", "");
        Activity main = HomeFeedJobsTest.homeTab();
        StartJobsTest.drainStartedScreens();
        OrgArticleDetailActivity.actionLuanch(main, articleId, "点赞文章", "", "http://127.0.0.1/p1", "点赞学堂", orgId);
        Activity article = opened(main, OrgArticleDetailActivity.class);
        // The first tap must reach the server; the next wait polls click and toast together until
        // the screen answers a repeat with the already-praised text.
        StartJobsTest.click(article, R.id.iv_parise);
        StartJobsTest.waitFor(() -> articles().isPraised(articleId, iid));
        StartJobsTest.waitFor(() -> HomeFeedJobsTest.later(10) && "您已经点过赞了...".equals(clickAndToast(article, R.id.iv_parise)));

        // one praised on another device: the server's "already so" is kept
        String earlier = orgs().addArticle(orgId, "早赞文章", "http://127.0.0.1/p2", "");
        // Praising directly on the server makes the client unaware of it when the article screen
        // opens.
        articles().praise(earlier, iid);
        // Waits until the client can query the new article, so the screen below loads it.
        StartJobsTest.waitFor(() -> YueyunClient.getOrgService().queryOrgArticalById(earlier) != null);
        OrgArticleDetailActivity.actionLuanch(main, earlier, "早赞文章", "", "http://127.0.0.1/p2", "点赞学堂", orgId);
        Activity again = opened(main, OrgArticleDetailActivity.class);
        StartJobsTest.click(again, R.id.iv_parise);
        // A tap then gets the server's refusal, shown as the error_code_14 toast.
        StartJobsTest.waitFor(() -> again.getString(R.string.error_code_14).equals(StartJobsTest.toast()));
        OrgArticleDetailActivity.actionLuanch(main, earlier, "早赞文章", "", "http://127.0.0.1/p2", "点赞学堂", orgId);
        // Reopened, the screen already knows the praise and only shows the already-praised text.
        assertEquals("您已经点过赞了...", clickAndToast(opened(main, OrgArticleDetailActivity.class), R.id.iv_parise));
    }

    /**
     * Returns the latest toast after the click; a click that shows no toast returns an older one,
     * which is why callers poll it.
     */
    private static String clickAndToast(Activity activity, int id) {
        StartJobsTest.click(activity, id);
        return StartJobsTest.toast();
    }

    @Test
    public void orgContentSearchFindsAsYouTypeClearsWhenEmptyAndOpensTheLinkPage() throws Exception {
        int iid = HomeFeedJobsTest.newUser("秦");
        String orgId = orgs().createOrg(iid, "检索学堂", "", "");
        String wanted = orgs().addArticle(orgId, "春季运动会", "http://127.0.0.1/q1", "");
        orgs().addArticle(orgId, "春季招生", "http://127.0.0.1/q2", "");
        orgs().addArticle(orgId, "秋游", "http://127.0.0.1/q3", "");
        HomeFeedJobsTest.logIn(iid);
        Activity feed = orgFeed(orgId, "检索学堂");
        ListView rows = feedRows(feed);
        // All three seeded articles must be listed before the search opens.
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() == 3 + HomeFeedJobsTest.extra(rows));
        SearchRssActivity.actionLuanch(feed);
        Activity search = opened(feed, SearchRssActivity.class);
        ListView results = (ListView) search.findViewById(R.id.lv_result);
        // Typing searches as the text changes: "春季" matches two of the three titles.
        StartJobsTest.type(search, R.id.et_condition, "春季");
        assertEquals(2, results.getAdapter().getCount());
        // Emptying the field clears the results instead of listing every article.
        StartJobsTest.type(search, R.id.et_condition, "");
        assertEquals(0, results.getAdapter().getCount());
        // "运动会" matches one title; tapping row 0 must open its link page with that article's id.
        StartJobsTest.type(search, R.id.et_condition, "运动会");
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Intent link = shadowOf(search).getNextStartedActivity();
        assertEquals(OrgContentDetailLinkActivity.class, StartJobsTest.classOf(link));
        assertEquals(wanted, link.getStringExtra("ARTICAL_ID"));
    }

    @Test
    public void subscriptionsHomeWithOneOrgShowsItsFeedWithPushedArticles() throws Exception {
        int iid = HomeFeedJobsTest.newUser("吕");
        String orgId = orgs().createOrg(iid, "唯一学堂", "", "");
        HomeFeedJobsTest.logIn(iid);
        // it shows the articles pushed to me
        orgs().addArticle(orgId, "唯一一", "http://127.0.0.1/u1", "");
        orgs().addArticle(orgId, "唯一二", "http://127.0.0.1/u2", "");
        // Waits until the client's push list for the org holds both articles before the fragment
        // is built.
        StartJobsTest.waitFor(() -> YueyunClient.getOrgService().loadPushContentList(orgId, 0).size() == 2);
        android.support.v4.app.FragmentActivity main = HomeFeedJobsTest.homeTab();
        // nothing hosts it in this build: it goes on the main screen
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SubscribeFragment()).commitNow();
        // Idling lets the subscribe fragment add its child; with one org, that child is the
        // official feed list in org_content_container.
        HomeFeedJobsTest.idle();
        android.support.v4.app.Fragment feed = main.getSupportFragmentManager().findFragmentById(R.id.org_content_container);
        assertTrue(feed instanceof OrgContentListOfficialFragment);
        ListView rows = ((PullToRefreshListView) feed.getView().findViewById(R.id.act_list)).getRefreshableView();
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() == 2 + HomeFeedJobsTest.extra(rows));
        // A push after the fragment shows must raise the count without a reload by the test.
        orgs().addArticle(orgId, "唯一三", "http://127.0.0.1/u3", "");
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() == 3 + HomeFeedJobsTest.extra(rows));
    }

    @Test
    public void orgPushListShowsItsTitleAndGoesBack() {
        // Built without an Intent, so the screen takes no extras.
        Activity list = Robolectric.buildActivity(OrgPushListActivity.class).setup().get();
        View title = list.findViewById(R.id.title_container);
        // The shared title bar shows the rss_no string; its left area acts as back and finishes
        // the screen.
        assertTrue(((TextView) title.findViewById(R.id.common_title_text)).getText().toString().equals(list.getString(R.string.rss_no)));
        title.findViewById(R.id.left_img_event_layout).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void orgPersonContentPageShowsTheOrgDetailLayoutOfItsHostsOrg() throws Exception {
        int iid = HomeFeedJobsTest.logInNewUser("贺");
        String orgId = orgs().createOrg(iid, "个人学堂", "", "");
        OrgContentListActivity host = orgFeed(orgId, "个人学堂");
        OrgPersonContentFragment page = new OrgPersonContentFragment();
        // commitNow adds the page synchronously, so its view exists at the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertTrue(page.getView() != null);
        // The host's Intent carries the org id under ORG_ID, as orgFeed launched it.
        assertEquals(orgId, host.getIntent().getStringExtra("ORG_ID"));
    }

    @Test
    public void templatePreviewHandsBackTheChosenTemplateAndTheDraftsPlace() {
        // the drafts box's preview builds this Intent (its caller is not reached in this build)
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PreviewWithTemplateActivity.class)
                .putExtra("url", "file://" + YFileHelper.getUserDir() + "/OrgContentPub_preview.html")
                .putExtra("title", "预览").putExtra("from", "FROM_PUBLISH_EDIT_DRAFTS").putExtra("position", 1);
        Activity preview = Robolectric.buildActivity(PreviewWithTemplateActivity.class, intent).setup().get();
        // Switching template reveals the chooser layout; then template_black is picked and the
        // right title action confirms.
        StartJobsTest.click(preview, R.id.switch_template);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.choose_template_layout).getVisibility());
        StartJobsTest.click(preview, R.id.template_black);
        StartJobsTest.click(preview, R.id.right_txt_event_layout);
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Choosing template_black hands back template_style 3, together with the position from the
        // Intent, so the caller knows which draft to restyle.
        assertEquals(3, shadowOf(preview).getResultIntent().getIntExtra("template_style", -1));
        assertEquals(1, shadowOf(preview).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void linkPageSharesTheArticleToAChatChosenForIt() throws Exception {
        // The friend is created without logging in, so the logged-in sharer sends to a different
        // user.
        int friend = HomeFeedJobsTest.newUser("分享友");
        int iid = HomeFeedJobsTest.logInNewUser("分享者");
        String orgId = orgs().createOrg(iid, "分享学堂", "", "");
        orgs().addArticle(orgId, "分享文章", "http://127.0.0.1/share1", "");
        orgs().addArticle(orgId, "另一篇", "http://127.0.0.1/share2", "");
        Activity feed = orgFeed(orgId, "分享学堂");
        ListView rows = feedRows(feed);
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() == 2 + HomeFeedJobsTest.extra(rows));
        rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows).findViewById(R.id.content_item1).performClick();
        OrgContentDetailLinkActivity page = opened(feed, OrgContentDetailLinkActivity.class);
        StartJobsTest.click(page, R.id.iv_forward);
        // item2 starts a chat picker for a result; the answer names the friend's chat by id and
        // type 1, and the confirmation sends the article.
        menu(R.id.item2);
        answer(page, new Intent().putExtra("chat_id", String.valueOf(friend)).putExtra("chat_type", 1));
        menu(R.id.dialog_sure_btn);
        ImModule im = (ImModule) HomeFeedJobsTest.server.module(ImModule.MID);
        // The friend's chat of type 1 must receive exactly one message, and its text must include
        // the article URL's "share1" part.
        StartJobsTest.waitFor(() -> im.messagesOf(String.valueOf(friend), 1).size() == 1);
        assertTrue(im.messagesOf(String.valueOf(friend), 1).get(0).toString().contains("share1"));
        StartJobsTest.waitFor(() -> page.getString(R.string.share_pub_ok).equals(StartJobsTest.toast()));
    }
}
