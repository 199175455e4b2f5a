/*
 * Binds a list of circle comments to rows of item_comment_layout, showing the author's avatar,
 * nickname, relative time and text. setDataSource supplies the list and refreshes, getView reuses
 * or inflates a row whose ViewHolder it finds through the view tag, and loadItemData fills that
 * row. A comment that replies to another user gets a clickable nickname span that opens that
 * user's ShareListActivity. Taps on the row header, text or avatar go to one PosListener per bind,
 * which shows a reply/copy/delete menu, opens the author's page, or forwards the view id and
 * position to the MenuListener given at construction.
 */
package com.dravivan.circle.circlenew.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.circle.R;
import com.dravivan.circle.circlenew.mvp.circlepersonal.ShareListActivity;
import com.dravivan.commonlibs.helper.TextLinkHelper;
import com.dravivan.commonlibs.utils.DateViewUtil;
import com.dravivan.commonlibs.widget.ExpandTextView;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.circle.entities.ShareComment;

import java.util.List;

public class CircleCommentAdapter extends BaseAdapter {
    private static final String TAG = CircleCommentAdapter.class.getSimpleName();

    private Context context;
    private MenuListener menuListener;
    /**
     * Caller-owned list set by setDataSource; it is null until then, and getCount reports 0 rows
     * in that case.
     */
    private List<ShareComment>data;

    public CircleCommentAdapter(Context context,MenuListener menuListener) {
        this.context = context;
        this.menuListener = menuListener;
    }

    /**
     * Keeps the given list reference without copying it, then redraws; later changes to that list
     * show only after another notify.
     */
    public void setDataSource(List<ShareComment>data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data==null?0:data.size();
    }

    @Override
    public ShareComment getItem(int position) {
        // Assumes setDataSource has already supplied a list that holds this position.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ViewHolder constructor stores itself as the view's tag, so the new instance need not
        // be kept here; recycled views already carry theirs.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_layout,parent,false);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        loadItemData(position,holder);
        return convertView;
    }

    private void loadItemData(int position,ViewHolder holder){
        ShareComment milepostEntity = getItem(position);
        int userId = milepostEntity.getUserId();
        String userNick = YueyunClient.getFriendService().getUserNick(userId);
        holder.iconPhoto.displayThumbHead(userId);

        holder.name.setText(userNick);
        holder.time.setText(DateViewUtil.getCommonTime(milepostEntity.getTimestamp(),context.getResources()));
        String addtion = milepostEntity.getAddtion();
        // When the comment has more detail but no addtion text yet, this asks the circle service
        // for it with a null callback, and this bind shows only the content.
        if(milepostEntity.isHasDetail()&&TextUtils.isEmpty(addtion)){
            YueyunClient.getCircleService().reqGetCommentAddtion(milepostEntity.getCommentId(),null);
        }
        // A toUser of 0 means a plain comment, shown as content plus any addtion through
        // TextLinkHelper; any other value builds reply text with a clickable nickname.
        if(milepostEntity.getToUser()==0){
            holder.contentView.setText(TextLinkHelper.obtainShowText(milepostEntity.getContent()+(TextUtils.isEmpty(addtion)?"":addtion)));
        }else{
            holder.contentView.setText(obtainContent(milepostEntity,position));
        }

        // One listener per bind captures this position and is shared by the text, the row header
        // and the avatar, which it tells apart by view id.
        PosListener onClickListener = new PosListener(position);
        holder.contentView.setOnClickListener(onClickListener);
        holder.rootView.setOnClickListener(onClickListener);

        holder.iconPhoto.setOnClickListener(onClickListener);
    }

    /**
     * Formats str_reply_to with the target's nickname and the content plus addtion, then makes the
     * characters after the first space and before the first colon clickable; for example, in
     * "Reply Tom: hi" startIndex is 6 and endIndex is 9, so "Tom" is the span. The formatted text
     * must hold a space before a colon for this range to be valid.
     */
    private SpannableString obtainContent(ShareComment comment,int position){
        String nickName = YueyunClient.getFriendService().getUserNick(comment.getToUser());
        String content = context.getResources().getString(R.string.str_reply_to,nickName,comment.getContent()+(TextUtils.isEmpty(comment.getAddtion())?"":comment.getAddtion()));
        int startIndex = content.indexOf(" ")+1;
        int endIndex = content.indexOf(":");
        ClickableSpan cs = new EventSpan(position);
        SpannableString ss = TextLinkHelper.obtainShowText(content);
        ss.setSpan(cs, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }

    /**
     * Click handler bound to one row position; the menu dialog receives this same object, so any
     * click it passes back with an id other than the three row views lands in the last branch.
     */
    class PosListener implements View.OnClickListener{

        int pos;

        public PosListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {

            ShareComment comment = getItem(pos);
            int viewId = v.getId();
            if(viewId==R.id.title_layout||viewId==R.id.txt_content){
                if(comment!=null)
                {
                    String[] menus = null;
                    // Only the comment's own author gets the delete entry next to reply and copy.
                    if(YueyunClient.getSelfId()==comment.getUserId()){
                        menus = new String[]{context.getString(R.string.str_reply),context.getString(R.string.str_copy),context.getString(R.string.str_del)};
                    }else{
                        menus = new String[]{context.getString(R.string.str_reply),context.getString(R.string.str_copy)};
                    }
                    DialogUtil.DialogParams params = new DialogUtil.DialogParams(this,menus);
                    DialogUtil.showMenuDialog(context, params,true);
                }
            }else if(viewId==R.id.icon_photo){
                int userId = comment.getUserId();
                ShareListActivity.actionLunch(context,userId);
            }else{
                // Any other view id is forwarded with the row position, but only when a
                // MenuListener was supplied.
                if(menuListener!=null){
                    menuListener.onMenuEvent(viewId,pos);
                }
            }
        }
    }

    /**
     * Span over the nickname in a reply; a tap opens the page of the user replied to, not the
     * comment's author.
     */
    class EventSpan extends ClickableSpan{
        int pos;

        public EventSpan(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View widget) {
            ShareComment comment = getItem(pos);
            int userId = comment.getToUser();
            ShareListActivity.actionLunch(context,userId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(context,R.color.color_schoolcalenweek_bg));
            ds.setUnderlineText(false);
        }
    }

    public static class ViewHolder{
        View rootView;
        HeadView iconPhoto;
        TextView name;
        TextView time;
        ExpandTextView contentView;

        ViewHolder(View view){
            rootView = view.findViewById(R.id.title_layout);
            iconPhoto = (HeadView)view.findViewById(R.id.icon_photo);
            name = (TextView)view.findViewById(R.id.txt_name);
            time = (TextView)view.findViewById(R.id.txt_time);
            contentView = (ExpandTextView)view.findViewById(R.id.txt_content);

            // Storing the holder as the tag is what lets getView fetch it from recycled views.
            view.setTag(this);
        }
    }

    /**
     * Receives view ids from the comment menu together with the row position.
     */
    public interface MenuListener{
        void onMenuEvent(int viewId, int pos);
    }
}
