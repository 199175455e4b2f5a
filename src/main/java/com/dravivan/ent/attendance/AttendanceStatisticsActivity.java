/*
 * Shows a monthly attendance summary for one enterprise, either for one chosen person or for
 * everyone. The person is chosen through a menu dialog and a picker activity. The title's query
 * button then resets paging and requests page 1 from the ent service, and each pull-up requests
 * the next page. Replies go through a generation-checked wrapper to mCallback, which dismisses the
 * progress and passes the data to callBackInUiImpl, where rows are appended. A friend-service
 * notifier, registered in onCreate and removed in onDestroy, redraws the rows when user data
 * arrives.
 */
package com.dravivan.ent.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.UIUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.ent.R;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.ent.entities.AttendanceSummaryEntry;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttendanceStatisticsActivity extends BaseActivity {
    /**
     * Intent extra key: actionLuanch puts the enterprise id under it, and onCreate reads it into
     * mEnterpriseid.
     */
    public static final String ENTERPRISE_ID = "enterprise_id";
    public static final String DEPARTMENTPICKER_TYPE = "type";
    public static final int DEPARTMENTPICKER_TYPE_FROM_ATTENDANCE = 1;
    /**
     * Request code that onActivityResult uses to recognise the picker's reply.
     */
    private static final int REQUEST_QUERY_ONE = 20;

    private TextView mSelectDate;
    private TextView mSelectPeople;
    private TitleModule titlemodule;
    private ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    private AttendanceStatisticsAdapter mAdapter;
    private boolean mIsLoadComplete = false; // 数据是否加载完成，默认否
    private String mEnterpriseid;
    /**
     * Pages start at 1. The query button resets it, each pull-up raises it, and an empty or failed
     * pull-up reply lowers it again.
     */
    private int mPage = 1;
    /**
     * Filled from the picker's "userid" extra and sent only while mIsQueryOne is true.
     */
    private int mSelectedUserId;
    /**
     * Set when a person is chosen in the picker, cleared by choosing all.
     */
    private boolean mIsQueryOne;
    /**
     * Raised by each new query; replies to requests of an earlier query are dropped.
     */
    private int mQueryGen;

    /**
     * Handles the two items of the menu dialog opened from the select-people label.
     */
    View.OnClickListener mSearchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item1) {
                //选择一个人

                Bundle bundle = new Bundle();
                bundle.putInt(AttendanceStatisticsActivity.DEPARTMENTPICKER_TYPE, AttendanceStatisticsActivity.DEPARTMENTPICKER_TYPE_FROM_ATTENDANCE);

                // The picker is started by class name with the attendance type flag, and its
                // result returns under REQUEST_QUERY_ONE.
                ActivityRouter.jumpForResult(AttendanceStatisticsActivity.this, "com.dravivan.im.contact.picker.DepartmentPicker",
                        REQUEST_QUERY_ONE, bundle);
            } else if (v.getId() == R.id.item2) {
                //选择所有人
                mSelectPeople.setText(getString(R.string.all));
                // Only the flag and the label change; mSelectedUserId keeps its old value, but it
                // is not sent while the flag is false.
                mIsQueryOne = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_statistics);
        mEnterpriseid = getIntent().getStringExtra(ENTERPRISE_ID);

        initView();
        registNotify();
    }

    private void registNotify() {
        YueyunClient.getFriendService().registNotifier(318767616, mNotify);
    }

    private void initView() {
        initTitleView();

        mSelectDate = (TextView) findViewById(R.id.calendar_center);
        mSelectPeople = (TextView) findViewById(R.id.select_people);
        mSelectPeople.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.showMenuDialog(AttendanceStatisticsActivity.this, new DialogUtil.DialogParams(mSearchListener,
                        getResources().getStringArray(R.array.search_menu)), true);
            }
        });

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_attendance_statistics);
        mPullToRefreshListView.setShowIndicator(false);
        // Pull-up starts off; callBackInUiImpl turns it on after the first successful reply.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener);
        mListView = mPullToRefreshListView.getRefreshableView();

        // Reads the date label once, as year-month, to fix the month the adapter uses for its
        // workday count; if parsing fails, the adapter receives null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date date = null;
        try {
            date = sdf.parse(mSelectDate.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
            YLog.e(e);
        }
        mAdapter = new AttendanceStatisticsAdapter(this, date);
        mListView.setDividerHeight(UIUtils.dp2px(1));
        mListView.setAdapter(mAdapter);
    }

    private void initTitleView() {
        titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.attendance_statistics));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlemodule.showActionRightText(true);
        titlemodule.setActionRightText(getString(R.string.statistics_query));
        titlemodule.setRightEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The people label is checked first, then the date label, and both must be
                // non-empty before any request is sent.
                if (TextUtils.isEmpty(mSelectPeople.getText())) {
                    showAlertConfirmTip(getString(R.string.please_select_one_or_all), null);
                } else if (TextUtils.isEmpty(mSelectDate.getText())) {
                    showAlertConfirmTip(getString(R.string.please_select_date), null);
                } else {
                    mPage = 1;
                    mIsLoadComplete = false;
                    mMockId = 0;
                    // Any reply still pending from an earlier query now carries an older
                    // generation, and queryCallback drops it.
                    mQueryGen++;
                    // Ending any pull-up spinner here means callBackInUiImpl sees isRefreshing as
                    // false for this query's reply, so an error does not lower mPage.
                    mPullToRefreshListView.onRefreshComplete();
                    // setData(null) is the adapter's only way to clear its rows, because a
                    // non-null list is appended.
                    mAdapter.setData(null);

                    // Dismissed by mCallback when a reply of the current generation arrives.
                    showProgress(getString(R.string.load_wait));

                    if (mIsQueryOne) {//查询单个人
                        queryOnePeople(mSelectDate.getText().toString(), mSelectedUserId, mPage);
                    } else {
                        queryAllPeople(mSelectDate.getText().toString(), mPage);
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        unRegistNotify();
        super.onDestroy();
    }

    private void unRegistNotify() {
        YueyunClient.getFriendService().unRegistNotifier(318767616, mNotify);
    }

    /**
     * Builds a summary request with no user id: enterprise, month number from parseYearAndMonth
     * and page.
     */
    private void queryAllPeople(String date, int page) {
        YueyunClient.getAuthService().getSelfId();
        AttendanceSummaryEntry summaryEntry = new AttendanceSummaryEntry();
        summaryEntry.setEnterPriseId(mEnterpriseid);
        summaryEntry.setYearAndMonth(parseYearAndMonth(date));
        summaryEntry.setPage(page);
        YueyunClient.getEntService().reqAttendanceSummary(summaryEntry, queryCallback());
    }

    /**
     * Captures mQueryGen at request time. For example, a query is sent at generation 1 and the
     * button is pressed again, raising it to 2; the first reply then sees 1 ≠ 2 and is dropped, so
     * it neither dismisses the progress nor appends rows.
     */
    private INotifyCallBack queryCallback() {
        final int gen = mQueryGen;
        return new INotifyCallBack() {

            @Override
            public void notifyCallBack(Object param) {
                if (gen == mQueryGen) {
                    mCallback.notifyCallBack(param);
                }
            }
        };
    }

    /**
     * Same request as queryAllPeople with the chosen user id added.
     */
    private void queryOnePeople(String date, int selectedUserId, int page) {
        YueyunClient.getAuthService().getSelfId();
        AttendanceSummaryEntry summaryEntry = new AttendanceSummaryEntry();
        summaryEntry.setEnterPriseId(mEnterpriseid);
        summaryEntry.setUserId(selectedUserId);
        summaryEntry.setYearAndMonth(parseYearAndMonth(date));
        summaryEntry.setPage(page);
        YueyunClient.getEntService().reqAttendanceSummary(summaryEntry, queryCallback());
    }

    /**
     * Turns "year-month" text into one int: the year digits followed by a two-digit month, so a
     * month part "3" becomes "03" and "12" stays "12". Text without "-" leaves split with one
     * part, and reading index 1 throws.
     */
    private int parseYearAndMonth(String date) {
        String yearAndMonth = date.split("-")[0];// 年
        String month = date.split("-")[1]; // 月
        if (month.length() == 1) {
            //补0
            yearAndMonth = yearAndMonth + "0";
        }
        return Integer.parseInt(yearAndMonth + month);
    }

    private INotifyCallBack mCallback = new INotifyCallBack() {

        @Override
        public void notifyCallBack(Object param) {
            // Every reply that passes the generation check dismisses the progress, whether it
            // succeeded or failed.
            UIData uiData = (UIData) param;
            dismissProgress();
            callBackInUiImpl(uiData.getData(), uiData.getMid(), uiData.getFuncId(), uiData.getErrorCode());
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            // The page is raised before the request; callBackInUiImpl lowers it again when the
            // reply holds no data or fails.
            mPage++;
            if (mIsQueryOne) {//查询单个人
                queryOnePeople(mSelectDate.getText().toString(), mSelectedUserId, mPage);
            } else {
                queryAllPeople(mSelectDate.getText().toString(), mPage);
            }
        }
    };


    /**
     * A nonzero error code shows a toast and, for a pull-up, undoes the page increment and stops
     * the refresh spinner. The list and the pull-up mode are left as they are.
     */
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, int errorDesc) {
        if (errorDesc != 0) {
            showErrorToast(errorDesc);
            // isRefreshing tells a pull-up reply apart from a query-button reply, because the
            // button ends any refresh before it sends its request.
            if (mPullToRefreshListView.isRefreshing()) {
                mPage--;
                mPullToRefreshListView.onRefreshComplete();
            }
            return;
        }

        // Pull-up is turned on by any successful reply before the funcId is checked; an empty page
        // turns it off again below.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        switch (funcId) {
            // Only this function id carries summary pages; other ids change nothing beyond the
            // mode set above.
            case 855638026:
                mPullToRefreshListView.onRefreshComplete();
                // A null page means no more data: undo the page increment and turn pull-up off.
                if (object == null) {
                    mPage--;
                    mIsLoadComplete = true;
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    // Appended after the rows already shown; the query button cleared them before
                    // page 1.
                    mAdapter.addData((List<AttendanceSummaryEntry>) object);
                }
                break;
            default:
                break;
        }
    }

    int mMockId = 0;

    private Object mockData(int funcId) {
        List<AttendanceSummaryEntry> mockData = null;
        switch (funcId) {
            case 855638026:
                mockData = new ArrayList<AttendanceSummaryEntry>();
                for (int i = 0; i < 40; i++) {
                    AttendanceSummaryEntry summaryEntry = new AttendanceSummaryEntry();
                    summaryEntry.setUserId(mMockId + 10008);
                    mMockId++;
                    summaryEntry.setAttendanceCount(24);
                    summaryEntry.setNormalWorkCount(18);
                    summaryEntry.setWorkLateCount(2);
                    summaryEntry.setLeaveEarlyCount(3);
                    mockData.add(summaryEntry);
                }
                break;
            default:
                break;
        }
        return mockData;
    }

    /**
     * Starts this screen with the enterprise id under ENTERPRISE_ID, which onCreate reads.
     */
    public static void actionLuanch(Activity activity, String enterpriseId) {
        activity.startActivity(new Intent(activity.getBaseContext(), AttendanceStatisticsActivity.class)
                .putExtra(ENTERPRISE_ID, enterpriseId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's reply is handled, and only when it carries extras; otherwise the
        // current selection stays.
        if (requestCode == REQUEST_QUERY_ONE && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            String userName = bundle.getString("username");
            // The id is taken even when the name is empty, but the label and the single-person
            // mode only change for a non-empty name.
            mSelectedUserId = bundle.getInt("userid");
            if (!TextUtils.isEmpty(userName)) {
                YLog.d("YKBTAG", "date: " + mSelectDate.getText().toString() + "userName: " + userName);
                mSelectPeople.setText(userName);
                mIsQueryOne = true;
            }
        }
    }

    /**
     * 好友数据加载完成时刷新列表
     */
    private INotifyCallBack mNotify = new INotifyCallBack() {

        @Override
        public void notifyCallBack(Object param) {
            UIData uiData = (UIData) param;
            switch (uiData.getFuncId()) {
                case 318767616:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
