/*
 * Calendar screen for picking a single sign-in date for an organization or an enterprise. The two
 * launchers set either the ORGID or the ENTERPRISEID extra, and onCreate reads both. It then
 * builds the title bar and the calendar, starts the calendar on a fixed date and wires the month
 * arrows to page months. Tapping a past day opens OrgSignListActivity with that day as "yyyyMMdd".
 * Tapping today opens it with an empty string. Tapping a future day is ignored.
 */
package com.dravivan.org.orgdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.CalendarView;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrgSignDateChooseActivity extends BaseActivity{

    private TitleModule titlemodule;
    private CalendarView calendar;
    private TextView calendarCenter;
    private ImageButton calendarLeft;
    private ImageButton calendarRight;
    private String mOrgId;
    private static final String ORGID = "ORGID";
    /**
     * The enterprise id extra uses the literal key "ENTERPRISEID" in both actionLuanch2 and
     * onCreate, so the two must stay equal.
     */
    private String mEnterpriseId;

    public static void actionLuanch(Activity activity, String orgId){
        activity.startActivity(new Intent(activity.getBaseContext(), OrgSignDateChooseActivity.class).putExtra(ORGID, orgId));
    }

    public static void actionLuanch2(Activity activity, String enterpriseId){
        activity.startActivity(new Intent(activity.getBaseContext(), OrgSignDateChooseActivity.class).putExtra(
                "ENTERPRISEID", enterpriseId));
    }

    private SimpleDateFormat format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_sign_date_layout);

        mOrgId = getIntent().getStringExtra(ORGID);
        mEnterpriseId = getIntent().getStringExtra("ENTERPRISEID");
        initTitle();
        // Because the format is fixed-width "yyyyMMdd", comparing the strings gives the same order
        // as comparing the dates; "20150101" sorts before "20150102", for example.
        format = new SimpleDateFormat("yyyyMMdd");

        calendar = (CalendarView) findViewById(R.id.calendar);
        calendar.setSelectMore(false); //单选

        calendarLeft = (ImageButton)findViewById(R.id.calendarLeft);
        calendarCenter = (TextView)findViewById(R.id.calendarCenter);
        calendarRight = (ImageButton)findViewById(R.id.calendarRight);


        try {
            // A ParseException is only printed, and then the calendar keeps whatever default it
            // has.
            Date date2 = format.parse("20150101");
            calendar.setCalendarData(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Green UI shows the calendar's year-month text unchanged. Otherwise the text is split on
        // "-" and rebuilt as year + year suffix + month + month suffix, which requires a "-" in
        // it.
        if(ProductConfig.isGreenUI()){
            calendarCenter.setText(calendar.getYearAndmonth());
        }else{
            String[] ya = calendar.getYearAndmonth().split("-");
            calendarCenter.setText(ya[0]+getString(R.string.year) + ya[1] + getString(R.string.month));
        }

        calendarLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrow buttons always use the split year/month form, whatever isGreenUI
                // returns.
                String leftYearAndmonth = calendar.clickLeftMonth();

                String[] ya = leftYearAndmonth.split("-");
                calendarCenter.setText(ya[0]+getString(R.string.year)+ ya[1]+getString(R.string.month));
            }
        });

        calendarRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String rightYearAndmonth = calendar.clickRightMonth();
                String[] ya = rightYearAndmonth.split("-");
                calendarCenter.setText(ya[0]+getString(R.string.year)+ ya[1]+getString(R.string.month));
            }
        });

        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                String str = "";
                // The range branch only shows a toast; setSelectMore(false) above sends taps to
                // the single-date branch.
                if (calendar.isSelectMore()) {
                    str = format.format(selectedStartDate) + getString(R.string.to) + format.format(selectedEndDate);
                    Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                } else {
                    str = format.format(downDate);

                    String string = format.format(new Date());

                    // Past dates pass the date, today passes "", future dates are ignored
                    int compareTo = str.compareTo(string);
                    if(compareTo < 0){
                        str = format.format(downDate);
                    }else if(compareTo == 0){
                        str = "";
                    }else{
                        return;
                    }

                    // The org id takes precedence over the enterprise id. When both are empty, no
                    // screen is opened.
                    if(!TextUtils.isEmpty(mOrgId))
                        OrgSignListActivity.actionLuanch(OrgSignDateChooseActivity.this, str, mOrgId);
                    else if(!TextUtils.isEmpty(mEnterpriseId))
                        OrgSignListActivity.actionLuanch2(OrgSignDateChooseActivity.this,
                                str, mEnterpriseId);
                }
            }
        });
    }

    private void initTitle(){

        titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.sign_date_title));
        titlemodule.setActionLeftIcon(R.drawable.icon_back);
        // Only clicks on the left image area close the screen; other title clicks are ignored.
        titlemodule.setEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId() == R.id.left_img_event_layout){
                    finish();
                }
            }
        });
    }
}
