/*
 * Renders article rows for one organization, each showing the first linked URL's title and logo, a
 * yy-MM-dd date and a read count, and opens a detail screen on tap. It keeps its own list and
 * overrides setDataSource, getCount, getItem and getData of OrgConListCivilAdapter to use that
 * list. getView stores the row position as the tag of the row's root view. loadUrlItemData reads
 * that tag for the divider check, and the shared click listener reads it to find the tapped item.
 */
package com.dravivan.org.orgcontentlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailActivitiy;
import com.dravivan.org.mvp.contentlist.OrgConListCivilAdapter;
import com.dravivan.sdklib.yueyunsdk.component.file.HttpFileUrlHelper;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.org.entities.UrlEntry;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.List;

/**
 * Description: 单个群文章列表适配器
 */
public class OrgConListNewAdapter extends OrgConListCivilAdapter {

    private static final String TAG = OrgConListNewAdapter.class.getSimpleName();

    private List<OrganizeContent> data;

    /**
     * Optional; when it is empty, the content's own organization name is passed to the detail
     * screen instead.
     */
    private String orgName;

    public OrgConListNewAdapter(Context context, ListView parentList, String orgName) {
        super(context, parentList);
        this.orgName = orgName;
    }

    @Override
    public void setDataSource(List<OrganizeContent> data) {
        // A null list also triggers a refresh here, and getCount then reports 0.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public List<OrganizeContent> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object tag = null;
        if (convertView != null) {
            tag = convertView.getTag();
        }
        ViewHolder holder;
        // A view is reused only if its tag is this adapter's ViewHolder; any other convertView is
        // dropped and a fresh row inflated.
        if (convertView != null && tag instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_article_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // The tag must be set before loadUrlItemData, which reads it for the divider check and for
        // clicks.
        holder.setItemRootTag(position);

        loadUrlItemData(position, holder);

        return convertView;
    }

    /**
     * One listener serves every row and reads the position from the clicked view's tag, so a
     * recycled row opens the item it currently shows.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            OrganizeContent content = (OrganizeContent) getItem(position);
            List<UrlEntry> urlList = content.getUrlList();
            // A row whose content has no URLs does nothing when tapped.
            UrlEntry urlEntry = (urlList != null && urlList.size() > 0) ? urlList.get(0) : null;
            if (urlEntry != null) {
                OrgContentDetailActivitiy.actionLuanch(context, urlEntry.getTitle(), urlEntry.getLogo(), urlEntry.getUrl(),
                        content.getOrgId(), TextUtils.isEmpty(orgName) ? content.getOrgnizeName() : orgName, content.getContentId());
            }
        }
    };

    private void loadUrlItemData(int position, ViewHolder holder) {
        OrganizeContent content = (OrganizeContent) getItem(position);
        // url相关
        List<UrlEntry> urlList = content.getUrlList();
        if (urlList != null && urlList.size() > 0) {
            UrlEntry urlEntry = urlList.get(0);
            holder.tvTitle.setText(urlEntry.getTitle());

            // The thumbnail URL is built from the logo id through HttpFileUrlHelper.
            String url = HttpFileUrlHelper.getDownloadUrl(urlEntry.getLogo(), 1, "", 2);
            Glide.with(context)
                    .load(url).placeholder(R.drawable.icon_photo_placeholder)
                    .into(holder.ivPic);
        } else {
            // Clearing the title and loading null resets a recycled row to the placeholder instead
            // of keeping the previous article's title and picture.
            holder.tvTitle.setText("");
            Glide.with(context)
                    .load((String) null).placeholder(R.drawable.icon_photo_placeholder)
                    .into(holder.ivPic);
        }
        holder.tvTime.setText(DateUtil.format(content.getTimeStamp(), "yy-MM-dd"));
        // The count is turned into a string before being formatted into the resource text.
        holder.tvReadCount.setText(context.getString(R.string.org_article_read_count, "" + content.getReadCount()));
        holder.itemRoot.setOnClickListener(onClickListener);

        // Only the last row hides its divider: with 5 items, position 4 hides it and positions 0
        // to 3 show it.
        if ((int) holder.itemRoot.getTag() == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves the base download callback empty, so no list refresh follows a download.
     */
    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
    }

    /**
     * Looks up all child views once in the constructor; the adapter creates one holder per
     * inflated row.
     */
    class ViewHolder {
        View itemRoot;
        TextView tvTitle;
        TextView tvTime;
        TextView tvReadCount;
        ImageView ivPic;
        View divider;

        public ViewHolder(View root) {
            itemRoot = root.findViewById(R.id.root_view);
            tvTitle = (TextView) root.findViewById(R.id.item_title_tv);
            tvTime = (TextView) root.findViewById(R.id.item_org_name_tv);
            tvReadCount = (TextView) root.findViewById(R.id.item_read_count_tv);
            ivPic = (ImageView) root.findViewById(R.id.item_iv);
            divider = root.findViewById(R.id.v_divider);
        }

        public void setItemRootTag(int index) {
            itemRoot.setTag(index);
        }
    }
}
