/*
 * Runs a keyword search over organisation content while the user types and lists the matches. Each
 * text change calls the org service directly, replaces the contents of the shared data list and
 * tells RssAdapter to redraw, since the adapter reads that list directly. Tapping a result opens
 * the content detail screen with the entry's fields as extras, and the cancel button or the
 * background closes the screen.
 */
package com.dravivan.org.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailLinkActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.SearchOrgEntry;

import java.util.ArrayList;
import java.util.List;

public class SearchRssFragment extends BaseFragment implements View.OnClickListener{
	
	private EditText etCondition;
	RssAdapter adapter;

	private ListView listResult;

	/**
	 * Trimmed text from the most recent edit.
	 */
	private String condition = null;

	/**
	 * Backing list shared with RssAdapter; it is changed in place and then notifyDataSetChanged is
	 * called, so the adapter never holds a copy.
	 */
	private List<SearchOrgEntry> data = new ArrayList<SearchOrgEntry>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
		view.findViewById(R.id.bg).setOnClickListener(this);

		etCondition = (EditText) view.findViewById(R.id.et_condition);
		etCondition.setHint(R.string.search_sub_hint);
		etCondition.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				condition = s.toString().trim();
				// The length test uses the untrimmed text, so "  " (length 2) still searches, with
				// an empty condition.
				if (s.length() >= 1) {
					List<SearchOrgEntry> org = YueyunClient.getOrgService().searchOrgContentByKeyword(condition);
					data.clear();
					data.addAll(org);
					// adapter is assigned further down in this method; the watcher only fires on
					// later edits, by which time it exists.
					adapter.notifyDataSetChanged();
				}else {
					data.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});

		listResult = (ListView) view.findViewById(R.id.lv_result);
		adapter = new RssAdapter();
		listResult.setAdapter(adapter);
		listResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header, so the clicked position indexes data directly.
				SearchOrgEntry en = data.get(position);
				SearchRssFragment.this.getActivity().startActivity(new Intent(SearchRssFragment.this.getActivity().getBaseContext(), OrgContentDetailLinkActivity.
						class).putExtra("TITLE", en.getOrgName()).putExtra("LOGO", en.getLogoId())
						.putExtra("LINK_URL", en.getLinkUrl())
						.putExtra("ARTICAL_ID", en.getContentId())
						.putExtra("SRC_FROM_ID",en.getOrgId())
						.putExtra("SRC_FROM_NAME", en.getOrgName()));
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Cancel finishes without an exit animation; a background tap hides the keyboard first and
		// keeps the default animation.
		if (id == R.id.tv_cancel) {
			getActivity().finish();
			getActivity().overridePendingTransition(0, 0);
		} else if (id == R.id.bg) {
			hideSoftKeyboard();
			getActivity().finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class RssAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public SearchOrgEntry getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int viewtype = getItemViewType(position);
			ViewHolder2 holder2;
			if (convertView == null) {
				holder2 = new ViewHolder2();
				convertView = loadConvertView2(convertView, holder2, viewtype, parent);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}

			loadHolderData2(holder2, position, parent);
			return convertView;
		}
		

			/**
			 * Inflates msg_item, caches its child views in the holder and stores the holder as the
			 * row's tag for reuse by getView.
			 */
			private View loadConvertView2(View convertView, ViewHolder2 holder, int type, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity().getBaseContext())
							.inflate(R.layout.msg_item, parent, false);
					holder.headView = (HeadView) convertView.findViewById(R.id.head_view);
					holder.tvDivider = (TextView) convertView.findViewById(R.id.tv_divider);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.txtChatTime = (TextView) convertView.findViewById(R.id.chat_time);
					holder.textInfo = (TextView) convertView.findViewById(R.id.title_desc);
					holder.tvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
					holder.tvUnreadRss = (TextView) convertView.findViewById(R.id.tv_new_rss);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder2) convertView.getTag();
				}
				//初始状态下
				holder.tvUnreadRss.setVisibility(View.GONE);
				return convertView;
			}

			/**
			 * Sets every view's visibility on each bind because rows are recycled; in the end
			 * title, description and head are shown while time, unread badges and divider are
			 * hidden.
			 */
			private void loadHolderData2(ViewHolder2 holder, int position, final ViewGroup parent) {
				SearchOrgEntry data = getItem(position);
				
					holder.tvUnreadRss.setVisibility(View.GONE);
					holder.tvUnread.setVisibility(View.GONE);
					holder.txtChatTime.setVisibility(View.VISIBLE);
					holder.textInfo.setVisibility(View.VISIBLE);
					holder.title.setText(data.getOrgName());
					holder.tvDivider.setVisibility(View.GONE);
					holder.txtChatTime.setVisibility(View.GONE);
					holder.textInfo.setText(data.getContent());
					holder.headView.displayThumbHead(data.getLogoId());
			}


		/**
		 * Cached child views of one result row, kept as the row's tag.
		 */
		public final class ViewHolder2 {
			public HeadView headView;
			public TextView textInfo;
			public TextView title;
			public TextView tvDivider;
			public TextView tvUnread;
			public TextView tvUnreadRss;
			public TextView txtChatTime;
		}
	}


}
