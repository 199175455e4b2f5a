/*
 * Screen body for writing a consultation message to an organisation user, or replying to one, with
 * up to three attached pictures. Its arguments come from the hosting Activity's intent, and
 * isReply picks the label wording. Picture names from the gallery, camera and crop callbacks of
 * the PhotoFragment base collect in choosedPicsPath, which drives the grid adapter, the
 * three-picture limit and the request payload. An AdvisoryPresenter created in onCreateView sends
 * the request and reports back through handleSendSucc, handleReplySucc, showError and
 * handleUserChange until onDestroyView recycles it.
 */
package com.dravivan.org.mvp.advisory;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.image.photo.PhotoFragment;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.permission.PermissionListener;
import com.dravivan.commonlibs.permission.Rationale;
import com.dravivan.commonlibs.permission.RationaleListener;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.friend.entities.UserChangedNotify;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdvisoryFragment extends PhotoFragment implements View.OnClickListener, AdvisoryContract.View {
    /**
     * Upper bound on attached pictures, checked against choosedPicsPath.size() before any gallery
     * or camera pick.
     */
    public static final int MAX_IMG_COUNT = 3;

    private static final String TAG = AdvisoryFragment.class.getSimpleName();

    /**
     * Request code that ties the camera permission request to its handling in permissionListener.
     */
    private static final int REQ_CODE_PERMISSION_CAMERA = 1002;

    /**
     * Request code passed to the settings dialog shown when a permission is permanently denied.
     */
    private static final int REQUEST_CODE_SETTING = 300;

    private String orgId;
    /**
     * Filled from the intent; 0 when the extra is absent.
     */
    private int targetUserId;
    private TextView mTvTargetUserName;
    private EditText mEtAdvisoryContent;
    private GridView mGvPics;

    private AdvisoryContract.Presenter presenter;
    private PicAdapter adapter;
    private String targetUserNick;
    private boolean isReply;
    private String leaveMsgId;

    @Override
    public void handleUserChange(UserChangedNotify userChangedNotify) {
        List<UserEntity> updateFriends = userChangedNotify.getUserBasicInfos();
        // A null or empty update list means nothing to relabel.
        if (updateFriends == null || updateFriends.isEmpty()) {
            return;
        }

        // Relabels only when the target user is among the changed users, and stops at the first
        // match.
        for (UserEntity updateFriend : updateFriends) {
            if (updateFriend.getUserId() == targetUserId) {
                setNickname();
                break;
            }
        }
    }

    @Override
    public void handleSendSucc() {
        showTip(getActivity().getString(R.string.advisory_send_succ));
        // Closes the hosting Activity once sending succeeded, so the user leaves the screen.
        getActivity().finish();
    }

    @Override
    public void handleReplySucc() {
        showTip(getActivity().getString(R.string.advisory_reply_succ));
        getActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_org_advisory, container, false);
        // The presenter's constructor calls setPresenter, so presenter is set before any button
        // can use it.
        new AdvisoryPresenter(this);
        // Arguments are read before initViews because setNickname there uses isReply and
        // targetUserNick.
        initArgs();
        initViews(mRootView);
        return mRootView;
    }

    private void initArgs() {
        this.orgId = getActivity().getIntent().getStringExtra(OrgAdvisoryActivity.ORG_ID);
        this.targetUserId = getActivity().getIntent().getIntExtra(OrgAdvisoryActivity.TARGET_USER_ID, 0);
        this.leaveMsgId = getActivity().getIntent().getStringExtra(OrgAdvisoryActivity.LEAVE_MSG_ID);
        this.targetUserNick = getActivity().getIntent().getStringExtra(OrgAdvisoryActivity.TARGET_USER_NICK);
        this.isReply = getActivity().getIntent().getBooleanExtra(OrgAdvisoryActivity.IS_REPLY, false);
    }

    @Override
    public void onDestroyView() {
        // Recycling unregisters the user-change notifier and clears the presenter's view, so
        // responses arriving after the view is gone are dropped; nulling the field keeps a second
        // call from recycling again.
        if (presenter != null) {
            presenter.recycle();
            setPresenter(null);
        }
        super.onDestroyView();
    }

    private void initViews(View rootView) {
        mTvTargetUserName = (TextView) rootView.findViewById(R.id.tv_target_user_name);
        mEtAdvisoryContent = (EditText) rootView.findViewById(R.id.et_advisory_content);
        mGvPics = (GridView) rootView.findViewById(R.id.gv_pics);
        ImageButton mIbChoosePics = (ImageButton) rootView.findViewById(R.id.ib_choose_pics);
        mIbChoosePics.setOnClickListener(this);
        ImageButton mIbCamera = (ImageButton) rootView.findViewById(R.id.ib_camera);
        mIbCamera.setOnClickListener(this);

        setNickname();

        adapter = new PicAdapter();
        mGvPics.setAdapter(adapter);

    }

    private void setNickname() {
        // isReply only chooses between the send and reply wording; both insert targetUserNick.
        if (!isReply) {
            mTvTargetUserName.setText(getActivity().getString(R.string.send_advisory_to, targetUserNick));
        } else {
            mTvTargetUserName.setText(getActivity().getString(R.string.reply_advisory_to, targetUserNick));
        }
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(AdvisoryContract.Presenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Each delete icon carries its row position as its tag, set in setItemData.
     */
    View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Casting to int selects the index overload of remove, so tag 1 drops the second
            // picture rather than looking for an equal object.
            int position= (int) v.getTag();
            choosedPicsPath.remove(position);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 发布咨询
     */
    public void publishAdvisory() {
        String advisoryContent = mEtAdvisoryContent.getText().toString().trim();
        // Trimmed text and pictures decide together: blank text with one picture is still sent,
        // with empty content.
        if (TextUtils.isEmpty(advisoryContent) && choosedPicsPath.size() == 0) {
            showToast(R.string.plz_write_more);
            return;
        }
        // The presenter's response callback dismisses this progress dialog on success and failure
        // alike.
        showProgress(getActivity().getString(R.string.advisory_sending));
        presenter.reqSendLeaveMsg(orgId, targetUserId, advisoryContent, choosedPicsPath);
    }

    /**
     * 回复咨询
     */
    public void replyAdvisory() {
        String advisoryContent = mEtAdvisoryContent.getText().toString().trim();
        if (TextUtils.isEmpty(advisoryContent) && choosedPicsPath.size() == 0) {
            showToast(R.string.plz_write_more);
            return;
        }
        showProgress(getActivity().getString(R.string.advisory_replying));
        // A reply is addressed by leaveMsgId from the intent, not by orgId or targetUserId.
        presenter.reqReplayLeaveMsg(leaveMsgId, advisoryContent, choosedPicsPath);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to AndPermission, which reports to permissionListener with the request
        // code.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            switch (requestCode) {
                case REQ_CODE_PERMISSION_CAMERA: {
                    // Camera and storage were granted, so the photo flow starts.
                    takePhoto();
                    break;
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                // The settings dialog is tagged with REQUEST_CODE_SETTING for its return.
                AndPermission.defaultSettingDialog(getActivity(), REQUEST_CODE_SETTING).show();
            } else {
                switch (requestCode) {
                    case REQ_CODE_PERMISSION_CAMERA: {
                        break;
                    }
                }
            }

        }
    };

    private void reqCameraPermission() {
        // Asks for camera and storage together, since onClick only takes a photo when both are
        // held; a rationale dialog appears when the system asks for one.
        AndPermission.with(this)
                .requestCode(REQ_CODE_PERMISSION_CAMERA)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(getContext(), rationale).show();
                    }
                }).send();
    }

    /**
     * Names of attached pictures in display order; shared by the limit checks, PicAdapter, delete
     * clicks and both send methods.
     */
    List<String> choosedPicsPath = new ArrayList<String>();
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_choose_pics) {
            if (choosedPicsPath.size() == AdvisoryFragment.MAX_IMG_COUNT) {
                showToast(R.string.pics_choose_max);
                return;
            }
            // Asks only for the remaining slots: with one picture attached, up to two more may be
            // chosen.
            chooseMutilPhoto(AdvisoryFragment.MAX_IMG_COUNT - choosedPicsPath.size());
        } else if (v.getId() == R.id.ib_camera) {
            if(choosedPicsPath.size() == AdvisoryFragment.MAX_IMG_COUNT) {
                showToast(R.string.pics_choose_max);
                return;
            }
            // Missing either permission triggers the request; takePhoto then runs from
            // permissionListener once both are granted.
            if(!AndPermission.hasPermission(getActivity(), Manifest.permission.CAMERA)
                    || !AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                reqCameraPermission();
            }else {
                takePhoto();
            }
        }
    }

    /**
     * 当选择多张图片准备好的时候回调
     * @param dstPhotoNames 图片的临时名字集合
     */
    @Override
    public void onChooseMultiPicPrepareOk(List<String> dstPhotoNames) {
        // Appends after existing pictures, keeping earlier choices.
        choosedPicsPath.addAll(dstPhotoNames);
        adapter.notifyDataSetChanged();
        dismissProgress();
    }

    @Override
    protected void onCropComplete() {
        // Adds the single picture name the base class reports after cropping.
        String initPath = getInitPicName();
        choosedPicsPath.add(initPath);
        adapter.notifyDataSetChanged();
        dismissProgress();
    }

    /**
     * Reads choosedPicsPath directly; getItem and getItemId carry no data, so callers must index
     * the list themselves.
     */
    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return choosedPicsPath.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows reuse the holder stored in the view's tag instead of looking up views
            // again.
            if(convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.advisory_picture_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            setItemData(viewHolder, position);
            return convertView;
        }

        private void setItemData(ViewHolder viewHolder, int position) {
            // Tag and listener are reset on every bind because a recycled row may now show another
            // position.
            viewHolder.mIvDelete.setTag(position);
            viewHolder.mIvDelete.setOnClickListener(onDeleteClickListener);

            String picName = choosedPicsPath.get(position);

            // Pictures are loaded by their stored name.
            YImageLoader.getInstance().displayImageByName(picName, viewHolder.mIvPic);
        }

        class ViewHolder {
            ImageView mIvPic;
            ImageView mIvDelete;

            public ViewHolder(View convertView) {
                mIvPic = (ImageView) convertView.findViewById(R.id.iv_pic);
                mIvDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            }
        }
    }

    private void showToast(int stringResId) {
        // Resolves the string through the Activity, so the fragment must be attached.
        ToastUtils.showMessage(getActivity().getString(stringResId));
    }

}
