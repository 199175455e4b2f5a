/*
 * Shows one student's growing-album timeline for a class, with paging, per-entry edit, delete and
 * share, and a popup for switching between up to three students. onCreate reads the class and
 * student from the launch intent, creates the presenter, wraps the timeline adapter in a
 * header-capable adapter and asks for the first page with timestamp 0. Pull-to-refresh repeats
 * that request, and load-more passes the last entry's timestamp. handleGrowingAlbumList replaces
 * mData for refresh results and appends otherwise, each after a short main-thread delay. mData is
 * the list handed to the timeline adapter, so each change to it is followed by an adapter
 * notification.
 */
package com.dravivan.activity.classcontent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravivan.activity.AddViewGrowingPathAdapter;
import com.dravivan.activity.ClassPublishActivity;
import com.dravivan.activity.GrowingPathAdapter;
import com.dravivan.activity.GrowingPathContract;
import com.dravivan.activity.GrowingPathHeader;
import com.dravivan.activity.GrowingPathPresenter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.GrowingAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.GrowingPathCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.utils.view.SelectChildDatewindow;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class GrowingPathActivity extends BaseActivity implements GrowingPathContract.View, AddViewGrowingPathAdapter.OnHeadViewClick, GrowingPathAdapter.OnAdapterItemClick, View.OnClickListener {

    private SuperRecyclerView mRecyclerView;

    private GrowingPathContract.Presenter mPresenter;

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;

    private OnMoreListener mOnMoreListener;

    private AddViewGrowingPathAdapter mAddViewGrowingPathAdapter;

    private GrowingPathAdapter mGrowingPathAdapter;

    private LinearLayout mLlLayout;

    /**
     * Delay in milliseconds before a fetched page is applied to mData; both handlerUpData and
     * handlerAddData wait this long.
     */
    public static final long NOTIFY_WAIT_TIME = 300;

    private ShareAction mShareAction;

    /**
     * Id of the entry whose share button was last tapped; sendShare builds the shared link from
     * it, so it is set before the board opens.
     */
    private String mContentID;

    private PopupWindow mPopupWindow;

    /**
     * Entries currently shown; handed to the timeline adapter in initView and afterwards only
     * changed in place (clear, addAll, remove), each change followed by a notify call.
     */
    private List<GrowingAlbumEntity> mData = new ArrayList<GrowingAlbumEntity>();

    /**
     * Starts from the intent (-1 if absent) and changes when another student is picked in the
     * popup.
     */
    private int mStudentID;

    private String mClassName;

    private String mStudentName;

    private int mClassID;

    private boolean mIsTeacher;

    /**
     * Students as queried on the last popup open; onClick maps rows one to three onto positions 0
     * to 2 of this list.
     */
    private List<StudentEntity> mStudentEntities;

    /**
     * Kept so onDestroy can cancel the birthday check if the screen closes before its 1500 ms
     * delay runs out.
     */
    private Runnable mBirthdayRunnable;


    /**
     * The extra keys here are the ones onCreate reads. STUDENT_NAME, which onCreate also reads, is
     * not put here, so a launch through this method leaves mStudentName null.
     */
    public static void actionLuanch(Activity activity, boolean isTeacher, int classID, int studentID, String className) {
        activity.startActivity(new Intent(activity.getBaseContext(), GrowingPathActivity.class)
                .putExtra("IS_TEACHER", isTeacher)
                .putExtra("CLASS_ID", classID)
                .putExtra("STUDENT_ID", studentID)
                .putExtra("CLASS_NAME", className)
                );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableSystemBarTint();
        setContentView(R.layout.activity_growing_path);

        Intent intent = getIntent();
        mIsTeacher = intent.getBooleanExtra("IS_TEACHER", false);
        mClassID = intent.getIntExtra("CLASS_ID", -1);
        mStudentID = intent.getIntExtra("STUDENT_ID", -1);
        mClassName = intent.getStringExtra("CLASS_NAME");
        mStudentName = intent.getStringExtra("STUDENT_NAME");
        // mPresenter is assigned only through setPresenter, and initView and initData both read
        // it, so the presenter is constructed before them.
        new GrowingPathPresenter(this);
        initView();
        initEvent();
        initData();
        showDiallog();
    }

    private void initView() {
        mRecyclerView = (SuperRecyclerView) findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mLlLayout = (LinearLayout) findViewById(R.id.ll_layout);

        mGrowingPathAdapter = new GrowingPathAdapter(this);
        // The wrapping adapter is what the RecyclerView shows; it puts header views in front of
        // the timeline adapter's rows.
        mAddViewGrowingPathAdapter = new AddViewGrowingPathAdapter(mGrowingPathAdapter);

        mAddViewGrowingPathAdapter.setOnHeadViewClick(this);
        mGrowingPathAdapter.setOnAdapterItemClick(this);

        mGrowingPathAdapter.setPresenter(mPresenter);
        mAddViewGrowingPathAdapter.setPresenter(mPresenter);
        mGrowingPathAdapter.setData(mData);
        mRecyclerView.setAdapter(mAddViewGrowingPathAdapter);

        // setHeadView looks the adapter up from the RecyclerView, so it must come after setAdapter
        // or the header is skipped.
        setHeadView(mRecyclerView, new GrowingPathHeader(this));
    }

    private void initEvent() {
        mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Timestamp 0 asks for the first page; the result arrives as a refresh type and
                // replaces mData.
                mPresenter.getGrowingAlbumList(mClassID, mStudentID, 0);
            }
        };

        mRecyclerView.setRefreshListener(mRefreshListener);

        // Not registered here; handlerUpData and handlerAddData attach it after a page arrives, so
        // load-more only starts once data is shown.
        mOnMoreListener = new OnMoreListener() {
            @Override
            public void onMoreAsked(int i, int numberOfItemsBeforeLoadMoreIsCalled, int numberOfItemsAfterLoadMoreIsCalled) {
                // Pages by the last shown entry's timestamp; on an empty list getLastTimestamp
                // gives 0, the same request a refresh makes.
                mPresenter.getGrowingAlbumList(mClassID, mStudentID, getLastTimestamp());
            }
        };

        mShareAction = new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setShareboardclickCallback(shareBoardlistener);
    }

    private void initData() {
        showProgress("请稍等...");
        // Passes the current student and role to the header adapter before the request, so the
        // header follows a student switch made in onClick.
        mAddViewGrowingPathAdapter.setStudentInfo(mStudentID, mIsTeacher, mClassID);
        mPresenter.getGrowingAlbumList(mClassID, mStudentID, 0);
    }

    private void showDiallog() {
        mBirthdayRunnable = new Runnable() {
            @Override
            public void run() {
                if(mPresenter!=null){
                    // The date picker opens only when no birthday is stored for the student and
                    // the viewer is not a teacher.
                    String birthday = mPresenter.queryUserDetailAutoReq(mStudentID).getBirthday();
                    if(TextUtils.isEmpty(birthday)&&!mIsTeacher){
                        selectDate();
                    }
                }
            }
        };
        // Runs once after 1500 ms; onDestroy removes it if still pending.
        HandlerUtil.getMainHandler().postDelayed(mBirthdayRunnable, 1500);
    }

    /**
     * 添加头部
     *
     * @param recyclerView
     * @param growingPathHeader
     */
    private void setHeadView(SuperRecyclerView recyclerView, GrowingPathHeader growingPathHeader) {

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Only the wrapping adapter supports headers; with any other adapter, or none, nothing is
        // added.
        if (adapter != null && adapter instanceof AddViewGrowingPathAdapter) {
            ((AddViewGrowingPathAdapter) adapter).addHeadView(growingPathHeader);
        }
    }

    @Override
    public void handleGrowingAlbumList(GrowingPathCallback data) {
        final List<GrowingAlbumEntity> list = data.getList();
        // Refresh-type results (TYPE_UP) replace the list; every other type is appended.
        if (data.getRefreshType() == GrowingPathCallback.RefreshType.TYPE_UP) {
            handlerUpData(list);
        } else {
            handlerAddData(list);
        }
    }

    private void handlerUpData(final List<GrowingAlbumEntity> list) {
        // Posted to the main handler, so the list and views change on the UI thread.
        HandlerUtil.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null page keeps the old entries but still stops the spinner and re-arms
                // load-more.
                if (list != null) {
                    mData.clear();
                    mData.addAll(list);
                }
                mRecyclerView.setRefreshing(false);
                mAddViewGrowingPathAdapter.notifyDataSetChanged();
                // Re-armed after every refresh, even if a short page had earlier removed the
                // listener.
                mRecyclerView.setupMoreListener(mOnMoreListener, 1);
            }
        }, NOTIFY_WAIT_TIME);
    }

    /**
     * 加载更多数据
     *
     * @param list
     */
    private void handlerAddData(final List<GrowingAlbumEntity> list) {
        HandlerUtil.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    mData.addAll(list);
                }
                mRecyclerView.setLoadingMore(false);
                mAddViewGrowingPathAdapter.notifyDataSetChanged();
                // 判断数据是否小于 size
                if (list == null || list.size() < 5) {
                    // A null page or one under 5 entries, for example 3, ends paging by removing
                    // the load-more listener; a page of 5 or more keeps it armed.
                    mRecyclerView.removeMoreListener();
                } else {
                    mRecyclerView.setupMoreListener(mOnMoreListener, 1);
                }
            }
        }, NOTIFY_WAIT_TIME);
    }

    /**
     * 当前最后一条数据的 timestamp
     *
     * @return
     */
    private long getLastTimestamp() {
        return mData != null && !mData.isEmpty() ? mData.get(mData.size() - 1).getTimestamp() : 0;
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(GrowingPathContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending birthday check so it cannot open a picker after the screen is gone,
        // then lets the presenter release its resources.
        HandlerUtil.getMainHandler().removeCallbacks(mBirthdayRunnable);
        mPresenter.recycle();
    }

    @Override
    public void handleClassUserNameChange() {
        // Rebinds all rows so the header and entries pick up changed names.
        mAddViewGrowingPathAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFinsh() {
        finish();
    }

    @Override
    public void onPublish() {
        Intent intent = new Intent(this, ClassPublishActivity.class);
        // The student extras go along only when a student name came with the launch intent.
        intent.putExtra("CLASS_PUB_ALL", 500);
        intent.putExtra("CLASS_ID", mClassID);
        intent.putExtra("CLASS_NAME", mClassName);
        if (!TextUtils.isEmpty(mStudentName)) {
            intent.putExtra("STUDENT_NAME", mStudentName);
            intent.putExtra("STUDENT_ID", mStudentID);
        }
        startActivity(intent);
    }

    @Override
    public void handleClassInfoChange(ClassInfoChangeNotify data) {
        // Any class info change reloads the first page for the current student through the refresh
        // path.
        mPresenter.getGrowingAlbumList(mClassID,mStudentID,0);
    }

    @Override
    public void onShowDialog(TextView tvName) {
        // Re-queried on every tap so the popup and onClick see the current class members.
        mStudentEntities = mPresenter.queryInClassStudentAll(mClassID);

        // Tapping again while the popup shows closes it; otherwise a fresh popup is built and
        // anchored under the tapped name.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        } else {
            initPopuptWindow(mStudentEntities);

            mPopupWindow.showAsDropDown(tvName);
        }
    }

    @Override
    public void onEdit() {
        selectDate();
    }

    private  String[] selectDate(){
        String[] dates=new String[10];
        SelectChildDatewindow mChangeBirthDialog= new SelectChildDatewindow(this);
        mChangeBirthDialog.showAtLocation(mLlLayout, Gravity.BOTTOM, 0, 0);
        // A picked date is shown in a toast and sent as year-month-day joined by dashes, with -1
        // and an empty string for the presenter's other two fields.
        mChangeBirthDialog.setBirthdayListener(new SelectChildDatewindow.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                ToastUtils.showMessage(year+"-"+month+"-"+day);
                mPresenter.reqModifyOtherInfo(mStudentID,-1,"",year+"-"+month+"-"+day);
            }
        });
        return dates;
    }

    @Override
    public void onDeleteGrowingPath(final int position,final String contentID) {
        final GrowingAlbumEntity growingAlbumEntity = mData.get(position);
        // The adapter position is checked against contentID, so the dialog only opens when that
        // row still holds the entry; a mismatch does nothing.
        if (growingAlbumEntity.getId().equals(contentID)) {
            DialogUtil.showTwoButtonDialog(this, new DialogUtil.DialogParams(null, getString(R.string.str_circle_del_prompt), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId()== R.id.dialog_sure_btn) {
                        // Looked up again by id on confirm, since mData may have changed while the
                        // dialog was open; if the entry is gone, only the presenter request is
                        // sent.
                        int index = indexOfContent(contentID);
                        if (index >= 0) {
                            mData.remove(index);
                            mGrowingPathAdapter.notifyItemRemoved(index);
                            // Rebinds the rows after the removed one so their positions stay
                            // current.
                            mGrowingPathAdapter.notifyItemRangeChanged(index, mData.size());
                        }
                        // Sent with 3, where the edit path passes 1, after the local row is
                        // already gone.
                        mPresenter.updateGrowingPathInfo(mStudentID,3,contentID,"",null);
                    }
                }
            }));
        }
    }

    /**
     * Linear search by id; returns the first match or -1.
     */
    private int indexOfContent(String contentID) {
        for (int i = 0; i < mData.size(); i++) {
            if (contentID.equals(mData.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onEditGrowingPathContent(final int position,final String contentID) {
        final GrowingAlbumEntity growingAlbumEntity = mData.get(position);
        if (growingAlbumEntity.getId().equals(contentID)) {
            DialogUtil.showEditDialog(this, growingAlbumEntity.getContent(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog hands back the typed text as the clicked view's tag; text that is
                    // blank after trimming is rejected with a toast and nothing is saved.
                    if(TextUtils.isEmpty(v.getTag().toString().trim())){
                        ToastUtils.showMessage(R.string.no_content_home);
                    }else {
                        String newContent = v.getTag().toString();
                        // Stored untrimmed on the entry so the row shows it at once, then sent to
                        // the presenter with 1.
                        growingAlbumEntity.setContent(newContent);
                        mGrowingPathAdapter.notifyItemChanged(position);
                        mPresenter.updateGrowingPathInfo(mStudentID,1,contentID,newContent,null);
                    }
                }
            },150);
        }
    }

    @Override
    public void onShareGrowingPathContent(int position, String contentID) {
        mContentID = contentID;
        // With sharing turned off in the config, a toast is shown and the board never opens.
        if (YueyunConfigs.isShare()) {
            mShareAction.open();
        } else {
            ToastUtils.showMessage("暂不支持分享");
        }
    }


    /**
     * Result callback for sendShare: success and failure each show a toast, while start and cancel
     * do nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showMessage("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showMessage("分享失败");

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Known platforms go straight to sendShare; anything else falls through to two custom
            // board keywords, both mapped to WeChat targets, and an unmatched tap does nothing.
            if (share_media == SHARE_MEDIA.WEIXIN) {
                sendShare(SHARE_MEDIA.WEIXIN);
                return;
            } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                sendShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                return;
            } else if (share_media == SHARE_MEDIA.SINA) {
                sendShare(SHARE_MEDIA.SINA);
                return;
            } else if (share_media == SHARE_MEDIA.QQ) {
                sendShare(SHARE_MEDIA.QQ);
                return;
            } else if (share_media == SHARE_MEDIA.QZONE) {
                sendShare(SHARE_MEDIA.QZONE);
                return;
            }

            if ("xuehao_share_im".equals(snsPlatform.mKeyword)) {
                sendShare(SHARE_MEDIA.WEIXIN);
                return;
            } else if ("xuehao_share_circle".equals(snsPlatform.mKeyword)) {
                sendShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                return;
            }
        }
    };


    private void sendShare(SHARE_MEDIA platform) {
        // The link is the growing-path base URL with recordId set to the stored entry id and proId
        // to the product id.
        UMWeb web = new UMWeb(OkHttpUtils.growingPathUrl + "recordId=" + mContentID + "&proId=" + YueyunConfigs.PRODUCT_ID);
        web.setThumb(new UMImage(this, R.drawable.banshou_logo));  //自定义图标
        web.setTitle("宝宝成长相册");
        web.setDescription("捕捉生活的精彩点滴，\n我们与孩子一同成长！");
        // A new ShareAction per share; mShareAction only displays the board.
        new ShareAction(this)
                .setPlatform(platform)
                .withMedia(web)
                .setCallback(shareListener)
                .share();

    }

    private void initPopuptWindow(List<StudentEntity> studentEntities) {
        View popupWindowView = LayoutInflater.from(this).inflate(R.layout.select_student_pop, null, false);
        TextView tvChildOne = (TextView) popupWindowView.findViewById(R.id.tvChildOne);
        TextView tvChildTwo = (TextView) popupWindowView.findViewById(R.id.tvChildTwo);
        TextView tvChildThree = (TextView) popupWindowView.findViewById(R.id.tvChildThree);
        // The layout has three fixed rows; only as many as there are students, at most three, are
        // made visible and filled with nicknames, so a fourth student is never offered.
        if (studentEntities.size() > 0) {
            tvChildOne.setVisibility(View.VISIBLE);
            tvChildOne.setText(mPresenter.getUserNick(studentEntities.get(0).getStudentID()));
        }
        if (studentEntities.size() > 1) {
            tvChildTwo.setVisibility(View.VISIBLE);
            tvChildTwo.setText(mPresenter.getUserNick(studentEntities.get(1).getStudentID()));
        }
        if (studentEntities.size() > 2) {
            tvChildThree.setVisibility(View.VISIBLE);
            tvChildThree.setText(mPresenter.getUserNick(studentEntities.get(2).getStudentID()));
        }
        // All three rows get the listener even when not made visible; onClick maps their ids to
        // list positions 0, 1 and 2.
        tvChildOne.setOnClickListener(this);
        tvChildTwo.setOnClickListener(this);
        tvChildThree.setOnClickListener(this);
        mPopupWindow = new PopupWindow(popupWindowView);
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable lets outside touches dismiss the popup; being non-focusable, it
        // leaves input with the screen beneath.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        // With no student list cached, a tap is ignored and the popup stays open.
        if (mStudentEntities != null) {
            if (v.getId() == R.id.tvChildOne) {
                StudentEntity studentEntity = mStudentEntities.get(0);
                // Picking the student already shown only closes the popup; a different one clears
                // mData and reruns initData for that student's first page.
                if (mStudentID != studentEntity.getStudentID()) {
                    mStudentID = studentEntity.getStudentID();
                    mData.clear();
                    initData();
                }
            } else if (v.getId() == R.id.tvChildTwo) {
                StudentEntity studentEntity = mStudentEntities.get(1);
                if (mStudentID != studentEntity.getStudentID()) {
                    mStudentID = studentEntity.getStudentID();
                    mData.clear();
                    initData();
                }
            } else if (v.getId() == R.id.tvChildThree) {
                StudentEntity studentEntity = mStudentEntities.get(2);
                if (mStudentID != studentEntity.getStudentID()) {
                    mStudentID = studentEntity.getStudentID();
                    mData.clear();
                    initData();
                }
            }
            // Dismissed here; the next onShowDialog rebuilds the rows from the re-queried
            // student list.
            mPopupWindow.dismiss();
        }
    }
}
