/*
 * Shows one approval request passed in through Intent extras, and lets the viewer send it back,
 * reject or agree when it was opened from the unapproved list. onCreate stores the extras in
 * bundle, then initView sets up the views and title from demand_type and from_fragment, and
 * initData fills in the originator and handler names and head images. A friend-service notifier
 * fills those names in again when user data changes. On every onResume the attachments are
 * queried, and loadAttachData picks one of three layouts from the first file: an audio panel, a
 * picture grid, or a single picture or video thumbnail. A decision goes out through
 * reqDemandHandle, and its reply in mCallback closes the screen on success, while audio plays
 * through one AdapterPlayerWrapper keyed by the demand id.
 */
package com.dravivan.ent.demand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.commonlibs.baseui.AdapterPlayerWrapper;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.baseui.PicsGridAdapter;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.utils.VideoUtil;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.MaxGridView;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.ent.R;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DemandHandleEntry;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;
import com.dravivan.sdklib.yueyunsdk.utils.BitmapUtils;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class DemandDetailActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = DemandDetailActivity.class.getSimpleName();

    /**
     * Target box sizes in pixels for a single picture that resetPicParams shows with CENTER_CROP;
     * the long side gets 300 and the short side half of that, 150.
     */
    private static int PIC_WIDTH_INIT = 300;
    private static int PIC_HEIGHT_INIT = 300;
    /**
     * Height cap for a fit-scaled picture or video thumbnail, and the margin kept around a single
     * image whose local file is not present yet.
     */
    private int PIC_HEIGHT_MAX = 150;
    private int PIC_MARGIN = 10;

    private TitleModule titlemodule;
    private TextView originator;
    private HeadView originatorIcon;
    private TextView approval;
    private TextView content;
    private TextView demandReason;
    private LinearLayout bottom;
    private View goback;
    private View reject;
    private View agree;
    private View bottom_divider;

    /**
     * Intent extras, never null after onCreate; every demand field on this screen is read from it
     * by key.
     */
    private Bundle bundle;

    /**
     * Last result code sent by handleDemand, using the codes listed in onClick.
     */
    private int mHandleResult;
    private FrameLayout imgLayout;
    private MaxGridView imgsView;
    private ImageView img;
    private ImageView play;
    private LinearLayout audio_panel;
    private LinearLayout audioPanel;
    private TextView tvDuration;
    private ProgressBar audioPro;
    private ImageButton ibtn_play_pause;
    private PicsGridAdapter picsAdapter;
    private int picsWidthPadding = 70;

    /**
     * Attachments of the current demand, reloaded in onResume; when the list is null or empty the
     * whole attachment area is hidden.
     */
    List<FileParam> mFileParams;
    /**
     * Demand id from the extras; it keys the attachment query, the read-state update, the handle
     * request and the audio player.
     */
    private String mDemandId;
    private String mTitle;
    private HeadView handlerIcon;
    //保存申请人名字
    String originatorName;
    //保存审批人姓名
    String handleName;

    /**
     * Downloads and previews attachments; its download callback re-runs loadAttachData, so a file
     * that has just arrived is laid out again with its real size.
     */
    protected MediaFileHelper mMediaFileHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_demand_detail);
        bundle = getIntent().getExtras();
        // actionLuanch starts the screen with no extras; an empty bundle then stands in for them.
        if (bundle == null)
        {
            bundle = new Bundle();
        }

        // The callback must be set before loadAttachData runs in onResume, because downloads
        // started there report back through it.
        mMediaFileHelper = new MediaFileHelper(this);
        mMediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);

        // initView must run before initData because initData writes into the views that initView
        // finds, and both need bundle to be set above.
        initView();
        initData();

        // Registered only after the views exist, because the notifier writes straight into them;
        // onDestroy removes it.
        YueyunClient.getFriendService().registNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
    }

    /**
     * Runs when the friend service reports changed user data, which can arrive after initData
     * found no nickname yet. It repeats initData's name lookup and head display with the same
     * extras keys, so ids that resolve later replace the raw id text.
     */
    private INotifyCallBack mNotify = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object o) {
            UIData uiData = (UIData)o;
            int mid = uiData.getMid();
            int funcId = uiData.getFuncId();
            //同步用户基本信息成功
            if (mid == FriendDefine.MID_FRIEND && funcId == FriendDefine.NOTIFY_USER_CHANGED) {
                // A missing key reads as id 0; each name row keeps its current text when the
                // lookup returns null.
                handleName = getUserNick(bundle.getInt("handler_id"));
                if (handleName != null)
                {
                    approval.setText(handleName);
                }

                originatorName = getUserNick(bundle.getInt("originator"));
                if(originatorName != null)
                {
                    originator.setText(originatorName);
                }

                originatorIcon.displayThumbHead(bundle.getInt("originator"));
                handlerIcon.displayThumbHead(bundle.getInt("handler_id"));
            }

        }
    };

    /**
     * Receives the asynchronous reply to handleDemand, and acts only on replies carrying the
     * function id checked below.
     */
    private INotifyCallBack mCallback = new INotifyCallBack() {

        @Override
        public void notifyCallBack(Object o) {
            UIData uiData = (UIData) o;
            Object data = uiData.getData();
            int funcId = uiData.getFuncId();
            int errorCode = uiData.getErrorCode();

            if(funcId == 855638031)
            {
                // Error code 0 means success: a toast confirms it, the wait dialog opened in
                // handleDemand is closed, and the screen finishes.
                if(errorCode == 0)
                {
                    DemandHandleEntry demandHandleEntry = (DemandHandleEntry)data;
                    Toast.makeText(DemandDetailActivity.this, getString(R.string.demand_handle_success), Toast.LENGTH_SHORT).show();
                    dismissProgress();
                    finish();
                }
                else
                {
                    // The wait dialog is closed on failure as well, so the decision buttons are
                    // reachable again.
                    dismissProgress();
                    showErrorToast(errorCode);
                }
            }
        }
    };

    /**
     * Passes each finished download on to onFileDownload.
     */
    MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback(){

        @Override
        public void onFileDownload(MediaFileHelper.UiParams uiParams) {
            DemandDetailActivity.this.onFileDownload(uiParams);
        }
    };

    /**
     * Does not look at which file finished; it lays out all of mFileParams again, so sizes read
     * from newly saved files take effect.
     */
    private void onFileDownload(MediaFileHelper.UiParams uiParams) {
        loadAttachData();
    }

    /**
     * Click handler shared by the audio play button and the single-image frame, and both act only
     * on the first attachment. For the frame, file type 1 opens the picture preview at index 0,
     * and any other type starts video playback by file id.
     */
    private class MyOnClickListener implements View.OnClickListener {
        int pos;

        public MyOnClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.ibtn_play_pause) {
                // The demand id also serves as the player key, so isPlaying(mDemandId) elsewhere
                // refers to this audio.
                FileParam file = getFirstFile(mFileParams);
                String tag = mDemandId;
                playClick(file.getFileId(), tag);
            }else if (v.getId() == R.id.img_layout){
                FileParam fileParam = getFirstFile(mFileParams);
                    if (1 == fileParam.getFileType()) {
                        mMediaFileHelper.imgPreview(mFileParams, 0, 2);
                    }else {
                        mMediaFileHelper.onVideoPlayClick(fileParam.getFileId());
                    }
            }

        }
    }

    /**
     * Opens the picture preview at the grid position that was tapped.
     */
    class PicsItemListener implements AdapterView.OnItemClickListener {

        int pos;

        public PicsItemListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mMediaFileHelper.imgPreview(mFileParams, position, 2);
        }
    }


    /**
     * Returning true consumes the long press, so no ordinary click follows it.
     */
    class LongEventListener implements View.OnLongClickListener {

        int pos;

        private LongEventListener(int pos) {
            this.pos = pos;
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }

    }
    /**
     * Skipped when the screen was started with no extras. Raw user ids are shown first so the rows
     * are never blank, then replaced by any nicknames the friend service already knows; head
     * images load by id either way.
     */
    private void initData() {

        if(!bundle.isEmpty())
        {
            originator.setText(String.valueOf(bundle.getInt("originator")));
            content.setText(bundle.getString("content"));
            approval.setText(String.valueOf(bundle.getInt("handler_id")));

            handleName = getUserNick(bundle.getInt("handler_id"));
            if (handleName != null)
            {
                approval.setText(handleName);
            }

            originatorName = getUserNick(bundle.getInt("originator"));
            if(originatorName != null)
            {
                originator.setText(originatorName);
            }

            originatorIcon.displayThumbHead(bundle.getInt("originator"));
            handlerIcon.displayThumbHead(bundle.getInt("handler_id"));
        }

    }

    /**
     * Callers keep the current text whenever this returns null.
     */
    private String getUserNick(int userId){
        return YueyunClient.getFriendService().getUserNick(userId);
    }
    /**
     * Finds the views and sets their visibility according to the list the screen was opened from.
     */
    private void initView() {
        initTitleView();

        // onCreate has made bundle non-null; missing extras read as null or 0.
        mDemandId = bundle.getString("demandId");
        originator = (TextView) findViewById(R.id.originator);
        content = (TextView) findViewById(R.id.content);
        approval = (TextView) findViewById(R.id.approval);
        originatorIcon = (HeadView)findViewById(R.id.originator_icon);
        handlerIcon = (HeadView)findViewById(R.id.handler_icon);

        demandReason = (TextView) findViewById(R.id.demand_reason);
        demandReason.setText(getDemandReasonText());

        // from_fragment holds the simple class name of the opening list. From either approval list
        // the handler row is hidden and the one-argument read update is used; from anywhere else,
        // including a missing key, the two-argument call with 1 is used.
        String fromFragment = bundle.getString("from_fragment");
        if (UnapprovedFragment.class.getSimpleName().equals(fromFragment) || ApprovedFragment.class.getSimpleName().equals(fromFragment))
        {
            findViewById(R.id.handler_row).setVisibility(View.GONE);
            findViewById(R.id.reason_divider).setVisibility(View.GONE);
            YueyunClient.getEntService().updateIsRead(mDemandId);
        }else {
            YueyunClient.getEntService().updateIsRead(mDemandId, 1);
        }


        // Only the unapproved list gets the send-back, reject and agree bar, whose clicks go to
        // this activity's onClick; in every other case the bar and its divider are hidden.
        if(UnapprovedFragment.class.getSimpleName().equals(fromFragment))
        {
            bottom = (LinearLayout) findViewById(R.id.bottom);
            bottom.setVisibility(View.VISIBLE);
            bottom_divider = findViewById(R.id.bottom_divider);
            bottom_divider.setVisibility(View.VISIBLE);
            goback = findViewById(R.id.goback);
            reject = findViewById(R.id.reject);
            agree = findViewById(R.id.agree);
            goback.setOnClickListener(this);
            reject.setOnClickListener(this);
            agree.setOnClickListener(this);
        }
        else
        {
            bottom = (LinearLayout) findViewById(R.id.bottom);
            bottom.setVisibility(View.GONE);
            bottom_divider = findViewById(R.id.bottom_divider);
            bottom_divider.setVisibility(View.GONE);
        }

        imgsView = (MaxGridView) findViewById(R.id.imgs);
        imgLayout = (FrameLayout) findViewById(R.id.img_layout);
        // audioPanel and audio_panel both look up R.id.audio_panel, so they refer to the same
        // view.
        audioPanel = (LinearLayout) findViewById(R.id.audio_panel);
        img = (ImageView) findViewById(R.id.img);
        play = (ImageView) findViewById(R.id.play);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
        ibtn_play_pause = (ImageButton) findViewById(R.id.ibtn_play_pause);
        audio_panel = (LinearLayout) findViewById(R.id.audio_panel);
        audioPro = (ProgressBar) findViewById(R.id.seek);
    }

    /**
     * Maps demand_type 1 to 6 to the label for the reason row. A missing key reads as 0, and any
     * value outside 1 to 6 gets the generic label; the numbering matches initTitleView.
     */
    private String getDemandReasonText(){
        String reason ;
        switch (bundle.getInt("demand_type"))
        {
            case 1:
                reason = getString(R.string.leave_reason);
                break;
            case 2:
                reason = getString(R.string.use_reason);
                break;
            case 3:
                reason = getString(R.string.repay_reason);
                break;
            case 4:
                reason = getString(R.string.request_reason);
                break;
            case 5:
                reason = getString(R.string.travel_reason);
                break;
            case 6:
                reason = getString(R.string.report_reason);
                break;
            default:
                reason = getString(R.string.demand_reason);
                break;
        }
        return reason;
    }

    /**
     * Builds the title bar. It runs first in initView, so bundle must already be set. The title
     * follows demand_type with the same 1 to 6 numbering and fallback as getDemandReasonText, and
     * the left icon closes the screen.
     */
    private void initTitleView() {
        titlemodule = new TitleModule(findViewById(R.id.title_container));

        switch (bundle.getInt("demand_type"))
        {
            case 1:
                mTitle = getString(R.string.demand_leave_detail);
                break;
            case 2:
                mTitle = getString(R.string.demand_use_detail);
                break;
            case 3:
                mTitle = getString(R.string.demand_repay_detail);
                break;
            case 4:
                mTitle = getString(R.string.demand_request_detail);
                break;
            case 5:
                mTitle = getString(R.string.demand_travel_detail);
                break;
            case 6:
                mTitle = getString(R.string.demand_report_detail);
                break;
            default:
                mTitle = getString(R.string.demand_deatil);
                break;
        }
        titlemodule.setActionTitle(mTitle);
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * Starts the detail screen with no extras, so initData shows nothing, mDemandId is null and
     * the title falls back to the generic detail text.
     */
    public static void actionLuanch(Activity activity) {
        Intent intent = new Intent(activity.getBaseContext(), DemandDetailActivity.class);
        activity.startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        // 3 = send back, 2 = reject, 1 = agree
        int id = v.getId();
        if (id == R.id.goback)
        {
            handleDemand(3);
        }
        else if (id == R.id.reject)
        {
            handleDemand(2);
        }
        else if (id == R.id.agree)
        {
            handleDemand(1);
        }
    }


    /**
     * Shows the wait dialog, then sends the decision for mDemandId under the enterprise of the
     * signed-in user. The reply arrives later in mCallback, which closes the dialog; for example,
     * agree sends result 1.
     */
    private void handleDemand(int result)
    {
        showProgress(R.string.pub_wait);
        mHandleResult = result;
        int selfId = YueyunClient.getAuthService().getSelfId();
        String enterpriseId = YueyunClient.getEntService().getEnterpriseId(selfId);
        DemandHandleEntry entry = new DemandHandleEntry();
        entry.setEnterPriseId(enterpriseId);
        entry.setHandleResult(result);
        entry.setHandleId(mDemandId);
        YueyunClient.getEntService().reqDemandHandle(entry, mCallback);
    }

    /**
     * Formats an epoch-millisecond value with the pattern below, where hh is the 12-hour clock
     * field.
     */
    private String parseTime(long millis)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        return df.format(millis);
    }

    /**
     * Maps the same codes that onClick sends to their display words; any other code gives an empty
     * string.
     */
    private String parseHandleResult(int result)
    {
        String handleResult = "";
        switch (result)
        {
            case 1:
                handleResult = "同意";
                break;
            case 2:
                handleResult = "拒绝";
                break;
            case 3:
                handleResult = "打回";
                break;
        }
        return handleResult;
    }

    /**
     * Attachments are queried again on every resume, so changes made while the screen was hidden
     * appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mFileParams = YueyunClient.getEntService().queryDemandAttathsById(mDemandId);
        loadAttachData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the player only when it is playing this demand's audio.
        if (playWrapper.isPlaying(mDemandId))
            stopPlay();
    }


    /**
     * Chooses the layout from the first attachment alone. Type 2 shows the audio panel, and type 1
     * with more than one file shows the grid with every file. Anything else shows the first file
     * in the single frame: three pictures go to the grid, while one picture or one video goes to
     * the frame.
     */
    private void loadAttachData() {

        if (mFileParams == null || mFileParams.isEmpty()) {
            audioPanel.setVisibility(View.GONE);
            imgLayout.setVisibility(View.GONE);
            imgsView.setVisibility(View.GONE);
            findViewById(R.id.attach_lable).setVisibility(View.GONE);
            findViewById(R.id.attach_layout).setVisibility(View.GONE);
            findViewById(R.id.attach_divider).setVisibility(View.GONE);
        } else {
            // Clears tags left by an earlier pass before a panel is chosen again.
            audioPanel.setTag(null);
            imgLayout.setTag(null);

            FileParam fileParam = getFirstFile(mFileParams);
            // Reached when the list's first element is null; the attachment area is then hidden as
            // it is for an empty list.
            if (fileParam == null) {
                audioPanel.setVisibility(View.GONE);
                imgLayout.setVisibility(View.GONE);
                imgsView.setVisibility(View.GONE);
                findViewById(R.id.attach_lable).setVisibility(View.GONE);
                findViewById(R.id.attach_layout).setVisibility(View.GONE);
                findViewById(R.id.attach_divider).setVisibility(View.GONE);
                return;
            }
            findViewById(R.id.attach_lable).setVisibility(View.VISIBLE);
            findViewById(R.id.attach_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.attach_divider).setVisibility(View.VISIBLE);
            if (2 == fileParam.getFileType()) {

                showAudioItem(fileParam);
            } else {
                int fileType = fileParam.getFileType();
                int size = mFileParams.size();
                if (fileType == 1 && size > 1) {
                    showMultiPicItem(mFileParams);
                } else {
                    showSigalPicItem(fileParam);
                }
            }
        }
    }

    /**
     * Returns element 0, or null for a null or empty list.
     */
    private FileParam getFirstFile(List<FileParam> list) {
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Shows the first file in the single frame, calling resetPicParams first so the frame is sized
     * before loading. Type 1 loads the picture. Type 3 loads its thumbnail with fit-start scaling
     * and shows the play overlay only once a thumbnail exists on disk.
     */
    private void showSigalPicItem(FileParam item) {
        audioPanel.setVisibility(View.GONE);
        imgsView.setVisibility(View.GONE);
        imgLayout.setVisibility(View.VISIBLE);
        resetPicParams(img, item);
        if (1 == item.getFileType()) {
            play.setVisibility(View.GONE);
            mMediaFileHelper.showFileParamDownload(item, img, 0, R.drawable.icon_pic_load, false);
        } else if (3 == item.getFileType()){
            img.setScaleType(ImageView.ScaleType.FIT_START);
            mMediaFileHelper.showFileParamDownload(item, img, 0, R.drawable.icon_pic_load, true);
            if (YFileHelper.isThumbExist(item.getFileId())) {
                play.setVisibility(View.VISIBLE);
            } else {
                play.setVisibility(View.GONE);
            }
        }
        // Registered again on every layout pass; the listener decides between picture preview and
        // video play at click time.
        imgLayout.setOnClickListener(new MyOnClickListener(0));

    }

    /**
     * Sizes the image from the local file when one exists, otherwise wraps content with PIC_MARGIN
     * around it. For a picture whose prepared scale type is CENTER_CROP, a 600x900 portrait
     * becomes 150x300, a 900x600 landscape becomes 300x150, and a square keeps wrap_content.
     * Otherwise an image taller than PIC_HEIGHT_MAX is scaled to that height with its ratio kept,
     * so 400x600 becomes 100x150. The division only runs when the height exceeds 150, so the
     * divisor is never zero.
     */
    private void resetPicParams(ImageView view, FileParam imgItem) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) (view.getLayoutParams());
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.setMargins(PIC_MARGIN, PIC_MARGIN, PIC_MARGIN, PIC_MARGIN);
        if (imgItem.getFileType() == 1 && YFileHelper.isPictureExist(imgItem.getFileId())) {
            File file = YFileHelper.getFileByName(YFileHelper.makePicName(imgItem.getFileId()));
            if (file != null) {
                String path = file.getAbsolutePath();
                int[] WH = BitmapUtils.getBitmapWidthHeight(path);
                ImageView.ScaleType type = YFileHelper.getPrepareType(WH);
                if (type == ImageView.ScaleType.CENTER_CROP) {
                    if (WH[0] < WH[1]) {
                        params.height = PIC_HEIGHT_INIT;
                        params.width = PIC_HEIGHT_INIT / 2;
                    } else if (WH[0] > WH[1]) {
                        params.width = PIC_WIDTH_INIT;
                        params.height = PIC_WIDTH_INIT / 2;
                    }
                } else {
                    if (WH[1] > PIC_HEIGHT_MAX) {
                        params.height = PIC_HEIGHT_MAX;
                        params.width = (WH[0] * params.height) / WH[1];
                    }
                }
                view.setScaleType(type);
            }
            // Margins are dropped whenever the picture exists locally, even when the file lookup
            // returned null.
            params.setMargins(0, 0, 0, 0);
        } else if (imgItem.getFileType() == 3 && YFileHelper.isVideoExist(imgItem.getFileId())) {
            // A missing video thumbnail is generated from the local video first, so its size can
            // be read below.
            if(!YFileHelper.isThumbExist(imgItem.getFileId())) {
                String filePath = YFileHelper.getPathByName(YFileHelper.makeVideoName(imgItem.getFileId()));
                VideoUtil.createThumbs(filePath, YFileHelper.makeThumbName(imgItem.getFileId()));
            }
            File file = YFileHelper.getFileByName(YFileHelper.makeThumbName(imgItem.getFileId()));
            if (file != null) {
                String path = file.getAbsolutePath();
                int[] WH = BitmapUtils.getBitmapWidthHeight(path);
                 if (WH[1] > PIC_HEIGHT_MAX) {
                    params.height = PIC_HEIGHT_MAX;
                    params.width = (WH[0] * params.height) / WH[1];
                }
            }
            params.setMargins(0, 0, 0, 0);
            view.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            // For files not yet on disk the image wraps content and keeps its margins until the
            // download callback runs this again.
            view.setScaleType(ImageView.ScaleType.FIT_START);
        }
        view.setLayoutParams(params);
    }

    /**
     * Reuses the grid's adapter when one is already set, so repeated layout passes only swap the
     * data source.
     */
    private void showMultiPicItem(List<FileParam> imgList) {
        audio_panel.setVisibility(View.GONE);
        imgLayout.setVisibility(View.GONE);

        picsAdapter = (PicsGridAdapter) imgsView.getAdapter();
        if (picsAdapter == null){
            picsAdapter = new PicsGridAdapter(this, picsWidthPadding);
        }
        picsAdapter.setDataSource(imgList);
        imgsView.setAdapter(picsAdapter);
        imgsView.setOnItemClickListener(new PicsItemListener(0));
        imgsView.setVisibility(View.VISIBLE);
    }

    private void showAudioItem(FileParam item) {
        imgLayout.setVisibility(View.GONE);
        imgsView.setVisibility(View.GONE);
        audioPanel.setVisibility(View.VISIBLE);

        // Starts a download when the audio file is not local; playClick will not play until the
        // file is valid.
        if (!YFileHelper.isAudioExist(item.getFileId()))
            mMediaFileHelper.downloadFile(item.getFileId(), item.getFileType(), 0, true);
        // Leaves the progress and button of a running playback alone; otherwise resets them to the
        // idle state.
        if (!playWrapper.isPlaying(mDemandId)) {
            audioPro.setProgress(0);
            ibtn_play_pause.setImageResource(R.drawable.audio_play);
        }
        // Duration is in seconds; 75 gives 01:15, and the label reads 00:00\01:15.
        String duration = DateUtil.format(item.getDuration() * 1000, "mm:ss");
        tvDuration.setText("00:00\\" + duration);

        ibtn_play_pause.setOnClickListener(new MyOnClickListener(0));
        audio_panel.setTag(mDemandId);
    }

    /**
     * The screen's single player; the key passed in playClick records which content it is playing.
     */
    private AdapterPlayerWrapper playWrapper = new AdapterPlayerWrapper();

    /**
     * Toggles playback. If the key is already playing, it stops. Otherwise it stops any other
     * playback, loads the local file at position 0 under the key, binds the progress bar, button
     * and duration views found from the window's decor view, and starts playing. A file that is
     * not valid on disk gives a toast instead.
     */
    private void playClick(String fileId, String key) {
        String fname = YFileHelper.makeAudioName(fileId);
        String localpath = YFileHelper.getPathByName(fname);
        if (!YFileUtils.isFileValid(localpath)) {
            Toast.makeText(this, R.string.audio_not_exist, Toast.LENGTH_SHORT).show();
        } else {
            if (playWrapper.isPlaying(key)) {
                stopPlay();
            } else {
                stopPlay();
                playWrapper.updateContent(fname, 0, "", key);
                View anchor = getWindow().getDecorView();
                playWrapper.updateContentView(R.id.seek, R.id.ibtn_play_pause, false, R.drawable.audio_play, R.drawable.audio_pause, R.id.tv_duration, anchor);
                playWrapper.startPlay();
            }
        }
    }

    public void stopPlay() {
        playWrapper.stopPlay();
    }

    /**
     * Stops audio and removes the user-change notifier, so the notifier no longer writes into this
     * screen's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlay();
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
    }
}
