/*
 * Drives the home tab and nearby screens under Robolectric. Tests seed data through the modules
 * that `server.module(...)` returns, then check what lists show and which screen a click starts.
 * The helpers create and log in a user, open MainActivity with the home tab clicked, and find a
 * pager page fragment by the tag the fragment pager gives it. Each test waits with
 * StartJobsTest.waitFor until asynchronous loads settle before asserting. Most tests call
 * StartJobsTest.drainStartedScreens after opening the main screen and before the click whose
 * started screen they read from the activity shadow.
 */
package com.dravivan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.app.main.MainActivity;
import com.dravivan.app.personalcenter.IdeaFeedBackActivity;
import com.dravivan.app.personalcenter.MyFriendActivity;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.im.contact.contactinfo.ContactInfoActivity;
import com.dravivan.im.talk.SearchActivity2;
import com.dravivan.org.R;
import com.dravivan.org.homepage.HomeSearchActivity;
import com.dravivan.org.homepage.TeacherListFragment;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.mvp.orglist.OrgHomeListFragment;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.stubserver.ClassModule;
import com.dravivan.stubserver.ContentModule;
import com.dravivan.stubserver.FriendModule;
import com.dravivan.stubserver.OrgModule;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;


/**
 * The home tab's jobs (feeds, subscriptions, search) through the main screen's home tab, against
 * the stand-in server.
 */
public class HomeFeedJobsTest extends JobsTestBase {

    /**
     * Looks the module up again on every call instead of caching it, and casts it to OrgModule.
     */
    static OrgModule orgs() {
        return (OrgModule) server.module(OrgModule.MID_ORG);
    }

    /**
     * Same lookup for the content module, which the article-feed, red-dot and recommendation tests
     * seed.
     */
    static ContentModule contents() {
        return (ContentModule) server.module(ContentModule.MID);
    }

    /** A new user (account "139" + 8 digits, password secret1); returns his id. */
    static int newUser(String name) {
        // Only the iid of the account that newAccount creates is kept; logIn finds the phone again
        // by that iid.
        return newAccount(name).iid;
    }

    /** Logs a user in through the login screen. */
    static void logIn(int iid) throws Exception {
        // The phone comes from the server's user registry, so the iid must belong to an account
        // created on this same server.
        logInWith(server.users().byIid(iid).phone);
    }

    /** Logs a new user in; returns his id. */
    static int logInNewUser(String name) throws Exception {
        // The account is created before logging in, because logIn needs the user to exist on the
        // server already.
        int iid = newUser(name);
        logIn(iid);
        return iid;
    }

    /** The main screen with its home tab selected. */
    static MainActivity homeTab() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before the tab bar is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) main.findViewById(com.dravivan.app.R.id.main_tab_bar);
        // Child 1 of the tab bar is clicked to select the home tab. The meTab test clicks child 3
        // instead.
        bar.getChildAt(1).performClick();
        // Running the queued main-looper tasks lets the tab switch and its fragment transactions
        // finish before callers look up fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The home tab's page fragment at a pager position. */
    static Fragment homePage(MainActivity main, int position) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(com.dravivan.app.R.id.main_tab_content);
        // The tag follows the "android:switcher:<pager id>:<position>" pattern that the support
        // FragmentPagerAdapter gives its pages. A page is found only once the pager has created
        // it; otherwise findFragmentByTag returns null.
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_page + ":" + position);
    }

    /** Rows of a list that are not its items (the pull-to-refresh header and footer). */
    static int extra(ListView list) {
        // With headers or footers added, the ListView's adapter counts them as rows. Tests
        // therefore expect items plus this value: two items with one header and one footer give a
        // count of 4.
        return list.getHeaderViewsCount() + list.getFooterViewsCount();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the row at an adapter position: the title it shows and the screen it starts. */
    private static Object[] clickRow(Activity activity, RecyclerView list, int position) {
        // Scrolling first makes the recycler bind a view holder at that position. Without it,
        // findViewHolderForAdapterPosition returns null for off-screen rows and the next line
        // throws.
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        TextView title = (TextView) row.findViewById(R.id.tv_title1);
        // Rows carry their title in either tv_title1 or tv_title, so tv_title1 is tried first and
        // tv_title is used when it is absent.
        String shown = (title != null ? title : (TextView) row.findViewById(R.id.tv_title)).getText().toString();
        // The click goes to the row's ll_item view, not to the row itself. The started intent is
        // then taken from the shadow's queue, so an earlier intent left there would come back
        // first.
        row.findViewById(R.id.ll_item).performClick();
        // Returns the shown title (a String) and the started Intent, which callers cast.
        return new Object[]{shown, shadowOf(activity).getNextStartedActivity()};
    }

    @Test
    public void articleFeedPagesAndEachRowOpensTheArticleItShowsEvenAfterATopArticle() throws Exception {
        // One top article and ten ordinary ones are seeded. Their addArticle calls differ in the
        // last argument, 1 for the top article and 0 for the rest.
        String top = "置顶文章";
        contents().addArticle(1, top, "http://127.0.0.1/top", "", "", 1);
        for (int i = 1; i <= 10; i++) {
            contents().addArticle(1, "文章" + i, "http://127.0.0.1/a" + i, "", "", 0);
        }
        logInNewUser("钱");
        MainActivity main = homeTab();
        StartJobsTest.drainStartedScreens();
        main.findViewById(R.id.rl_article).performClick();
        SuperRecyclerView feed = (SuperRecyclerView) homePage(main, 3).getView().findViewById(R.id.recyclerView);
        RecyclerView list = feed.getRecyclerView();
        // Ten rows fill the first page. The wait condition calls later(100) before each count
        // check.
        StartJobsTest.waitFor(() -> later(100) && list.getAdapter().getItemCount() == 10);
        later(400);
        // scrolling to the last row asks for the next page, which holds the top article
        list.scrollToPosition(9);
        // Eleven rows mean the second page added exactly the top article. Row 0 must show it and
        // row 10 the last ordinary one, and each row's intent title must match the title it shows.
        StartJobsTest.waitFor(() -> later(100) && list.getAdapter().getItemCount() == 11);
        later(400);
        Object[] first = clickRow(main, list, 0);
        assertEquals(top, first[0]);
        assertEquals(top, ((Intent) first[1]).getStringExtra("TITLE"));
        Object[] last = clickRow(main, list, 10);
        assertEquals(OrgArticleDetailActivity.class, StartJobsTest.classOf((Intent) last[1]));
        assertEquals(last[0], ((Intent) last[1]).getStringExtra("TITLE"));
    }

    @Test
    public void subscriptionFeedShowsEachArticleOnceAfterAPush() throws Exception {
        // The user creates the org, and two of its articles exist before the tab opens, so the
        // first wait expects two rows.
        int iid = logInNewUser("孔");
        String orgId = orgs().createOrg(iid, "订阅学堂", "", "");
        orgs().addArticle(orgId, "订阅一", "http://127.0.0.1/s1", "");
        orgs().addArticle(orgId, "订阅二", "http://127.0.0.1/s2", "");
        MainActivity main = homeTab();
        main.findViewById(R.id.rl_my_sub).performClick();
        idle();
        ListView rows = ((PullToRefreshListView) homePage(main, 4).getView().findViewById(R.id.list)).getRefreshableView();
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() == 2 + extra(rows));
        // This third article arrives while the list is already loaded. The count must reach three
        // and, after later(1000), still be three, so a push that added the article twice fails.
        orgs().addArticle(orgId, "订阅三", "http://127.0.0.1/s3", "");
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() == 3 + extra(rows));
        later(1000);
        assertEquals(3 + extra(rows), rows.getAdapter().getCount());
    }

    @Test
    public void searchFindsOrgsAndDropsOneThatIsDisbanded() throws Exception {
        int iid = logInNewUser("严");
        // One org is created by the logged-in user and the other with iid 0 instead of the user's,
        // so the user takes part only in the first.
        String gone = orgs().createOrg(iid, "搜索学堂甲", "", "");
        String other = orgs().createOrg(0, "搜索学堂乙", "", "");
        MainActivity main = homeTab();
        StartJobsTest.drainStartedScreens();
        // The search view sits in the home fragment that hosts the pager, reached here as the
        // parent of page 0.
        homePage(main, 0).getParentFragment().getView().findViewById(R.id.search_view).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeSearchActivity.class, StartJobsTest.classOf(open));
        Activity search = Robolectric.buildActivity(HomeSearchActivity.class, open).setup().get();
        StartJobsTest.click(search, R.id.tv_org);
        // A one-character key makes the search show the search_key_error toast.
        StartJobsTest.type(search, R.id.search_module_edit, "学");
        StartJobsTest.click(search, R.id.tv_search);
        assertEquals(search.getString(R.string.search_key_error), StartJobsTest.toast());

        StartJobsTest.type(search, R.id.search_module_edit, "搜索学堂");
        StartJobsTest.click(search, R.id.tv_search);
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.list)).getRefreshableView();
        // Both orgs match the longer key, so the list must show two result rows plus its header
        // and footer rows.
        StartJobsTest.waitFor(() -> results.getAdapter().getCount() == 2 + extra(results));
        // Disbanding the user's own org must reach the open list without a refresh, leaving one
        // row.
        orgs().disband(gone);
        StartJobsTest.waitFor(() -> results.getAdapter().getCount() == 1 + extra(results));
        // one I have no part in is disbanded unheard: its page finds it gone, and the list drops it
        orgs().disband(other);
        // After the second disband, the only row left is the other org. Opening its detail screen
        // is what lets the list learn the org is gone, so the count falls to header and footer
        // rows only.
        Intent page = clickItem(search, results, 0);
        assertEquals(other, page.getStringExtra("ORG_ID"));
        Robolectric.buildActivity(OrgDetailActivity.class, page).setup();
        StartJobsTest.waitFor(() -> results.getAdapter().getCount() == extra(results));
    }

    @Test
    public void chatSearchListsTheFriendsWhoseNameHoldsTheTextAndOpensOne() throws Exception {
        // The user is friends with three people, two of whose names begin with the same two
        // characters typed below.
        FriendModule friends = (FriendModule) server.module(FriendModule.MID_FRIEND);
        int me = newUser("郑");
        int first = newUser("欧阳一");
        friends.makeFriends(me, first);
        friends.makeFriends(me, newUser("欧阳二"));
        friends.makeFriends(me, newUser("司马三"));
        logIn(me);
        MainActivity main = homeTab();
        StartJobsTest.drainStartedScreens();
        // the search hub opens it by name (SearchMainFragment's chat entry)
        ActivityRouter.jump(main, "com.dravivan.im.talk.SearchActivity2");
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(SearchActivity2.class, open).setup().get();
        ListView rows = (ListView) search.findViewById(R.id.lv_result);
        // The search reads friends from the local database, so the test waits until all three are
        // stored there before typing.
        StartJobsTest.waitFor(() -> YueyunClient.getFriendService().queryAllFriendsFromDb().size() == 3);
        StartJobsTest.type(search, R.id.search_module_edit, "欧阳");
        assertEquals(2, rows.getAdapter().getCount());
        // Clearing the text empties the results instead of listing every friend.
        StartJobsTest.type(search, R.id.search_module_edit, "");
        assertEquals(0, rows.getAdapter().getCount());
        StartJobsTest.type(search, R.id.search_module_edit, "欧阳一");
        // The full name matches a single row. Clicking position 0 must open that friend's contact
        // screen with his iid under USER_ID.
        rows.performItemClick(null, 0, 0);
        Intent contact = shadowOf(search).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class, StartJobsTest.classOf(contact));
        assertEquals(first, contact.getIntExtra("USER_ID", 0));
    }

    /** Clicks a row of a list (position counted past its header) and returns the screen it starts. */
    private static Intent clickItem(Activity activity, ListView list, int row) {
        // The row index is shifted past the headers because the adapter counts header rows first;
        // row 0 under one header is position 1.
        int position = row + list.getHeaderViewsCount();
        // The item view is built fresh from the adapter, not taken from the screen, so the click
        // works for rows that are not laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeTabMarksNewRecommendationsAndSubscriptionsUntilTheirTabIsOpened() throws Exception {
        int iid = newUser("楚");
        String orgId = orgs().createOrg(iid, "红点学堂", "", "");
        logIn(iid);
        MainActivity main = homeTab();
        View hotDot = main.findViewById(R.id.tv_hot_red);
        View subDot = main.findViewById(R.id.my_sub_red);
        contents().addRecommend("推荐一", "http://127.0.0.1/r1", "");
        orgs().addArticle(orgId, "订阅新文", "http://127.0.0.1/n1", "");
        // A new recommendation lights the hot dot, and a new article of the user's org lights the
        // subscription dot.
        StartJobsTest.waitFor(() -> hotDot.getVisibility() == View.VISIBLE && subDot.getVisibility() == View.VISIBLE);
        // Opening the recommendation tab clears only its own dot; the subscription dot stays until
        // its tab is opened.
        main.findViewById(R.id.rl_sr).performClick();
        idle();
        assertEquals(View.GONE, hotDot.getVisibility());
        assertEquals(View.VISIBLE, subDot.getVisibility());
        main.findViewById(R.id.rl_my_sub).performClick();
        idle();
        assertEquals(View.GONE, subDot.getVisibility());
        main.findViewById(R.id.search_view).performClick();
        assertEquals(HomeSearchActivity.class, StartJobsTest.classOf(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void splendidFeedListsTheRecommendedArticlesAndOpensOne() throws Exception {
        logInNewUser("魏");
        contents().addRecommend("精彩一", "http://127.0.0.1/j1", "");
        contents().addRecommend("精彩二", "http://127.0.0.1/j2", "");
        // Waits on the org service's own query instead of the screen, so both recommendations are
        // present before the home tab is built and the list can be checked at once.
        StartJobsTest.waitFor(() -> YueyunClient.getOrgService().loadContentArticalListDown(0).size() >= 2);
        MainActivity main = homeTab();
        StartJobsTest.drainStartedScreens();
        main.findViewById(R.id.rl_sr).performClick();
        idle();
        ListView rows = ((PullToRefreshListView) homePage(main, 2).getView().findViewById(R.id.list)).getRefreshableView();
        assertTrue(rows.getAdapter().getCount() - extra(rows) >= 2);
        Intent open = clickItem(main, rows, 0);
        assertEquals(OrgArticleDetailActivity.class, StartJobsTest.classOf(open));
        // Row 0 shows the recommendation added last, so this list puts the newest first.
        assertEquals("精彩二", open.getStringExtra("TITLE"));
    }

    /** A feed of articles of the class module (teacher, product, alumni) with two articles. */
    private static void classFeed(String kind, String title) {
        // Ids and URLs are built from the kind and the current time. The older article is stamped
        // 1000 ms earlier and its title gets a suffix, so the plain title marks the newest. For
        // kind "teacher" at time T, the ids are "teacherTa" and "teacherTb".
        ClassModule classes = (ClassModule) server.module(ClassModule.MID);
        long now = System.currentTimeMillis();
        classes.addArticle(kind, kind + now + "a", title + "旧", "http://127.0.0.1/" + kind + "a", now - 1000);
        classes.addArticle(kind, kind + now + "b", title, "http://127.0.0.1/" + kind + "b", now);
    }

    @Test
    public void teacherFeedOfTheOtherHomeListsTeachersArticlesAndOpensOne() throws Exception {
        classFeed("teacher", "教师文章");
        logInNewUser("蒋");
        MainActivity main = homeTab();
        StartJobsTest.drainStartedScreens();
        // the home of the other variant hosts it as a page; here it is added to the main screen
        TeacherListFragment teacher = new TeacherListFragment();
        // commitNow adds the fragment synchronously, so its view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, teacher).commitNow();
        ListView rows = ((PullToRefreshListView) teacher.getView().findViewById(R.id.list)).getRefreshableView();
        // Rows are counted without header and footer rows; both seeded class articles must show.
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() - extra(rows) == 2);
        Intent open = clickItem(main, rows, 0);
        assertEquals(OrgArticleDetailActivity.class, StartJobsTest.classOf(open));
        // Row 0 holds the newer article, whose title has no suffix.
        assertEquals("教师文章", open.getStringExtra("TITLE"));
    }

    /** Opens the recycler feed of a home page and the detail of its newest article. */
    private static void recyclerFeedOpensTheNewest(int page, int tab, String title) throws Exception {
        MainActivity main = homeTab();
        StartJobsTest.drainStartedScreens();
        main.findViewById(tab).performClick();
        idle();
        RecyclerView list = ((SuperRecyclerView) homePage(main, page).getView().findViewById(R.id.recyclerView)).getRecyclerView();
        // Both seeded articles must be bound. Row 0's shown title, its started screen and its
        // intent title are then all checked against the newest title.
        StartJobsTest.waitFor(() -> later(100) && list.getAdapter().getItemCount() == 2);
        later(400);
        Object[] row = clickRow(main, list, 0);
        assertEquals(title, row[0]);
        assertEquals(OrgArticleDetailActivity.class, StartJobsTest.classOf((Intent) row[1]));
        assertEquals(title, ((Intent) row[1]).getStringExtra("TITLE"));
    }

    @Test
    public void customFeedListsTheProductsArticlesAndOpensOne() throws Exception {
        classFeed("product", "定制文章");
        logInNewUser("沈");
        // Page 0 of the home pager is the feed that rl_custom selects.
        recyclerFeedOpensTheNewest(0, R.id.rl_custom, "定制文章");
    }

    @Test
    public void featuredAlumniFeedListsItsArticlesAndOpensOne() throws Exception {
        classFeed("alumni", "校友风采");
        logInNewUser("韩");
        // Page 1 of the home pager is the feed that rl_fetured_alumni selects.
        recyclerFeedOpensTheNewest(1, R.id.rl_fetured_alumni, "校友风采");
    }

    @Test
    public void meTabShowsMyNameAndOpensFriendsAndFeedback() throws Exception {
        logInNewUser("钟离");
        // The main screen is built without homeTab, so the home tab is never clicked and child 3
        // of the tab bar is selected instead.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartJobsTest.drainStartedScreens();
        ViewGroup bar = (ViewGroup) main.findViewById(com.dravivan.app.R.id.main_tab_bar);
        bar.getChildAt(3).performClick();
        idle();
        TextView name = (TextView) main.findViewById(com.dravivan.app.R.id.tv_my_name);
        // The name loads asynchronously, so the test waits until the text view shows the logged-in
        // user's name.
        StartJobsTest.waitFor(() -> "钟离".contentEquals(name.getText()));
        main.findViewById(com.dravivan.app.R.id.my_friend).performClick();
        assertEquals(MyFriendActivity.class, StartJobsTest.classOf(shadowOf(main).getNextStartedActivity()));
        main.findViewById(com.dravivan.app.R.id.feedback).performClick();
        assertEquals(IdeaFeedBackActivity.class, StartJobsTest.classOf(shadowOf(main).getNextStartedActivity()));
    }

    /** The grid of a pager page that shows its orgs (the page views are the pager's children). */
    private static android.widget.GridView gridOf(android.support.v4.view.ViewPager pager, int orgs) {
        // The page is found by its grid's item count, not by child index. With five orgs at four a
        // page, the page holding one item is page 1.
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.widget.GridView grid = (android.widget.GridView) pager.getChildAt(i).findViewById(R.id.gridview);
            if (grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == orgs) {
                return grid;
            }
        }
        // An AssertionError fails the test with a message, instead of a null grid causing an error
        // later.
        throw new AssertionError("no page of " + orgs);
    }

    @Test
    public void orgGridPagesMyOrgsFourAPageAndOpensOne() throws Exception {
        int iid = newUser("上官");
        // Five orgs at four a page give two pager pages, with 4 orgs on page 0 and 1 on page 1.
        for (int i = 1; i <= 5; i++) {
            orgs().createOrg(iid, "网格学堂" + i, "", "");
        }
        logIn(iid);
        MainActivity main = homeTab();
        StartJobsTest.drainStartedScreens();
        // nothing hosts it in this build: it goes on the main screen
        OrgHomeListFragment grid = new OrgHomeListFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) grid.getView().findViewById(R.id.viewpager);
        StartJobsTest.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // next_page moves the pager to page 1, which the next assertion checks.
        grid.getView().findViewById(R.id.next_page).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        android.widget.GridView page = gridOf(pager, 1);
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(OrgDetailActivity.class, StartJobsTest.classOf(open));
        // The opened org must be one the user belongs to, since only the user's own orgs were
        // created for the grid.
        assertTrue(orgs().isMember(open.getStringExtra("ORG_ID"), iid));
    }
}
