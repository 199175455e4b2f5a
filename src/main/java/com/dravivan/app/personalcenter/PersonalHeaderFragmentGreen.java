/*
 * Header fragment that shows a user's avatar image and name, loading the avatar from the local
 * picture file when it exists and downloading it otherwise. The fragment is its own download
 * callback: on success for the same user id, it posts updateHeaderView to the main thread, which
 * then finds the file and displays it. userId and userName are kept in fields so that this second
 * pass can reuse them.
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
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.component.file.HttpFileUrlHelper;
import com.dravivan.sdklib.yueyunsdk.component.file.http.FHttpCallback;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

public class PersonalHeaderFragmentGreen extends BaseFragment implements FHttpCallback {

    private TextView mNickView;
	private ImageView ivHead;
    private String userId,userName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_header_green,
                container, false);
        mNickView = (TextView) view.findViewById(R.id.tv_nick);
		ivHead= (ImageView) view.findViewById(R.id.iv_head);
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target is given as a class-name string, so a renamed or moved activity is
                // not caught at compile time.
                ActivityRouter.jump(getActivity() , "com.dravivan.app.personalcenter.PersonalInfoActivity");
            }
        });
        return view;
    }

    /**
     * Must run after onCreateView, because it writes to ivHead and mNickView; the name is set
     * whether or not the picture is available yet.
     */
    public void updateHeaderView(String userId,String userName) {
        this.userId=userId;
        this.userName=userName;

		if(YFileHelper.isPictureExist(userId)){
			String name = YFileHelper.makePicName(userId);
			YFileHelper.getFileByName(name);
			YImageLoader.getInstance().displayImageByName(name,ivHead);
		}else{
			doDownload();
		}
        mNickView.setText(userName);
    }

    private void doDownload(){
        // Module value passed to the URL helper: for example '10086' gives 3 and 'u42' keeps 2.
        int module = 2;

       // all-digit ids use a different download usage
       if(TextUtils.isDigitsOnly(userId)){
           module = 3;
       }

		// The file is saved at the path of the same picture name that updateHeaderView checks with
		// isPictureExist, which is what lets the posted retry display it instead of downloading
		// again.
		String url = HttpFileUrlHelper.getDownloadUrl(String.valueOf(userId) , 1 ,  "" , module);
		String name = YFileHelper.makePicName(String.valueOf(userId));
		String path = YFileHelper.getPathByName(name);
		YueyunClient.getFileHttpManager().download(String.valueOf(userId) , path , url, null, this , false);
	}

    @Override
    public void callback(boolean upload, String fileId, int errorDesc) {
		// Only a zero error code for the current userId counts; a failure, or a reply for an id
		// replaced by a later updateHeaderView call, is dropped. The view update is posted to the
		// main handler so it runs on the UI thread.
		if(errorDesc == 0
				&& fileId.equals(String.valueOf(userId))){
			HandlerUtil.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					updateHeaderView(userId , userName);
				}
			});
		}
	}

}
