/*
 * Fragment for publishing a circle share. It hides the title and class pickers and caps the
 * content at 512 characters. On send, it checks that there is text or at least one file, passes
 * both to the circle service, and closes the host activity right away. It answers only to the
 * circle service type, and it does nothing with service callbacks.
 */
package com.dravivan.circle.circlenew.mvp.circlepub;

import android.view.View;

import com.dravivan.circle.R;
import com.dravivan.commonlibs.baseui.PublishBaseFragmentCache;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.circle.CircleService;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;

public class CirclePubFragment extends PublishBaseFragmentCache{
	
	public static final int SHARE_TITLE_MAX = 45;
	
	public static final int SHARE_TITLE_LENGTH = 40;
    @Override
    protected void setViewVisiable() {
        mTitle.setVisibility(View.GONE);
        mChooseClass.setVisibility(View.GONE);
    }

    @Override
    protected int getMaxConentCount() {
        return 512;
    }

    @Override
    public void send() {
        if (!isContentValidate()) {
            return;
        }
        String strContent = mContant.getText().toString();
        YueyunClient.getCircleService().reqSendShare(strContent, mFileList);
        // The screen closes as soon as the request is handed off; no result is awaited here.
        getActivity().finish();
    }

    @Override
    protected boolean isContentValidate() {
        // Sending is refused only when the text is empty and no file is attached; either one alone
        // is enough.
        if (StringCommonUtil.isTextEmpte(mContant) && mFileList.size() == 0){
            showAlertConfirmTip(getResources().getString(R.string.no_content_share), null);
            return false;
        }

        return true;
    }


    @Override
    public void doSend() {
    }

    @Override
    protected String obtainFileContent(String strContent) {
        // Drops the first SHARE_TITLE_LENGTH characters. The input must be at least 40 characters
        // long, or substring throws; for example, a 50-character string yields its last 10.
        return strContent.substring(SHARE_TITLE_LENGTH, strContent.length());
    }

    @Override
    protected void callBackInUiImpl(Object objs, int serviceType, int code,int errorCode) {

    }

    @Override
    public boolean isCurrentService(int serviceType) {
        return serviceType == CircleService.MID_CIRCLE;
    }
}
