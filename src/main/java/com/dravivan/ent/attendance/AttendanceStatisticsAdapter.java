/*
 * Backs the attendance list. It holds AttendanceSummaryEntry rows, inflates row views and reuses
 * them through a ViewHolder stored in each view's tag, and fills each row with the friend-service
 * nick, the counts and a not-punched count. That count is worked out from the workdays of the
 * month given at construction.
 */
package com.dravivan.ent.attendance;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.ent.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.ent.entities.AttendanceSummaryEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendanceStatisticsAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<AttendanceSummaryEntry> mListData = new ArrayList<AttendanceSummaryEntry>();
    /**
     * Fixed at construction; every row's not-punched count uses this month.
     */
    private Date mDate;

    public AttendanceStatisticsAdapter(Activity activity,Date date) {
        mActivity = activity;
        mDate = date;
    }

    /**
     * Null clears all rows; a non-null list is added after the existing rows rather than replacing
     * them.
     */
    public void setData(List<AttendanceSummaryEntry> data) {
        if (data == null) {
            mListData.clear();
        } else {
            mListData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * A null list adds nothing, but the list is still told to redraw.
     */
    public void addData(List<AttendanceSummaryEntry> data) {
        if (data != null) {
            mListData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public AttendanceSummaryEntry getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches views only for a new row; a recycled view brings its holder back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_attendance_statistics, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.attendanceCount = (TextView) convertView.findViewById(R.id.attendance_count);
            holder.workLateCount = (TextView) convertView.findViewById(R.id.work_late_count);
            holder.leaveEarlyCount = (TextView) convertView.findViewById(R.id.leave_early_count);
            holder.notPunchCount = (TextView) convertView.findViewById(R.id.not_punch_count);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        loadItemData(position, holder);
        return convertView;
    }

    private void loadItemData(int position, ViewHolder holder) {
        AttendanceSummaryEntry dataEntry = getItem(position);
        holder.name.setText(YueyunClient.getFriendService().getUserNick(dataEntry.getUserId()));
        holder.attendanceCount.setText(String.valueOf(dataEntry.getAttendanceCount()));
        holder.workLateCount.setText(String.valueOf(dataEntry.getWorkLateCount()));
        holder.leaveEarlyCount.setText(String.valueOf(dataEntry.getLeaveEarlyCount()));

        // Workdays minus attendance, recomputed for every row bound: for example, 22 workdays and
        // 18 attendances show 4. It goes negative when attendance exceeds the workday count.
        int notPunchCount = computeWorkdayCount(mDate) - dataEntry.getAttendanceCount();
        holder.notPunchCount.setText(String.valueOf(notPunchCount));
    }

    /**
     * 计算所选择的时间,本月内的工作日天数
     */
    public int computeWorkdayCount(Date date){
        int weekendCount = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        Date first = cal.getTime();
        first.setMinutes(0);
        first.setHours(0);
        first.setSeconds(0);
        int last = cal.getActualMaximum(Calendar.DAY_OF_MONTH);//天数
        new SimpleDateFormat("d");

        for(int index = 0; index < last; index++){
            // Each step adds index whole days, in milliseconds, to midnight of the first day.
            Date dateIndex = new Date(first.getTime() + index * 1000 * 60 * 60 * 24L);
            if(dateIndex.getDay() == 0 || dateIndex.getDay() == 6){//周日的值是0
                weekendCount ++;
            }
        }
        return last - weekendCount;
    }

    /**
     * Cached views of one row, stored as the row view's tag so a recycled view skips findViewById.
     */
    class ViewHolder {
        TextView name;
        TextView attendanceCount;
        TextView workLateCount;
        TextView leaveEarlyCount;
        TextView notPunchCount;
    }
}
