/*
 * Header fragment that shows a user's avatar, name-or-Iid and a sex icon, filled in by a host that
 * calls updateHeaderView after the view exists. Tapping the avatar routes by class name to a
 * personal-info screen. A setup icon forwards its taps to a listener the host supplies through
 * setOnSetupClick.
 */
package com.dravivan.app.personalcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

public class PersonalHeaderFragment extends BaseFragment{
	public static final String PERSON_HEADER_BG = "person_header_bg";

	private LinearLayout mHeadBg;

	private HeadView mHeadView;

	private TextView mNickView;

	private TextView editInfo;

	private ImageView mSexView;

	private TextView mSignatureView;

	private View setup;

	/**
	 * Listener that the setup icon's click handler forwards to; it holds null until the host calls
	 * setOnSetupClick.
	 */
	private View.OnClickListener onSetupClick = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_center_header,
				container, false);

		mHeadBg = (LinearLayout) view
				.findViewById(R.id.ll_personal_header_bg);

		mHeadView = (HeadView) view.findViewById(R.id.head_contact);
		mNickView = (TextView) view.findViewById(R.id.tv_conatct_nick);
		mSexView = (ImageView) view.findViewById(R.id.tv_sex);
		editInfo = (TextView)view.findViewById(R.id.edit_info);
		editInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		setup = view.findViewById(R.id.iv_setup);
		setup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSetupClick.onClick(view);
			}
		});

		return view;
	}

	/**
	 * Must be called after onCreateView, since it touches the setup view. A non-null listener
	 * makes the icon visible; passing null leaves the visibility as it was.
	 */
	public void setOnSetupClick(View.OnClickListener l){
		onSetupClick = l;
		if(onSetupClick!=null){
			setup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Redraws only the avatar for the given user's id and leaves the name and sex views as they
	 * are.
	 */
	public void refreshHead(UserEntity user){
	    mHeadView.displayThumbHead(user.getUserId());
	}
	
	
	/**
	 * Sets a new avatar click listener on every call. The male flag picks the male icon; any other
	 * value picks the female icon.
	 */
	public void updateHeaderView(UserEntity user) {
	    mHeadView.displayThumbHead(user.getUserId());
		mHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				// The target is a class-name string, so a renamed or moved activity is not caught
				// at compile time.
				ActivityRouter.jump(getActivity() , "com.dravivan.im.contact.PersonalInfoActivity");
            }
        });

		mNickView.setText(user.getUserNameOrIid());
		mSexView.setImageResource(user.isMale()? R.drawable.icon_sex_male : R.drawable.icon_sex_female);
	}
}
