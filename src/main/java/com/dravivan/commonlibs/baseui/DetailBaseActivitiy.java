/*
 * Base for detail screens that show a title, a time, a publisher and a text body whose content can
 * come from a downloaded text file. onCreate reads the extras, inflates the subclass layout, then
 * calls the subclass's initTitle, initViews, viewData and uploadReadReport in that order.
 * downTxtLoadFile saves a file under its text name, and on success the callback reads that file
 * back into the body on the UI thread.
 */
package com.dravivan.commonlibs.baseui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.component.file.HttpFileUrlHelper;
import com.dravivan.sdklib.yueyunsdk.component.file.http.FHttpCallback;
import com.dravivan.sdklib.yueyunsdk.component.file.http.FHttpProgressor;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import java.util.List;

public abstract class DetailBaseActivitiy extends BaseActivity{

    protected static final String TAG = DetailBaseActivitiy.class.getSimpleName();

    protected static final String PUBLISHER_ID = "publisher_id";

    public static final String NOTICE_ID = "notice_Id";

    public static final String STYLE = "style";

    public static final String IS_FROM_COLLECTION = "IS_FROM_COLLECTION";
    protected String noticeId;

    protected int style;
    protected int publisherId;
    protected TextView mTitle;
    protected TextView mTime;
    protected TextView mPublisher;
    protected TextView mTextConent;
    protected List<FileParam> mFileList;
    protected TitleModule titleModule;
    /**
     * Holds the one file id already retried; a second failure for it ends the attempts.
     */
    private String mRetriedFileId;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the fields are set before any subclass hook runs.
        initArgs();
        setContentView(obtainLayoutRes());
        titleModule = new TitleModule(findViewById(R.id.title_container));
        initTitle();
        initViews();
        viewData();
        uploadReadReport();
    }

    /**
     * Each view is looked up by id, and the body may be absent from a subclass layout, hence its
     * null checks.
     */
    protected void initViews(){
        mTitle = (TextView) findViewById(R.id.notice_title);
        mTime = (TextView) findViewById(R.id.notice_time);
        mPublisher = (TextView) findViewById(R.id.notice_publisher);
        mTextConent = (TextView) findViewById(R.id.notice_txt);
        if(mTextConent != null) {
            mTextConent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    DialogUtil.showCopyDialog(DetailBaseActivitiy.this, mTextConent.getText().toString(), true);
                    return true;
                }
            });
        }

        if(mTextConent != null) {
            // Makes links in the body tappable.
            mTextConent.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    public void initArgs(){
        noticeId = getIntent().getStringExtra(NOTICE_ID);
        // Missing extras give 0 for style and publisherId, and null for noticeId.
        style = getIntent().getIntExtra(STYLE,0);
        publisherId = getIntent().getIntExtra(PUBLISHER_ID,0);
    }

    /**
     * Reads from the same name that downTxtLoadFile saves to, since both derive it through
     * makeTxtName.
     */
    protected String readTxt(String fileId){
       return FileUtils.readTxtFileContent(YFileHelper.makeTxtName(fileId));
    }

    protected void downTxtLoadFile(String fileId) {
        String httpUrl = HttpFileUrlHelper.getDownloadUrl(fileId, 7,"", 2);
        String filePath = YFileHelper.getFileByName(YFileHelper.makeTxtName(fileId)).getAbsolutePath();
        // Progress is ignored, and the result arrives in mFileCallBack.
        YueyunClient.getFileHttpManager().download(fileId, filePath, httpUrl, mProgress, mFileCallBack,false);
    }

    FHttpProgressor mProgress = new FHttpProgressor() {
        @Override
        public void publicProgress(String fileId, int progress) {

        }
    };

    private FHttpCallback mFileCallBack = new FHttpCallback() {

        @Override
        public void callback(boolean upload, final String fileId, int errorDesc) {
            // Results for a file the subclass no longer treats as current are dropped.
            if(!isCurrentTextFile(fileId)){
                return;
            }
            if(errorDesc == 0){
                // The view update is posted to the UI thread, so the callback may arrive on any
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mTextConent != null){
                            mTextConent.setVisibility(View.VISIBLE);
                            mTextConent.setText(readTxt(fileId));
                        }
                    }
                });
                
                
            }
            else if (!fileId.equals(mRetriedFileId)) {
                // Any other code requests the same file again, but only once.
                mRetriedFileId = fileId;
                downTxtLoadFile(fileId);
            }
        }
    };

    public void onTitleLeftClick(View view) {
        finish();
    }

    public void onTitleRightClick(View view){

    }
    /**
     * Unlike BaseActivity, every back key event, repeats included, goes to onTitleLeftClick and
     * finishes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null);
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    protected abstract void initTitle();

    /**
     * Decides which download results still apply to what is on screen.
     */
    protected abstract boolean isCurrentTextFile(String fileId);

    protected abstract int obtainLayoutRes();

    protected abstract void viewData();

    protected abstract void uploadReadReport();
}
