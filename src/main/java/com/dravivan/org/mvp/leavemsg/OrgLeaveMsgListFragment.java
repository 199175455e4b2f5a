/*
 * Lists the leave messages of one organisation on top of the shared list fragment base. The org id
 * is read from the host activity's ORG_ID extra on first load and reused for refresh and paging
 * requests to the presenter. Results for other organisations are dropped. Change notifications
 * patch the shared mData list, which the adapter holds by reference, before the list is redrawn.
 */
package com.dravivan.org.mvp.leavemsg;

import android.text.TextUtils;
import android.view.View;

import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;

import java.util.List;

public class OrgLeaveMsgListFragment extends LeaveMsgListBaseFragment {

    String orgId;

    @Override
    protected void doLoad() {
        showProgress("正在加载...");
        // The id must be read here before any refresh or paging call, since those reuse the field.
        orgId = getActivity().getIntent().getStringExtra("ORG_ID");
        presenter.getOrgLeaveMsgUp(orgId);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The adapter keeps mData itself, so edits to mData elsewhere in this class appear after
        // notifyDataSetChanged.
        adapter = new OrgLeaveMessageAdapterNew();
        adapter.setMessages(mData);
        adapter.setOnItemClickListener(new OrgLeaveMessageAdapterNew.OnItemClickListener() {
            @Override
            public void onItemClick(OrgLeaveMsgEntity leaveEntity) {
                // Marks the message read locally so the unread dot hides at once, then opens the
                // detail screen.
                leaveEntity.setReaded(true);
                adapter.notifyDataSetChanged();
                OrgLeaveMsgDetailActivity.actionLuanch(getContext(), leaveEntity.getMsgId());
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void onRefresh() {
        presenter.getOrgLeaveMsgUp(orgId);
    }

    @Override
    protected void onLoadMore(long timestamp) {
        // Paging passes the timestamp supplied by the base class along with the stored org id.
        presenter.getOrgLeaveMsgDown(orgId, timestamp);
    }


    @Override
    public void handleGetLeaveMsgList(String orgId, LeaveMsgListCallback.RefreshType refreshType, List<OrgLeaveMsgEntity> contents) {
        // An empty own org id lets every result through; otherwise only results for the same org
        // are handled.
        if (TextUtils.isEmpty(this.orgId) || this.orgId.equals(orgId)) {
            super.handleGetLeaveMsgList(orgId, refreshType, contents);
        }
    }

    @Override
    public void handleLeaveMsgChange(LeaveMsgChangeNotify leaveMsgChangeNotify) {
        LeaveMsgChangeNotify.ChangeType changeType = leaveMsgChangeNotify.getChangeType();

        OrgLeaveMsgEntity entity = leaveMsgChangeNotify.getEntity();
        if (changeType == LeaveMsgChangeNotify.ChangeType.UPDATE) {
            // indexOf relies on the entity's equals to find the existing copy; UPDATE only
            // replaces messages already in the list.
            int i = mData.indexOf(entity);
            if (i != -1) {
                mData.set(i, entity);
            }
        } else if (changeType == LeaveMsgChangeNotify.ChangeType.DELETE) {
        } else if (changeType == LeaveMsgChangeNotify.ChangeType.NOTIFY) {
            int i = mData.indexOf(entity);
            if (i != -1) {
                mData.set(i, entity);
            } else {
                // A NOTIFY for a message not yet listed is inserted at the top only if it has been
                // replied to and belongs to this org.
                if (entity.isReplyed() && entity.getOrgId().equals(orgId)) {
                    mData.add(0, entity);
                }
            }

        }
        // Redraws after every change type.
        adapter.notifyDataSetChanged();
    }
}
