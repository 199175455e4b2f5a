/*
 * Fragment for publishing an organization document, built on PublishBaseFragment, which supplies
 * the title and content fields, the attachment list and the text file. setViewVisiable lifts the
 * content length cap, hides the class chooser and reads the organization id from the host intent.
 * isContentValidate requires a title plus either text or attachments. doSend splits the content
 * into head and detail and calls reqPubOrgContent; the answer reaches callBackInUiImpl, which
 * closes the activity on success.
 */
package com.dravivan.org.articaledit;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.commonlibs.baseui.PublishBaseFragment;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.OrgDefine;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;

/**
 * desc: 发布企业文档
 */
public class PubOrgContentFragment extends PublishBaseFragment {

    /**
     * 传入企业的ID
     */
    public static final String WORK_ID = "strWorkId";

    public static final int CONTENT_HEAD_LENGTH = 40;

    /**
     * Content up to 45 characters is sent whole as the head, so text only a few characters over 40
     * is not split.
     */
    public static final int CONTENT_HEAD_MAX = CONTENT_HEAD_LENGTH + 5;

    /**
     * Limit reported to the base class through getMaxConentCount.
     */
    public static final int CONTENT_MAX_CONTEXT = 950;

    private String mOrgId;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_publish_org;
    }

    @Override
    protected int getMaxConentCount() {
        return CONTENT_MAX_CONTEXT;
    }

    @Override
    protected void setViewVisiable() {
        // Replaces any existing filters with an Integer.MAX_VALUE cap, so the field itself imposes
        // no practical limit.
        InputFilter[] filters = {new InputFilter.LengthFilter(Integer.MAX_VALUE)};
        mContant.setFilters(filters);
        mChooseClass.setVisibility(View.GONE);
        Intent intent = getActivity().getIntent();
        // Same "strWorkId" key that PublishActivity.actionLuanch writes; null when the launcher
        // passed no organization id.
        mOrgId = intent.getStringExtra(WORK_ID);
    }


    @Override
    protected boolean isContentValidate() {
        boolean bRet = true;
        // The title is checked first, so only one alert is shown even when both title and content
        // are missing.
        if (StringCommonUtil.isTextEmpte(mTitle)) {
            bRet = false;
            showAlertConfirmTip(getResources().getString(R.string.no_content_org_title), null);
        } else if (StringCommonUtil.isTextEmpte(mContant) &&
                mSendTempFileList.size() == 0) {
            bRet = false;
            showAlertConfirmTip(getResources().getString(R.string.no_content_org), null);
        }
        return bRet;
    }

    @Override
    public void doSend() {
        String strTitle = mTitle.getText().toString();
        String strContent = mContant.getText().toString();
        String strContentHead = "";
        String strContentDetail = strContent;
        if (!TextUtils.isEmpty(strContent)) {
            // With 45 characters the head is all of it and detail is null; with 46 the head is the
            // first 40 and detail the remaining 6, unless a text file is attached. Empty content
            // sends an empty head and the original empty detail.
            if (strContent.length() <= CONTENT_HEAD_MAX) {
                strContentHead = strContent;
                strContentDetail = null;
            } else {
                strContentHead = strContent.substring(0, CONTENT_HEAD_LENGTH);
                if (mTextFile == null) {
                    strContentDetail = strContent.substring(CONTENT_HEAD_LENGTH);
                } else {
                    // With a text file attached the rest of the content is not sent inline; its
                    // file id goes in the request instead.
                    strContentDetail = null;
                }
            }
        }
        // An empty string stands for no text file.
        YueyunClient.getOrgService().reqPubOrgContent(mOrgId, strTitle, strContentHead, strContentDetail, mTextFile == null ? "" : mTextFile.getFileId()
                , mSendTempFileList, mCallBack);
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        // Only callbacks from the organization module are handled here.
        return serviceId == OrgDefine.MID_ORG;
    }

    @Override
    protected void callBackInUiImpl(Object data, int serviceType, int pkgType, int result) {
        switch (pkgType) {
            case OrgDefine.FUNC_PUB_ORG_CONTENT:
                // A result of 0 means success; any other code is mapped to an error message and
                // the screen stays open.
                if (result == 0) {
                    Toast.makeText(getActivity(), R.string.org_content_pub_ok, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else
                    showAlertConfirmTip(ResourceUtil.getErrorString(result), null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void saveCallBackData(Object data, int serviceType, int pkgType, String msgId) {
        super.saveCallBackData(data, serviceType, pkgType, msgId);
    }

    @Override
    public boolean isHaveData() {
        return super.isHaveData();
    }
}
