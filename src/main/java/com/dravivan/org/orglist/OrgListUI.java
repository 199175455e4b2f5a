/*
 * Hosts the organization list screen. It puts an OrgListFragment, set to list type 2, into the
 * frame and builds a title bar with back and publish buttons. Title bar clicks come to onClick,
 * where back closes the screen and the right button opens organization creation. showMenu toggles
 * a popup with create and search entries. Each entry opens its screen and closes the popup, and
 * the dismiss listener clears the field so that the next call builds the popup again.
 */
package com.dravivan.org.orglist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;
import com.dravivan.org.mvp.createorg.CreateOrgActivity;
import com.dravivan.org.mvp.orglist.OrgListFragment;
import com.dravivan.org.mvp.searchorg.SearchOrgActivity;

/**
 * 组织号列表
 */
public class OrgListUI extends BaseActivity implements View.OnClickListener {

    private OrgListFragment fragment;

	private TitleModule titleModule;

	/**
	 * Starts this screen from an activity; no extras are needed.
	 */
	public static void actionLaunch(Activity context) {
		Intent intent = new Intent(context.getBaseContext(), OrgListUI.class);
		context.startActivity(intent);
	}

	/**
	 * Same launch from a fragment, using its host activity's context, so the fragment must be
	 * attached when this is called.
	 */
	public static void actionLaunch(Fragment context) {
		Intent intent = new Intent(context.getActivity().getBaseContext(),
				OrgListUI.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_list);
        fragment = new OrgListFragment();
        fragment.setListType(2);
        // replace puts the new fragment into the frame and removes whatever was there before.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_org_list,
                fragment).commit();
 
        initTitle();

	}
    private void initTitle(){
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true,false,true,false,true);
        titleModule.setActionTitle(getString(R.string.my_propaganda));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        titleModule.setActionRightIcon(R.drawable.icon_publish);
        // The activity itself receives the title bar clicks, which are handled in onClick.
        titleModule.setEvent(this);
    }


    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_img_event_layout) {
            finish();
        } else if (id == R.id.right_img_event_layout) {
            CreateOrgActivity.actionLuanch(this);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No items are handled here; every selection goes to the base class.
		switch (item.getItemId()) {
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Non-null only while the popup is built and showing. showMenu uses it as the toggle state.
	 */
	private PopupWindow mPopupWindow;

	private void showMenu() {
		// A second call while the popup is up closes it and returns, so repeated calls alternate
		// between open and closed.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
			return;
		}
		if (mPopupWindow == null) {
			initPopuptWindow();
		}
		// The popup drops down below img_right. Dismissing it by any route clears the field
		// through the listener set next.
		mPopupWindow.showAsDropDown(findViewById(R.id.img_right));
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mPopupWindow = null;
			}
		});
	}

	@SuppressLint("InflateParams")
	private void initPopuptWindow() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent, so the root's layout params are not applied; the popup's size
		// comes from setWindowLayoutMode below.
		View popupWindowView = inflater.inflate(
				R.layout.search_add_windown_layout, null, false);
		// Only the create and search entries stay visible; the other views listed here are hidden.
		popupWindowView.findViewById(R.id.relayout1).setVisibility(View.GONE);
		popupWindowView.findViewById(R.id.textView1).setVisibility(View.GONE);
		popupWindowView.findViewById(R.id.relayout3).setVisibility(View.GONE);
		popupWindowView.findViewById(R.id.textView3).setVisibility(View.GONE);
		popupWindowView.findViewById(R.id.textView4).setVisibility(View.GONE);

		popupWindowView.findViewById(R.id.create_group).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CreateOrgActivity.actionLuanch(OrgListUI.this);
						// The popup closes after creation is launched, and its dismiss listener
						// then clears mPopupWindow.
						mPopupWindow.dismiss();
					}
				});
		popupWindowView.findViewById(R.id.create_search_org).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SearchOrgActivity.actionLuanch(OrgListUI.this);
						mPopupWindow.dismiss();
					}
				});
		mPopupWindow = new PopupWindow(popupWindowView);
		mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is set so that, together with outside-touchable, a touch outside can
		// dismiss the popup. The popup is not focusable, so the activity keeps key input.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(false);
	}
}
