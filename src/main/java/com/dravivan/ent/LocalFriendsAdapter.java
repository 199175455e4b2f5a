/*
 * Renders each friend row for a pinyin-sorted contact list, using the row data and layout inflater
 * held by ContactListAdapter. getView recycles rows through a ViewHolder. It shows the choose icon
 * only when the inherited style value is 100. On the first row of each initial's group it shows a
 * letter header with a member count, using the start positions the parent keeps in
 * mStartIndexList.
 */
package com.dravivan.ent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

public class LocalFriendsAdapter extends ContactListAdapter {

    /**
     * Kept so row binding can read dimensions and strings from resources.
     */
    private Context mContext;

    public LocalFriendsAdapter(Context context, int type) {
        super(context, type);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public UserEntity getItem(int position) {
        return (UserEntity) mListData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row gets its
        // holder back from the view tag, so that tag must always hold a ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_corebusi_contact, null);
            holder.lable = (LinearLayout) convertView.findViewById(R.id.lin_lable);
            holder.txtLable = (TextView) convertView.findViewById(R.id.txt_lable);
            holder.textView = (TextView) convertView.findViewById(R.id.name);
            holder.choose = (ImageView) convertView.findViewById(R.id.choose);
            holder.invite = (TextView) convertView.findViewById(R.id.tv_invite_unread);
            holder.headView = (HeadView) convertView.findViewById(R.id.head_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.invite.setVisibility(View.GONE);
        // The head view is resized to head_size_b on every bind, recycled or not, so all rows
        // share the same avatar size.
        ViewGroup.LayoutParams layoutParams = holder.headView.getLayoutParams();
        layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.head_size_b);
        layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.head_size_b);

        UserEntity user = getItem(position);
        // 100: selection mode
        if (stlye == 100) {
            holder.choose.setVisibility(View.VISIBLE);
            if (user.isSelected()) {
                holder.choose.setBackgroundResource(R.drawable.icon_choosed);
            } else {
                holder.choose.setBackgroundResource(R.drawable.icon_choose_default);
            }
        } else {
            holder.choose.setVisibility(View.GONE);
        }
        // The header shows only when this row is the recorded start of its initial's group. The
        // count is the next group's start minus this one, so starts at 4 and 9 give the letter
        // followed by a count of 5.
        int index = getStartIndex(user.getPinyin().toUpperCase().charAt(0));
        if ((mStartIndexList.get(index).second) == position) {
            holder.lable.setVisibility(View.VISIBLE);
            holder.txtLable.setText(user.getPinyin().toUpperCase().charAt(0) + String.format(mContext.getResources().getString(R.string.yueyun_org_member_count), (mStartIndexList.get(index + 1).second - mStartIndexList.get(index).second)));
        } else {
            holder.lable.setVisibility(View.GONE);

        }
        holder.textView.setText(user.getUserNameOrIid());
        holder.headView.displayThumbHead(user.getUserId());
        // The user id goes under its own tag key, which leaves the ViewHolder tag intact and lets
        // other code read the row's user from the view.
        convertView.setTag(R.id.delet_friend_id_tag, user.getUserId());

        return convertView;
    }

    private class ViewHolder {
        LinearLayout lable;
        TextView txtLable, textView, invite;
        ImageView choose;
        HeadView headView;
    }


}
