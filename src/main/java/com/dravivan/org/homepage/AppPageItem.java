/*
 * Builds one grid page of app entries: the constructor inflates the page layout, attaches an
 * AppAdapter to its GridView and listens for item clicks. setData replaces the list that both the
 * adapter and the click handler read, then refreshes the grid. Clicking a listed app opens
 * OrgContentListActivity with its org id, type and name when ProductConfig.isXianda() is true, and
 * otherwise WebViewActivity with its URL and name as the "url" and "title" extras.
 */
package com.dravivan.org.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.image.imageloader.YImageLoaderHttp;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentlist.OrgContentListActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.component.file.HttpFileUrlHelper;
import com.dravivan.sdklib.yueyunsdk.ent.entities.AppEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.List;

/**
 * 首页页面
 */
public class AppPageItem implements AdapterView.OnItemClickListener{
	private View rootView;
	private Activity mActivity;
	private GridView gridView;
	/**
	 * Null until setData is called; the adapter then reports no items.
	 */
	private List<AppEntity.AppDetail> mData;
	private AppAdapter appAdapter;

	/**
	 * The adapter reads mData on each call, so notifying it is enough to show the new list.
	 */
	public void setData(List<AppEntity.AppDetail> data) {
		this.mData = data;
		if (this.appAdapter != null) {
			appAdapter.notifyDataSetChanged();
		}
	}
	public AppPageItem(Activity activity) {
		super();
		mActivity = activity;
		rootView = View.inflate(activity, R.layout.fragment_pageritem, null);
		gridView = (GridView) rootView.findViewById(R.id.gridview);
		gridView.setOnItemClickListener(this);
		appAdapter = new AppAdapter(activity);
		gridView.setAdapter(appAdapter);
	}

	public View getRootView() {
		return rootView;
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Clicks past the end of the data are ignored; with 8 apps, position 8 returns here.
		if (position > mData.size()-1) {
			return;
		}
		if (ProductConfig.isXianda()) {
			OrgContentListActivity.actionLuanch(mActivity, mData.get(position).getOrgId(), mData.get(position).getOrgType(), mData.get(position).getAppName(), true);
		}else {
			startWebView(position);
		}
		return;
	}
	
	/**
	 * Tries to show the URL in com.android.browser.BrowserActivity; if starting it throws, for
	 * example because that activity is not installed, the error is logged and the entry opens in
	 * WebViewActivity.
	 */
	private void openBrowser(String url, int position) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri
					.parse(url);
			intent.setData(content_url);
			intent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			mActivity.startActivity(intent);
		} catch (Exception e) {
			YLog.e(e);
			startWebView(position);
		}
	}
	/**
	 * Reads URL and title from the entry at position, so position must be inside mData.
	 */
	public void startWebView(int position){
		mActivity.startActivity(new Intent(mActivity, WebViewActivity.class).putExtra("url", mData.get(position).getAppUrl()).putExtra("title", mData.get(position).getAppName()));
	}
	class AppAdapter extends BaseAdapter {
		private Context mContext;

		public AppAdapter(Context mContext) {
			super();
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			// A null list and an empty list both give zero items.
			return mData == null || mData.size() == 0 ? 0
					: AppPageItem.this.mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is built once per inflated view and kept as its tag, so recycled views
			// reuse it.
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_pageritem, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.iconImage = (ImageView) convertView
						.findViewById(R.id.image);

				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			convertView.setBackgroundResource(R.drawable.list_item_selector);
			// Positions beyond the data hide the icon and name instead of binding them.
			if (position < mData.size()) {
				// The icon URL is built from the app's logo by HttpFileUrlHelper and loaded into
				// the icon by YImageLoaderHttp.
				String imageUrl = HttpFileUrlHelper.getDownloadUrl(
						mData.get(position).getAppLogo(),
						1, "",
						2);
				YImageLoaderHttp.getInstance().displayImage(imageUrl, holder.iconImage);
				holder.desc.setText(mData.get(position).getAppName());
			} else {
				holder.iconImage.setVisibility(View.INVISIBLE);
				holder.desc.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView iconImage;
			TextView desc;
		}
	}


	
	
	
	
}
