/*
 * Lists the members of the group whose id the host activity passes as EXTRA_GROUP_ID. loadData
 * reads the members stored by the group service and asks the server only when none are stored.
 * handleResult fills names from the local nickname store, replaces mGroupMembers (the list
 * GroupMemberAdapter reads) and requests basic info for members with no name. mNotify receives
 * user-info changes and copies the new names onto matching members. setCheck, doItemClick and
 * handleResult are protected hooks for subclasses.
 */
package com.dravivan.im.chat.groupchat.groupmember;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.im.contact.contactinfo.ContactInfoActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.friend.entities.UserChangedNotify;
import com.dravivan.sdklib.yueyunsdk.group.constant.GroupDefine;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupUserEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{

    public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";
    protected ListView mLvGroupMember;
    protected String mGroupId;
    protected TextView tvTip;
    protected GroupMemberAdapter mGroupMemberAdapter;
    /**
     * Stops a tap on the tip from starting a second load. loadData sets it, and any response on
     * mCallback clears it.
     */
    protected boolean isLoading = false;
    /**
     * Filled in place with clear and addAll, so the adapter keeps reading the same list object.
     */
    protected List<UserEntity> mGroupMembers = new ArrayList<UserEntity>();

    protected INotifyCallBack mNotify = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData uiData) {
            // When isInvalid() reports true the notification is dropped, so no list or view is
            // touched.
            if(isInvalid()){
                return;
            }
            switch (uiData.getFuncId()) {
                // user basic info changed
                case 318767616:
                    UserChangedNotify userChangedNotify = (UserChangedNotify) uiData.getData();
                    doUserChange(userChangedNotify);
                    break;
                default:
                    break;
            }
        }
    };

    private void doUserChange(UserChangedNotify userChangedNotify){
        List<UserEntity> updateFriends = userChangedNotify.getUserBasicInfos();
        updateMembersNames(updateFriends);
    }

    protected INotifyCallBack<UIData> mCallback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData uiData) {
            // Cleared before the validity check, so the flag is reset even when the response is
            // then dropped.
            isLoading = false;
            if(isInvalid()){
                return;
            }
            switch (uiData.getFuncId()) {
                // group members response
                case GroupDefine.FUNC_GET_GROUP_MEMBERS:
                    if (uiData.isRspSuccess()) {
                        tvTip.setVisibility(View.GONE);
                        List<GroupUserEntity> result = (List<GroupUserEntity>) uiData.getData();
                        handleResult(result);

                    } else {
                        tvTip.setText(R.string.load_group_member_error);
                        tvTip.setVisibility(View.VISIBLE);
                    }
                    break;
                // user basic info batch response
                case 318767119:
                    // Only a failure is acted on here, by showing a toast. A successful batch
                    // response is not read in this callback.
                    if(!uiData.isRspSuccess()){
                        showErrorToast(uiData.getErrorCode());
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_member, container, false);
        // initView must run first: loadData writes to tvTip, and handleResult calls
        // notifyDataSetChanged on the adapter that initView creates.
        initView(view);
        loadData();
        registNotify();
        return view;
    }

    private void initView(View view) {

        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        tvTip.setText(R.string.load_group_member_ing);
        tvTip.setOnClickListener(this);

        mLvGroupMember = (ListView) view.findViewById(R.id.lv_group_member);
        mLvGroupMember.setOnItemClickListener(this);
        mGroupMemberAdapter = new GroupMemberAdapter();
        mLvGroupMember.setAdapter(mGroupMemberAdapter);
    }

    private void registNotify() {
        // Registered with the friend service for the user-change function id and removed again in
        // onDestroyView.
        YueyunClient.getFriendService().registNotifier(318767616, mNotify);
    }

    @Override
    public void onDestroyView(){
        // Notifiers are removed before the view goes away, so later callbacks do not reach
        // released views.
        unRegistNotify();
        super.onDestroyView();
    }

    private void unRegistNotify() {
        YueyunClient.getFriendService().unRegistNotifier(318767616, mNotify);
        YueyunClient.getGroupService().unRegistNotifier(GroupDefine.NOTIFY_GROUP_MEMBER_CHANGE, mNotify);
    }

    /**
     * Empty here. Subclasses can set the row's check box for a user, and getView calls it on every
     * bind, so recycled boxes are set again.
     */
    protected  void setCheck(UserEntity user, CheckBox checkBox){

    }


    protected void updateMembersNames(List<UserEntity> list) {
        for (UserEntity entry : list) {
            // indexOf matches changed users to members through UserEntity.equals. Users not in
            // this group are skipped.
            int index = mGroupMembers.indexOf(entry);
            // skip users that are not members of this group
            if (index < 0) {
                continue;
            }
            UserEntity tmp = mGroupMembers.get(index);
            // Changes the existing member object, so the adapter shows the new name after the
            // notify below.
            tmp.setUserName(entry.getUserNameOrIid());

        }

        mGroupMemberAdapter.notifyDataSetChanged();
    }

    protected <T extends UserEntity> void handleResult(List<T> result) {
        // A null or empty result changes nothing and leaves the current list. loadData relies on
        // this when the store is empty and the server reply comes later through mCallback.
        if (result != null && !result.isEmpty()) {
            List<Integer> noNameList = new ArrayList<>();
            String temp;
            for (int i = 0; i < result.size(); i++) {
                T entity = result.get(i);
                // Each member's nickname is looked up in the local store, and ids with no nickname
                // are collected. For example, 5 members where 2 have no stored name give a list of
                // 2 ids for the batch request.
                temp = YueyunClient.getFriendService().getUserNickDB(entity.getUserId());
                if (!TextUtils.isEmpty(temp)) {
                    entity.setUserName(temp);
                } else {
                    noNameList.add(entity.getUserId());
                }
            }
            mGroupMembers.clear();
            mGroupMembers.addAll(result);
            mGroupMemberAdapter.notifyDataSetChanged();
            // Sent after the list is shown, with whatever ids were collected, even when none were.
            YueyunClient.getFriendService().reqUserBasicInfoBatch(noNameList, mCallback);
        }
    }



    @Override
    public void onClick(View v) {
        if (!isLoading){
            loadData();
        }
    }

    protected void loadData() {
        isLoading = true;
        tvTip.setText(R.string.load_group_member_ing);
        // The tip text goes back to the loading message but stays hidden. A failed server reply
        // later shows it with the error text, and tapping it calls loadData again.
        tvTip.setVisibility(View.GONE);

        // The group id is read from the host activity's intent on every load, so the fragment must
        // be attached.
        mGroupId = getActivity().getIntent().getStringExtra(EXTRA_GROUP_ID);
        List<GroupUserEntity> result = new ArrayList<>();
        // queryAllMembers fills result with stored members. Only an empty result leads to a server
        // request, whose reply arrives through mCallback.
        YueyunClient.getGroupService().queryAllMembers(result, mGroupId);
        if(result.isEmpty()){
            YueyunClient.getGroupService().reqGetGroupMembers(mGroupId, mCallback);
        }
        handleResult(result);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There is no header row, so the list position is the index into mGroupMembers.
        UserEntity userEntity = mGroupMemberAdapter.getItem(position);
        doItemClick(userEntity);
    }

    /**
     * By default a tap opens the tapped member's contact info page.
     */
    protected void doItemClick(UserEntity userEntity) {
        ContactInfoActivity.actionLuanch(getActivity(), userEntity.getUserId());
    }


    public class GroupMemberAdapter extends BaseAdapter {

        private DisplayImageOptions displayImageOptions = new DisplayImageOptions();


        public GroupMemberAdapter() {

            displayImageOptions.setShowRound(true);
            displayImageOptions.setPlaceHolderResId(R.drawable.xuehao_head);
        }

        @Override
        public int getCount() {
            return mGroupMembers.size();
        }

        @Override
        public UserEntity getItem(int position) {
            return mGroupMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @DebugLog
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder ;
            if (convertView == null) {
                // Inflating with the parent and false applies the parent's layout params without
                // attaching the row. The Holder tags itself onto the view.
                convertView = LayoutInflater.from(getFragment().getActivity().getBaseContext()).inflate(R.layout.group_member_item, parent, false);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }

            UserEntity userEntity = getItem(position);
            getFragment().setCheck(userEntity, holder.checkMember);
            // A user id of -1 skips the head-image lookup entirely and hides the head view.
            if(userEntity.getUserId() != -1){
                holder.imgHead.setVisibility(View.VISIBLE);
                // Same avatar lookup as the other adapter: a local file built from the user id, or
                // else loading by id.
                String headFileId =  YFileHelper.getHeadFileId(userEntity.getUserId());
                String localFileName = YFileHelper.makeFileName(headFileId, 8);
                String savePath = YFileHelper.getPathByName(localFileName);
                if (YFileUtils.isFileExist(savePath)){
                    holder.imgHead.displayThumbHeadNew(savePath);
                }else{
                    holder.imgHead.displayThumbHead(userEntity.getUserId());
                }
            }else{
                holder.imgHead.setVisibility(View.INVISIBLE);
            }


            holder.tvNick.setText(userEntity.getUserNameOrIid());
            return convertView;
        }


        private GroupMemberFragment getFragment(){
            return GroupMemberFragment.this;
        }
    }

    /**
     * The constructor stores itself as the row's tag. The check box cannot take focus or clicks,
     * so a tap goes to the ListView's item click and not to the box.
     */
    static class Holder {
        public Holder(View convertView) {
            imgHead = (HeadView) convertView.findViewById(R.id.head_view_small);
            tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
            checkMember = (CheckBox) convertView.findViewById(R.id.member_check);
            checkMember.setFocusable(false);
            checkMember.setFocusableInTouchMode(false);
            checkMember.setClickable(false);
            convertView.setTag(this);
        }

        HeadView imgHead;
        TextView tvNick;
        CheckBox checkMember;
    }

    /**
     * Sends a response through mCallback's handling only while the fragment is valid.
     */
    protected void supperCallback(UIData uiData){
        if (!isInvalid()){
            mCallback.notifyCallBack(uiData);
        }
    }
}
