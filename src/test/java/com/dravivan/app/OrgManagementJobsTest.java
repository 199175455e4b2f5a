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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.app.login.LoginActivity;
import com.dravivan.app.main.MainActivity;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.mvp.searchorg.SearchOrgActivity;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.stubserver.FriendModule;
import com.dravivan.stubserver.OrgModule;
import com.dravivan.stubserver.StubServer;
import com.dravivan.stubserver.Users;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The org management jobs (J075-J084): org detail, subscribing, joining, members, invitations,
 * the org lists, through the app's screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgManagementJobsTest {
    static StubServer server;
    static OrgModule orgs;
    private static int phoneSeq;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(StubServer.MSG_PORT, StubServer.HTTP_PORT, StubServer.FILE_PORT);
        orgs = (OrgModule) server.module(OrgModule.MID_ORG);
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

    static Users.User newUser(String name) {
        return server.users().add("1390000" + String.format("%04d", ++phoneSeq), "secret1", name);
    }

    static void logIn(Users.User user) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, user.phone);
        type(login, R.id.et_password, user.password);
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class, StartJobsTest.classOf(nextIntent()));
    }

    /** The next screen any screen started (waiting for it). */
    static Intent nextIntent() throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the next screen that was started, which must be of the given class. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openNext(Class<T> expected) throws InterruptedException {
        Intent intent = nextIntent();
        assertEquals(expected, StartJobsTest.classOf(intent));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the data row at index of a list (positions count its header rows). */
    static void tapRow(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        View row = list.getAdapter().getView(position, null, list);
        assertTrue(list.performItemClick(row, position, list.getAdapter().getItemId(position)));
        idle();
    }

    /** The first list view in the view tree. */
    static ListView listIn(View root) {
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(id).performClick());
        idle();
    }

    /**
     * Home tab > "my subscriptions" > "add org" > org search for the key > the first hit: the
     * org detail screen.
     */
    static OrgDetailActivity orgDetailFromHome(String key) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        idle();
        click(main, R.id.rl_my_sub);
        idle();
        StartJobsTest.drainStartedScreens();
        click(main, R.id.ll_add_org);
        SearchOrgActivity search = openNext(SearchOrgActivity.class);
        type(search, R.id.search_module_edit, key);
        click(search, R.id.tv_search);
        ListView hits = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                search.findViewById(R.id.msg_list_view)).getRefreshableView();
        waitFor(() -> hits.getAdapter().getCount() > hits.getHeaderViewsCount() + hits.getFooterViewsCount());
        tapRow(hits, 0);
        return openNext(OrgDetailActivity.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void orgDetailIsReachedFromHomeSearchAndShowsOrgAndMembers() throws Exception {
        Users.User owner = newUser("周创建");
        Users.User member = newUser("吴成员");
        String id = orgs.createOrg(owner.iid, "蓝天读书会", "每周读一本书", "");
        logIn(member);
        OrgDetailActivity detail = orgDetailFromHome("蓝天读书");
        waitFor(() -> "蓝天读书会".equals(text(detail, R.id.txt_org_title)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_org_member).getVisibility());
        assertTrue(id.startsWith("o"));
    }

    @Test
    public void subscribeThenUnsubscribeFromTheDetail() throws Exception {
        Users.User owner = newUser("郑创建");
        Users.User reader = newUser("王读者");
        String id = orgs.createOrg(owner.iid, "晨光合唱团", "", "");
        logIn(reader);
        OrgDetailActivity detail = orgDetailFromHome("晨光合唱");
        click(detail, R.id.but_org_sub);
        waitFor(() -> orgs.isSubscriber(id, reader.iid));
        waitFor(() -> detail.findViewById(R.id.but_org_sub).getVisibility() == View.GONE);
        click(detail, R.id.right_img_event_layout);
        clickInDialog(R.id.item1);
        waitFor(() -> !orgs.isSubscriber(id, reader.iid));
    }
}
