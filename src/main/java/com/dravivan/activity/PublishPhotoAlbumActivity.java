/*
 * Lets the user name a new class album, choose its class and create it through the presenter. The
 * class can come from launch extras or from SelectClassActivity, and choosedClassId holds the one
 * that will be used. The title bar's right action checks the name and class before calling
 * reqCreateClassAlbum. handleCreateClass then opens the new album's detail screen with the same id
 * and name and closes this one.
 */
package com.dravivan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.SelectClassActivity;
import com.dravivan.commonlibs.image.photo.PhotoActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;

public class PublishPhotoAlbumActivity extends PhotoActivity implements PublishPhotoAlbumContract.View {

    private EditText etAlbumName;
    private TextView mTvClassName;
    private PublishPhotoAlbumContract.Presenter presenter;
    private String mClassName;
    private int mClassId;
    /**
     * -1 means no class has been chosen, and publishing is refused while it holds that value.
     */
    private int choosedClassId = -1;
    public static void actionLuanch(Activity activity){
        activity.startActivity(new Intent(activity.getBaseContext(),PublishPhotoAlbumActivity.class));
    }

    public static void actionLuanch(Activity activity,String className,int classID){
        activity.startActivity(new Intent(activity.getBaseContext(),PublishPhotoAlbumActivity.class)
                .putExtra("CLASS_NAME",className)
                .putExtra("CLASS_ID",classID));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_photo_album);
        // The presenter registers itself through setPresenter, so presenter is set before the
        // title bar's publish action can use it.
        new PublishPhotoAlbumPresenter(this);

        this.mClassName = this.getIntent().getStringExtra("CLASS_NAME");
        this.mClassId = this.getIntent().getIntExtra("CLASS_ID",-1);
        // A class id passed at launch preselects that class, which makes the picker step optional.
        if(mClassId != -1){
            choosedClassId = mClassId;
        }
        initTitle();
        initView();
    }

    private void initTitle(){
        TitleModule mTitleModule = new TitleModule(findViewById(R.id.title_container));
        mTitleModule.initActionMode(true, false, true, true, false);
        mTitleModule.setActionTitle(getString(R.string.create_photo_album));
        mTitleModule.showActionLeftIcon(true);
        mTitleModule.setActionRightText(getString(R.string.pub));
        mTitleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishPhotoAlbumActivity.this.finish();
            }
        });
        mTitleModule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String albumName = etAlbumName.getText().toString().trim();
                // All three checks must pass: a non-blank trimmed name, a class label that no
                // longer shows the fixed prompt text, and a class id other than -1. Any failure
                // shows the same single message.
                if(TextUtils.isEmpty(albumName) || "请选择班级".equals(mTvClassName.getText().toString().trim())
                        || choosedClassId == -1){
                    ToastUtils.showMessage("请输入相册名或者选择班级");
                }else{
                    presenter.reqCreateClassAlbum(choosedClassId,albumName);
                }
            }
        });
    }

    private void initView(){
        etAlbumName = (EditText) findViewById(R.id.et_album_name);

        mTvClassName = (TextView) findViewById(R.id.tv_class_name);
        RelativeLayout rlChooseClass = (RelativeLayout) findViewById(R.id.rl_choose_class);
        rlChooseClass.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishPhotoAlbumActivity.this,SelectClassActivity.class);
                startActivityForResult(intent, CHOOSE_CLASS_REQ_CODE);
            }
        });

        if(!TextUtils.isEmpty(mClassName)){
            mTvClassName.setText(mClassName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any picker reply that carries data replaces the choice, whatever the resultCode. A reply
        // without CLASS_ID sets the id back to -1, which blocks publishing.
        if(requestCode == CHOOSE_CLASS_REQ_CODE && data != null){
            choosedClassId = data.getIntExtra("CLASS_ID",-1);
            String mClassName = data.getStringExtra("CLASS_NAME");
            mTvClassName.setText(mClassName);
        }
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {
        // This screen has no refreshable list, so ending a refresh only closes the progress
        // dialog.
        dismissProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.recycle();
    }

    @Override
    public void setPresenter(PublishPhotoAlbumContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleCreateClass(String albumId) {
      // Reuses the chosen class id and the same trimmed name that passed the check. It then
      // finishes, so going back skips the creation form.
      PhotoAlbumDetialActivity.actionLuanch(this,choosedClassId,albumId,etAlbumName.getText().toString().trim());
        finish();
    }

    /**
     * Request code that onActivityResult matches to recognise the class picker's reply.
     */
    private static final int CHOOSE_CLASS_REQ_CODE = 10001;
}
