/*
 * Shows one class album's pictures in a pull-to-refresh grid and lets the user add pictures from
 * the gallery or the camera. onCreate builds the presenter first, which assigns itself into the
 * presenter field. It then reads the class, album and name extras, builds the views and asks for
 * the list from timestamp 0. List replies and album change notifications arrive through the view
 * methods and rewrite the shared mData list behind the adapter. Cropped camera shots, and gallery
 * picks recompressed on a background pool, both end in presenter.reqPubAlbumPics, and progress
 * stays up until the upload callback dismisses it.
 */
package com.dravivan.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dravivan.adapter.AlbumDetailsAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.image.photo.PhotoActivity;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.permission.PermissionListener;
import com.dravivan.commonlibs.permission.Rationale;
import com.dravivan.commonlibs.permission.RationaleListener;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AlbumPicEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AlbumPicListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.utils.BitmapUtils;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumDetialActivity extends PhotoActivity implements PullToRefreshBase.OnRefreshListener2<GridView>, View.OnClickListener,PhotoAlbumDetailContract.View ,AdapterView.OnItemClickListener{


    private PullToRefreshGridView mPullToRefreshListView;
    private AlbumDetailsAdapter adapter;
    /**
     * Backing list shared with the adapter by reference. It is changed in place and followed by
     * notifyDataSetChanged; it is never swapped for a new list.
     */
    private ArrayList<AlbumPicEntity> mData = new ArrayList<>();
    /**
     * Labels for the menu dialog that the upload button opens. They are filled in initView once
     * string resources can be read.
     */
    private String mItems[];
    /**
     * 班级ID
     */
    private int classId;
    private String albumId;
    private String mAlbumName;
    private PhotoAlbumDetailContract.Presenter presenter;

    /**
     * Extras use the keys CLASS_ID, ALBUM_ID and ALBUM_NAME, which init reads back. A missing
     * CLASS_ID becomes -1.
     */
    public static void actionLuanch(Context context,int classId,String albumId,String albumName){
        context.startActivity(new Intent(context,PhotoAlbumDetialActivity.class).putExtra("CLASS_ID",classId)
                .putExtra("ALBUM_ID",albumId).putExtra("ALBUM_NAME",albumName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album_detial);
        // The presenter constructor calls setPresenter on this activity. So presenter is non-null
        // before init, initView and initData use it.
        new PhotoAlbumDetailPresenter(this);
        init();
        initView();
        initData();
    }

    private void init(){
        classId = this.getIntent().getIntExtra("CLASS_ID", -1);
        albumId = this.getIntent().getStringExtra("ALBUM_ID");
        mAlbumName = this.getIntent().getStringExtra("ALBUM_NAME");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters change notifications and detaches the view, so SDK callbacks that arrive
        // late are ignored.
        presenter.recycle();
        presenter = null;
    }

    private void initData(){
        presenter.reqGetAlbumPics(classId,albumId,0);
    }

    private void initView(){

        TitleModule mTitleModule = new TitleModule(findViewById(R.id.title_container));
        mTitleModule.initActionMode(true, false, true, false, false);
        mTitleModule.setActionTitle(getString(R.string.class_photo_album_detial_name));
        mTitleModule.showActionLeftIcon(true);
        mTitleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoAlbumDetialActivity.this.finish();
            }
        });

        mItems = new String[]{
                getString(R.string.get_photo_choose),
                getString(R.string.paizhao)
        };
        Button btShangChuan = (Button) findViewById(R.id.bt_shangchuan);
        btShangChuan.setOnClickListener(this);
        // The upload button is shown only when the class service knows classId locally.
        if(presenter.isInThisClass(classId)){
            btShangChuan.setVisibility(View.VISIBLE);
        }else{
            btShangChuan.setVisibility(View.GONE);
        }
        mPullToRefreshListView = (PullToRefreshGridView) this.findViewById(R.id.act_list);
        mPullToRefreshListView.setShowIndicator(false);
        // Starts with both pull directions allowed. handleAlbumPicListCallback narrows this once a
        // reply shows how large the batch is.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(this);
        GridView mListView = mPullToRefreshListView.getRefreshableView();
        adapter = new AlbumDetailsAdapter(this);
        adapter.setData(mData);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Timestamp 0 requests the list from the start, the same request initData sends.
        presenter.reqGetAlbumPics(classId,albumId,0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Passes the timestamp of the last item shown so the next page continues after it.
        presenter.reqGetAlbumPics(classId,albumId,getLastTimestamp());
    }

    private long getLastTimestamp() {
        // A null or empty list yields 0, so a pull-up before anything has loaded is the same as a
        // full reload. With items stamped 500, 400 and 300 in that order, it returns 300, the
        // final entry's timestamp.
        return mData == null || mData.isEmpty() ? 0 : mData.get(mData.size() - 1).getTimestamp();
    }

    /**
     * 权限申请
     */
    private static final int REQUEST_CODE_SETTING = 300;
    /**
     * Request codes for the two runtime permission flows. permissionListener switches on them to
     * decide whether to take a photo or open the picker once access is granted.
     */
    private static final int REQ_CODE_PERMISSION_CAMERA = 1002;
    private static final int REQ_CODE_PERMISSION_SDCARD = 1005;

    @Override
    public void onClick(View v) {

        // The same listener handles the upload button and the item1 and item2 ids, and this
        // activity is itself passed to showMenuDialog. That is why each id is tested in its own if
        // rather than an else chain.
        if(v.getId() == R.id.bt_shangchuan){
            DialogUtil.showMenuDialog(PhotoAlbumDetialActivity.this,PhotoAlbumDetialActivity.this,true,mItems);
        }

        if(v.getId() == R.id.item1){//相册
            // The gallery needs only read access to external storage. Without it a permission
            // request is sent, and permissionListener opens the picker if access is granted.
            if (AndPermission.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                chooseMutilPhoto(9);
            } else {
                // 申请权限
                reqSdCardPermission();
            }
        }
        if(v.getId() == R.id.item2){//拍照
            // 申请权限
            if (AndPermission.hasPermission(this, Manifest.permission.CAMERA)
                    && AndPermission.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                takePhoto();
            } else {
                reqCameraPermission();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Delegates to AndPermission, which passes the result to onSucceed or onFailed on
        // permissionListener with the original request code.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode) {
                case REQ_CODE_PERMISSION_CAMERA: {
                    takePhoto();
                    break;
                }
                case REQ_CODE_PERMISSION_SDCARD: {
                    chooseMutilPhoto();
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // If a denied permission is marked as always denied, a settings dialog is shown under
            // REQUEST_CODE_SETTING. A fresh request would not prompt the user again.
            if (AndPermission.hasAlwaysDeniedPermission(PhotoAlbumDetialActivity.this, deniedPermissions)) {
                // 用默认的提示语。
                AndPermission.defaultSettingDialog(PhotoAlbumDetialActivity.this, REQUEST_CODE_SETTING).show();
            } else {
                switch (requestCode) {
                    case REQ_CODE_PERMISSION_CAMERA: {
                        break;
                    }
                    case REQ_CODE_PERMISSION_SDCARD: {
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    private void reqSdCardPermission() {
        AndPermission.with(this)
                .requestCode(REQ_CODE_PERMISSION_SDCARD)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // Shows AndPermission's rationale dialog when an explanation is due before
                        // asking again.
                        AndPermission.rationaleDialog(PhotoAlbumDetialActivity.this,rationale).show();
                    }
                })
                .send();
    }

    private void reqCameraPermission() {
        AndPermission.with(this)
                .requestCode(REQ_CODE_PERMISSION_CAMERA)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode
                            , final Rationale rationale) {
                        AndPermission.rationaleDialog(PhotoAlbumDetialActivity.this,rationale).show();
                    }
                })
                .send();
    }

    @Override
    protected void onCropComplete() {
        super.onCropComplete();
        // Camera path: after cropping, the single picture named by getInitPicName is uploaded as a
        // one-item list.
        showProgress("正在上传...");
        List<String> photos = new ArrayList<>();
        String initPicName = getInitPicName();
        YLog.d("zhou","mid=0x21 initPicName:"+initPicName);
        photos.add(initPicName);
        presenter.reqPubAlbumPics(classId, albumId, mAlbumName,photos);
    }

    @Override
    protected void onChooseMutilComplete(Intent data, boolean iscrop, int requestCode) {
        // Acts only when the picker returned data with choose_done set. Otherwise nothing is
        // uploaded and no progress is shown.
        if (data != null) {
            boolean chooseDone = data.getBooleanExtra("choose_done", false);
            if (chooseDone) {
                final List<String> photos = (ArrayList<String>) data.getSerializableExtra("photos");
                // Progress is shown only for a non-empty selection. For an empty one the worker
                // still runs, finds no paths and dismisses progress on the UI thread.
                if (photos != null && photos.size() != 0) {
                    showProgress("正在上传...");
                }
                // Decoding, rotating and recompressing each picture runs on the thread pool so the
                // UI thread is not blocked.
                ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
                    @Override
                    public void run() {
                        String newPath = null;
                        List<String> pathList = new ArrayList<>();
                        for (int i = 0; photos != null && i < photos.size(); i++) {
                            String path = photos.get(i);
                            newPath = copyPhoto(path);
                            // copyPhoto returns null for an invalid file, and that picture is
                            // skipped. For example, a batch of 5 with 1 missing file uploads 4
                            // paths.
                            if (newPath != null)
                                pathList.add(newPath);
                        }
                        // Each batch keeps its processed paths in its own list.
                        if (pathList.size() != 0)
                            presenter.reqPubAlbumPics(classId, albumId, mAlbumName,pathList);
                        else
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                }
                            });
                    }
                });
            }
        }
    }

    @Override
    public void onChooseMultiPicPrepareOk(final List<String> photos) {
        // Prepared paths are uploaded as given, without the copy and compression step. A null or
        // empty list sends nothing.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                if (photos != null && photos.size() != 0)
                    presenter.reqPubAlbumPics(classId, albumId, mAlbumName,photos);
            }
        });
    }

    @Override
    public void handlePubAlbumPics() {
        // Runs after every upload result, whether it succeeded or failed. Each batch keeps its
        // paths in a list of its own, so nothing is left to clear.
    }

    private String copyPhoto(String fullPath) {
        // An invalid path gets a toast and a null return, which the caller treats as a skipped
        // picture.
        if (!YFileUtils.isFileValid(fullPath)) {
            ToastUtils.showMessage(R.string.photo_not_exist);
            return null;
        }
        // setInitPicName runs before compressing so each picture gets its own output name. That
        // name is then read back both as the write target and as the returned path.
        setInitPicName();
        //压缩
        int degree = YFileUtils.readPictureDegree(fullPath);
        // The image is scaled to 720 and then rotated by the degree read from the file before it
        // is written out.
        Bitmap b = BitmapUtils.lessenUriImage(fullPath, 720);//压缩到720
        Bitmap bitmap = BitmapUtils.rotaingImageView(degree, b);
        BitmapUtils.compressImageByQuality1(bitmap, getInitPicName());
        return getInitPicName();
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {
        // Ends the pull-to-refresh animation. The presenter calls it on list errors, and
        // handleAlbumPicListCallback calls it on success.
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void setPresenter(PhotoAlbumDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleAlbumPicListCallback(AlbumPicListCallback data) {
         YLog.d("myid","handleAlbumPicListCallback");
        completeRefresh();
        List<AlbumPicEntity> picEntities = data.getData();
        // An empty or null reply only narrows the mode to pull-down. It leaves mData and the
        // adapter untouched.
        if(picEntities == null || picEntities.isEmpty()){
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }else{
            // A batch of fewer than 100 items switches the grid to pull-down only; a full batch
            // allows both directions.
            if(picEntities.size() < 100){
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }else{
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            // A TYPE_DOWN reply appends to the current list; any other type replaces it. For
            // example, 100 shown items plus a 40-item TYPE_DOWN reply gives 140 items, with
            // pull-down only.
            if(data.getRefreshType() == AlbumPicListCallback.RefreshType.TYPE_DOWN){
                mData.addAll(picEntities);
            }else{
                mData.clear();
                mData.addAll(picEntities);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleAlbumChange(ClassAlbumChangeNotify albumChangeNotify) {
        ClassAlbumEntity albumEntity = albumChangeNotify.getAlbumEntity();
        // A notification with no album id triggers a reload from timestamp 0. A notification for a
        // different album is ignored.
        if(albumEntity == null || TextUtils.isEmpty(albumEntity.getId())){
            initData();
        }else{
            if(albumEntity.getId().equals(albumId)){
                // For this album, the notified file list replaces the grid contents entirely, and
                // an empty or null list clears the grid.
                mData.clear();
                List<AlbumPicEntity> files = albumEntity.getFiles();
                if(files != null && !files.isEmpty()){
                    mData.addAll(files);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Collects the file id of every shown picture in grid order. The viewer then opens at the
        // tapped position and can page through the rest.
        ArrayList<String> fileIds = new ArrayList<>();
        for(int i = 0;i < mData.size();i++){
            fileIds.add(mData.get(i).getFileId());
        }
        PhotoDisplayActivity.jumpTcp(this,position,fileIds,"11");
    }
}
