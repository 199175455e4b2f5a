/*
 * Fragment showing a contact's header: avatar, nickname, birthday with a sex icon, and signature.
 * onCreateView only finds the views and switches from the combined sex/birthday text to the row
 * that has an icon. The content comes later from refreshHead or updateHeaderView, which write to
 * those view fields, so they must run after the view has been created.
 */
package com.dravivan.app.personalcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

import java.util.ArrayList;

/**
 * @description 通讯录头像部分
 */
public class ContactHeaderFragment extends BaseFragment {

    /**
     * 头像
     */
    private HeadView mHeadView;
    /**
     * 昵称
     */
    private TextView mNickView;
    /**
     * 性别年龄
     */
    private TextView mSexBirthdayView;

    /**
     * 签名
     */
    private TextView mSignatureView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_contact_header, container, false);

        mHeadView = (HeadView) view.findViewById(R.id.head_contact);
        mNickView = (TextView) view.findViewById(R.id.tv_conatct_nick);
        mSexBirthdayView = (TextView) view.findViewById(R.id.tv_contact_sex_birthday);
        tvSexBirthday=(TextView)view.findViewById(R.id.tv_sex_birthday);
        ivSex=(ImageView)view.findViewById(R.id.iv_sex);
        sexBirthdayLayout=view.findViewById(R.id.sex_birthday_layout);

        // The layout offers two ways to show sex and birthday; this fragment uses the icon row and
        // hides the combined text view.
        sexBirthdayLayout.setVisibility(View.VISIBLE);
        mSexBirthdayView.setVisibility(View.GONE);
        mSignatureView = (TextView) view.findViewById(R.id.tv_contact_signature);

        return view;
    }

    /**
     * 刷新头像
     *
     */
    public void refreshHead(UserEntity user, boolean head) {
        updateHeaderView(user, head);
    }

    private TextView tvSexBirthday;
    private ImageView ivSex;
    private View sexBirthdayLayout;

    /**
     * 更新头像布局
     *
     * @param user
     */
    public void updateHeaderView(final UserEntity user, boolean isRefresh) {
        //显示头像
        mHeadView.displayThumbHead(user.getUserId());
        //设置头像点击事件
        mHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets a one-item list holding the user id as a string, with request
                // code 0 and "3" passed through as they are.
                ArrayList<String> pics = new ArrayList<String>();
                pics.add(String.valueOf(user.getUserId()));
                PhotoDisplayActivity.jumpForResult(getActivity(), 0, pics, String.valueOf(3));
            }
        });

        //昵称
        mNickView.setText(user.getUserNameOrIid());
        //生日
        String birthday = user.getBirthday();
        // An empty or null birthday sets empty text, so a value from an earlier user does not
        // remain when the fragment is refreshed.
        if (TextUtils.isEmpty(birthday)) {
            tvSexBirthday.setText("");
        } else {
            tvSexBirthday.setText(birthday);
        }
        // The icon is set as the background, and any user for whom isMale is false gets the female
        // icon.
        ivSex.setBackgroundResource(user.isMale()?R.drawable.icon_sex_male:R.drawable.icon_sex_female);
        //个性签名
        String signature = user.getSignature();
        if (TextUtils.isEmpty(signature)) {
            mSignatureView.setText("");
        } else {
            mSignatureView.setText(signature);
        }
    }


}
