/*
 * Adapts a list of UserEntity rows for a grouped list and can pin a creator row at position 0 with
 * its own label. getItem and getTitleCount are overridden so that, once setCreator is called,
 * position 0 resolves to the creator and one leading row is reported; other positions go to the
 * base adapter. getView reuses rows through a ViewHolder kept as each row's tag. It draws a letter
 * label with a member count on rows where isShowTitle says a pinyin group starts, and shows a
 * selection icon only when the style value is 100.
 */
package com.dravivan.org.orgusers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.GroupListStyleAdapter;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

public class FilterUserAdapter extends GroupListStyleAdapter {

    private static final String TAG = FilterUserAdapter.class.getSimpleName();
    /**
     * Optional pinned user; while it is null there is no leading row and every position is handled
     * by the base adapter.
     */
    private UserEntity mCreator;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Style value from the constructor, changeable through setType; getView compares it with 100
     * each time it binds a non-creator row, so a change shows on the next redraw.
     */
    private int stlye;

    public FilterUserAdapter(Context context, int type) {
        super(context, type);
        mContext = context;
        stlye = type;
        inflater = LayoutInflater.from(context);
    }

    public int getType() {
        return stlye;
    }

    public void setType(int type) {
        stlye = type;
    }

    public UserEntity getCreater() {
        return mCreator;
    }

    public void setCreator(UserEntity mCreator) {
        this.mCreator = mCreator;
    }

    @Override
    public Object getItem(int keyId) {
        // Position 0 belongs to the creator only while one is set; otherwise the base adapter
        // answers position 0 as well.
        if (mCreator != null && keyId == 0)
            return mCreator;
        return super.getItem(keyId);
    }

    @Override
    public int getTitleCount() {
        return mCreator != null ? 1:0;
    }

    @Override
    public View getView(int keyId, View contentView, ViewGroup arg2) {
        ViewHolder holder;
        // A new row gets a ViewHolder whose constructor stores itself as the row's plain tag, so a
        // recycled row can fetch it back in the else branch.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.create_invite_user_item,
                    null);
            holder = new ViewHolder(contentView);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // Creator row: no selection icon, a fixed creator label and no divider; because this row's
        // view can later be recycled for a normal user, the else branch must set every one of
        // these fields again.
        if (keyId == 0 && mCreator != null) {
            holder.choose.setVisibility(View.GONE);
            holder.lable.setVisibility(View.VISIBLE);
            holder.txtLable.setText(R.string.creater);
            holder.textView.setText(mCreator.getUserNameOrIid());
            holder.diver.setVisibility(View.GONE);
            holder.head.displayThumbHead(mCreator.getUserId());
        } else {
            UserEntity model = (UserEntity) getItem(keyId);
            if (stlye == 100) {
                showChoose(holder, model);
            } else {
                holder.choose.setVisibility(View.GONE);
            }

            if (showLine(keyId)) {
                holder.diver.setVisibility(View.GONE);
            } else {
                holder.diver.setVisibility(View.GONE);
            }
            // The label text is the upper-cased first pinyin letter followed by the formatted
            // count, which is the next mStartIndexList entry's second value minus the current
            // one's; for example 9 and 5 give a count of 4. A non-empty pinyin is required, or
            // charAt(0) throws.
            if (isShowTitle(model, keyId)) {
                holder.lable.setVisibility(View.VISIBLE);
                int index = getStartIndex(model.getPinyin().toUpperCase()
                        .charAt(0));
                holder.txtLable.setText(model.getPinyin().toUpperCase()
                        .charAt(0)
                        + String.format(mContext.getResources().getString(R.string.yueyun_org_member_count), 
                                		(mStartIndexList.get(index+1).second - mStartIndexList.get(index).second)));
            } else {
                holder.lable.setVisibility(View.GONE);
            }
            holder.textView.setText(model.getUserNameOrIid());
            holder.head.displayThumbHead(model.getUserId());
            // Stored under a resource key, so it does not replace the ViewHolder tag that getTag()
            // returns.
            contentView.setTag(R.id.delet_friend_id_tag, model.getUserId());
        }
        return contentView;
    }

    /**
     * Picks the checked icon for selected users and the default icon otherwise.
     */
    public int getSelectIconRes(boolean isSelected) {
        return isSelected ? R.drawable.icon_choosed : R.drawable.icon_choose_default;
    }

    /**
     * The default icon is set as the background and the state icon as the image drawn over it, so
     * a selected user shows both layers.
     */
    protected void showChoose(ViewHolder holder, UserEntity model) {
        holder.choose.setVisibility(View.VISIBLE);
        holder.choose.setBackgroundResource(R.drawable.icon_choose_default);
        holder.choose.setImageResource(getSelectIconRes(model.isSelected()));
    }

    protected class ViewHolder {

        LinearLayout lable;
        TextView txtLable;
        TextView textView;
        HeadView head;
        public ImageView choose;
        View diver;

        public ViewHolder(View contentView) {
            lable = (LinearLayout) contentView.findViewById(R.id.lin_lable);
            txtLable = (TextView) contentView.findViewById(R.id.txt_lable);
            textView = (TextView) contentView.findViewById(R.id.name);
            head = (HeadView) contentView.findViewById(R.id.head);
            choose = (ImageView) contentView.findViewById(R.id.choose);
            diver = contentView.findViewById(R.id.diver);
            contentView.setTag(this);
        }
    }
}
