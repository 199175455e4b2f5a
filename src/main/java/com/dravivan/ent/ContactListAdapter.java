/*
 * Adapts a list of UserEntity contacts into rows grouped by the first letter of each user's
 * pinyin, with one leading "friend invite" row unless ProductConfig.isGreenUI() is true. getCount
 * and getItem shift positions by that head row count. Each contact row shows either a selection
 * marker (style 100) or a dial button that opens the phone dialer for that contact. The adapter's
 * MediaFileHelper reports downloads to a callback that rebinds the whole list when the status is
 * 10.
 */
package com.dravivan.ent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.GroupListStyleAdapter;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

public class ContactListAdapter extends GroupListStyleAdapter<UserEntity>{

    private Context mContext;
    private MediaFileHelper mediaFileHelper;
    /**
     * Display mode shared with the base class through getType/setType; 100 selects the
     * selection-marker row, any other value the dial-button row.
     */
    protected int   stlye;
    protected LayoutInflater inflater;

    public ContactListAdapter(Context context,int style){
        super(context, style);
        mContext = context;
        mediaFileHelper = new MediaFileHelper(context);
        stlye=style;
        inflater = LayoutInflater.from(context);
        // The callback is a field initialized before the constructor body runs, so it is already
        // non-null when registered here.
        mediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
    }

    @Override
    public int getType(){
        return stlye;
    }
    @Override
    public void setType(int style){
        stlye=style;
    }

    @Override
    public int getCount() {
        // One extra row for the invite entry when the head row is shown, so an empty list still
        // yields a count of 1 outside the green UI.
        return mListData.size()+getHeadCount();
    }

    private int getHeadCount(){
        return ProductConfig.isGreenUI()?0:1;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so recycled views always carry a ViewHolder.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Maps an adapter position to a data index: with the head row, position 3 returns
        // mListData.get(2), and position 0 would give index -1.
        return mListData.get(position - getHeadCount());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up once per row; later calls reuse the holder stored as
        // the view's tag.
        if(null == convertView){
            viewHolder = new ViewHolder();
            convertView = initListItemView(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        return loadListItemDatas(position - getTitleCount(), convertView, viewHolder);
    }

    private View initListItemView(ViewHolder holder){
        View contentView = inflater.inflate(R.layout.item_corebusi_contact, null);
        holder.lable = (LinearLayout) contentView.findViewById(R.id.lin_lable);
        holder.txtLable = (TextView) contentView.findViewById(R.id.txt_lable);
        holder.textView = (TextView) contentView.findViewById(R.id.name);
        holder.choose=(ImageView) contentView.findViewById(R.id.choose);
        holder.invite = (TextView) contentView.findViewById(R.id.tv_invite_unread);
        holder.headView = (HeadView) contentView.findViewById(R.id.head_view);
        holder.btn_dialer = (ImageView)contentView.findViewById(R.id.btn_dialer);
        holder.content = contentView.findViewById(R.id.content);
        contentView.setTag(holder);
        return contentView;
    }


    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams obj) {
            // Only a status of 10 triggers a full rebind; other statuses are ignored.
            if (obj.downloadStatus == 10) {
                notifyDataSetChanged();
            }
        }
    };

    private View loadListItemDatas(int i, View view,final ViewHolder holder){
        // Reset on every bind because a recycled row may still show state from a previous user.
        holder.content.setBackgroundResource(R.drawable.list_item_selector);
        holder.invite.setVisibility(View.GONE);
        if(i == 0 && !ProductConfig.isGreenUI()) {
            holder.lable.setVisibility(View.GONE);
            holder.headView.setTag(-1);
            holder.lable.setVisibility(View.GONE);
            holder.headView.displayImageRes(R.drawable.icon_friend_invite);
            holder.textView.setText(R.string.friend_invite);
            holder.btn_dialer.setVisibility(View.GONE);
            holder.choose.setVisibility(View.GONE);
        }
        else{
            final UserEntity user = (UserEntity) getItem(i);
                YLog.d("postion:"+i+" iid:"+user.getUserId());
            holder.headView.setTag(user.getUserId());
            if (stlye==100){
                holder.choose.setVisibility(View.VISIBLE);
                if (user.isSelected()){
                    holder.choose.setBackgroundResource(R.drawable.icon_choosed);
                }else {
                    holder.choose.setBackgroundResource(R.drawable.icon_choose_default);
                }

            }else {
                holder.choose.setVisibility(View.GONE);
                holder.btn_dialer.setVisibility(View.VISIBLE);
                holder.btn_dialer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;

                        // In the isIndosino build a null number aborts the dial, and a number
                        // beginning with 8 gets the +62 prefix, so "812345" becomes tel:+62812345;
                        // other numbers are dialed as stored.
                        if(ProductConfig.isIndosino()){
                            //IDS 过滤电话 为空下不发
                            if( user.getCellPhone()==null) return;

                            if(user.getCellPhone().startsWith("8")) {
                                intent= new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "+62" + user.getCellPhone()));
                            }
                            else {
                                intent= new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getCellPhone()));
                            }
                        }
                        else{
                            intent= new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:"+user.getCellPhone()));
                        }

                        // mContext may be any Context, and starting an activity from a
                        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });
            }

            // getStartIndex maps the uppercase first pinyin letter to an entry in mStartIndexList,
            // whose second value is where that letter's group starts. An empty pinyin makes
            // charAt(0) throw.
            int index = getStartIndex(user.getPinyin().toUpperCase().charAt(0));
            // The label appears only on a group's first row. Its count is the next entry's start
            // minus this one's: starts at 4 and 9 give the letter plus the formatted count 5, so
            // an entry at index + 1 must exist.
            if(mStartIndexList.get(index).second == i - getHeadCount()){
                holder.lable.setVisibility(View.VISIBLE);
                holder.txtLable.setText(user.getPinyin().toUpperCase().charAt(0)+ String.format(mContext.getResources().getString(R.string.yueyun_org_member_count),mStartIndexList.get(index + 1).second - mStartIndexList.get(index).second));
            }else{
                holder.lable.setVisibility(View.GONE);
            }
            holder.textView.setText(user.getUserNameOrIid());
            holder.headView.displayThumbHead(user.getUserId());

            // Stores the user id on the row view under its own tag key, so it can be read back
            // from the view without the position.
            view.setTag(R.id.delet_friend_id_tag, user.getUserId());
        }
        return view;
    }

    /**
     * Caches one row's child views so rebinding skips findViewById.
     */
    private class ViewHolder {
        LinearLayout lable;
        TextView txtLable;
        TextView  textView;
        ImageView choose;
        TextView invite;
        HeadView headView;
        ImageView btn_dialer;
        View content;
    }


}
