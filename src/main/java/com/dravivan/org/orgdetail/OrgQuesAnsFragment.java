/*
 * Lists an organization's leave messages in a pull-to-refresh list, and shows a "no messages" text
 * while the list is empty. The service callback merges each received batch into the shared msgs
 * list without duplicates and sorts it by update time, newest first. It then ends the refresh and
 * redraws on the UI thread. The inner adapter reads msgs directly. A row tap opens the message
 * detail activity with that message's id.
 */
package com.dravivan.org.orgdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.OrgDefine;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrgQuesAnsFragment extends Fragment {
    private static final String TAG = OrgQuesAnsFragment.class.getSimpleName();
    private PullToRefreshListView pullToRefreshLv;
    private OrgLeaveMessageAdapter adapter;
    private TextView tvNoQues;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_org_ques_ans, container, false);
        initView(inflate);

        return inflate;
    }

    private void initView(View inflate) {
        pullToRefreshLv = (PullToRefreshListView) inflate.findViewById(R.id.lv);
        tvNoQues = (TextView) inflate.findViewById(R.id.tv_no_ques);

        adapter = new OrgLeaveMessageAdapter();
        pullToRefreshLv.setAdapter(adapter);
        // The empty view appears whenever the adapter count, which is msgs.size(), is zero.
        pullToRefreshLv.setEmptyView(tvNoQues);
        pullToRefreshLv.setOnRefreshListener(onRefreshListener);

        pullToRefreshLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The detail activity is named by a class-name string, so it is looked up at run
                // time. The subtraction of one treats the list position as offset by one leading
                // row, so row 1 maps to msgs[0].
                intent.setClassName(getActivity(), "com.dravivan.org.mvp.leavemsg.OrgLeaveMsgDetailActivity");
                intent.putExtra("LEAVE_MSG_ID", msgs.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    private String orgId;

    private INotifyCallBack mCallback = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object uiData) {
            UIData data = (UIData) uiData;
            int mid = data.getMid();
            int errorCode = data.getErrorCode();
            int funcId = data.getFuncId();
            Object pyload = data.getData();
            // Handles only org-module replies that carry this function id and error code 0, and
            // casts their payload to a LeaveEntity list. The merge and sort run on the callback's
            // thread; only the refresh end and redraw are posted to the UI thread, which needs
            // getActivity() to be non-null.
            if (mid == OrgDefine.MID_ORG) {
                if (funcId == 369098792 && errorCode == 0) {
                    List<LeaveEntity> lms = (List<LeaveEntity>) pyload;
                    for (LeaveEntity myLeaveMsg : lms) {
                        deleteRepeatEntity(msgs, myLeaveMsg);
                    }
                    sortList(msgs);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshLv.onRefreshComplete();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    };
    /**
     * The callback writes to this list, while the adapter and the click handler read from it.
     */
    List<LeaveEntity> msgs = new ArrayList<LeaveEntity>();
    PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            if (msgs.size() > 0) {
                msgs.get(0).getUpdateTime();
            }

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            if (msgs.size() > 0) {
                msgs.get(msgs.size() - 1).getUpdateTime();
            }
        }
    };

    /**
     * Adds the entity only when the list holds no equal one, as judged by LeaveEntity.equals. It
     * never removes anything.
     */
    public void deleteRepeatEntity(List<LeaveEntity> list, LeaveEntity entity) {
        if (!list.contains(entity)) {
            list.add(entity);
        }
    }

    private void sortList(List<LeaveEntity> list) {
        Collections.sort(list, new Comparator<LeaveEntity>() {
            @Override
            public int compare(LeaveEntity lhs, LeaveEntity rhs) {
                long lwhen = lhs.getUpdateTime();
                long rwhen = rhs.getUpdateTime();
                // Compares the right side against the left, so the sort is descending. Update
                // times 100 and 200 end up as 200, then 100.
                return Long.compare(rwhen, lwhen);
            }
        });
    }

    public void setOrgParams(String mOrgId) {
        this.orgId = mOrgId;
    }

    class OrgLeaveMessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return msgs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Falls back to a fixed placeholder title when the message has none. It looks up the
         * publisher's nickname by pub id and formats the update time as "yyyy-MM-dd HH:mm".
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.item_ques_ans_fragment, null);

            TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_title);
            TextView tvReplyName = (TextView) inflate.findViewById(R.id.tv_reply_name);
            TextView tvReplyTime = (TextView) inflate.findViewById(R.id.tv_reply_time);

            LeaveEntity leaveEntity = msgs.get(position);

            String title = leaveEntity.getTitle();

            if (TextUtils.isEmpty(title)) {
                tvTitle.setText("图片留言");
            } else {
                tvTitle.setText(title);
            }

            tvReplyName.setText("发起人:" + YueyunClient.getFriendService().getUserNick(leaveEntity.getPubId()));
            tvReplyTime.setText(DateUtil.format(leaveEntity.getUpdateTime(), "yyyy-MM-dd HH:mm"));
            return inflate;
        }
    }
}
