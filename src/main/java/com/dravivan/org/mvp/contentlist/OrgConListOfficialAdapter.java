/*
 * Extends the civil adapter with a second row layout for items carrying URL entries.
 * getItemViewType sorts each item into one of three types. Type 1 rows are built by
 * OrgUrlConListWidget, and types 0 and 2 use the inherited ViewHolder binding. Because getCount
 * and getItem are overridden, the inherited binding and click listeners read this class's own
 * list. Link clicks in URL rows come back through onClickEvent and open the link detail screen.
 */
package com.dravivan.org.mvp.contentlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailLinkActivity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.org.entities.UrlEntry;

import java.util.List;

public class OrgConListOfficialAdapter extends OrgConListCivilAdapter
        implements OrgUrlConListWidget.ClickEvent {
    private static final String TAG = OrgConListOfficialAdapter.class.getSimpleName();

    /**
     * This list backs getCount, getItem and getData here; data passed to setDataSource on this
     * class is stored only in this field.
     */
    private List<OrganizeContent> data;
    private String orgName;

    public OrgConListOfficialAdapter(Context context, ListView parentListView, String orgName) {
        super(context, parentListView);
        this.orgName = orgName;
    }

    public void setDataSource(List<OrganizeContent> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /******************************************
     * type 0 无Url普通类型
     * type 1 多链接类型
     * type 2 图文和多媒体
     ******************************************/
    @Override
    public int getItemViewType(int position) {
        // URL entries take precedence over style: an item with a non-empty URL list and style 3 is
        // type 1.
        OrganizeContent content = (OrganizeContent) getItem(position);

        // 先看是否有Url
        List<UrlEntry> urlsEntry = content.getUrlList();

        if (null != urlsEntry && !urlsEntry.isEmpty())
            // 多链接类型
            return 1;

        // 图文和多媒体类型
        if(content.getStyle() == 3)
            return 2;

        // 普通类型
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover all three values 0 to 2 that getItemViewType returns, so ListView keeps a
        // separate recycling pool per type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object tag = null;
        int type = getItemViewType(position);

        if(type == 1){
            ViewUrlHolder urlTag = null;

            if(convertView != null)
                tag = convertView.getTag();

            // The instanceof check inflates a fresh URL layout whenever a reused view holds a
            // different holder type.
            if(convertView != null && tag instanceof ViewUrlHolder)
                urlTag = (ViewUrlHolder) convertView.getTag();
            else{
                urlTag = new ViewUrlHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.item_content_url_layout, parent, false);

                urlTag.itemRoot = convertView.findViewById(R.id.item_root);
                urlTag.urlsWidget = new OrgUrlConListWidget(urlTag.itemRoot, context);

                convertView.setTag(urlTag);
            }

            loadUrlItemData(position, urlTag);
        }
        else if(type == 0){
            ViewHolder holder;

            if(convertView != null)
                tag = convertView.getTag();

            // Types 0 and 2 share the same layout and binding; giving them separate type numbers
            // only keeps their recycled views in separate pools.
            if(convertView != null && tag instanceof ViewHolder)
                holder = (ViewHolder) convertView.getTag();
            else{
                convertView = LayoutInflater.from(context).inflate(R.layout.item_content_layout, parent, false);
                holder = loadItemView(convertView);
            }

            loadItemData(position, holder);
        }
        else if(type == 2){
            ViewHolder holder;

            if(convertView != null)
                tag = convertView.getTag();

            if(convertView != null && tag instanceof ViewHolder)
                holder = (ViewHolder) convertView.getTag();
            else{
                convertView = LayoutInflater.from(context).inflate(R.layout.item_content_layout, parent, false);
                holder = loadItemView(convertView);
            }

            loadItemData(position, holder);
        }

        return convertView;
    }

    class ViewUrlHolder{
        View itemRoot;
        OrgUrlConListWidget urlsWidget;
    }

    private void loadUrlItemData(int position, ViewUrlHolder tag) {
        Object item = getItem(position);

        OrganizeContent content = (OrganizeContent) item;

        // The time is hidden only for the row at position 0, and only when hideFirst is true.
        tag.urlsWidget.setShowTime(!hideFirst || position != 0);

        tag.urlsWidget.setContent(content);
        tag.urlsWidget.showUrlContent();

        // 设置点击事件
        tag.urlsWidget.setClickEvent(this);
    }

    @Override
    public void onClickEvent(UrlEntry urlEntry, String orgId, String orgName) {
        // A null entry is ignored; when the widget passes an empty org name, the name given to the
        // constructor is used instead.
        if(urlEntry != null)
            OrgContentDetailLinkActivity.actionLuanch(context, urlEntry.getContentId(), urlEntry.getTitle(), urlEntry.getLogo(), urlEntry.getUrl(),
                            orgId, (TextUtils.isEmpty(orgName) ? this.orgName : orgName), true);
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams uiParams) {
        // Rebinds every row so that newly downloaded files are shown.
        notifyDataSetChanged();
    }

    /**
     * Returns this class's list; the parent class's list is never filled here.
     */
    public List<OrganizeContent> getData() {
        return data;
    }
}
