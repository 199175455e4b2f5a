/*
 * Drives the circle screens under Robolectric against the test server: posting, liking, reporting
 * and deleting in the feed, commenting and acting on comments in the detail screen, a friend's
 * album, collecting org links and forwarding one to the circle. Accounts come from newAccount and
 * log in through logInWith; friendships are made directly in the server's friend module. Each step
 * taps views, then either polls the server modules (postCount, commentCount, collectedUrls) or
 * polls the rebuilt list rows with waitFor or await. Screens started by a tap are picked up by
 * open, which checks the started Intent's target and builds that activity from it.
 */
package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.classOf;
import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.toast;
import static com.dravivan.app.StartJobsTest.type;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.dravivan.circle.circlenew.mvp.circledetail.CircleDetailActivity;
import com.dravivan.circle.circlenew.mvp.circleforward.CircleForwardActivity;
import com.dravivan.circle.circlenew.mvp.circlemain.CircleMainActivity;
import com.dravivan.circle.circlenew.mvp.collection.MyCollectionActivity;
import com.dravivan.circle.circlenew.mvp.circlepersonal.ShareListActivity;
import com.dravivan.circle.circlenew.mvp.circlepub.CirclePublishActivity;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleEntity;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailLinkActivity;
import com.dravivan.stubserver.CircleModule;
import com.dravivan.stubserver.FriendModule;
import com.dravivan.stubserver.Users;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The circle jobs through the circle's screens, against the stand-in server. The
 * circle feed has no starter in this variant and is started by its own Intent.
 */
// a tall screen, so that the feed lays out every row of a test
@Config(qualifiers = "h2000dp")
public class CircleJobsTest extends JobsTestBase {

    /**
     * Server-side circle state that the tests poll to confirm what the screens sent.
     */
    private static CircleModule circle() {
        return (CircleModule) server.module(CircleModule.MID);
    }

    /** A new user, logged in through the login screen. */
    private static Users.User logInNewUser(String name) throws Exception {
        // The account must exist on the server before the login screen can use its phone number.
        Users.User user = newAccount(name);
        logInWith(user.phone);
        return user;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // This consumes the newest started Intent, so each started screen can be opened only once;
        // the assert fails the test if the tap started a different screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type, classOf(intent));
        // setup() runs the whole start lifecycle, so the screen's onCreate and onResume have run
        // before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String dialogText() {
        // This returns null when the latest dialog has no content text view.
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_content);
        return text == null ? null : text.getText().toString();
    }

    private static Activity circleMain() {
        // A new feed is built on each call, so it loads the server's current posts instead of
        // reusing an older screen.
        return Robolectric.buildActivity(CircleMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleMainActivity.class)).setup().get();
    }

    /** Posts text to the circle from the feed's publish button; returns the feed. */
    private static Activity post(String text) throws Exception {
        Activity main = circleMain();
        // The feed's top-right image button opens the publish screen.
        click(main, R.id.right_img_event_layout);
        Activity publish = open(main, CirclePublishActivity.class);
        type(publish, R.id.publish_content, text);
        click(publish, R.id.right_txt_event_layout);
        // The publish screen finishes once it is done sending; the returned feed itself may not
        // show the new post yet.
        waitFor(publish::isFinishing);
        return main;
    }

    /** The feed's rows below its header, as laid out now. */
    private static List<View> laidOut(Activity main) {
        // Only children laid out right now are counted, which is why the class runs on a tall
        // screen.
        RecyclerView list = ((SuperRecyclerView) main.findViewById(R.id.recyclerView)).getRecyclerView();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are told apart from the header and other children by holding a circle_view.
            if (list.getChildAt(i).findViewById(R.id.circle_view) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The feed's rows, once there are count of them. */
    private static List<View> rows(Activity main, int count) throws Exception {
        // The count must match exactly; the list is then read again so the returned views are the
        // current ones.
        await(() -> laidOut(main).size() == count);
        return laidOut(main);
    }

    /** Two friends who posted one text each, the second one logged in. */
    private static Users.User[] twoFriendsPosted() throws Exception {
        Users.User friend = logInNewUser("何");
        // This first checks that the new account starts with no posts, so the later count of 1 is
        // the friend's single post.
        waitFor(() -> circle().postCount(friend.iid) == 0);
        post("朋友的动态");
        waitFor(() -> circle().postCount(friend.iid) == 1);
        Users.User me = newAccount("吕");
        ((FriendModule) server.module(FriendModule.MID_FRIEND)).makeFriends(me.iid, friend.iid);
        logInWith(me.phone);
        post("我的动态");
        waitFor(() -> circle().postCount(me.iid) == 1);
        // The logged-in user is at index 0 and the friend at index 1; feedLikesReportsAndDeletes
        // deletes through users[0].
        return new Users.User[]{me, friend};
    }

    private static View rowOf(List<View> rows, String name) {
        for (View row : rows) {
            // The match is on the exact author name; when no row matches, an AssertionError naming
            // that author fails the test.
            if (name.equals(((TextView) row.findViewById(R.id.circle_name_tv)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row of " + name);
    }

    @Test
    public void feedLikesReportsAndDeletes() throws Exception {
        Users.User[] users = twoFriendsPosted();
        Activity main = circleMain();
        // Both posts show, since the friend's post reaches the user's feed through the friendship.
        View theirs = rowOf(rows(main, 2), "何");
        theirs.findViewById(R.id.circle_praise_view).performClick();
        // The row is looked up again on each poll because the feed rebinds its views after the
        // like.
        waitFor(() -> "1".equals(((TextView) rowOf(laidOut(main), "何").findViewById(R.id.circle_praise_tip)).getText().toString()));
        rowOf(rows(main, 2), "何").findViewById(R.id.circle_praise_view).performClick();
        // A second like on the same post is refused with a toast rather than sent.
        assertEquals(main.getString(R.string.you_already_liked), toast());

        rowOf(rows(main, 2), "何").findViewById(R.id.circle_delete_report).performClick();
        // On someone else's post, the row menu's first entry reports it.
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        waitFor(() -> main.getString(R.string.str_share_report_ok).equals(toast()));

        rowOf(rows(main, 2), "吕").findViewById(R.id.circle_delete_report).performClick();
        // On the user's own post, the menu's second entry deletes it, after a confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.item2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        waitFor(() -> circle().postCount(users[0].iid) == 0);
        // The feed drops to the friend's post alone once the deletion reaches the server.
        rows(main, 1);

        rowOf(rows(main, 1), "何").findViewById(R.id.circle_head_iv).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        // The author's avatar starts the friend's album; only the Intent is checked here.
        assertEquals(ShareListActivity.class, classOf(album));
    }

    /** Comments on the friend's post from the feed (once with no text); returns its detail screen. */
    private static Activity commentOnTheirs(Activity main) throws Exception {
        rowOf(rows(main, 2), "何").findViewById(R.id.circle_comment_view).performClick();
        Activity comment = open(main, CirclePublishActivity.class);
        // Sending with empty text is refused with a dialog and keeps the comment screen open.
        click(comment, R.id.right_txt_event_layout);
        assertEquals(comment.getString(R.string.no_comment_content_share), dialogText());
        type(comment, R.id.publish_content, "说得好");
        click(comment, R.id.right_txt_event_layout);
        waitFor(comment::isFinishing);
        // The comment screen carries the post id in its CIRCLE_ID extra, which is used to count
        // the post's comments on the server.
        String circleId = comment.getIntent().getStringExtra("CIRCLE_ID");
        assertEquals(1, circle().commentCount(circleId));
        // The finished comment screen started the post's detail screen, which is opened from its
        // Intent.
        return open(comment, CircleDetailActivity.class);
    }

    @Test
    public void commentOnAFriendsPostOpensItsDetail() throws Exception {
        twoFriendsPosted();
        Activity detail = commentOnTheirs(circleMain());
        assertEquals(1, rows(list(detail)));
    }

    private static ListView list(Activity detail) {
        return ((PullToRefreshListView) detail.findViewById(R.id.detail_list)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // The wrapped adapter's count leaves out the pull-to-refresh list's header and footer
        // views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps the text of a comment of the detail screen and picks the menu's entry. */
    private static void commentMenu(ListView list, int row, int entry) {
        // The row index counts comments only, not headers; a freshly bound view is used so the tap
        // reaches the current comment.
        View view = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list);
        view.findViewById(R.id.txt_content).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    @Test
    public void detailLikesCopiesAndDeletesMyComment() throws Exception {
        twoFriendsPosted();
        Activity detail = commentOnTheirs(circleMain());
        String circleId = detail.getIntent().getStringExtra("CIRCLE_ID");
        ListView comments = list(detail);
        waitFor(() -> rows(comments) == 1);
        click(detail, R.id.parise_view);
        ImageView praised = (ImageView) detail.findViewById(R.id.parise_icon);
        // The like shows as the praise icon switching to its second drawable resource.
        waitFor(() -> shadowOf(praised.getDrawable()).getCreatedFromResId() == R.drawable.icon_circlemain_parise2);
        // The comment menu's second entry copies the comment text to the clipboard.
        commentMenu(comments, 0, R.id.item2);
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("说得好", clip.getText().toString());
        // The third entry deletes the comment; the wait below needs both the server count and the
        // list to reach zero.
        commentMenu(comments, 0, R.id.item3);
        waitFor(() -> circle().commentCount(circleId) == 0 && rows(comments) == 0);
    }

    @Test
    public void postedTextReachesTheFeedAndLeavingWithTextAsksFirst() throws Exception {
        Users.User me = logInNewUser("郭");
        Activity main = circleMain();
        click(main, R.id.right_img_event_layout);
        Activity publish = open(main, CirclePublishActivity.class);
        type(publish, R.id.publish_content, "今天天气很好");
        click(publish, R.id.left_txt_event_layout);
        // Leaving with typed text asks first; cancelling keeps the publish screen open with its
        // text.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
        assertFalse(publish.isFinishing());
        click(publish, R.id.right_txt_event_layout);
        waitFor(() -> circle().postCount(me.iid) == 1);
        // The second post goes through a new feed, so the final fresh feed must list both posts.
        post("第二条");
        waitFor(() -> circle().postCount(me.iid) == 2);
        rows(circleMain(), 2);
    }

    @Test
    public void aFriendsAlbumListsHisPosts() throws Exception {
        Users.User friend = logInNewUser("高");
        post("第一天");
        post("第二天");
        waitFor(() -> circle().postCount(friend.iid) == 2);
        Users.User me = newAccount("马");
        ((FriendModule) server.module(FriendModule.MID_FRIEND)).makeFriends(me.iid, friend.iid);
        logInWith(me.phone);
        Activity main = circleMain();
        // The feed holds only the friend's two posts, since the viewing user has posted nothing.
        rowOf(rows(main, 2), "高").findViewById(R.id.circle_head_iv).performClick();
        Activity album = open(main, ShareListActivity.class);
        ListView posts = ((PullToRefreshListView) album.findViewById(R.id.act_list)).getRefreshableView();
        waitFor(() -> rows(posts) == 2);
        // The first item after the headers is one of the friend's posts.
        assertEquals(friend.iid, ((CircleEntity) posts.getItemAtPosition(posts.getHeaderViewsCount())).getPubUserId());
        // Position 0 is a header, so the click starts no screen.
        posts.performItemClick(null, 0, 0); // the header opens no post
        assertEquals(null, shadowOf(album).getNextStartedActivity());
    }

    /** Opens an org link and collects it from its menu. */
    private static void collect(String articleId, String url) throws Exception {
        // Built without running its lifecycle, this activity only serves as the context that
        // starts the real link screen.
        Activity start = Robolectric.buildActivity(OrgContentDetailLinkActivity.class).get();
        OrgContentDetailLinkActivity.actionLuanch(start, articleId, "文章" + articleId, "", url, "org1", "实验小学", true);
        Activity link = open(start, OrgContentDetailLinkActivity.class);
        click(link, R.id.iv_forward);
        // The fifth entry of the forward menu collects the article.
        ShadowDialog.getLatestDialog().findViewById(R.id.item5).performClick();
        waitFor(() -> link.getString(R.string.collect_success).equals(toast()));
    }

    @Test
    public void collectionsOpenAndAreDeletedInABatch() throws Exception {
        Users.User me = logInNewUser("罗");
        collect("a1", "http://127.0.0.1/a1.html");
        collect("a2", "http://127.0.0.1/a2.html");
        // As in collect, an activity that is only built acts as the launch context.
        Activity start = Robolectric.buildActivity(MyCollectionActivity.class).get();
        MyCollectionActivity.actionLuanch(start);
        Activity mine = open(start, MyCollectionActivity.class);
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> rows(list) == 2);
        // Position 1 counts headers too; tapping a collected article opens the article detail
        // screen.
        list.performItemClick(null, 1, 0);
        Intent article = shadowOf(mine).getNextStartedActivity();
        assertEquals(OrgArticleDetailActivity.class, classOf(article));

        // The top-right text puts the list into edit mode, where deleting with nothing checked is
        // refused with a toast.
        click(mine, R.id.right_txt_event_layout);
        click(mine, R.id.delete_btn);
        assertEquals("请选择要删除的文章哦", toast());
        click(mine, R.id.right_txt_event_layout);
        // The first collected row is bound afresh and its check box ticked before deleting.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        ((CheckBox) row.findViewById(R.id.iv_gouxuan)).setChecked(true);
        click(mine, R.id.delete_btn);
        // Only the checked collection goes, on the server and in the list.
        waitFor(() -> circle().collectedUrls(me.iid).size() == 1 && rows(list) == 1);
    }

    @Test
    public void orgLinkForwardedToTheCircleKeepsItsArticle() throws Exception {
        Users.User me = logInNewUser("林");
        Activity link = Robolectric.buildActivity(OrgContentDetailLinkActivity.class).get();
        OrgContentDetailLinkActivity.actionLuanch(link, "art7", "春季运动会", "", "http://127.0.0.1/a7.html",
                "org1", "实验小学", true);
        link = open(link, OrgContentDetailLinkActivity.class);
        click(link, R.id.iv_forward);
        // The fourth entry forwards the link to the circle.
        ShadowDialog.getLatestDialog().findViewById(R.id.item4).performClick();
        Activity forward = open(link, CircleForwardActivity.class);
        type(forward, R.id.content, "值得一看");
        click(forward, R.id.right_txt_event_layout);
        waitFor(forward::isFinishing);
        // The post count is checked directly, without polling, once the forward screen has
        // finished.
        assertEquals(1, circle().postCount(me.iid));

        Activity main = circleMain();
        // The link body only exists once the feed has laid out the forwarded post.
        await(() -> main.findViewById(R.id.circle_url_body) != null);
        click(main, R.id.circle_url_body);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(OrgArticleDetailActivity.class, classOf(article));
        // The forwarded post keeps its article id, so tapping its link opens that article.
        assertEquals("art7", article.getStringExtra("ARTICAL_ID"));
    }
}
