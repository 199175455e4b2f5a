/*
 * Builds the search entry screen: a fixed list of four search types read from a string array, plus
 * a footer of recommended organisations. The footer is inflated before the list is set up, and its
 * tags are filled in later when the asynchronous recommendation request answers. Tapping a list
 * row routes by position to a search screen, some by class and some by class name through
 * ActivityRouter; tapping a footer tag opens that organisation's detail screen.
 */
package com.dravivan.org.search;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.DrawableUtils;
import com.dravivan.commonlibs.widget.FlowLayout;
import com.dravivan.org.R;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.mvp.searchorg.SearchOrgActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SearchMainFragment extends BaseFragment {
	private static final String TAG = SearchMainFragment.class.getSimpleName();

	private static final String ICON = "ICON";
	private static final String NAME = "NAME";
	private static final String ACTION = "ACTION";

	private ListView eListView;

	private TextView[] lvs;
	private List<String> mDatas = new ArrayList<String>();
	static String[] colors = { "#1EACE8", "#F8D153", "#1273BA", "#37A451" };
	private View footer;
	private FlowLayout mLayout;
	/**
	 * Inflates the footer and starts the recommendation request; the callback stops without
	 * touching the views on a non-zero error code, when isInvalid() reports true, or on a null or
	 * empty list.
	 */
	private void initFooter(LayoutInflater inflater) {
		footer = inflater.inflate(R.layout.org_recommond_tag_layout, null);
		mLayout = (FlowLayout) footer.findViewById(R.id.flow_layout);
		YueyunClient.getOrgService().reqGetRecommendOrg(new INotifyCallBack() {

			@Override
			public void notifyCallBack(Object paramObject) {
				UIData uidata = (UIData)paramObject;
				if(uidata.getErrorCode() !=0 ){
					return;
				}
				if(isInvalid()){
					return;
				}
				final List<OrgEntity> orgEntityList = (List<OrgEntity>) uidata
						.getData();
				if(orgEntityList==null || orgEntityList.size()<=0){
					return;
				}
				setFooterData(orgEntityList);
			}
		});
	}

	/**
	 * Expects the clicked view's tag to be an OrgEntity; a null tag is ignored.
	 */
	View.OnClickListener orgClick = new View.OnClickListener(){

		@Override
		public void onClick(View paramView) {
			OrgEntity org = (OrgEntity)paramView.getTag();
			if(org!=null){
				OrgDetailActivity.actionLuanch(getActivity(),org.getOrgId());
			}
			
		}
	};

	/**
	 * Replaces mDatas with the organisation names, then builds one clickable tag per entry in mDatas.
	 */
	private void setFooterData(final List<OrgEntity> orgEntityList) {
		{
			// Both horizontal and vertical gaps between tags are 13 dp.
			int layoutPadding = dp2px(13);// 设置间距
			mLayout.setHorizontalSpacing(layoutPadding);
			mLayout.setVerticalSpacing(layoutPadding);
		}
		// Only mDatas is cleared; views already in mLayout stay, so another call adds its tags
		// after them.
		mDatas.clear();
		for(int i=0;i<orgEntityList.size();i++){
			mDatas.add(orgEntityList.get(i).getOrgName());
		}
		int textPaddingV = dp2px(4);
		int textPaddingH = dp2px(7);

		// Every tag shares the grey pressed background; each tag's normal background gets its own
		// colour below.
		int backColor = 0xffCECECE;
		int radius = dp2px(18);
		GradientDrawable pressDrawable = DrawableUtils.createDrawable(backColor, backColor,radius);
		Random mRdm = new Random();
		for (int i = 0; i < mDatas.size(); i++) {
			TextView tv = new TextView(this.getActivity());
			int[] colorPool = {0xff3E85E7,0xff7452C8,0xff657189,0xffE93C72,0xff3BD463,
					0xffCA603F,0xff28D3BF,0xffDCC345,0xffA73DD0,0xff72C9E9,0xffC5A849};
			// nextInt(11) yields an index from 0 to 10, so neighbouring tags can get the same
			// colour.
			int color = colorPool[mRdm.nextInt(colorPool.length)];
			
			GradientDrawable normalDrawable = DrawableUtils.createDrawable(color, color,radius);
			StateListDrawable selector = DrawableUtils.createSelector(normalDrawable, pressDrawable);
			tv.setBackgroundDrawable(selector);
			String text = mDatas.get(i);
			tv.setText(text);
			tv.setTextColor(Color.rgb(255, 255, 255));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(textPaddingH, textPaddingV, textPaddingH, textPaddingV);
			// Index i in mDatas matches index i in orgEntityList because mDatas was filled from
			// that list in order, letting the listener map the tag back to the organisation.
			tv.setTag(i);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrgDetailActivity.actionLuanch(getActivity(),orgEntityList.get((Integer)v.getTag()).getOrgId());
				}
			});
			mLayout.addView(tv);
		}

	}

	List<HashMap<String, Object>> mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_main_fragment_yueyun,
				container, false);
		// The footer must exist before addFooterView below; its tags arrive later through the
		// request callback.
		initFooter(inflater);
		mList = initData();

		SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), mList,
				R.layout.icon_title_item, new String[] { ICON, NAME, ACTION },
				new int[] { R.id.img_user_icon, R.id.title, R.id.img_next_flag });
		eListView = (ListView) rootView.findViewById(R.id.msg_list_view);
		// Added before setAdapter, which older ListView versions require for footers.
		eListView.addFooterView(footer);
		eListView.setAdapter(adapter);
		eListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 3 follow the row order built in initData; the footer sits at
				// position 4 and falls to the default case.
				switch (position) {
				case 0:
					SearchOrgActivity.actionLuanch(SearchMainFragment.this.getActivity());
					break;
				case 1:
					ActivityRouter.jump(SearchMainFragment.this.getActivity(), "com.dravivan.im.contact.addfriend.AddFriendActivity");
					break;
				case 2:
					SearchRssActivity.actionLuanch(SearchMainFragment.this.getActivity());
					// Passing 0 for both animations opens the next screen without a transition.
					SearchMainFragment.this.getActivity().overridePendingTransition(0, 0);
					break;
				case 3:
					ActivityRouter.jump(SearchMainFragment.this.getActivity(), "com.dravivan.im.talk.SearchActivity2");
					SearchMainFragment.this.getActivity().overridePendingTransition(0, 0);
					break;
				default:
					break;
				}
			}
		});
		// The search box opens the same screen as list position 1.
		rootView.findViewById(R.id.search_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityRouter.jump(SearchMainFragment.this.getActivity(), "com.dravivan.im.contact.addfriend.AddFriendActivity");
			}
		});
		return rootView;
	}

	/**
	 * Builds one map per row holding icon, name and arrow resources under the keys bound by
	 * SimpleAdapter; the search_type array needs at least four entries or strs[3] throws.
	 */
	private List<HashMap<String, Object>> initData() {
		List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
		String[] strs = getResources().getStringArray(R.array.search_type);
		HashMap<String, Object> dto = new HashMap<String, Object>();
		dto.put(ICON,R.drawable.icon_search_org);
		dto.put(NAME, strs[0]);
		dto.put(ACTION, R.drawable.icon_enter);
		mList.add(dto);
		HashMap<String, Object> dto2 = new HashMap<String, Object>();
		dto2.put(ICON,R.drawable.icon_search_friend);
		dto2.put(NAME, strs[1]);
		dto2.put(ACTION, R.drawable.icon_enter);
		mList.add(dto2);
		HashMap<String, Object> dto3 = new HashMap<String, Object>();
		dto3.put(ICON,R.drawable.icon_search_content);
		dto3.put(NAME, strs[2]);
		dto3.put(ACTION, R.drawable.icon_enter);
		mList.add(dto3);
		HashMap<String, Object> dto4 = new HashMap<String, Object>();
		dto4.put(ICON,R.drawable.icon_search_im);
		dto4.put(NAME, strs[3]);
		dto4.put(ACTION, R.drawable.icon_enter);
		mList.add(dto4);

		return mList;
	}


}
