/*
 * Lists schools with a checkbox on each row and keeps a single selection. mSelectData holds the
 * selection as a list; tapping a row replaces its contents with that row's school and redraws.
 * getView checks a row only when its school ID equals the first selected entry's ID. After
 * setSp(true), a tap also saves the chosen ID through SPUtils under a key built from the signed-in
 * user's id and shows a toast.
 */
package com.dravivan.commonlibs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.utils.SPUtils;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;

import java.util.ArrayList;
import java.util.List;

public class CustomizationSelectSchoolAdapter extends BaseAdapter {

    private Context mContext;
    private List<SchoolEntity> mSchoolData = new ArrayList<>();
    private List<SchoolEntity> mSelectData = new ArrayList<>();
    private boolean isSp = false;
    public CustomizationSelectSchoolAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // setSchoolData may store null; these checks then treat the list as empty.
        return mSchoolData == null ? 0 : mSchoolData.size();
    }

    @Override
    public Object getItem(int position) {
        return mSchoolData == null ? null : mSchoolData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Each inflated row gets one ViewHolder stored in its tag, so recycled rows skip the
        // findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.select_school_custom, null);
            viewHolder.ivGouxuan = (CheckBox) convertView.findViewById(R.id.iv_gouxuan);
            viewHolder.tvSchoolName = (TextView) convertView.findViewById(R.id.tv_school_name);
            viewHolder.rlSelect = (RelativeLayout) convertView.findViewById(R.id.rl_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SchoolEntity schoolEntity = (SchoolEntity) getItem(position);

        viewHolder.tvSchoolName.setText(schoolEntity.getSchoolName());

        // Example: with school ID 7 selected, only rows whose ID is 7 are checked. The state is
        // set on every bind because a recycled row still shows the previous row's check.
        if (mSelectData.size() != 0) {
            int schoolID = mSelectData.get(0).getSchoolID();
            if (schoolID == schoolEntity.getSchoolID()) {
                viewHolder.ivGouxuan.setChecked(true);
            } else {
                viewHolder.ivGouxuan.setChecked(false);
            }
        } else {
            viewHolder.ivGouxuan.setChecked(false);
        }

        // A new listener is set on each bind so that it captures this row's school, not the one
        // the recycled view showed before.
        viewHolder.rlSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before adding keeps at most one entry. If the list came from
                // setSelectData, this changes the caller's list itself.
                mSelectData.clear();
                mSelectData.add(schoolEntity);

                if (isSp) {
                    // The key is the user's id followed by a fixed suffix, and the ID is stored as
                    // a string.
                    SPUtils.put(YueyunClient.getAuthService().getSelfId() + "CLASSINFOFLOW_SCHOOLID", schoolEntity.getSchoolID() + "");

                    ToastUtils.showMessage("您已选择" + schoolEntity.getSchoolName());
                }


                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Only replaces the reference; call notifyDataSetChanged afterwards to redraw.
     */
    public void setSchoolData(List<SchoolEntity> schoolData) {
        this.mSchoolData = schoolData;
    }


    static class ViewHolder {
        CheckBox ivGouxuan;
        TextView tvSchoolName;
        RelativeLayout rlSelect;

    }

    /**
     * Returns the live list that row taps change.
     */
    public List<SchoolEntity> getSelectData() {
        return mSelectData;
    }

    public void setSelectData(List<SchoolEntity> selectData) {
        this.mSelectData = selectData;
    }


    public void setSp(boolean sp) {
        isSp = sp;
    }
}
