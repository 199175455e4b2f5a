/*
 * Shows a group's members as list rows, read from the inherited mListData, with each row bound in
 * getView. The stored style picks the row's control: 100 shows a selection mark from the member's
 * selected flag, and any other value shows a button that opens the dialer with that member's phone
 * number. The avatar comes from a local file built from the user id if that file exists, or else
 * is loaded by user id. The row whose user id equals groupOwner gets a creator label whose text
 * depends on groupType. A download callback set in the constructor redraws the list when a
 * download reports status 10.
 */
package com.dravivan.im.chat.groupchat.groupmember;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.baseui.GroupListStyleAdapter;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupUserEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;

public class GroupMemListAdapter extends GroupListStyleAdapter{


    private Context mContext;
    /**
     * User id compared with each row's user id in getView to decide which row gets the creator
     * label.
     */
    private int groupOwner;
    MediaFileHelper mediaFileHelper;
    /**
     * Row mode read on every bind: 100 means selection mode. setType can switch it, and the next
     * redraw applies the new mode.
     */
    protected int stlye;
    protected LayoutInflater inflater;
    private int groupType;
    /**
     * Picks the name shown on each row: 2 shows getUserName, and any other value shows
     * getGroupUserNames.
     */
    private final int mIsShow;

    public GroupMemListAdapter(Context context, int type, int groupOwner, int groupType, int isShow) {
        super(context, type);
        this.mContext = context;
        this.groupOwner = groupOwner;
        mediaFileHelper = new MediaFileHelper(mContext);
        this.stlye = type;
        inflater = LayoutInflater.from(mContext);
        // Hooks this adapter's helper to mFileDownLoadCallback so a finished download leads to
        // notifyDataSetChanged.
        mediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
        this.groupType = groupType;
        mIsShow = isShow;
    }

    @Override
    public int getType() {
        return stlye;
    }

    @Override
    public void setType(int type){
        this.stlye = type;
    }

    @Override
    public int getCount() {
        // getHeadCount is always 0, so the count equals mListData.size().
        return mListData.size() + getHeadCount();
    }

    private int getHeadCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // The position is shifted by the header count, and anything outside the data returns null.
        // For example, with 3 entries, position 3 gives pos 3 >= 3, so null.
        int pos = position - getHeadCount();
        if(pos < 0 || pos >= mListData.size()){
            return null;
        } else {
            return mListData.get(pos);
        }
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            // A new row gets a ViewHolder stored as its tag, and recycled rows take it back in the
            // else branch instead of looking the views up again.
            contentView = inflater.inflate(R.layout.item_groupmemlist_layout, null);
            holder.lable = (LinearLayout)contentView.findViewById(R.id.lin_lable);
            holder.txtLable = (TextView) contentView.findViewById(R.id.txt_lable);
            holder.textView = (TextView) contentView.findViewById(R.id.name);
            holder.choose = (ImageView) contentView.findViewById(R.id.choose);
            holder.invite = (TextView)contentView.findViewById(R.id.tv_invite_unread);
            holder.headView = (HeadView)contentView.findViewById(R.id.head_view);
            holder.btn_dialer = (ImageView)contentView.findViewById(R.id.btn_dialer);
            holder.creatorTxt = (TextView)contentView.findViewById(R.id.creator_txt);
            holder.diver = contentView.findViewById(R.id.diver);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        // Recycled rows may still show the last user's label, so both extras are hidden first and
        // only the owner's row shows the creator label again below.
        holder.invite.setVisibility(View.GONE);
        holder.creatorTxt.setVisibility(View.GONE);
        final GroupUserEntity user = (GroupUserEntity)getItem(position);
        // style 100: selection mode, otherwise show the dial button
        if(stlye == 100){
            holder.choose.setVisibility(View.VISIBLE);
            holder.btn_dialer.setVisibility(View.GONE);
            if (user.isSelected()) {
                holder.choose.setBackgroundResource(R.drawable.icon_choosed);
            } else {
                holder.choose.setBackgroundResource(R.drawable.icon_choose_default);
            }
        } else {
            holder.choose.setVisibility(View.GONE);
            holder.btn_dialer.setVisibility(View.VISIBLE);
            // The listener is set again on each bind so it holds the final user of this row and
            // not of the row that used the view before.
            holder.btn_dialer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent phoneIntent = new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + user.getCellPhone()));
                    // NEW_TASK lets the dialer start when mContext is not an Activity.
                    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(phoneIntent);
                }
            });
        }
        if(mIsShow==2) {
            holder.textView.setText(user.getUserName());
        } else {
            holder.textView.setText(user.getGroupUserNames());
        }
        // The user id gives a head file id, then a file name (the argument 8 as given), then a
        // path. An existing file is shown straight from that path, and otherwise the head view is
        // asked to show the avatar by user id.
        String headFileId =  YFileHelper.getHeadFileId(user.getUserId());
        String localFileName = YFileHelper.makeFileName(headFileId, 8);
        String savePath = YFileHelper.getPathByName(localFileName);
        if (YFileUtils.isFileExist(savePath)){
            holder.headView.displayThumbHeadNew(savePath);
        }else{
            holder.headView.displayThumbHead(user.getUserId());
        }
        // Stores the user id on the row under a separate key, so it does not replace the
        // ViewHolder tag.
        contentView.setTag(R.id.delet_friend_id_tag, user.getUserId());
        // The label shows only for the owner's row, and only when groupType is 0 (group creator
        // text) or 100 (meeting creator text). Any other type shows no label.
        if (user.getUserId() == groupOwner) {
            if (groupType == 0) {
                holder.creatorTxt.setText(mContext.getString(R.string.group_creator));
                holder.creatorTxt.setVisibility(View.VISIBLE);
            } else if (groupType == 100) {
                holder.creatorTxt.setText(mContext.getString(R.string.meeting_creator));
                holder.creatorTxt.setVisibility(View.VISIBLE);
            }

        }

        return contentView;
    }

    @NonNull
    private String getLabelText(UserEntity user, int start_index) {
        // Joins the user's upper-cased first pinyin letter with a formatted member count. The
        // count is the next start index minus this one, so starts of 5 and 12 give 7. start_index
        // + 1 must exist in mStartIndexList.
        return user.getPinyin().toUpperCase().charAt(0) +
                String.format(mContext.getResources().getString(R.string.org_member_count),
                        mStartIndexList.get(start_index +1).second
                                - mStartIndexList.get(start_index).second);
    }



    private class ViewHolder {
        LinearLayout lable;
        TextView txtLable;
        ImageView btn_dialer;
        TextView creatorTxt;
        TextView textView;
        HeadView headView;
        ImageView choose;
        TextView invite;
        View diver;
    }

    /**
     * Other statuses are ignored. Status 10 redraws every row, so getView finds the newly saved
     * file at savePath.
     */
    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback(){
        @Override
        public void onFileDownload(MediaFileHelper.UiParams uiParams) {
            // 10: download finished
            if(uiParams.downloadStatus == 10){
                GroupMemListAdapter.this.notifyDataSetChanged();
            }
        }

    };

}
