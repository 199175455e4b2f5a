/*
 * One page of the home pager: a grid of organizations, each showing a logo and a name, where a tap
 * opens the organization. The constructor inflates the page layout and wires the grid to an inner
 * adapter that reads mData directly, so setData only swaps the list and asks the grid to redraw. A
 * MediaFileHelper callback also redraws the grid when a file download finishes. getView fills an
 * item only when the grid's isOnLayout returns true and the child count equals the position.
 */
package com.dravivan.org.mvp.orglist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentlist.OrgContentListActivity;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.List;

/**
 * 主页Pager中的中的View
 */
public class OrgHomeListPager implements AdapterView.OnItemClickListener {
    private static final String TAG = "OrgHomeListPager";
    private View rootView;
    private JudgeLayoutGridView gridView;
    private AppAdapter appAdapter;
    private List<OrgEntity> mData;

    private MediaFileHelper mMediaFileHelper;

    /**
     * The list is kept by reference, so the adapter's count and items follow it until the next
     * setData.
     */
    public void setData(List<OrgEntity> data) {
        mData = data;
        appAdapter.notifyDataSetChanged();
    }

    private Activity mActivity;

    /**
     * Redraws the whole grid whenever the helper reports a finished download.
     */
    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams uiParams) {
            appAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The adapter must exist before setData or the download callback runs, since both call
     * notifyDataSetChanged on it.
     */
    public OrgHomeListPager(Activity activity) {
        mActivity = activity;
        mMediaFileHelper = new MediaFileHelper(activity);
        mMediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
        rootView = View.inflate(activity, R.layout.fragment_pageritem_green, null);

        gridView = (JudgeLayoutGridView) rootView.findViewById(R.id.gridview);
        gridView.setOnItemClickListener(this);
        appAdapter = new AppAdapter(activity);
        gridView.setAdapter(appAdapter);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps directly into mData, the list passed to the last setData.
        String orgId = mData.get(position).getOrgId();
        mData.get(position).getOrgName();
        // With isGreenUI the detail screen opens; otherwise, with isXianda, the content list
        // opens. If neither holds, the tap does nothing.
        if (ProductConfig.isGreenUI()) {
            OrgDetailActivity.actionLuanch(mActivity, orgId);
        } else if (ProductConfig.isXianda()) {
            OrgContentListActivity.actionLuanch(mActivity, orgId, true, false);
        }
    }

    private void openBrowser(String url, int position) {

        // Targets the stock browser component explicitly. If starting it throws, the error is
        // logged and startWebView is called instead.
        try {
            Intent intent = new Intent();

            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.setClassName("com.android.browser",
                    "com.android.browser.BrowserActivity");
            mActivity.startActivity(intent);

        } catch (Exception e) {
            YLog.e(e);
            // 创建内置浏览器
            startWebView(position);
        }

    }

    public void startWebView(int position) {

    }


    private class AppAdapter extends BaseAdapter {

        private Context mContext;

        private DisplayImageOptions options;

        public AppAdapter(Context context) {
            mContext = context;
            // One options object is shared by every item in this grid.
            options = new DisplayImageOptions();
            options.setShowRound(true);
            options.setPlaceHolderResId(R.drawable.head);
        }

        @Override
        public int getCount() {
            // Before any data is set, the grid is empty rather than throwing.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_pageritem_green, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // For example, position 0 is bound while the grid has no children yet, but a call for
            // position 2 while four children are attached returns the view without changing its
            // contents.
            if (((JudgeLayoutGridView) parent).isOnLayout()
                    && parent.getChildCount() == position) {
                loadItemData(position, holder);
            }
            return convertView;
        }

        private void loadItemData(int position, ViewHolder holder) {
            OrgEntity orgEntity = mData.get(position);
            // Set on every bind, before the shared options are passed to the image loader.
            options.setNotUseGlide(true);

            YImageLoader.getInstance().displayThumbImage(orgEntity.getLogoId(),
                    holder.iconImage, options);
            holder.desc.setText(orgEntity.getOrgName());

        }


        class ViewHolder {
            ImageView iconImage;
            TextView desc;

            /**
             * Storing the holder as the view's tag lets getView reuse it for recycled views
             * without looking up the children again.
             */
            public ViewHolder(View convertView) {
                iconImage = (ImageView) convertView.findViewById(R.id.image);
                desc = (TextView) convertView.findViewById(R.id.desc);
                convertView.setTag(this);
            }
        }
    }


}
