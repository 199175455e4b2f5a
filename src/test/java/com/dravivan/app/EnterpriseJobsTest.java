/*
 * Exercises the enterprise workbench and the screens it opens. Each test seeds enterprises,
 * departments, employees, friends or requests straight into the server modules, logs in through
 * the login screen and builds WorkBenchActivity by hand. Every screen opened after that is built
 * from the Intent its parent started last. Data arrives through sync and callbacks, so checks poll
 * with waitFor on list counts, server counters, preferences or dialog text. A manager's writes
 * first meet an auth dialog: the first attempt only opens it, authenticate answers it and waits
 * for the stored key, and then the attempt is repeated.
 */
package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.classOf;
import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.toast;
import static com.dravivan.app.StartJobsTest.type;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.AdapterView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.ent.DepartmentActivity;
import com.dravivan.ent.DepartmentEmployeeActivity;
import com.dravivan.ent.EnterpriseActivity;
import com.dravivan.ent.SearchEmployeeResult;
import com.dravivan.ent.SearchToAddDepartEmployees;
import com.dravivan.ent.FrequentContacts.FrequentContactsActivity;
import com.dravivan.ent.attendance.AttendanceStatisticsActivity;
import com.dravivan.ent.attendance.MyAttendanceActivity;
import com.dravivan.ent.attendance.OtherPeopleAttendanceActivity;
import com.dravivan.ent.demand.DemandActivity;
import com.dravivan.ent.demand.DemandDetailActivity;
import com.dravivan.ent.demand.IApprovedActivity;
import com.dravivan.ent.demand.ILaunchedActivity;
import com.dravivan.ent.workplatfrom.WorkBenchActivity;
import com.dravivan.filesharing.ShareFileListActiviity;
import com.dravivan.im.contact.picker.DepartmentPicker;
import com.dravivan.org.mvp.fileshare.ShareFolderCreateUpdateActivity;
import com.dravivan.org.orglist.OrgListUI;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.AttendanceSummaryEntry;
import com.dravivan.stubserver.EntModule;
import com.dravivan.stubserver.FriendModule;
import com.dravivan.stubserver.Users;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The enterprise workbench jobs through the workbench and the screens it opens,
 * against the stand-in server; the workbench itself has no starter in this variant and is started
 * by its own Intent.
 */
public class EnterpriseJobsTest extends JobsTestBase {

    /**
     * Looks the module up again on the shared server on each call and casts it, so tests can seed
     * and read enterprise data directly.
     */
    private static EntModule ent() {
        return (EntModule) server.module(EntModule.MID);
    }

    /** Logs in through the login screen and waits until the user's enterprise data is synced. */
    private static void logIn(Users.User user) throws Exception {
        logInWith(user.phone);
        // Login returns before enterprise data is local. Waiting for the sync flag to clear keeps
        // screens built afterwards from reading empty tables.
        waitFor(() -> !YueyunClient.getEntService().isSyncNeeded());
    }

    private static Activity workBench() {
        // Built without extras, since nothing in these tests starts the workbench through a
        // starter.
        return Robolectric.buildActivity(WorkBenchActivity.class).setup().get();
    }

    /** Starts the screen that activity opened last. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the Intent, so each started screen can be opened only
        // once. The class check makes a wrong tap fail here rather than as a missing view later.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type, classOf(intent));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity activity, int id) {
        // The ids passed are those of the pull-to-refresh wrapper; the ListView the tests click
        // and count sits inside it.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The rows of a pull-to-refresh list (its header and footer aside). */
    private static int rows(ListView list) {
        // The adapter is wrapped for the header and footer, so counting the wrapped adapter gives
        // data rows only. For example, a list showing one department gives 1 here, whatever the
        // header adds to getCount().
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Long-presses the row, picks the menu's first entry and confirms. */
    private static void deleteRow(ListView list, int row) {
        AdapterView.OnItemLongClickListener press = list.getOnItemLongClickListener();
        // The position is row + 1 because one header sits ahead of the data rows, the same offset
        // rowOf undoes. The listener is called with a null view.
        press.onItemLongClick(list, null, row + 1, 0);
        // The long press opens a menu dialog whose first entry opens a confirm dialog, which
        // sure() answers. Both finds read the latest dialog, so the order matters.
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        sure();
    }

    private static void sure() {
        // Clicks the confirm button of whichever dialog is newest, so it must follow the click
        // that opened that dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
    }

    private static String dialogText() {
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_content);
        // Gives null when the latest dialog has no content text view, such as a menu. Callers
        // therefore put the expected string first in equals, and a poll keeps waiting instead of
        // throwing.
        return text == null ? null : text.getText().toString();
    }

    private static SharedPreferences prefs(String name) {
        // Private preferences read from the application context, where the checks below expect the
        // app's stored enterprise data.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Fills the open enterprise auth dialog with the manager's account and waits for the key. */
    private static void authenticate(Users.User manager, String entId) throws Exception {
        // This must be called right after the click that opened the auth dialog, since it fills
        // whatever dialog is newest.
        Dialog auth = ShadowDialog.getLatestDialog();
        ((EditText) auth.findViewById(R.id.common_dialog_input)).setText(manager.phone);
        ((EditText) auth.findViewById(R.id.common_dialog_input2)).setText("secret1");
        auth.findViewById(R.id.dialog_sure_btn).performClick();
        // The key joins the manager id, a fixed infix and the enterprise id. Its presence is what
        // the wait treats as the authority having been granted.
        String key = manager.iid + "_SHARE_AUTHORITY_KEY_" + entId;
        waitFor(() -> prefs("SHARE_FILE_ENTERPRISE_AUTH").contains(key));
    }

    @Test
    public void workBenchHasItsCellsSearchAndOrgShortcutAndNeedsAnEnterprise() throws Exception {
        logIn(newAccount("卢"));
        Activity bench = workBench();
        GridView cells = (GridView) bench.findViewById(R.id.gv_work_platform);
        // Twelve cells; the tests below tap them by position, from 0 up to 11.
        assertEquals(12, cells.getAdapter().getCount());
        // A single space counts as an empty key, so the search draws the error toast instead of
        // starting anything.
        type(bench, R.id.et_search, " ");
        click(bench, R.id.btn_search);
        assertEquals(bench.getString(R.string.search_key_error), toast());
        // The new account belongs to no enterprise, so cell 3 shows the no-enterprise dialog and
        // starts no screen, as the null next Intent confirms.
        cells.performItemClick(null, 3, 0);
        assertEquals(bench.getString(R.string.no_enterprise), dialogText());
        assertEquals(null, shadowOf(bench).getNextStartedActivity());
        click(bench, R.id.my_org_layout);
        assertEquals(OrgListUI.class, classOf(shadowOf(bench).getNextStartedActivity()));
    }

    @Test
    public void myAttendanceAndAnotherPersonsAttendance() throws Exception {
        Users.User boss = newAccount("施");
        Users.User clerk = newAccount("张");
        String entId = ent().createEnterprise("壬公司", boss.iid, 39.9, 116.4);
        // The first department id is the one the enterprise came with. Adding the clerk there
        // gives the boss another person to look up.
        ent().addEmployee(entId, ent().departmentIds(entId).get(0), clerk.iid);
        logIn(boss);
        Activity bench = workBench();
        GridView cells = (GridView) bench.findViewById(R.id.gv_work_platform);
        // Cell 2 opens a menu: item1 leads to the user's own attendance, and item2 further down to
        // another person's.
        cells.performItemClick(null, 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        Activity mine = open(bench, MyAttendanceActivity.class);
        ListView myRows = (ListView) mine.findViewById(R.id.lv_my_attendance_ent19);
        // The adapter stays null until the first load, so it is checked before the count; one
        // summary row for the boss is expected.
        waitFor(() -> myRows.getAdapter() != null && myRows.getCount() == 1);
        assertEquals(boss.iid, ((AttendanceSummaryEntry) myRows.getItemAtPosition(0)).getUserId());

        cells.performItemClick(null, 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.item2).performClick();
        Activity others = open(bench, OtherPeopleAttendanceActivity.class);
        click(others, R.id.attendance_person_ent19);
        ListView names = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The person chooser is searched by name rather than by position, so the order of its rows
        // does not matter.
        for (int i = 0; i < names.getCount(); i++) {
            if ("张".equals(names.getItemAtPosition(i))) {
                shadowOf(names).performItemClick(i);
            }
        }
        ListView theirRows = (ListView) others.findViewById(R.id.lv_my_attendance_ent19);
        waitFor(() -> theirRows.getAdapter() != null && theirRows.getCount() == 1);
        assertEquals(clerk.iid, ((AttendanceSummaryEntry) theirRows.getItemAtPosition(0)).getUserId());
    }

    @Test
    public void frequentContactsAreListed() throws Exception {
        Users.User me = newAccount("陈");
        String entId = ent().createEnterprise("癸公司", me.iid, 39.9, 116.4);
        ent().addFrequentContact(me.iid, newAccount("褚").iid, entId);
        ent().addFrequentContact(me.iid, newAccount("魏").iid, entId);
        logIn(me);
        Activity contacts = Robolectric.buildActivity(FrequentContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FrequentContactsActivity.class)).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.lv_frequent_contacts);
        // No assertion follows, so reaching two rows, one for each contact seeded above, is itself
        // the check.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
    }

    @Test
    public void punchingInAndOutNeedsThePosition() throws Exception {
        Users.User boss = newAccount("许");
        String entId = ent().createEnterprise("辛公司", boss.iid, 39.9, 116.4);
        logIn(boss);
        // Location permission is granted but no position has been placed yet. Cell 1 therefore
        // answers with the still-locating dialog instead of punching.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity bench = workBench();
        GridView cells = (GridView) bench.findViewById(R.id.gv_work_platform);
        cells.performItemClick(null, 1, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && "尚未定位成功，请稍后...".equals(dialogText()));

        // The device is placed at the very coordinates the enterprise was created with.
        placeDevice(39.9, 116.4);
        cells.performItemClick(null, 0, 0);
        // Cell 0 asks for confirmation before punching, and a server count of 1 shows the
        // confirmed punch arrived. Cell 1 then needs no confirm in this flow and brings the count
        // to 2.
        waitFor(() -> bench.getString(R.string.is_sure_punch_on_work).equals(dialogText()));
        sure();
        waitFor(() -> ent().punchCount(entId, boss.iid) == 1);
        cells.performItemClick(null, 1, 0);
        waitFor(() -> ent().punchCount(entId, boss.iid) == 2);
    }

    @Test
    public void signingInNeedsThePositionAndSendsIt() throws Exception {
        Users.User boss = newAccount("姚");
        String entId = ent().createEnterprise("子公司", boss.iid, 39.9, 116.4);
        logIn(boss);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity bench = workBench();
        GridView cells = (GridView) bench.findViewById(R.id.gv_work_platform);
        cells.performItemClick(null, 9, 0);
        // Before a position exists, cell 9 only shows the no-location dialog and records nothing.
        waitFor(() -> bench.getString(R.string.no_location).equals(dialogText()));

        placeDevice(39.9, 116.4);
        cells.performItemClick(null, 9, 0);
        waitFor(() -> bench.getString(R.string.is_sure_sign).equals(dialogText()));
        sure();
        // Both the success toast and the server's count of one sign-in are checked, so a toast
        // without a stored record would fail.
        waitFor(() -> "签到成功".equals(toast()));
        assertEquals(1, ent().signCount(entId));
    }

    @Test
    public void repayAndTravelRequestsAreSent() throws Exception {
        Users.User boss = newAccount("邹");
        Users.User clerk = newAccount("喻");
        String entId = ent().createEnterprise("丑公司", boss.iid, 39.9, 116.4);
        ent().addEmployee(entId, ent().departmentIds(entId).get(0), clerk.iid);
        logIn(clerk);
        Activity bench = workBench();
        GridView cells = (GridView) bench.findViewById(R.id.gv_work_platform);
        // Cells 5 and 6 open the same request screen; only cell 5 shows the amount field, so only
        // that pass types an amount. Each pass waits for its screen to finish, so open() reads
        // that pass's own Intent.
        for (int cell : new int[]{5, 6}) {
            cells.performItemClick(null, cell, 0);
            Activity demand = open(bench, DemandActivity.class);
            assertEquals(cell == 5 ? View.VISIBLE : View.GONE, demand.findViewById(R.id.demand_amount_ent19).getVisibility());
            click(demand, R.id.demand_handler_ent19);
            // Row 0 of the handler list is taken as the approver; the clerk's enterprise has only
            // the boss besides him.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
            type(demand, R.id.publish_content, cell == 5 ? "报销差旅费" : "去上海出差");
            if (cell == 5) {
                type(demand, R.id.demand_amount_ent19, "300");
            }
            click(demand, R.id.right_txt_event_layout);
            waitFor(demand::isFinishing);
        }
        // Two passes, one request each, so the server must hold exactly two for the clerk.
        assertEquals(2, ent().demandsOf(clerk.iid).size());
    }

    @Test
    public void switchingTheEnterpriseKeepsItsPositionAndDepartmentSyncTime() throws Exception {
        Users.User boss = newAccount("蒋");
        ent().createEnterprise("北京公司", boss.iid, 39.9, 116.4);
        String shanghai = ent().createEnterprise("上海公司", boss.iid, 31.2, 121.5);
        logIn(boss);
        Activity bench = workBench();
        click(bench, R.id.switch_enterprise);
        // The enterprise list is started for a result. The Intent is kept so the reply can be
        // delivered back to the workbench against it.
        Intent pick = shadowOf(bench).getNextStartedActivity();
        Activity enterprises = Robolectric.buildActivity(EnterpriseActivity.class, pick).setup().get();
        ListView list = list(enterprises, R.id.list_enterprise);
        assertEquals(2, rows(list));
        // Position 2 skips the header and picks the second of the two rows. The stored values
        // below expect that row to be the Shanghai enterprise.
        list.performItemClick(null, 2, 0);
        assertTrue(enterprises.isFinishing());
        shadowOf(bench).receiveResult(pick, Activity.RESULT_OK, shadowOf(enterprises).getResultIntent());

        SharedPreferences current = prefs("SHARE_FILE_CURRENT_ENTERPRISE");
        assertEquals(shanghai, current.getString(boss.iid + "SHARE_CURRENT_ENTERPRISE_ID", ""));
        // Coordinates are stored as floats under keys made of the user id and a fixed name, so
        // they are compared within 0.001. For example, 31.2 comes back as roughly 31.2f.
        assertEquals(31.2f, current.getFloat(boss.iid + "SHARE_ENTERPRISE_LATITUDE", 0), 0.001f);
        assertEquals(121.5f, current.getFloat(boss.iid + "SHARE_ENTERPRISE_LONGITUDE", 0), 0.001f);
        // The stored sync time must equal the one the local enterprise record holds, with -1 as a
        // default that the assertion would catch.
        assertEquals(YueyunClient.getEntService().queryEnterprise(shanghai).getDepartmentSyncTime(),
                current.getLong(boss.iid + "SHARE_CURRENT_ENTERPRISE_DEPARTMENT_SYNCTIME", -1));
    }

    @Test
    public void managerAddsAndDeletesDepartmentsAfterTheAuth() throws Exception {
        Users.User boss = newAccount("钱");
        String entId = ent().createEnterprise("甲公司", boss.iid, 39.9, 116.4);
        logIn(boss);
        Activity bench = workBench();
        click(bench, R.id.enterprise_contacts);
        Activity departments = open(bench, DepartmentActivity.class);
        ListView list = list(departments, R.id.list_department);
        assertEquals(1, rows(list));

        // The first tap on add only opens the auth dialog; after authenticate, the same tap opens
        // the name input.
        click(departments, R.id.right_img_event_layout);
        authenticate(boss, entId);
        // The second name differs only by surrounding spaces. Both passes wait for two rows, so
        // the second add must leave the count at two, show the no-repeat toast and leave two
        // departments on the server.
        for (String name : new String[]{"销售部", " 销售部 "}) {
            click(departments, R.id.right_img_event_layout);
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.common_dialog_input)).setText(name);
            input.findViewById(R.id.dialog_sure_btn).performClick();
            waitFor(() -> rows(list) == 2);
        }
        assertEquals(departments.getString(R.string.department_name_no_repeat), toast());
        assertEquals(2, ent().departmentIds(entId).size());

        // Deleting data row 1 takes both the list and the server back to one department.
        deleteRow(list, 1);
        waitFor(() -> rows(list) == 1);
        assertEquals(1, ent().departmentIds(entId).size());
    }

    /** A manager with an employee in the enterprise's first department, logged in, on its list. */
    private Activity employeesOf(Users.User boss, String entId) throws Exception {
        logIn(boss);
        Activity bench = workBench();
        click(bench, R.id.enterprise_contacts);
        Activity departments = open(bench, DepartmentActivity.class);
        ListView list = list(departments, R.id.list_department);
        // Position 1 is the first data row after the header, in these tests the enterprise's only
        // department.
        list.performItemClick(null, 1, 0);
        return open(departments, DepartmentEmployeeActivity.class);
    }

    private static int rowOf(ListView list, int userId) {
        for (int i = 0; i < rows(list); i++) {
            // getItemAtPosition skips the header by adding one, while the returned index is a
            // data-row index that deleteRow shifts by one again.
            if (((UserEntity) list.getItemAtPosition(i + 1)).getUserId() == userId) {
                return i;
            }
        }
        // Fails the test when no row belongs to the user, rather than returning a sentinel.
        throw new AssertionError("no row of " + userId);
    }

    @Test
    public void managerDeletesAnEmployeeButNotHimself() throws Exception {
        Users.User boss = newAccount("孙");
        Users.User clerk = newAccount("周");
        String entId = ent().createEnterprise("乙公司", boss.iid, 39.9, 116.4);
        String deptId = ent().departmentIds(entId).get(0);
        ent().addEmployee(entId, deptId, clerk.iid);
        Activity employees = employeesOf(boss, entId);
        ListView list = list(employees, R.id.list_department_employee);
        assertEquals(2, rows(list));

        // The first delete only meets the auth dialog and removes nothing. After authenticate,
        // deleting the boss's own row is refused with a toast, and only the clerk's row goes.
        deleteRow(list, rowOf(list, boss.iid));
        authenticate(boss, entId);
        deleteRow(list, rowOf(list, boss.iid));
        assertEquals(employees.getString(R.string.can_not_delete_self), toast());
        deleteRow(list, rowOf(list, clerk.iid));
        waitFor(() -> rows(list) == 1);
        // The server keeps the boss alone in the department, in a list that must equal exactly his
        // id.
        assertEquals(java.util.Arrays.asList(boss.iid), ent().employees(entId, deptId));
    }

    @Test
    public void managerAddsAFriendAsEmployeeOnce() throws Exception {
        Users.User boss = newAccount("吴");
        Users.User friend = newAccount("郑");
        Users.User other = newAccount("冯");
        FriendModule friends = (FriendModule) server.module(FriendModule.MID_FRIEND);
        friends.makeFriends(boss.iid, friend.iid);
        friends.makeFriends(boss.iid, other.iid);
        String entId = ent().createEnterprise("丙公司", boss.iid, 39.9, 116.4);
        String deptId = ent().departmentIds(entId).get(0);
        Activity employees = employeesOf(boss, entId);
        // Waits until both friends are in the local user table, which the add screen's friends
        // list is built from.
        waitFor(() -> {
            List<UserEntity> known = new ArrayList<>();
            YueyunClient.getFriendService().queryUsers(known);
            return known.size() == 2;
        });
        click(employees, R.id.right_txt_event_layout);
        // The Intent is kept so the add screen can be rebuilt from it later in this test.
        Intent searchIntent = shadowOf(employees).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(SearchToAddDepartEmployees.class, searchIntent).setup().get();
        // The first tap only opens the auth dialog; after authenticate, the second tap adds the
        // friend.
        tapFriend(search, friend.iid);
        authenticate(boss, entId);
        tapFriend(search, friend.iid);
        waitFor(() -> ent().employees(entId, deptId).contains(friend.iid));

        // A fresh screen built from the same Intent. Tapping the same friend now gives the
        // no-repeat toast, and the server list stays the boss followed by the friend.
        search = Robolectric.buildActivity(SearchToAddDepartEmployees.class, searchIntent).setup().get();
        tapFriend(search, friend.iid);
        assertEquals(search.getString(R.string.add_employee_no_repeat), toast());
        assertEquals(java.util.Arrays.asList(boss.iid, friend.iid), ent().employees(entId, deptId));
    }

    @Test
    public void managerAddsAUserFoundByTheServerSearch() throws Exception {
        Users.User boss = newAccount("褚");
        Users.User stranger = newAccount("卫");
        String entId = ent().createEnterprise("丁公司", boss.iid, 39.9, 116.4);
        String deptId = ent().departmentIds(entId).get(0);
        Activity employees = employeesOf(boss, entId);
        click(employees, R.id.right_txt_event_layout);
        Activity search = open(employees, SearchToAddDepartEmployees.class);
        // Two spaces count as an empty key and draw the error toast without opening results.
        type(search, R.id.search, "  ");
        click(search, R.id.search_action);
        assertEquals(search.getString(R.string.search_key_error), toast());
        type(search, R.id.search, stranger.phone);
        click(search, R.id.search_action);
        Activity found = open(search, SearchEmployeeResult.class);
        ListView list = (ListView) found.findViewById(R.id.msg_list_view);
        // Searching by the stranger's phone yields one result row, which is tapped before and
        // after authentication just like a friend.
        waitFor(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        authenticate(boss, entId);
        list.performItemClick(null, 0, 0);
        waitFor(() -> ent().employees(entId, deptId).contains(stranger.iid));
    }

    @Test
    public void attendanceStatisticsForAllOrOnePickedPerson() throws Exception {
        Users.User boss = newAccount("沈");
        Users.User clerk = newAccount("韩");
        String entId = ent().createEnterprise("戊公司", boss.iid, 39.9, 116.4);
        ent().addEmployee(entId, ent().departmentIds(entId).get(0), clerk.iid);
        logIn(boss);
        Activity bench = workBench();
        ((GridView) bench.findViewById(R.id.gv_work_platform)).performItemClick(null, 2, 0);
        // item3 of the attendance menu opens the statistics screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.item3).performClick();
        Activity statistics = open(bench, AttendanceStatisticsActivity.class);
        ListView list = list(statistics, R.id.lv_attendance_statistics);
        click(statistics, R.id.right_txt_event_layout);
        // Querying before choosing everyone or one person only shows the please-select dialog.
        assertEquals(statistics.getString(R.string.please_select_one_or_all), dialogText());

        click(statistics, R.id.select_people);
        // item2 of the people menu selects everyone, so the query returns one row for each of the
        // two employees.
        ShadowDialog.getLatestDialog().findViewById(R.id.item2).performClick();
        click(statistics, R.id.right_txt_event_layout);
        waitFor(() -> rows(list) == 2);

        click(statistics, R.id.select_people);
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        // item1 starts the department picker for a result; its Intent is kept for delivering that
        // result.
        Intent pick = shadowOf(statistics).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(DepartmentPicker.class, pick).setup().get();
        // The picker's list is the first child of the activity's content root, since no id is used
        // to find it.
        ListView people = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Row 0 is tapped first, then the row whose text is the clerk's name; after that the
        // picker must be finishing with its result.
        people.performItemClick(null, 0, 0);
        for (int i = 0; i < people.getCount(); i++) {
            if ("韩".equals(people.getItemAtPosition(i))) {
                people.performItemClick(null, i, 0);
            }
        }
        assertTrue(picker.isFinishing());
        shadowOf(statistics).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("韩", ((TextView) statistics.findViewById(R.id.select_people)).getText().toString());
        click(statistics, R.id.right_txt_event_layout);
        waitFor(() -> rows(list) == 1);
        // Position 1 skips the header; the single row must be the clerk's summary.
        assertEquals(clerk.iid, ((AttendanceSummaryEntry) list.getItemAtPosition(1)).getUserId());
    }

    /** Asks for a leave from the workbench's leave cell, naming the only other employee as approver. */
    private static void askLeave(Activity bench, String text) throws Exception {
        ((GridView) bench.findViewById(R.id.gv_work_platform)).performItemClick(null, 3, 0);
        Activity demand = open(bench, DemandActivity.class);
        click(demand, R.id.demand_handler_ent19);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        click(demand, R.id.right_txt_event_layout);
        // Sending with no text only shows the empty-content dialog and keeps the screen open;
        // after text is typed, sending finishes it.
        assertEquals(demand.getString(R.string.demand_content_empty), dialogText());
        type(demand, R.id.publish_content, text);
        click(demand, R.id.right_txt_event_layout);
        waitFor(demand::isFinishing);
    }

    /** The clerk asks the boss for a leave, then the boss logs in and opens "requests I must approve". */
    private Activity leaveForTheBoss(Users.User clerk, Users.User boss, String entId) throws Exception {
        ent().addEmployee(entId, ent().departmentIds(entId).get(0), clerk.iid);
        logIn(clerk);
        askLeave(workBench(), "家里有事，请假一天");
        assertEquals(1, ent().demandsOf(clerk.iid).size());

        // Logging in as the boss replaces the clerk's session, so the workbench built next belongs
        // to the boss.
        logIn(boss);
        Activity bench = workBench();
        click(bench, R.id.i_approved_layout);
        return open(bench, IApprovedActivity.class);
    }

    private static ListView approveList(Activity approve) {
        // Runs queued main-looper work so the list is set up before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) approve.findViewById(R.id.lv_my_approve_ent19);
    }

    @Test
    public void bossOpensTheLeaveAndAgrees() throws Exception {
        Users.User boss = newAccount("杨");
        Users.User clerk = newAccount("朱");
        String entId = ent().createEnterprise("己公司", boss.iid, 39.9, 116.4);
        Activity approve = leaveForTheBoss(clerk, boss, entId);
        ListView waiting = approveList(approve);
        waitFor(() -> waiting.getCount() == 1);
        // This list has no header, so position 0 is the clerk's request.
        waiting.performItemClick(null, 0, 0);
        Activity detail = open(approve, DemandDetailActivity.class);
        assertEquals("家里有事，请假一天", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        click(detail, R.id.agree);
        waitFor(detail::isFinishing);
        // The server records 1 as the result of the agreed request.
        assertEquals(1, ent().demandResult(ent().demandsOf(clerk.iid).get(0)));
    }

    @Test
    public void answeredRequestsOpenWithoutTheApprovalButtons() throws Exception {
        Users.User boss = newAccount("秦");
        Users.User clerk = newAccount("尤");
        String entId = ent().createEnterprise("庚公司", boss.iid, 39.9, 116.4);
        Activity approve = leaveForTheBoss(clerk, boss, entId);
        ListView waiting = approveList(approve);
        waitFor(() -> waiting.getCount() == 1);
        waiting.performItemClick(null, 0, 0);
        Activity detail = open(approve, DemandDetailActivity.class);
        click(detail, R.id.reject);
        waitFor(detail::isFinishing);

        ViewGroup tabs = (ViewGroup) approve.findViewById(R.id.segment_my_approve_ent19);
        // The second tab shows answered requests, and the rejected leave is the only one.
        tabs.getChildAt(1).performClick();
        ListView answered = approveList(approve);
        waitFor(() -> answered.getCount() == 1);
        answered.performItemClick(null, 0, 0);
        detail = open(approve, DemandDetailActivity.class);
        // Opened from the answered list, the detail hides the handler row and the approval
        // buttons.
        assertEquals(View.GONE, detail.findViewById(R.id.handler_row).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.bottom).getVisibility());

        // Starting the detail with no request still leaves the approval buttons hidden.
        DemandDetailActivity.actionLuanch(approve);
        detail = open(approve, DemandDetailActivity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.bottom).getVisibility());
    }

    @Test
    public void launchedRequestsSplitIntoUnhandledAndHandledAndAHandledOneIsDeleted() throws Exception {
        Users.User boss = newAccount("金");
        Users.User clerk = newAccount("杜");
        String entId = ent().createEnterprise("甲乙公司", boss.iid, 39.9, 116.4);
        Activity approve = leaveForTheBoss(clerk, boss, entId);
        ListView waiting = approveList(approve);
        waitFor(() -> waiting.getCount() == 1);
        waiting.performItemClick(null, 0, 0);
        Activity detail = open(approve, DemandDetailActivity.class);
        click(detail, R.id.agree);
        waitFor(detail::isFinishing);

        // The clerk logs back in and has one agreed request plus a new one, expected as one
        // unhandled and one handled.
        logIn(clerk);
        Activity bench = workBench();
        askLeave(bench, "再请一天");
        click(bench, R.id.i_launched_layout);
        Activity launched = open(bench, ILaunchedActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView unhandled = (ListView) launched.findViewById(R.id.lv_unhandled);
        waitFor(() -> unhandled.getCount() == 1);
        ((ViewGroup) launched.findViewById(R.id.segment_demand_tabs_ent19)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView handled = (ListView) launched.findViewById(R.id.lv_handled);
        waitFor(() -> handled.getCount() == 1);
        // The listener is called with a real row view from the adapter at position 0, since this
        // list has no header offset.
        handled.getOnItemLongClickListener().onItemLongClick(handled, handled.getAdapter().getView(0, null, handled), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        sure();
        waitFor(() -> handled.getCount() == 0);
    }

    @Test
    public void managerMakesSharedFoldersOfTheEnterprise() throws Exception {
        Users.User boss = newAccount("方");
        ent().createEnterprise("寅公司", boss.iid, 39.9, 116.4);
        logIn(boss);
        Activity bench = workBench();
        ((GridView) bench.findViewById(R.id.gv_work_platform)).performItemClick(null, 11, 0);
        Intent filesIntent = shadowOf(bench).getNextStartedActivity();
        assertEquals(ShareFileListActiviity.class, classOf(filesIntent));
        Activity files = Robolectric.buildActivity(ShareFileListActiviity.class, filesIntent).setup().get();
        // The empty name goes first and must raise the empty-name alert while the screen stays
        // open. The two named folders each finish their create screen.
        for (String name : new String[]{"", "合同", "报表"}) {
            click(files, R.id.right_txt_event_layout);
            Activity create = open(files, ShareFolderCreateUpdateActivity.class);
            type(create, R.id.edit_view, name);
            click(create, R.id.right_txt_event_layout);
            if (name.isEmpty()) {
                assertEquals(create.getString(R.string.str_dir_name_empty),
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            } else {
                waitFor(create::isFinishing);
            }
        }
        // A fresh list screen from the same Intent reloads from the server; two rows show that
        // only the named folders were created.
        Activity again = Robolectric.buildActivity(ShareFileListActiviity.class, filesIntent).setup().get();
        ListView folders = list(again, R.id.file_list);
        waitFor(() -> rows(folders) == 2);
    }

    /** Taps the user's row in the local friends list of the add-employee screen. */
    private static void tapFriend(Activity search, int userId) {
        ListView local = (ListView) search.findViewById(android.R.id.list);
        // Starts past the header views and skips rows that are not users, clicking the first row
        // with a matching id.
        for (int i = local.getHeaderViewsCount(); i < local.getCount(); i++) {
            Object row = local.getItemAtPosition(i);
            if (row instanceof UserEntity && ((UserEntity) row).getUserId() == userId) {
                local.performItemClick(null, i, 0);
                return;
            }
        }
        // Fails the test when the friend has no row.
        throw new AssertionError("no row of " + userId);
    }
}
