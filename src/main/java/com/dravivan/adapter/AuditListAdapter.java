/*
 * Lists pending requests to join a class. Each row shows the requester's head image and a label
 * built from their name, the student's name and the parent role, plus two buttons. Both buttons
 * remove the entry through the presenter and then send a decision for the class given to the
 * constructor: 2 from tv_neglect and 1 from consent. setPresenter must run before rows are drawn,
 * because getView asks the presenter for each name.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.view.AuditContract;

import java.util.List;

public class AuditListAdapter extends BaseAdapter {
    private AuditContract.Presenter mPresenter;
    /**
     * Class id sent with every decision, fixed at construction.
     */
    private int mClassID;

    private Context mContext;

    private List<AuditUserEntity> mData;
    public AuditListAdapter(Context context, int classID) {
        super();
        this.mContext = context;
        this.mClassID = classID;
    }

    @Override
    public int getCount() {
        // A null list, before setData runs, gives zero rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_audit_list, null);
            convertView.setTag(holder);
            holder.headview = (HeadView) convertView.findViewById(R.id.headview);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvNeglect = (TextView) convertView.findViewById(R.id.tv_neglect);
            holder.consent = (TextView) convertView.findViewById(R.id.consent);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        final AuditUserEntity auditUserEntity = mData.get(position);
        holder.headview.displayThumbHead(auditUserEntity.getParentIID());
        // Name, student name and role are joined with no separator. For example, name "A", student
        // "B" and role "C" give "A(BC)".
        holder.tvName.setText(mPresenter.getUserName(auditUserEntity.getParentIID())+ "("
                + auditUserEntity.getStudentName() + auditUserEntity.getParentRole() +")");

        // Listeners are set again on every bind so they capture this row's entry.
        holder.tvNeglect.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Removes the entry through the presenter, then sends decision code 2 with the
                // same id.
                mPresenter.deleteAuditUser(auditUserEntity.getId());
                mPresenter.reqAuditUserAddClass(auditUserEntity.getId(), mClassID, 2);
            }



        });


        holder.consent.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Same sequence as the other button, but with decision code 1.
                mPresenter.deleteAuditUser(auditUserEntity.getId());
               mPresenter.reqAuditUserAddClass(auditUserEntity.getId(), mClassID, 1);
            }



        });


        return convertView;
    }

    /**
     * Stores the list by reference. Call notifyDataSetChanged to redraw.
     */
    public void setData(List<AuditUserEntity> data) {
        mData = data;
    }

    public void setPresenter(AuditContract.Presenter presenter) {
        mPresenter = presenter;
    }

    static class ViewHolder {
        HeadView headview;
        TextView tvName;
        TextView tvNeglect;
        TextView consent;
    }
}
