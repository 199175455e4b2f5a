/*
 * Builds a standalone page view holding one image that is loaded from a server-side file. setData
 * stores the page data and asks MediaFileHelper to show the image by its file id, with
 * home_head_bg as the placeholder. When a download completes, the callback repeats the same show
 * request so the fetched image replaces the placeholder. Tapping the image opens the content
 * detail screen with the stored title, logo, url and org fields.
 */
package com.dravivan.org.homepage;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailActivitiy;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

public class OrgConPageItem {

    private ImageView orgContentImage;
    private View rootView;
    private Activity mActivity;
    private MediaFileHelper mMediaFileHelper;
    private OrgConPageData mData;

    public OrgConPageItem(Activity activity){
        mActivity = activity;
        // Inflated with no parent, so the caller must attach getRootView() to a container itself.
        rootView = View.inflate(activity,R.layout.item_default_org_con_page,null);
        orgContentImage = (ImageView) rootView.findViewById(R.id.org_content_image);
        orgContentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before setData has stored data does nothing.
                if (mData!=null){
                    OrgContentDetailActivitiy.actionLuanch(mActivity,mData.getTitle(),
                            mData.getLogo(), mData.getUrl(), mData.getOrgId(),mData.getOrgName());
                }
            }
        });
        mMediaFileHelper = new MediaFileHelper(mActivity);
        mMediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
    }

    public void setData(OrgConPageData data){
        this.mData = data;
        FileParam fileParam = new FileParam();
        fileParam.setFileId(data.getImageId());
        fileParam.setFileType(1);
        mMediaFileHelper.showFileParamDownload(fileParam, orgContentImage, 0, R.drawable.home_head_bg, false);
    }

    public View getRootView(){
        return rootView;
    }

    /**
     * Rebuilds the same file request from mData, which setData stored, and shows it again now that
     * the file is downloaded.
     */
    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams uiParams) {
            FileParam fileParam = new FileParam();
            fileParam.setFileId(mData.getImageId());
            fileParam.setFileType(1);
            mMediaFileHelper.showFileParamDownload(fileParam, orgContentImage, 0, R.drawable.home_head_bg, false);
        }
    };
}
