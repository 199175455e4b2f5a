/*
 * Edits an article made of ordered items (pictures, audio, video, text and title entries, told
 * apart by file types 1, 2, 3, 7 and 9 in getView) under a cover and a title, shown in a
 * drag-and-drop list whose header holds the cover and title and whose footer holds an add menu.
 * mFileList and the adapter hold the same items in the same order, so every delete, swipe and drag
 * changes both. initData seeds items, cover, title and draft id from intent extras, and child
 * activities report back through onActivityResult to set the title, item text, template and class.
 * Publishing goes through isContentValidate and then the presenter, and drafts are serialised to
 * JSON by createDraftEntity and inserted or updated depending on draftId.
 */
package com.dravivan.org.mvp.newcontentpub;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravivan.commonlibs.audio.AudioRecordActivity;
import com.dravivan.commonlibs.baseui.SelectClassActivity;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.permission.PermissionListener;
import com.dravivan.commonlibs.permission.Rationale;
import com.dravivan.commonlibs.permission.RationaleListener;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.utils.VideoUtil;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.commonlibs.word.InputTextActivity;
import com.dravivan.org.R;
import com.dravivan.org.articaledit.OrgContentHTML;
import com.dravivan.org.articaledit.customviews.fab.FloatingActionButton;
import com.dravivan.org.articaledit.customviews.fab.FloatingActionsMenu;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.OrgPublishFileParam;
import com.dravivan.sdklib.yueyunsdk.org.entities.DraftEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgArticalEditFragment extends OrgArticalEditBaseFragment implements View.OnClickListener, OrgArticalEditContract.View {

    /**
     * Key of the intent extra that initData reads into mOrgId.
     */
    public static final String ORG_ID = "strWorkId";
    public static final String SWITCH_COVER = "SWITCH_COVER";
    public static final String SELECTED_PICS = "SELECTED_PICS";
    public static final String CURRENT_COVER = "CURRENT_COVER";
    /**
     * Sent as the "from" extra to the preview activity started in preview.
     */
    public static final String FROM_PUBLISH_EDIT = "FROM_PUBLISH_EDIT";
    /**
     * Request code of the preview activity; its result may set templateStyle and, on RESULT_OK,
     * starts publishing.
     */
    public static final int REQ_CODE_PUBLISH_EDIT = 2010;
    public static final String NEW_ARTICAL = "NEW_ARTICAL";
    /**
     * Delay in milliseconds before the list rows start their alpha fade-in.
     */
    private static final int INITIAL_DELAY_MILLIS = 300;
    /**
     * Position given to the footer menu's listener; being negative it cannot match a real row, and
     * OnPosClickListener turns it into "append after the last item".
     */
    private static final int FOOTER_POSITION = -10;
    /**
     * onButtonClick shows an alert once the list holds this many items or more.
     */
    private static final int MAX_ITEM_COUNT = 30;
    private static final String TAG = OrgArticalEditFragment.class.getSimpleName();
    private ArticalEditListView listView;
    private ImageView ivCover;
    private TextView setupCoverTip;
    private View titleLayout;
    private TextView tvTitle;
    private TextView tvPreview;
    private View tvSaveDraft;
    private View back;
    /**
     * lastOpenedFaMenu remembers the add menu toggled most recently, so that opening another one
     * collapses it.
     */
    private FloatingActionsMenu footerFaMenu, lastOpenedFaMenu;
    private String mOrgId;
    /**
     * -1 means no draft exists yet; saveNewDraft stores the id returned by insertDraft, after
     * which saves go through updateDraft instead.
     */
    protected int draftId = -1;
    /**
     * Template index sent as the theme; starts at 0 and changes only from the preview activity's
     * "template_style" result.
     */
    private int templateStyle =0;
    public OrgArticalEditContract.Presenter presenter;
    /**
     * Created in initData; setupCover fills its id and name, and an empty name is treated as "no
     * cover" by isNeedSave, isContentValidate and showCover.
     */
    private FileParam coverFileParam;
    private MediaFileHelper mMediaFileHelper;
    private OrgContentHTML orgContentHTML;
    /**
     * Running total of the word counts returned by the text editor for requests 200, 201 and 2003,
     * passed back to it as LIST_WORD_COUNT.
     */
    private int mListWordCount;
    /**
     * Class chosen in SelectClassActivity and passed to reqOrgArticalPub; it is 0 until a class is
     * picked and -1 if the result carries no CLASS_ID.
     */
    private int mClassId;
    private View deleteDraft;

    /**
     * Under ProductConfig.isYxzx() this defers to reqPublishArtical; otherwise it builds an
     * OrganizeContent with mTextFile as the only attachment and hands it to the presenter.
     */
    @Override
    public void reqPubOrgContent() {
        if (ProductConfig.isYxzx()) {
            reqPublishArtical();
        } else {
            List<FileParam> bodyText = new ArrayList<>();
            bodyText.add(mTextFile);

            OrganizeContent data = new OrganizeContent();
            data.setOrgnizeId(mOrgId);
            data.setName(title);
            data.setAttachs(bodyText);
            data.setPublishUserId(presenter.getSelfId());
            data.setTimeStamp(DateUtil.currentTime());
            // An empty string stands for the body id when there is no text file.
            data.setTxtBodyId(mTextFile == null ? "" : mTextFile.getFileId());
            data.setTheme(templateStyle);
            data.setCoverId(coverFileParam.getFileId());
            // The body id is read into data before the local text file is deleted by id and
            // mTextFile cleared, so the request still names the file.
            if (mTextFile != null) {
                YFileHelper.delFileById(mTextFile.getFileId());
            }
            mTextFile = null;
            presenter.reqNewPubOrgnizationContent(data);
        }
    }

    /**
     * Collects the publish fields into a JSONObject, with contentScope fixed at 0; a JSONException
     * is logged and leaves the object holding only the keys put before it.
     */
    public void reqPublishArtical() {
        JSONObject object = new JSONObject();
        try {
            object.put("contentScope", 0);
            object.put("logoId", coverFileParam.getFileId());
            object.put("orgId", mOrgId);
            object.put("theme", templateStyle);
            object.put("title", title);
            object.put("userId", presenter.getSelfId());
            object.put("txtBodyId", mTextFile == null ? "" : mTextFile.getFileId());
        } catch (JSONException e) {
            e.printStackTrace();
            YLog.e(e);
        }
    }

    /**
     * Answers true for any service id.
     */
    public boolean isCurrentService(int serviceId) {
        return true;
    }

    /**
     * The layout is inflated without a parent, and initViews must run before initAdapter, because
     * initAdapter needs listView and initData writes into the header's title view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_artical_edit, null);
        new OrgArticalEditPresenter(this);
        initViews(view);
        initAdapter();
        return view;
    }

    /**
     * Wraps the item adapter twice: SimpleSwipeUndoAdapter adds swipe-to-dismiss with an undo row
     * and reports removals to MyOnDismissCallback, and AlphaInAnimationAdapter fades rows in.
     * initData runs after setAdapter, so the intent's items go into an adapter already attached to
     * the list.
     */
    protected void initAdapter() {
        mAdapter = new DynamicListViewAdapter(getActivity());

        SimpleSwipeUndoAdapter adapter = new SimpleSwipeUndoAdapter(mAdapter, getActivity(), new MyOnDismissCallback(mAdapter));
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);

        // The animation adapter must know its list before its view animator is used.
        animAdapter.setAbsListView(listView);
        animAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);

        listView.setAdapter(animAdapter);

        initData();

        // Drag-and-drop is enabled after the data is loaded; MyOnItemMovedListener copies each
        // move into mFileList and the long-click listener starts the drag.
        listView.enableDragAndDrop();
        listView.setOnItemMovedListener(new MyOnItemMovedListener());
        listView.setOnItemLongClickListener(new MyOnItemLongClickListener(listView, getActivity()));
    }

    /**
     * Reads the org id and, when a "file_list" extra exists, the items, cover path, title and
     * draft id; extras that are missing leave the current values in place.
     */
    private void initData() {
        mOrgId = getActivity().getIntent().getStringExtra(ORG_ID);

        Intent intent = getActivity().getIntent();
        coverFileParam = new FileParam();
        // The cover is given file type 1, the same type the list uses for pictures.
        coverFileParam.setFileType(1);

        if (intent != null && null != intent.getSerializableExtra("file_list")) {
            mFileList = (List<FileParam>) intent.getSerializableExtra("file_list");
            // mFileList keeps the list reference while the adapter receives its items through
            // updateData, so later edits must change both.
            mAdapter.updateData(mFileList);

            String coverPath = intent.getStringExtra("cover_path");
            if (null != coverPath) {
                setupCover(coverPath);
            }

            String title = intent.getStringExtra("title");
            if (null != title) {
                this.title = title;
                tvTitle.setText(title);
            }

            // A missing extra yields -1, which leaves draftId unchanged.
            int draftId = intent.getIntExtra("draft_id", -1);
            if (-1 != draftId) {
                this.draftId = draftId;
            }
        }
    }

    /**
     * Header and footer are added here, before initAdapter calls setAdapter, which older ListView
     * versions require.
     */
    protected void initViews(View view) {
        listView = (ArticalEditListView) view.findViewById(R.id.dynamic_listview);

        initHeaderView();
        initFooterView();

        tvPreview = (TextView) view.findViewById(R.id.tv_preview);
        tvSaveDraft = view.findViewById(R.id.tv_save_draft);
        back = view.findViewById(R.id.back);
        deleteDraft = view.findViewById(R.id.delete_draft);

        tvPreview.setOnClickListener(this);
        tvSaveDraft.setOnClickListener(this);
        back.setOnClickListener(this);
        deleteDraft.setOnClickListener(this);
        mMediaFileHelper = new MediaFileHelper(getActivity());
    }

    /**
     * Adds a non-selectable footer whose add menu shares one listener bound to FOOTER_POSITION, so
     * anything picked from it is appended after the last item.
     */
    private void initFooterView() {
        View footer = View.inflate(getActivity(), R.layout.include_fab_menu, null);
        listView.addFooterView(footer, null, false);

        footerFaMenu = (FloatingActionsMenu) footer.findViewById(R.id.multiple_actions);
        FloatingActionButton action1 = (FloatingActionButton) footer.findViewById(R.id.action1);
        FloatingActionButton action2 = (FloatingActionButton) footer.findViewById(R.id.action2);
        FloatingActionButton action3 = (FloatingActionButton) footer.findViewById(R.id.action3);
        FloatingActionButton action4 = (FloatingActionButton) footer.findViewById(R.id.action4);
        FloatingActionButton action5 = (FloatingActionButton) footer.findViewById(R.id.action5);
        FloatingActionButton action6 = (FloatingActionButton) footer.findViewById(R.id.action6);
        final OnPosClickListener onPosClickListener = new OnPosClickListener(FOOTER_POSITION);
        action1.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_artical_take_photo));
        action2.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_artical_audio));
        action3.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_artical_video));
        action4.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_artical_picture));
        action5.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_artical_text));
        action6.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_artical_title));
        // The sixth action, which opens the title picker, is shown only under
        // ProductConfig.isYxzx(); the same rule is applied to each row in ViewHolder.
        if (ProductConfig.isYxzx()) {
            action6.setVisibility(View.VISIBLE);
        } else {
            action6.setVisibility(View.GONE);
        }
        action1.setOnClickListener(onPosClickListener);
        action2.setOnClickListener(onPosClickListener);
        action3.setOnClickListener(onPosClickListener);
        action4.setOnClickListener(onPosClickListener);
        action5.setOnClickListener(onPosClickListener);
        action6.setOnClickListener(onPosClickListener);
        footerFaMenu.getAddButton().setOnClickListener(onPosClickListener);
    }

    /**
     * Needs a non-empty title and at least one item; HTML generation finishes asynchronously, and
     * its listener dismisses the progress dialog and opens the preview page with template=0 for a
     * result under REQ_CODE_PUBLISH_EDIT.
     */
    private void preview() {
        // The title is re-read from the header view so that the check below sees what is
        // displayed.
        title = tvTitle.getText().toString();
        if (null == coverFileParam || TextUtils.isEmpty(title)
                || null == mFileList || (mFileList != null && mFileList.isEmpty())
                ) {
            ToastUtils.showMessage("请先添加数据!");
            return;
        }

        showProgress(getString(R.string.generating_preview_file));

        String orgName = presenter.getSelfName();
        orgContentHTML = OrgContentHTML.getInstance();
        orgContentHTML.setOnGenerateCompleteListener(new OrgContentHTML.OnGenerateCompleteListener() {
            @Override
            public void onGenerateComplete() {
                dismissProgress();

                startActivityForResult(new Intent(getActivity(), PreviewWithTemplateActivity.class)
                        .putExtra("url", "file://" + YFileHelper.getUserDir() + "/OrgContentPub_preview.html?template=0")
                        .putExtra("title", getString(R.string.preview))
                        .putExtra("from", FROM_PUBLISH_EDIT), REQ_CODE_PUBLISH_EDIT);
            }
        });
        orgContentHTML.generate(TextUtils.isEmpty(title) ? getString(R.string.title) : title, orgName, mFileList, YFileHelper.getPathByName(coverFileParam.getFileName()));
    }

    /**
     * Opens the generated HTML file in the browser app named explicitly by package and class.
     */
    private void openBrowser() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri contentUrl = Uri.parse("file://" + YFileHelper.getUserDir() + "/OrgContentPub_1.html");
        intent.setData(contentUrl);
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        startActivity(intent);
    }

    /**
     * The cover tip starts visible only while the cover ImageView has no drawable; a click on the
     * title area opens the text editor with request code 2002.
     */
    private void initHeaderView() {
        View headerView = View.inflate(getActivity(), R.layout.artical_edit_header_view, null);
        ivCover = (ImageView) headerView.findViewById(R.id.iv_cover);

        ivCover.setOnClickListener(this);
        setupCoverTip = (TextView) headerView.findViewById(R.id.setup_cover_tip);
        setupCoverTip.setVisibility(null == ivCover.getDrawable() ? View.VISIBLE : View.GONE);
        titleLayout = headerView.findViewById(R.id.title_layout);

        titleLayout.setOnClickListener(this);
        tvTitle = (TextView) headerView.findViewById(R.id.tv_title);
        listView.addHeaderView(headerView);

        // 封面显示为 列表的背景版
        listView.setParallaxView(ivCover);
    }

    /**
     * Loads the cover image by the path derived from its file name; the load finishes later, which
     * is why the tip's visibility follows coverFileParam.
     */
    private void showCover() {
        String coverPath = YFileHelper.getPathByName(coverFileParam.getFileName());
        YImageLoader.getInstance().displayImageByPath(coverPath, ivCover);
        // The image loads later, so the chosen cover, not the drawable, hides the tip.
        setupCoverTip.setVisibility(TextUtils.isEmpty(coverFileParam.getFileName()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Collects the local paths of the picture items (type 1) in list order.
     */
    private ArrayList<String> getSelectedPics() {
        ArrayList<String> selectedPics = new ArrayList<>();
        for (FileParam fileParam : mFileList) {
            if (fileParam.getFileType() == 1)
                selectedPics.add(YFileHelper.getPathByName(fileParam.getFileName()));
        }
        return selectedPics;
    }

    /**
     * Adds the request code to the bundle under "REQUESTER" before launching the editor; request
     * codes used here are 2002 for the title, 201 for an item's text and 200 for a new text item.
     */
    private void launchInputTextActivity(int requestCode, Bundle bundle) {
        bundle.putInt("REQUESTER", requestCode);
        InputTextActivity.launch(this, requestCode, bundle);
    }

    /**
     * Asks whether to save first when isNeedSave reports content; only the confirm button saves
     * and finishes, and the view argument is not read.
     */
    public void onTitleLeftClick(View view) {
        if (isNeedSave()) {
            // 编辑框要退出时，提醒用户保存草稿
            DialogUtil.showTwoButtonDialog(getActivity(), new DialogUtil.DialogParams(null, getString(R.string.publish_exit_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.dialog_sure_btn) {
                        saveOrUpdateDraft();
                        getActivity().finish();
                    }
                }
            }));
        } else {
            getActivity().finish();
        }
    }

    /**
     * 保存草稿
     */
    @Override
    protected void saveOrUpdateDraft() {
        // Does nothing when there is nothing to save; otherwise it updates the existing draft or
        // inserts a new one, and shows the same toast in both cases.
        if (isNeedSave()) {
            if (-1 != draftId) {
                updateDraft();
                ToastUtils.showMessage(R.string.save_success);
            } else {
                saveNewDraft();
                ToastUtils.showMessage(R.string.save_success);
            }
        }
    }

    /**
     * 判断是否需要保存草稿
     */
    private boolean isNeedSave() {
        // Saving is skipped only when the list, the title and the cover name are all empty; for
        // example a cover alone, with no title or items, still counts as content. mFileList must
        // be non-null here.
        boolean isNeedSave = true;
        if (mFileList.size() == 0 && TextUtils.isEmpty(title)
                && TextUtils.isEmpty(coverFileParam.getFileName())
                ) {
            isNeedSave = false;
        }
        return isNeedSave;
    }

    /**
     * Sends the back key through the same confirm-and-save path as the back button.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null);
        }
    }

    /**
     * Dispatches header and toolbar clicks by view id; note that tv_preview opens the class
     * selector, whose result writes the class name into that view, and tv_save_draft starts
     * publishing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_layout) {
            Bundle bundle = new Bundle();
            bundle.putString("EDIT_CONTENT", tvTitle.getText().toString());
            launchInputTextActivity(2002, bundle);
        } else if (id == R.id.iv_cover) {
            chooseCover();
        } else if (id == R.id.tv_preview) {
            try {
                Intent intent = new Intent(getActivity(), SelectClassActivity.class);
                intent.putExtra("TYPE", 2);
                startActivityForResult(intent, REQUEST_CODE_SEL_CLASS);
            } catch (Exception e) {
                e.printStackTrace();
                YLog.e(e);
            }

        } else if (id == R.id.tv_save_draft) {
            // Publishing runs the same validation as the preview's RESULT_OK path.
            uploadFilesAndPublish();
        } else if (id == R.id.back) {
            onTitleLeftClick(null);
        } else if (id == R.id.delete_draft) {
            // The draft is deleted and the activity finished only when the confirm button is
            // pressed.
            DialogUtil.showTwoButtonDialog(getActivity(), new DialogUtil.DialogParams(null, getString(R.string.delete_draft_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.dialog_sure_btn) {
                        deleteDraft();
                        getActivity().finish();
                    }
                }
            }));
        }
    }

    /**
     * Passes draftId to the presenter as it is, -1 included when no draft was ever saved.
     */
    public void deleteDraft() {
        presenter.deleteDraft(draftId);
    }

    /**
     * On success the draft is deleted before the tip is shown and the activity finishes.
     */
    @Override
    public void handlePubArticalSuccess() {
        deleteDraft();
        showTip(getString(R.string.send_success));
        getActivity().finish();
    }

    @Override
    public void showError(int error) {
        showErrorToast(error);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(OrgArticalEditContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Shares the common row setup, then hides the duration and shows the text icon at its own
     * size.
     */
    private void showTextItem(OrgPublishFileParam publishFileParam, ViewHolder holder, int position) {
        showMeidaItem(publishFileParam, holder, position);
        holder.tvDuration.setVisibility(View.GONE);
        holder.itemPicture.setImageResource(R.drawable.ic_artical_item_text);
        holder.itemPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Shows the title detail's description instead of the item's word, and removes the
     * description's click listener so a title row does not open the text editor.
     */
    private void showTitleItem(OrgPublishFileParam publishFileParam, ViewHolder holder, int position) {
        showMeidaItem(publishFileParam, holder, position);
        holder.tvItemDesc.setText(publishFileParam.getTitleDetail().getTitleDescribe());
        holder.tvDuration.setVisibility(View.GONE);
        holder.itemPicture.setImageResource(R.drawable.ic_artical_item_text);
        holder.itemPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.tvItemDesc.setOnClickListener(null);
    }

    /**
     * Shows the duration with an apostrophe after it, so a duration of 12 reads "12'".
     */
    private void showAudioItem(OrgPublishFileParam audioParam, ViewHolder holder, int position) {
        showMeidaItem(audioParam, holder, position);
        holder.tvDuration.setVisibility(View.VISIBLE);
        holder.itemPicture.setImageResource(R.drawable.ic_artical_audio_play);
        holder.itemPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.tvDuration.setText(audioParam.getDuration() + "'");
    }

    /**
     * With a file id, a thumbnail is made only when none exists yet and the video file does; it is
     * then stored on the item, where createDraftEntity reads it as the v_file_* fields. Without an
     * id, a thumbnail is built from the file name and shown by path.
     */
    private void showVideoItem(final OrgPublishFileParam videoParam, ViewHolder holder, int position) {
        showMeidaItem(videoParam, holder, position);
        holder.ivVideoPlay.setVisibility(View.VISIBLE);
        holder.tvDuration.setVisibility(View.VISIBLE);

        // 显示视频的第一帧
        String fileId = videoParam.getFileId();
        if (null != fileId) {
            if (!YFileHelper.isThumbExist(fileId) && YFileHelper.isVideoExist(fileId)) {
                String videoThumbName = YFileHelper.makeThumbName(fileId);
                VideoUtil.createThumbs(getFilePath(videoParam), videoThumbName);

                FileParam thumbFileParam = new FileParam(YFileHelper.getFileIdByName(videoThumbName), videoThumbName, 1);
                thumbFileParam.setPicW(1);
                thumbFileParam.setPicH(1);
                getPublishItem(position).setVideoThumbFileParam(thumbFileParam);
            }

            mMediaFileHelper.showImgFile(videoParam.getFileId(), 3, holder.itemPicture, false);
        } else {
            String zoomFileName = YFileHelper.makeThumbName(videoParam.getFileName());
            VideoUtil.createThumbs(getFilePath(videoParam), zoomFileName);
            String zoomFilePath = YFileHelper.getPathByName(zoomFileName);
            YImageLoader.getInstance().displayImageByPath(zoomFilePath, holder.itemPicture);
        }

        holder.tvDuration.setText(videoParam.getDuration() + "'");
    }

    /**
     * A null path leaves the picture view as it is.
     */
    private void showPicItem(OrgPublishFileParam picPublishData, ViewHolder holder, int position) {
        showMeidaItem(picPublishData, holder, position);
        final String imagePath = getFilePath(picPublishData);
        if (null != imagePath) {
            YImageLoader.getInstance().displayImageByPath(imagePath, holder.itemPicture);
        }
    }

    /**
     * Row views are recycled, so every bind resets the play icon, duration and description (to ""
     * when the word is empty) and attaches a new OnPosClickListener that holds this row's current
     * position.
     */
    private void showMeidaItem(OrgPublishFileParam publishFileParam, ViewHolder holder, int position) {
        holder.ivVideoPlay.setVisibility(View.GONE);
        holder.tvDuration.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(publishFileParam.getWord())) {
            holder.tvItemDesc.setText(publishFileParam.getWord());
        } else {
            holder.tvItemDesc.setText("");
        }

        // Each long-click listener returns false, reporting the long press as not consumed.
        holder.delItem.setOnLongClickListener(longClickReturnFalse);
        holder.ivDragTip.setOnLongClickListener(longClickReturnFalse);
        OnPosClickListener onPosClickListener = new OnPosClickListener(position);
        holder.itemPicture.setOnClickListener(onPosClickListener);
        holder.itemPicture.setOnLongClickListener(longClickReturnFalse);
        holder.tvItemDesc.setOnClickListener(onPosClickListener);
        holder.tvItemDesc.setOnLongClickListener(longClickReturnFalse);

        // The menu state comes from the item rather than the view, and is applied without
        // animation because a recycled row may carry another item's menu state.
        if (getPublishItem(position).isFabOpened()) {
            // 打开加号
            holder.faMenu.expandImmediately();
        } else {
            holder.faMenu.collapseImmediately();
        }

        holder.faMenu.setOnLongClickListener(longClickReturnFalse);
        holder.faMenu.getAddButton().setOnClickListener(onPosClickListener);
        holder.faMenu.getAddButton().setOnLongClickListener(longClickReturnFalse);
        holder.action1.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_artical_take_photo));
        holder.action2.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_artical_audio));
        holder.action3.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_artical_video));
        holder.action4.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_artical_picture));
        holder.action5.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_artical_text));
        holder.action6.setIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_artical_title));
        holder.action1.setOnClickListener(onPosClickListener);
        holder.action2.setOnClickListener(onPosClickListener);
        holder.action3.setOnClickListener(onPosClickListener);
        holder.action4.setOnClickListener(onPosClickListener);
        holder.action5.setOnClickListener(onPosClickListener);
        holder.action6.setOnClickListener(onPosClickListener);

        holder.action1.setOnLongClickListener(longClickReturnFalse);
        holder.action2.setOnLongClickListener(longClickReturnFalse);
        holder.action3.setOnLongClickListener(longClickReturnFalse);
        holder.action4.setOnLongClickListener(longClickReturnFalse);
        holder.action5.setOnLongClickListener(longClickReturnFalse);
        holder.action6.setOnLongClickListener(longClickReturnFalse);
    }

    /**
     * Maps an item to its local path through its file name only.
     */
    private String getFilePath(FileParam fileParam) {
        return YFileHelper.getPathByName(fileParam.getFileName());
    }

    /**
     * One shared listener that reports every long press as not consumed.
     */
    View.OnLongClickListener longClickReturnFalse = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };

    /**
     * The result arrives through onRequestPermissionsResult, and permissionListener dispatches on
     * the request code given here.
     */
    private void reqSdCardPermission(int requestCode) {
        AndPermission.with(this)
                .requestCode(requestCode)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // 这里的对话框可以自定义，只要调用rationale中的reject或者resume就可以继续或者中断授权。
                        AndPermission.rationaleDialog(getContext(), rationale).show();
                    }
                })
                .send();
    }

    /**
     * Asks for microphone access; when granted, permissionListener opens the audio recorder.
     */
    private void reqAudioPermission() {
        AndPermission.with(this)
                .requestCode(REQ_CODE_PERMISSION_AUDIO)
                .permission(Manifest.permission.RECORD_AUDIO)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // 这里的对话框可以自定义，只要调用rationale中的reject或者resume就可以继续或者中断授权。
                        AndPermission.rationaleDialog(getContext(), rationale).show();
                    }
                })
                .send();
    }

    /**
     * Forwards the raw result to AndPermission, which calls permissionListener with the original
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    /**
     * Request codes that permissionListener maps back to the action that asked for the permission.
     */
    private static final int REQ_CODE_PERMISSION_CAMERA = 1002;
    private static final int REQ_CODE_PERMISSION_VCAMERA = 1003;
    private static final int REQ_CODE_PERMISSION_AUDIO = 1004;
    private static final int REQ_CODE_PERMISSION_CHOOSE_PHOTO = 1007;

    /**
     * onSucceed resumes the action that asked for the permission: photo, video recording, audio
     * recording or picture choice.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。
            switch (requestCode) {
                case REQ_CODE_PERMISSION_CAMERA: {
                    takePhoto();
                    break;
                }
                case REQ_CODE_PERMISSION_VCAMERA: {
                    vcameraClick();
                    break;
                }
                case REQ_CODE_PERMISSION_AUDIO: {
                    AudioRecordActivity.actionLunch(OrgArticalEditFragment.this, REQUEST_CHOOSE_RECORD_AUDIO);
                    break;
                }
                case REQ_CODE_PERMISSION_CHOOSE_PHOTO: {
                    chooseMutilPhoto(getAttSizeLimit());
                }
            }
        }

        // A permission the user has denied for good leads to the settings dialog; any other
        // refusal is ignored.
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                // 用默认的提示语。
                AndPermission.defaultSettingDialog(getActivity(), REQUEST_CODE_SETTING).show();
            } else {
                switch (requestCode) {
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Request code of SelectClassActivity; its result sets mClassId and the tv_preview label.
     */
    private static final int REQUEST_CODE_SEL_CLASS = 10001;
    private static final int REQUEST_CODE_SETTING = 300;

    /**
     * Asks for the same three permissions that the video action checks before recording.
     */
    private void reqVCameraPermission() {
        AndPermission.with(this)
                .requestCode(REQ_CODE_PERMISSION_VCAMERA)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // 这里的对话框可以自定义，只要调用rationale中的reject或者resume就可以继续或者中断授权。
                        AndPermission.rationaleDialog(getContext(), rationale).show();
                    }
                })
                .send();
    }

    /**
     * Asks for the camera and storage permissions that the photo action checks before taking a
     * picture.
     */
    private void reqCameraPermission() {
        AndPermission.with(this)
                .requestCode(REQ_CODE_PERMISSION_CAMERA)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // 这里的对话框可以自定义，只要调用rationale中的reject或者resume就可以继续或者中断授权。
                        AndPermission.rationaleDialog(getContext(), rationale).show();
                    }
                })
                .send();
    }

    /**
     * super handles the request first; the cases below read data without checking resultCode,
     * except REQ_CODE_PUBLISH_EDIT.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A new text item only adds its word count here.
            case 200:
                if (null != data) {
                    mListWordCount += data.getIntExtra("EDIT_WORD_COUNT", 0);
                }
                break;
            case 2003:
            // 201 and 2003 write the edited text into the item at "POSITION"; -1 means no position
            // and leaves the list unchanged.
            case 201:
                if (null != data) {
                    mListWordCount += data.getIntExtra("EDIT_WORD_COUNT", 0);
                    String wordContent = data.getStringExtra("EDIT_CONTENT");
                    int position = data.getIntExtra("POSITION", -1);
                    if (-1 != position) {
                        getPublishItem(position).setWord(wordContent);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // The title field and the header view are updated together.
            case 2002:
                if (null != data) {
                    title = data.getStringExtra("EDIT_CONTENT");
                    tvTitle.setText(title);
                }
                break;
            // The template is kept even when the preview is cancelled, but publishing starts only
            // on RESULT_OK; for example template_style 2 with RESULT_CANCELED sets templateStyle
            // to 2 and publishes nothing.
            case REQ_CODE_PUBLISH_EDIT:
                if (null != data) {
                    int templateStyleTemp = data.getIntExtra("template_style", -1);
                    if (-1 != templateStyleTemp) {
                        templateStyle = templateStyleTemp;
                    }
                }
                if (Activity.RESULT_OK == resultCode) {
                    uploadFilesAndPublish();
                }
                break;
            case REQUEST_CODE_SEL_CLASS:
                if (null != data) {
                    mClassId = data.getIntExtra("CLASS_ID", -1);
                    String className = data.getStringExtra("CLASS_NAME");
                    tvPreview.setText(className);
                }
                break;
        }
    }

    /**
     * Checks in order title, items, cover, and reports only the first failure; for example an
     * empty title with no cover shows only the title prompt. Each failure also dismisses any
     * progress dialog still showing.
     */
    protected boolean isContentValidate() {
        boolean isValidate = false;

        if (TextUtils.isEmpty(title)) {
            dismissProgress();
            showAlertConfirmTip(getString(R.string.please_input_title), null);
        } else if (mFileList.size() == 0) {
            dismissProgress();
            showAlertConfirmTip(getString(R.string.no_content_org), null);
        } else if (TextUtils.isEmpty(coverFileParam.getFileName())) {
            dismissProgress();
            showAlertConfirmTip(getString(R.string.no_cover), null);
        } else {
            isValidate = true;
        }

        return isValidate;
    }

    @Override
    protected void uploadFilesAndPublish() {
        if (isContentValidate()) {
            showProgress(R.string.pub_wait);
            presenter.reqOrgArticalPub(1, title, coverFileParam, mFileList, 1, mClassId);
        }
    }

    /**
     * Keeps the id returned by the insert so that later saves update this draft.
     */
    private void saveNewDraft() {
        DraftEntity draftEntity = createDraftEntity();
        draftId = presenter.insertDraft(draftEntity);
    }

    /**
     * Releases the presenter and clears the generate listener on the shared OrgContentHTML
     * instance, so a late completion neither holds this fragment nor starts an activity from it.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.recycle();
            setPresenter(null);
        }

        if (null != orgContentHTML) {
            orgContentHTML.setOnGenerateCompleteListener(null);
        }

        super.onDestroy();
    }

    /**
     * Fills a DraftEntity from the current state; the title comes from the header view and the
     * cover path is looked up by cover id. The draft id is set only when a draft already exists.
     */
    @NonNull
    private DraftEntity createDraftEntity() {
        DraftEntity draftEntity = new DraftEntity();
        if (-1 != draftId) {
            // 更新该草稿
            draftEntity.setDraftId(draftId);
        }

        // 设置封面
        draftEntity.setCoverPath(YFileHelper.getExistPathById(coverFileParam.getFileId()));

        draftEntity.setTitle(tvTitle.getText().toString());
        draftEntity.setDate(DateUtil.currentTime());
        draftEntity.setTheme(templateStyle);
        draftEntity.setStatus(0);

        // Items are written in list order, one JSON object each; a JSONException ends the loop,
        // leaving the items before it in the array.
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < mFileList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                OrgPublishFileParam publishFileParam = getPublishItem(i);
                int fileType = publishFileParam.getFileType();

                jsonObject.put("file_id", publishFileParam.getFileId());
                jsonObject.put("file_name", publishFileParam.getFileName());
                jsonObject.put("item_desc", publishFileParam.getWord());
                jsonObject.put("media_duration", publishFileParam.getDuration());
                jsonObject.put("file_type", fileType);

                // A video also stores its thumbnail as v_file_* with type 1, and a title item
                // stores its detail as a Gson string nested in this object.
                if (fileType == 3) {
                    FileParam videoThumbFileParam = publishFileParam.getVideoThumbFileParam();
                    // 视频type=3，视频缩略图type=1
                    jsonObject.put("v_file_id", videoThumbFileParam.getFileId());
                    jsonObject.put("v_file_name", videoThumbFileParam.getFileName());
                    jsonObject.put("v_file_type", 1);
                } else if (fileType == 9) {
                    jsonObject.put("title_detail", new Gson().toJson(publishFileParam.getTitleDetail()));
                }

                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            YLog.e(e);
        }

        final String jsonContent = jsonArray.toString();
        draftEntity.setJsonContent(jsonContent);
        return draftEntity;
    }

    /**
     * Strips every backslash and unquotes braces, so "title_detail":"{\"k\":\"v\"}" becomes
     * "title_detail":{"k":"v"}; backslashes inside text are removed as well.
     */
    private static String removeEscape(String jsonString) {
        return jsonString.replace("\\", "").replace("\"{", "{").replace("}\"", "}");
    }

    /**
     * Called only when draftId is not -1, so the entity carries the draft id and the presenter
     * updates that draft.
     */
    private void updateDraft() {
        DraftEntity draftEntity = createDraftEntity();
        presenter.updateDraft(draftEntity);
    }

    @Override
    protected void onButtonClick(View view) {
        if (mFileList.size() >= MAX_ITEM_COUNT) {
            showAlertConfirmTip(getResources().getString(R.string.item_max, MAX_ITEM_COUNT),null);
        }
    }

    /**
     * Starts a drag on long press; AdapterView positions count header rows, so the header count is
     * subtracted to get the item index.
     */
    private class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private final DynamicListView mListView;
        private Context context;

        MyOnItemLongClickListener(final DynamicListView listView, Context context) {
            mListView = listView;
            this.context = context;
        }

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (mListView != null) {
                try {
                    // With one header, a long press at position 3 drags item 2; any failure is
                    // logged.
                    mListView.startDragging(position - mListView.getHeaderViewsCount());
                } catch (Exception e) {
                    e.printStackTrace();
                    YLog.e(e);
                }
            }
            // Returning true consumes the long press.
            return true;
        }
    }

    /**
     * Item adapter for the list; ids come from each item's hash code and hasStableIds reports
     * true, which drag-and-drop relies on.
     */
    private class DynamicListViewAdapter extends ArrayAdapter<OrgPublishFileParam> implements UndoAdapter {
        private final Context mContext;
        DynamicListViewAdapter(final Context context) {
            mContext = context;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * A position past the end yields 0; two items with equal hash codes share an id.
         */
        @Override
        public long getItemId(final int position) {
            if (position >= getCount()) {
                return 0;
            }

            return getItem(position).hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * The item must be an OrgPublishFileParam, since the cast fails for any other FileParam.
         */
        @Override
        public void addData(int position, FileParam publishItem) {
            add(position, (OrgPublishFileParam) publishItem);
            notifyDataSetChanged();
        }

        /**
         * Replaces all items; the raw cast lets a List of FileParam in, so every element must
         * really be an OrgPublishFileParam.
         */
        @Override
        public void updateData(List<FileParam> list) {
            clear();
            addAll((Collection) list);
        }

        /**
         * Reuses the ViewHolder stored in the recycled view's tag and binds the row by file type;
         * a type outside 1, 2, 3, 7 and 9 gets only the delete listener.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_artical_edit, null);
                holder = new ViewHolder(view);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // The delete listener captures the position of this bind; confirming removes that
            // index from mFileList and the adapter, and the other button does nothing.
            holder.delItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {
                        @Override
                        public void onDialogClick(final View v) {
                            mFileList.remove(position);
                            ((DynamicListViewAdapter) mAdapter).remove(position);
                        }
                    }, new DialogListener() {
                        @Override
                        public void onDialogClick(final View v) {

                        }
                    });
                }
            });
            OrgPublishFileParam item = getItem(position);
            if (getItem(position).getFileType() == 1) {
                showPicItem(item, holder, position);
            } else if (getItem(position).getFileType() == 3) {
                showVideoItem(getItem(position), holder, position);
            } else if (getItem(position).getFileType() == 2) {
                showAudioItem(getItem(position), holder, position);
            } else if (getItem(position).getFileType() == 7) {
                showTextItem(getItem(position), holder, position);
            } else if (getItem(position).getFileType() == 9) {
                showTitleItem(getItem(position), holder, position);
            }
            return view;
        }

        @Override
        @NonNull
        public View getUndoView(final int position, final View convertView, @NonNull final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.undo_row, parent, false);
            }
            return view;
        }

        @Override
        @NonNull
        public View getUndoClickView(@NonNull final View view) {
            return view.findViewById(R.id.undo_row_undobutton);
        }


    }

    /**
     * Passes the picture items to the viewer, each as its file id or, when that is empty, its file
     * name; position must count pictures only, not all items.
     */
    protected void onImgClick(final int position) {
        ArrayList<String> files = new ArrayList<>();
        for (FileParam fileParam : mFileList) {
            if (fileParam.getFileType() == 1) {
                String fileId
                        = fileParam.getFileId();
                if (TextUtils.isEmpty(fileId)) {
                    String initName = fileParam.getFileName();
                    files.add(initName);
                } else {
                    files.add(fileId);
                }
            }
        }
        PhotoDisplayActivity.jumpForResultExit(getActivity(), position, files, String.valueOf(2), true);
    }

    /**
     * Opens the editor on the item's current text with the running word count; the result returns
     * as request 201 with the same POSITION.
     */
    protected void onImgDescClick(final int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("LIST_WORD_COUNT", mListWordCount);
        bundle.putInt("POSITION", position);
        String editContent = ((OrgPublishFileParam) mAdapter.getItem(position)).getWord();
        bundle.putString("EDIT_CONTENT", editContent);
        launchInputTextActivity(201, bundle);
    }

    /**
     * Plays the item's mp3 copy in any app that handles its MIME type; when none exists a toast is
     * shown.
     */
    protected void onAudioPlayClick(final int position) {
        String fileName = ((DynamicListViewAdapter) mAdapter).getItem(position).getFileName();
        File file = YFileHelper.getFileByName(YFileHelper.makeMp3AudioName(fileName));

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = FileUtils.getMIMEType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(R.string.str_not_install_open), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Playback is left to MediaFileHelper, keyed by file id.
     */
    private void onVideoPlayClick(final String fileId) {
        mMediaFileHelper.onVideoPlayClick(fileId);
    }

    /**
     * Click handler bound to one list position, or to FOOTER_POSITION for the footer menu.
     */
    private class OnPosClickListener implements View.OnClickListener {
        private int position;

        public OnPosClickListener(final int position) {
            this.position = position;
        }

        /**
         * insertPosition is set before dispatch, so any action that follows gets the row's index,
         * or the list size for the footer.
         */
        @Override
        public void onClick(final View v) {
            if (position == FOOTER_POSITION) {
                insertPosition = mFileList.size();
            } else {
                insertPosition = position;
            }

            int id = v.getId();
            if (id == R.id.item_picture) {
                // Only row views carry this id, so the footer's sentinel position never reaches
                // getItem here.
                int fileType = ((FileParam) mAdapter.getItem(position)).getFileType();
                if (fileType == 1) {
                    // Converts the list index to a picture index by counting earlier pictures; for
                    // [pic, audio, pic, video, pic] a click on index 4 gives 2.
                    int realPostion = 0;
                    for (int i = 0; i < position; i++) {
                        if (getPublishItem(i).getFileType() == 1) {
                            realPostion++;
                        }
                    }
                    onImgClick(realPostion);
                } else if (fileType == 2) {
                    onAudioPlayClick(position);
                } else if (fileType == 3) {
                    onVideoPlayClick(((DynamicListViewAdapter) mAdapter).getItem(position).getFileId());
                }
            } else if (id == R.id.tv_item_desc) {
                onImgDescClick(position);
            } else if (id == R.id.action1) {
                if (AndPermission.hasPermission(getActivity(), Manifest.permission.CAMERA)
                        && AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    takePhoto();
                } else {
                    reqCameraPermission();
                }
            } else if (id == R.id.action2) {
                if (!AndPermission.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                    reqAudioPermission();
                } else {
                    AudioRecordActivity.actionLunch(OrgArticalEditFragment.this, REQUEST_CHOOSE_RECORD_AUDIO);
                }
            } else if (id == R.id.action3) {
                // 三个权限全部同意之后才可以操作
                if (AndPermission.hasPermission(getContext(), Manifest.permission.CAMERA)
                        && AndPermission.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && AndPermission.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                    vcameraClick();
                } else {
                    reqVCameraPermission();
                }

            } else if (id == R.id.action4) {
                if (AndPermission.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    chooseMutilPhoto(getAttSizeLimit());
                } else {
                    reqSdCardPermission(REQ_CODE_PERMISSION_CHOOSE_PHOTO);
                }
            } else if (id == R.id.action5) {
                Bundle bundle = new Bundle();
                bundle.putInt("LIST_WORD_COUNT", mListWordCount);
                launchInputTextActivity(200, bundle);
            } else if (id == R.id.action6) {
                ActivityRouter.jumpToForResult(getActivity(), "Education", "MySubjectActivity", REQ_CODE_SELECT_TITLES);
            } else if (id == R.id.fab_expand_menu_button) {
                // 先将所有打开的加号属性置为false
                for (int i = 0; i < mFileList.size(); i++) {
                    // Every item's open flag is cleared before the clicked menu toggles.
                    getPublishItem(i).setFabOpened(false);
                }

                // The add button's parent must be the FloatingActionsMenu itself.
                FloatingActionsMenu faMenu = (FloatingActionsMenu) v.getParent();
                faMenu.toggle();

                // Opening a different menu collapses the previous one, so only one stays open.
                if (null != lastOpenedFaMenu && lastOpenedFaMenu != faMenu) {
                    lastOpenedFaMenu.collapse();
                }

                lastOpenedFaMenu = faMenu;
            }
        }
    }

    /**
     * Derives the cover's file name from the path and its id from the name, stores both, then
     * shows the cover.
     */
    @Override
    protected void setupCover(String coverPath) {
        String coverName = YFileUtils.getFileNameByRoute(coverPath);
        String coverId = YFileHelper.getFileIdByName(coverName);
        coverFileParam.setFileId(coverId);
        coverFileParam.setFileName(coverName);

        showCover();
    }

    /**
     * Holds a row's views; the constructor stores itself as the view's tag, which getView reads
     * back on reuse.
     */
    private class ViewHolder {
        View itemRootLayout;
        ImageView itemPicture;
        TextView tvItemDesc;
        ImageView ivVideoPlay;
        TextView tvDuration;
        View ivDragTip;
        ImageView delItem;
        FloatingActionsMenu faMenu;
        FloatingActionButton action1;
        FloatingActionButton action2;
        FloatingActionButton action3;
        FloatingActionButton action4;
        FloatingActionButton action5;
        FloatingActionButton action6;

        public ViewHolder(View convertView) {
            itemRootLayout = convertView.findViewById(R.id.item_root_layout);
            itemPicture = (ImageView) convertView.findViewById(R.id.item_picture);
            tvItemDesc = (TextView) convertView.findViewById(R.id.tv_item_desc);
            ivVideoPlay = (ImageView) convertView.findViewById(R.id.iv_video_play);
            tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
            ivDragTip = convertView.findViewById(R.id.iv_drag_tip);
            delItem = (ImageView) convertView.findViewById(R.id.del_item);
            faMenu = (FloatingActionsMenu) convertView.findViewById(R.id.multiple_actions);
            action1 = (FloatingActionButton) convertView.findViewById(R.id.action1);
            action2 = (FloatingActionButton) convertView.findViewById(R.id.action2);
            action3 = (FloatingActionButton) convertView.findViewById(R.id.action3);
            action4 = (FloatingActionButton) convertView.findViewById(R.id.action4);
            action5 = (FloatingActionButton) convertView.findViewById(R.id.action5);
            action6 = (FloatingActionButton) convertView.findViewById(R.id.action6);
            if (ProductConfig.isYxzx()) {
                action6.setVisibility(View.VISIBLE);
            } else {
                action6.setVisibility(View.GONE);
            }
            convertView.setTag(this);
        }
    }

    /**
     * Copies a drag into mFileList by removal then insertion: moving 0 to 2 in [A, B, C, D] gives
     * [B, C, A, D].
     */
    private class MyOnItemMovedListener implements OnItemMovedListener {

        @Override
        public void onItemMoved(final int originalPosition, final int newPosition) {
            FileParam oldFileParam = mFileList.remove(originalPosition);
            mFileList.add(newPosition, oldFileParam);
        }
    }

    /**
     * Removes swiped items from the adapter and mFileList; this mAdapter shadows the outer field,
     * and initAdapter passes that same object. A non-DynamicListViewAdapter fails the cast.
     */
    private class MyOnDismissCallback implements OnDismissCallback {

        private final DynamicListViewAdapter mAdapter;
        @Nullable
        private Toast mToast;

        MyOnDismissCallback(final BaseAdapter adapter) {
            mAdapter = (DynamicListViewAdapter) adapter;
        }

        @Override
        public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
            // Positions arrive in descending order, so removing [2, 0] takes index 2 first and
            // index 0 still points at the right item.
            for (int position : reverseSortedPositions) {
                mAdapter.remove(position);
                mFileList.remove(position);
            }
        }
    }


}
