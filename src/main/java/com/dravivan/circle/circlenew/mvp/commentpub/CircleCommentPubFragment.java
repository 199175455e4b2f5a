/*
 * Publishes a comment on a circle share through the shared publishing screen that
 * PublishBaseFragment provides. setViewVisiable hides the title, class chooser and media picker.
 * It also reads the target share id, the reply-to user id and the open-detail flag from the host
 * activity's intent. doSend splits the typed text into a title and a body before it calls the
 * circle service. The result comes back through callBackInUiImpl for the service that
 * isCurrentService accepts, and on success the screen closes and can open the share's detail page.
 */
package com.dravivan.circle.circlenew.mvp.commentpub;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.circle.R;
import com.dravivan.circle.circlenew.mvp.circledetail.CircleDetailActivity;
import com.dravivan.commonlibs.baseui.PublishBaseFragment;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.circle.CircleService;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;

public class CircleCommentPubFragment extends PublishBaseFragment {

    /**
     * A text up to this many characters is sent whole as the title with no body; a longer text is
     * split.
     */
    public static final int SHARE_TITLE_MAX = 50;
    /**
     * Title limit passed to ResourceUtil.getTitleContentByLimit when splitting a long text, and
     * also the offset that obtainFileContent cuts at.
     */
    public static final int SHARE_TITLE_LENGTH = 40;


    private String mShareId;
    /**
     * Reply-to user id; it is 0 when the intent carries no such extra.
     */
    private int mToUser;
    private boolean startDetail;
    /**
     * Reported to the base class through getContentMaxInputLength as the input limit for the
     * content field.
     */
    private static final int CONTENT_INPUT_CONTEXT = 140;

    @Override
    protected void setViewVisiable() {
        mTitle.setVisibility(View.GONE);
        mChooseClass.setVisibility(View.GONE);
        Intent intent = getActivity().getIntent();
        mShareId = intent.getStringExtra("CIRCLE_ID");
        mToUser = intent.getIntExtra("CIRCLE_COMMENT_TO_USER_ID", 0);
        startDetail = intent.getBooleanExtra("COMMENT_AND_START_DETAIL", false);
        mMediaChoose.setVisibility(View.GONE);
    }

    @Override
    public int getContentMaxInputLength() {
        return CONTENT_INPUT_CONTEXT;
    }

    @Override
    protected boolean isContentValidate() {
        boolean validate = true;
        // An empty comment makes this return false and shows an alert instead of letting the send
        // go ahead.
        if (StringCommonUtil.isTextEmpte(mContant)) {
            validate = false;

            String tip = getResources().getString(R.string.no_comment_content_share);

            showAlertConfirmTip(tip, null);
        }
        return validate;
    }

    @Override
    public void doSend() {
        String content = mContant.getText().toString();
        String title = null;
        // Example: a 30-character text becomes the title and content becomes null. A 120-character
        // text exceeds 50 and is split with limit 40 into title and remainder. If the split helper
        // returns null, title stays null and the whole text goes as content. An empty text is sent
        // as a null title with empty content.
        if (!TextUtils.isEmpty(content)) {
            if (content.length() <= SHARE_TITLE_MAX) {
                title = content;
                content = null;
            } else {
                String[] tempContentArray = ResourceUtil.getTitleContentByLimit(content, SHARE_TITLE_LENGTH);
                if (tempContentArray != null) {
                    title = tempContentArray[0];
                    content = tempContentArray[1];
                }

            }
        }
        YueyunClient.getCircleService().reqSendComment(mShareId,title,content,mToUser, mCallBack);
    }

    @Override
    protected String obtainFileContent(String content) {
        // Returns the text after its first SHARE_TITLE_LENGTH characters.
        return content.substring(SHARE_TITLE_LENGTH, content.length());
    }


    @Override
    public boolean isCurrentService(int serviceId) {
        // circle service
        return serviceId == CircleService.MID_CIRCLE;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, int errorDesc) {
        switch (funcId) {
            // send comment result
            case 335544332:
                // An errorDesc of 0 means the comment was accepted.
                if (0 == errorDesc) {
                    Toast.makeText(getActivity(),R.string.share_comment_ok,Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    // The detail page is opened only when the launching intent asked for it, and
                    // it gets the same share id the comment was sent to.
                    if (startDetail) {
                        CircleDetailActivity.actionLuanch(getActivity(), mShareId);
                    }
                } else {
                    // commenting is forbidden for this user
                    if (51 == errorDesc) {
                        // The dialog's only button closes the screen, so a user barred from
                        // commenting cannot stay on it. Any other error shows an alert and leaves
                        // the typed text in place.
                        DialogUtil.showOneButtonDialog(getActivity(), new DialogUtil.DialogParams(null, ResourceUtil.getErrorString(errorDesc), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        }));
                    } else {
                        showAlertConfirmTip(ResourceUtil.getErrorString(errorDesc), null);
                    }
                }
                break;
            default:
                break;
        }
    }
}
