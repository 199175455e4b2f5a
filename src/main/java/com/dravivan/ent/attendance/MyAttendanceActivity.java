/*
 * Shows one user's monthly attendance summary for an enterprise taken from the launching intent.
 * onCreate wires the title bar, the month chooser and the list, then calls initPerson() and
 * query(); query() runs again each time the month changes. query() builds a request from
 * getQueryUserId(), the enterprise and the month text and sends it with mCallback, which fills the
 * list with an adapter for that month. The protected hooks getTitleText, getQueryUserId,
 * initPerson and query let a subclass choose whose summary is asked for.
 */
package com.dravivan.ent.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.ent.R;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.ent.entities.AttendanceSummaryEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * My attendance: the month's summary (days attended, late, left early, missed) of the current
 * user in the enterprise ("enterprise_id"), for the month chosen at the top (this month first).
 * {@link OtherPeopleAttendanceActivity} is the same screen for a person chosen from the
 * enterprise's employees.
 */
public class MyAttendanceActivity extends BaseActivity {
    public static final String ENTERPRISE_ID = "enterprise_id";

    protected String mEnterpriseId;
    protected MonthTextView mMonth;
    protected TextView mPerson;
    private ListView mListView;
    private TextView mEmpty;

    public static void actionLuanch(Activity activity, String enterpriseId) {
        // The id travels as the ENTERPRISE_ID extra, which onCreate reads back.
        activity.startActivity(new Intent(activity, MyAttendanceActivity.class).putExtra(ENTERPRISE_ID, enterpriseId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attendance_ent19);
        // Read before query() because every request carries it; it is null when the extra is
        // absent.
        mEnterpriseId = getIntent().getStringExtra(ENTERPRISE_ID);

        TitleModule titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getTitleText());
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMonth = (MonthTextView) findViewById(R.id.month_ent19);
        mMonth.setOnMonthChangedListener(new MonthTextView.OnMonthChangedListener() {
            @Override
            public void onMonthChanged(String yearMonth) {
                query();
            }
        });
        mPerson = (TextView) findViewById(R.id.attendance_person_ent19);
        mListView = (ListView) findViewById(R.id.lv_my_attendance_ent19);
        mEmpty = (TextView) findViewById(R.id.tv_my_attendance_empty_ent19);
        // Views are looked up first because initPerson touches mPerson and query reads mMonth.
        initPerson();
        query();
    }

    protected String getTitleText() {
        return getString(R.string.my_attendance);
    }

    /** Whose attendance is shown; 0 when nobody is chosen yet. */
    protected int getQueryUserId() {
        return YueyunClient.getAuthService().getSelfId();
    }

    /** Sets up the person row (hidden here: it is always me). */
    protected void initPerson() {
        mPerson.setVisibility(View.GONE);
    }

    /** Asks the month's summary of getQueryUserId(). */
    protected void query() {
        int userId = getQueryUserId();
        // With no user, nothing is sent and no progress is shown, so the list keeps whatever it
        // had.
        if (userId == 0) {
            return;
        }
        String month = mMonth.getText().toString();
        AttendanceSummaryEntry req = new AttendanceSummaryEntry();
        req.setEnterPriseId(mEnterpriseId);
        req.setUserId(userId);
        // Dropping the dash turns the yyyy-MM text into the number yyyy*100+MM.
        req.setYearAndMonth(Integer.parseInt(month.replace("-", "")));
        // Only the first page is asked for; no later page is requested here.
        req.setPage(1);
        showProgress(getString(R.string.load_wait));
        YueyunClient.getEntService().reqAttendanceSummary(req, mCallback);
    }

    private INotifyCallBack mCallback = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object param) {
            // Dismissed before any check so the progress clears even when the screen is finishing
            // or the reply is an error.
            dismissProgress();
            if (isFinishing()) {
                return;
            }
            UIData uiData = (UIData) param;
            // On a nonzero code a toast is shown and the previous list stays.
            if (uiData.getErrorCode() != 0) {
                showErrorToast(uiData.getErrorCode());
                return;
            }
            Date date = null;
            try {
                // The month text is read again when the reply arrives; a date with only year and
                // month parsed falls on day 1 of that month. The current time is used if the text
                // does not parse.
                date = new SimpleDateFormat("yyyy-MM").parse(mMonth.getText().toString());
            } catch (ParseException e) {
                date = new Date();
            }
            AttendanceStatisticsAdapter adapter = new AttendanceStatisticsAdapter(MyAttendanceActivity.this, date);
            // The reply data is cast unchecked to a list of summary entries.
            adapter.setData((List<AttendanceSummaryEntry>) uiData.getData());
            mListView.setAdapter(adapter);
            // The empty label shows only when the adapter has no rows.
            mEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    };
}
