/*
 * Builds a green-styled grid page of app entries: the constructor inflates the page layout,
 * attaches an AppAdapter showing round logo thumbnails with a placeholder, and listens for item
 * clicks. setData replaces the list read by both the adapter and the click handler, then refreshes
 * the grid. A click opens OrgContentListActivity with the app's org id, type and name when the
 * green UI or Xianda product is configured. Otherwise it opens the app's URL in the system browser
 * activity, falling back to WebViewActivity when that start throws.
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

import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentlist.OrgContentListActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.ent.entities.AppEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.List;

/**
 * 首页页面
 */
public class AppPageItemGreen implements AdapterView.OnItemClickListener{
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
	public AppPageItemGreen(Activity activity) {
		super();
		mActivity = activity;
		rootView = View.inflate(activity, R.layout.fragment_pageritem_green, null);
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
		// Green UI is checked first; both product branches open the same content list for the
		// entry.
		if (ProductConfig.isGreenUI()) {
			OrgContentListActivity.actionLuanch(mActivity, mData.get(position).getOrgId(), mData.get(position).getOrgType(), mData.get(position).getAppName(), true);
		}else if (ProductConfig.isXianda()) {
			OrgContentListActivity.actionLuanch(mActivity, mData.get(position).getOrgId(), mData.get(position).getOrgType(), mData.get(position).getAppName(), true);
		} else {
			openBrowser(mData.get(position).getAppUrl(), position);
		}
		return;
	}
	
	/**
	 * Starts com.android.browser.BrowserActivity with the URL; if that throws, for example because
	 * the activity is not installed, the error is logged and the entry opens in WebViewActivity.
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
		private DisplayImageOptions options;

		public AppAdapter(Context mContext) {
			super();
			this.mContext = mContext;
			// One options object for every row: logos are drawn round and show the head drawable
			// until loaded.
			options = new DisplayImageOptions();
			options.setShowRound(true);
			options.setPlaceHolderResId(R.drawable.head);
		}

		@Override
		public int getCount() {
			// Only a null list gives zero here; an empty list gives its own size, also zero.
			return mData == null  ? 0
					: AppPageItemGreen.this.mData.size();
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
			ViewHolder holder;
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_pageritem_green, parent, false);
				// The ViewHolder constructor looks up the views and stores itself as the tag, so
				// the getTag below returns it for new and recycled views alike.
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();
			// Positions beyond the data hide the icon and name instead of binding them.
			if (position < mData.size()) {
				// Loads the app's logo as a thumbnail through YImageLoader with the round,
				// placeholder options.
				YImageLoader.getInstance().displayThumbImage(mData.get(position).getAppLogo(),
						holder.iconImage,options);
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
			public ViewHolder(View convertView) {
				iconImage = (ImageView) convertView
						.findViewById(R.id.image);
				desc = (TextView) convertView.findViewById(R.id.desc);
				convertView.setTag(this);
			}
		}
	}


	
	
	
	
}
