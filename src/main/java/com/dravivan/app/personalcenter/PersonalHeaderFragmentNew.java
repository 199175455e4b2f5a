/*
 * Header fragment that shows a user's avatar, name-or-Iid, and a line joining sex and birthday.
 * Tapping the avatar opens the photo viewer for the self id from the auth service, whichever user
 * the header was filled with.
 */
package com.dravivan.app.personalcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

import java.util.ArrayList;

public class PersonalHeaderFragmentNew extends BaseFragment{
	private LinearLayout mHeadBg;

	private HeadView mHeadView;

	private TextView mNickView;

	private TextView mSexBirthdayView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_header_new,container, false);
		mHeadBg = (LinearLayout) view
				.findViewById(R.id.ll_personal_header_bg);
		mHeadView = (HeadView) view.findViewById(R.id.head_contact);
		mNickView = (TextView) view.findViewById(R.id.tv_conatct_nick);
		mSexBirthdayView = (TextView) view
				.findViewById(R.id.tv_contact_sex_birthday);
		return view;
	}
	
	/**
	 * Delegates to updateHeaderView with the same arguments.
	 */
	public void refreshHead(UserEntity user ,boolean forceDowload){
		updateHeaderView(user, forceDowload);
	}
	
	
	public void updateHeaderView(UserEntity user , boolean forceDowload) {
        // Must be called after onCreateView, since it writes to the views found there.
        mHeadView.displayThumbHead(user.getUserId());
		mHeadView.setOnClickListener(onClickListener);
		mNickView.setText(user.getUserNameOrIid());
		// Joins the sex string and the birthday with five spaces, e.g. the female string, five
		// spaces, then whatever getBirthday returns.
		mSexBirthdayView.setText(getString(user.isMale() ? R.string.male : R.string.female)
				+ "     " + user.getBirthday());
	}

	/**
	 * Created once per fragment and attached again on each update. It opens the viewer for result
	 * with request code 0, a one-element list holding the self id, and the string "3" as passed.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ArrayList<String> imagsIds = new ArrayList<>();
			imagsIds.add(String.valueOf(YueyunClient.getAuthService().getSelfId()));
			PhotoDisplayActivity.jumpForResult(getActivity() , 0 ,
					imagsIds ,
					String.valueOf(3));
		}
	};
}
