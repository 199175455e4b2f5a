/*
 * List adapter whose rows show an organization's round logo, its name, a relative time, a title
 * line and an unread marker for one OrganizeContent item each. setDataSource replaces the list and
 * deletePushContent removes one item by content id, and both redraw the list. getView inflates or
 * recycles rows and hands filling to loadItemData. Logos load through the BaseFileListAdapter
 * round-image helper, and onFileDownload redraws the list.
 */
package com.dravivan.org.orgcontentlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseFileListAdapter;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.utils.DateViewUtil;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.org.entities.UrlEntry;

import java.util.List;

public class OrganizationAdatper extends BaseFileListAdapter {

    private static final String TAG = OrganizationAdatper.class.getSimpleName();

    private List<OrganizeContent> data;
    private Context context;

    public OrganizationAdatper(Context context) {
        super(context);
        this.context = context;
    }

    public void setDataSource(List<OrganizeContent> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Removes only the first match, directly from the list given to setDataSource. For example,
     * ids [a, b, a] become [b, a] after deleting "a". A null list or null id returns with nothing
     * changed.
     */
    public void deletePushContent(String contentId) {
        if (data == null || contentId == null) {
            return;
        }
        boolean isNeedRefresh = false;


        for (int i = 0; i < data.size(); i++) {
            OrganizeContent content = data.get(i);
            if (contentId.equals(content.getContentId())) {
                data.remove(i);
                isNeedRefresh = true;
                // Stopping right after remove(i) means the shifted indices are never walked.
                break;
            }
        }

        if (isNeedRefresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public OrganizeContent getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first use of a row view caches its child views in a ViewHolder stored as the tag;
        // recycled views reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_organization, parent, false);
            holder.rootView = convertView.findViewById(R.id.title_layout);
            holder.iconPhoto = (ImageView) convertView.findViewById(R.id.icon_photo);
            holder.msgTip = (ImageView) convertView.findViewById(R.id.msg_tip);
            holder.name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.txt_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        loadItemData(position, holder);
        return convertView;
    }

    class ViewHolder {
        View rootView;
        ImageView iconPhoto;
        ImageView msgTip;
        TextView name;
        TextView time;
        TextView contentView;
    }

    private void loadItemData(int position, ViewHolder holder) {
        Object itemObj = getItem(position);
        OrganizeContent milepostEntity = (OrganizeContent) itemObj;
        // Loads the organization logo by id with org_default_logo as the fallback, keyed by row
        // position.
        showImgRoundDownload(milepostEntity.getLogoId(),holder.iconPhoto,position,R.drawable.org_default_logo);
        holder.name.setText(milepostEntity.getOrgnizeName());
        holder.time.setText(DateViewUtil.getCommonTime2(milepostEntity.getTimeStamp(), context.getResources()));
        String title = milepostEntity.getName();
        int style = milepostEntity.getStyle();
        // When the name is empty and style is 2, the first URL's title is shown; for example, an
        // empty name with style 2 and URL title "X" displays "X". An empty name with any other
        // style, or with no URLs, stays empty.
        if (TextUtils.isEmpty(title) && style == 2 && milepostEntity.getUrlList() != null && !milepostEntity.getUrlList().isEmpty()) {
            title = ((UrlEntry) milepostEntity.getUrlList().get(0)).getTitle();
        }
        holder.contentView.setText(title);
        // Any nonzero unread count shows the marker. Both branches set visibility so recycled rows
        // do not keep a stale marker.
        if (0 != milepostEntity.getUnReadCount()) {
            holder.msgTip.setVisibility(View.VISIBLE);
        } else {
            holder.msgTip.setVisibility(View.GONE);
        }
    }

    private void showPhoto(int userId, ImageView img, int index, int defaultRes) {
        String photoId = String.valueOf(userId);
        showUserHeadRoundDownload(photoId, img, index, defaultRes);
    }

    private FileParam getFirstFile(OrganizeContent work) {
        List<FileParam> att = work.getAttachs();
        return att == null || att.isEmpty() ? null : att.get(0);
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        // Each download callback redraws the list so rows are bound again.
        notifyDataSetChanged();
    }
}
