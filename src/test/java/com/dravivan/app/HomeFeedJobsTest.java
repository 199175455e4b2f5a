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

import com.dravivan.app.login.LoginActivity;
import com.dravivan.app.main.MainActivity;
import com.dravivan.org.R;
import com.dravivan.org.homepage.HomeSearchActivity;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.stubserver.ContentModule;
import com.dravivan.stubserver.OrgModule;
import com.dravivan.stubserver.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The home tab's jobs (feeds, subscriptions, search) through the main screen's home tab, against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedJobsTest {
    static StubServer server;
    private static int phoneSeq;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(StubServer.MSG_PORT, StubServer.HTTP_PORT, StubServer.FILE_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeDatabases() {
        DatabaseManager.getInstance().releaseDatabase();
        DatabaseManager.getInstance().releaseRecordDatabase();
    }

    static OrgModule orgs() {
        return (OrgModule) server.module(OrgModule.MID_ORG);
    }

    static ContentModule contents() {
        return (ContentModule) server.module(ContentModule.MID);
    }

    /** A new user (account "139" + 8 digits, password secret1); returns his id. */
    static int newUser(String name) {
        return server.users().add("1390000" + String.format("%04d", ++phoneSeq), "secret1", name).iid;
    }

    /** Logs a user in through the login screen. */
    static void logIn(int iid) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StartJobsTest.type(login, com.dravivan.app.R.id.et_user_name, server.users().byIid(iid).phone);
        StartJobsTest.type(login, com.dravivan.app.R.id.et_password, "secret1");
        StartJobsTest.click(login, com.dravivan.app.R.id.btn_login);
        assertEquals(MainActivity.class, StartJobsTest.nextScreen(login));
    }

    /** Logs a new user in; returns his id. */
    static int logInNewUser(String name) throws Exception {
        int iid = newUser(name);
        logIn(iid);
        return iid;
    }

    /** The main screen with its home tab selected. */
    static MainActivity homeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) main.findViewById(com.dravivan.app.R.id.main_tab_bar);
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The home tab's page fragment at a pager position. */
    static Fragment homePage(MainActivity main, int position) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(com.dravivan.app.R.id.main_tab_content);
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_page + ":" + position);
    }

    /** Lets the main looper's clock run on (delayed posts); always true. */
    static boolean later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return true;
    }

    /** Rows of a list that are not its items (the pull-to-refresh header and footer). */
    static int extra(ListView list) {
        return list.getHeaderViewsCount() + list.getFooterViewsCount();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the row at an adapter position: the title it shows and the screen it starts. */
    private static Object[] clickRow(Activity activity, RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        TextView title = (TextView) row.findViewById(R.id.tv_title1);
        String shown = (title != null ? title : (TextView) row.findViewById(R.id.tv_title)).getText().toString();
        row.findViewById(R.id.ll_item).performClick();
        return new Object[]{shown, shadowOf(activity).getNextStartedActivity()};
    }

    @Test
    public void articleFeedPagesAndEachRowOpensTheArticleItShowsEvenAfterATopArticle() throws Exception {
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
        StartJobsTest.waitFor(() -> later(100) && list.getAdapter().getItemCount() == 10);
        later(400);
        // scrolling to the last row asks for the next page, which holds the top article
        list.scrollToPosition(9);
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
        int iid = logInNewUser("孔");
        String orgId = orgs().createOrg(iid, "订阅学堂", "", "");
        orgs().addArticle(orgId, "订阅一", "http://127.0.0.1/s1", "");
        orgs().addArticle(orgId, "订阅二", "http://127.0.0.1/s2", "");
        MainActivity main = homeTab();
        main.findViewById(R.id.rl_my_sub).performClick();
        idle();
        ListView rows = ((PullToRefreshListView) homePage(main, 4).getView().findViewById(R.id.list)).getRefreshableView();
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() == 2 + extra(rows));
        orgs().addArticle(orgId, "订阅三", "http://127.0.0.1/s3", "");
        StartJobsTest.waitFor(() -> rows.getAdapter().getCount() == 3 + extra(rows));
        later(1000);
        assertEquals(3 + extra(rows), rows.getAdapter().getCount());
    }

    @Test
    public void searchFindsOrgsAndDropsOneThatIsDisbanded() throws Exception {
        int iid = logInNewUser("严");
        String gone = orgs().createOrg(iid, "搜索学堂甲", "", "");
        orgs().createOrg(0, "搜索学堂乙", "", "");
        MainActivity main = homeTab();
        StartJobsTest.drainStartedScreens();
        homePage(main, 0).getParentFragment().getView().findViewById(R.id.search_view).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeSearchActivity.class, StartJobsTest.classOf(open));
        Activity search = Robolectric.buildActivity(HomeSearchActivity.class, open).setup().get();
        StartJobsTest.click(search, R.id.tv_org);
        StartJobsTest.type(search, R.id.search_module_edit, "学");
        StartJobsTest.click(search, R.id.tv_search);
        assertEquals(search.getString(R.string.search_key_error), StartJobsTest.toast());

        StartJobsTest.type(search, R.id.search_module_edit, "搜索学堂");
        StartJobsTest.click(search, R.id.tv_search);
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.list)).getRefreshableView();
        StartJobsTest.waitFor(() -> results.getAdapter().getCount() == 2 + extra(results));
        orgs().disband(gone);
        StartJobsTest.waitFor(() -> results.getAdapter().getCount() == 1 + extra(results));
    }
}
