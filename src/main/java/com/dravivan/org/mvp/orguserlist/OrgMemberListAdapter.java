/*
 * Binds org member entries to list rows that show a head image, the member's nick and an advisory
 * button. Rows are reused through a ViewHolder stored as the view's tag. Each bind looks up the
 * nick from the friend service and writes it back into the entry, so the advisory screen receives
 * it. A tourist who taps advisory is offered a logout that switches account; anyone else opens
 * OrgAdvisoryActivity for that member.
 */
package com.dravivan.org.mvp.orguserlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.commonlibs.helper.LoginHelper;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.SoundUtil;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.advisory.OrgAdvisoryActivity;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgMemberEntry;

import java.util.List;

public class OrgMemberListAdapter extends BaseAdapter{
    private Context context;
    private List<OrgMemberEntry> mData;

    OrgMemberListAdapter(Context context){
        this.context = context;
    }

    /**
     * Keeps the list by reference without copying it, and a null list shows as empty.
     */
    public void setData(List<OrgMemberEntry> entryList){
        mData = entryList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData==null?0:mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Needs setData to have supplied a list and a position within it.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView==null){
            // Inflates without a parent. The ViewHolder constructor stores itself as the tag that
            // the else branch reads back.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_org_member,null);
            holder = new ViewHolder(convertView);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        updateView(holder,position);
        return convertView;
    }

    protected void updateView(ViewHolder holder, int position) {
        final OrgMemberEntry entry = (OrgMemberEntry) getItem(position);

        String userNick = YueyunClient.getFriendService().getUserNick(entry.getUserId());
        entry.setName(userNick);
        holder.head.displayThumbHead(entry.getUserId());
        holder.name.setText(userNick);

        // Hides the advisory button on the logged-in user's own row and shows it on every other
        // row. The listener is set again on each bind, because rows are reused for other entries.
        holder.advisory.setVisibility(entry.getUserId() == YueyunClient.getSelfId() ? View.GONE : View.VISIBLE);
        holder.advisory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (YueyunClient.isTouristLogin()) {
                    touristLogin();
                } else {
                    OrgAdvisoryActivity.actionLuanch(context, entry.getOrgId(), entry.getUserId(), entry.getName());
                }
            }
        });
    }

    private void touristLogin() {
        DialogUtil.showTwoButtonDialog(context, new DialogUtil.DialogParams(null, ResourceUtil.getString(R.string.touristLogin), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the confirm button logs out. Sound stops right after the logout request is
                // sent, without waiting for the reply, and the account switch runs only if the
                // reply reports success.
                if (v.getId() == R.id.dialog_sure_btn) {
                    YueyunClient.getAuthService().reqLogout(new UICallback<UIData>() {
                        @Override
                        public void callback(UIData uiData) {
                            if (uiData.isRspSuccess()) {
                                LoginHelper.switchAccount(context, false);
                            }
                        }
                    });
                    SoundUtil.ins.stopPlay();
                }
            }
        }));
    }

    private UICallback<UIData> mCallback = new UICallback<UIData>() {
        @Override
        public void callback(UIData data) {
            if(data.isRspSuccess()){
                notifyDataSetChanged();
            }
        }
    };


    /**
     * Holds a row's three views so that reused rows skip the view lookups. Setting itself as the
     * tag is what getView depends on.
     */
    class ViewHolder{
        TextView advisory;
        HeadView head;
        TextView name;

        ViewHolder(View view) {
            advisory = view.findViewById(R.id.tv_org_member_advisory);
            head = view.findViewById(R.id.iv_org_mber_head);
            name = view.findViewById(R.id.tv_org_mber_name);
            view.setTag(this);
        }
    }
}
