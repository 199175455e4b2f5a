/*
 * Edits an organization post before it is published: a header with a cover picture, a title and
 * add buttons sits above a drag-sortable, swipe-to-dismiss list of picture, audio, video and text
 * items held in mFileList, which MyListAdapter mirrors row for row. Items arrive through the
 * pickers and the confirm…Choose and onActivityResult callbacks, and adds, moves and deletes keep
 * mFileList and the adapter in the same order. Preview renders an HTML page and opens a template
 * preview; when that returns RESULT_OK the media files are queued, a draft is saved and send
 * writes the item text into a body file. doSend runs once handleMessage sees MSG_TEXT_UPLOADED,
 * and mCallBack then passes the service reply to callBackInUiImpl, which closes the screen on
 * success. A draft is inserted once and updated afterwards through draftId.
 */
package com.dravivan.org.articaledit;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dravivan.commonlibs.audio.AudioRecordActivity;
import com.dravivan.commonlibs.baseui.PublishBaseFragment;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.helper.TempleteContentHelper;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.utils.VideoUtil;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.commonlibs.word.InputTextActivity;
import com.dravivan.org.R;
import com.dravivan.org.mvp.newcontentpub.PreviewWithTemplateActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.OrgPublishFileParam;
import com.dravivan.sdklib.yueyunsdk.component.file.HttpFileUrlHelper;
import com.dravivan.sdklib.yueyunsdk.org.entities.DraftEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.utils.BitmapUtils;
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

@Deprecated
public class OrgPublishEditFragment extends PublishBaseFragment {

	private static final String TAG = OrgPublishEditFragment.class.getSimpleName();

	/**
	 * Upper bound for the multi-picture picker; getAttSizeLimit subtracts the current item count
	 * from it, so the picker is offered only the remaining slots.
	 */
	public static final int CHOOSE_IMG_SIZE_LIMIT = 30;
	
	private static final int INITIAL_DELAY_MILLIS = 300;

	/**
	 * Request code for AudioRecordActivity; its result carries "path" and "duration" and ends in
	 * confirmAudioChoose.
	 */
	private static final int REQUEST_CHOOSE_RECORD_AUDIO = 1023;

	/**
	 * Request code and extra keys for CoverPhotoSelectActivity, which receives the current
	 * pictures and cover and returns the new cover in its "photos" list.
	 */
	public static final int REQ_CODE_COVER = 2001;
	public static final String SWITCH_COVER = "SWITCH_COVER";

	public static final String SELECTED_PICS = "SELECTED_PICS";
	public static final String CURRENT_COVER = "CURRENT_COVER";
	public static final String FROM_PUBLISH_EDIT = "FROM_PUBLISH_EDIT";

	/**
	 * Only the number shown in the item_max alert; the real limit check uses MAX_PHOTO_COUNT.
	 */
	private static final int MAX_ITEM_COUNT = 30;
	/**
	 * Caps the total item count of every type, not only photos: onButtonClick refuses new items at
	 * 30 and confirmImageChoose drops the oldest item once the list passes 30.
	 */
	protected static final int MAX_PHOTO_COUNT = 30;

	/**
	 * Intent extra holding the organization id that setViewVisiable reads into mOrgId.
	 */
	public static final String WORK_ID = "strWorkId";
	/**
	 * Running total of EDIT_WORD_COUNT deltas returned by the text editors; it is sent back to
	 * each editor as LIST_WORD_COUNT.
	 */
	private int mListWordCount;

	/**
	 * Request code for the preview screen; handleMessage also accepts it as a message code that
	 * only refreshes the list.
	 */
	public static final int REQ_CODE_PUBLISH_EDIT = 2010;

	private String mOrgId;

	private TitleModule titlemodule;

	private View mChooseText;

	/**
	 * Stays -1 until a draft has been inserted or a draft_id arrives with the intent;
	 * saveOrUpdateDraft updates instead of inserting once it is set.
	 */
	protected int draftId = -1;// 保存草稿Id

	private PublishEditListView listView;
	private ImageView ivCover;
	private ImageView switchCover;
	private TextView tvTitle;
	/**
	 * Path of the picture shown in the header; confirmImageChoose makes the first added picture
	 * the cover only while this is empty.
	 */
	protected String coverPath;
	/**
	 * Refreshed from tvTitle in send and preview, so a title set in onActivityResult only reaches
	 * this field then.
	 */
	private String title;

	/**
	 * Publishing after a preview or an upload-error retry proceeds only while this is null, and
	 * UploadResultReceiver acts only on broadcasts whose "identifier" equals it.
	 */
	private String mIdentifier;

	private RequestManager glide;

	private MediaFileHelper mMediaFileHelper;
	/**
	 * Copy of the items in their current list order, built in send for the body text.
	 */
	private List<OrgPublishFileParam> pubItems;
	/**
	 * Id of the uploaded body text file, taken from the upload messages; mCallBack deletes that
	 * file when the publish reply arrives.
	 */
	private String bodyFileId;

	private View fixButtonsBar;
	protected View mFixChooseImg;
	protected View mFixChooseCamera;
	protected View mFixChooseVedio;
	protected View mFixChooseAudio;
	protected View mFixChooseText;

	private UploadResultReceiver uploadResultReceiver;

	/**
	 * Media items marked for upload after the preview returns RESULT_OK.
	 */
	List<FileParam> uploadFiles = new ArrayList<FileParam>();

	/**
	 * Template chosen on the preview screen (template_style); 0 until one is returned, then sent
	 * as the content theme.
	 */
	private int templateStyle = 0;// 选择的模板，默认0

	/**
	 * Receives the publish reply: it removes the body file, stores the reply with its error text
	 * and forwards it to callBackInUiImpl only while isInvalid() is false.
	 */
	protected INotifyCallBack mCallBack = new INotifyCallBack() {
		@Override
		public void notifyCallBack(Object param) {
			UIData uiData = (UIData) param;
			int serviceId = uiData.getMid();
			Object object = uiData.getData();
			int funcId = uiData.getFuncId();
			int errorCode = uiData.getErrorCode();
			// Runs on every callback, before the service check, so the temporary body file is
			// removed whatever the result.
			YFileHelper.delFileById(bodyFileId);
			if (isCurrentService(serviceId)) {
				saveCallBackData(object, serviceId, funcId, ResourceUtil.getErrorString(errorCode));
				if (!isInvalid()) {
					callBackInUiImpl(object, serviceId, funcId, errorCode);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uploadResultReceiver = new UploadResultReceiver();
		// Glide bound to this fragment, so its image loads follow the fragment lifecycle.
		glide = Glide.with(this);
	}

	@Override
	public void doSend() {
		// The attachments hold only the body text file; the media are referred to inside that
		// body.
		List<FileParam> bodyText = new ArrayList<>();
		bodyText.add(mTextFile);
		OrganizeContent content = new OrganizeContent();
		content.setOrgnizeId(mOrgId);
		content.setName(title);
		content.setAttachs(bodyText);
		content.setPublishUserId(YueyunClient.getAuthService().getSelfId());
		content.setTimeStamp(DateUtil.currentTime());
		// An empty id is sent when no body file was built.
		content.setTxtBodyId(mTextFile == null ? "" : mTextFile.getFileId());
		content.setTheme(templateStyle);
		// The cover id is looked up from the file name of the flagged cover item's path.
		content.setCoverId(YFileHelper.getFileIdByName(YFileUtils.getFileNameByRoute(getCoverPath())));
		YueyunClient.getOrgService().reqNewPubOrgnizationContent(content, mCallBack);
	}

	@Override
	protected boolean isContentValidate() {
		// Both failures hide the progress first, because callers such as the preview result show
		// it before calling send.
		if(TextUtils.isEmpty(title)){
			dismissProgress();
			showAlertConfirmTip(getString(R.string.please_input_title), null);
			return false;
		}else if (mFileList.size() == 0) {
			dismissProgress();
			showAlertConfirmTip(getString(R.string.no_content_org), null);
			return false;
		}
		return true;
	}

	@Override
	public boolean isCurrentService(int serviceId) {
		// Always true, so mCallBack handles every reply it receives.
		return true;
	}

	@Override
	protected void callBackInUiImpl(Object object, int serviceId, int funcId, int errorDesc) {
		switch (funcId) {
		case 369098815:// 发布组织圈

			dismissProgress();
			// Only error code 0 shows the toast and finishes the activity; a failure just hides
			// the progress.
			if (errorDesc == 0) {
				Toast.makeText(getActivity(), getString(R.string.send_success), Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
			break;

		}
	}

	@Override
	protected void setViewVisiable() {

		// The organization id comes from the hosting activity's intent, not from fragment
		// arguments.
		mOrgId = getActivity().getIntent().getStringExtra(WORK_ID);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.fragment_publish_edit;
	}

	@Override
	protected void initAdapter() {
		// Adapter chain: MyListAdapter inside a swipe-undo adapter (dismiss goes to
		// MyOnDismissCallback) inside a fade-in adapter bound to listView.
		mAdapter = new MyListAdapter(getActivity());

		SimpleSwipeUndoAdapter simpleSwipeUndoAdapter = new SimpleSwipeUndoAdapter(mAdapter, getActivity(), new MyOnDismissCallback(mAdapter));
		AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(simpleSwipeUndoAdapter);
		animAdapter.setAbsListView(listView);

		assert animAdapter.getViewAnimator() != null;
		// Rows fade in after a 300 ms initial delay.
		animAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);

		listView.setAdapter(animAdapter);

		// initData runs after the adapter is attached, so updateData in it fills the displayed
		// rows; it also needs tvTitle from initHeaderView.
		initData();

		// Enable drag and drop functionality.
		listView.enableDragAndDrop();
		// Drag moves rows in the adapter; MyOnItemMovedListener applies the same move to
		// mFileList.
		listView.setOnItemMovedListener(new MyOnItemMovedListener(mAdapter));
		// A long press on a row starts the drag.
		listView.setOnItemLongClickListener(new MyOnItemLongClickListener(listView));
	}

	/**
	 * 初始化拍摄进来的图片或视频
	 */
	private void initData() {
		// Two entry modes: "photos" holds picture paths picked before opening, "file_list"
		// restores a saved draft with its cover, title and draft id.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			if (intent.getSerializableExtra("photos") != null) {
				// The progress dialog covers the time the chosen pictures are being prepared.
				showProgress(R.string.loding_pics);
				List<String> photos = (ArrayList<String>) intent.getSerializableExtra("photos");
				onChooseMutilComplete(photos);
			} else if (intent.getSerializableExtra("file_list") != null) {
				// The restored list replaces mFileList and the adapter contents directly; the
				// empty list handed to onChooseMutilComplete adds no new pictures.
				mFileList = (List<FileParam>) intent.getSerializableExtra("file_list");
				((MyListAdapter) mAdapter).updateData(mFileList);
				List<String> initFileList = new ArrayList<String>();
				onChooseMutilComplete(initFileList);

				String coverPath = intent.getStringExtra("cover_path");
				if (coverPath != null) {
					this.coverPath = coverPath;
					// showCover marks the item whose path matches as cover, so the draft's cover
					// reappears flagged.
					showCover(coverPath);
				}
				String title = intent.getStringExtra("title");
				if (title != null) {
					this.title = title;
					tvTitle.setText(title);
				}
				int draftId = intent.getIntExtra("draft_id", -1);
				// Keeping the restored id makes later saves update this draft instead of inserting
				// another.
				if (draftId != -1) {
					this.draftId = draftId;
				}
			}
		}
	}

	@Override
	protected void initCommonViews(View rootView) {
	}

	@Override
	protected void initViews(View rootView) {

		// The left title action goes through the same exit check as the back key; the right one
		// opens the preview.
		titlemodule = new TitleModule(rootView.findViewById(R.id.title_container));
		titlemodule.setActionTitle(getString(R.string.org_content_pub));
		titlemodule.showActionLeftIcon(true);
		titlemodule.setLeftEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitleLeftClick(v);
			}
		});
		titlemodule.showActionRightText(true);
		titlemodule.setActionRightText(getString(R.string.preview));
		titlemodule.setRightEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				preview();
			}
		});
		// Items, header and bottom buttons bar all live in this list view; the header is added in
		// initHeaderView.
		listView = (PublishEditListView) rootView.findViewById(R.id.activity_dynamiclistview_listview);

		fixButtonsBar = rootView.findViewById(R.id.fix_buttons_bar);

		mFixChooseImg = rootView.findViewById(R.id.fix_btn_picture);
		mFixChooseCamera = rootView.findViewById(R.id.fix_btn_camera);
		mFixChooseVedio = rootView.findViewById(R.id.fix_btn_vcamera);
		mFixChooseAudio = rootView.findViewById(R.id.fix_btn_audio);
		mFixChooseText = rootView.findViewById(R.id.fix_btn_text);

		// The bottom bar buttons share mBtnClickListener with the header buttons, so onButtonClick
		// checks both id sets.
		mFixChooseImg.setOnClickListener(mBtnClickListener);
		mFixChooseCamera.setOnClickListener(mBtnClickListener);
		mFixChooseVedio.setOnClickListener(mBtnClickListener);
		mFixChooseAudio.setOnClickListener(mBtnClickListener);
		mFixChooseText.setOnClickListener(mBtnClickListener);

		// The fixed bar is handed to the list view along with the header buttons set up below.
		listView.setButtonsBar(fixButtonsBar);
		initHeaderView();

		mMediaFileHelper = new MediaFileHelper(getActivity());
	}

	/**
	 * Renders the current title, org name, items and cover into an HTML file, then opens the
	 * template preview for a result.
	 */
	private void preview() {
		title = tvTitle.getText().toString();
		showProgress(getString(R.string.generating_preview_file));
		// The organization name is looked up by mOrgId for the page.
		final String orgName = YueyunClient.getOrgService().queryOrgName(mOrgId);
		OrgNewContentHTML orgNewContentHTML = OrgNewContentHTML.getInstance();
		orgNewContentHTML.setOnGenerateCompleteListener(new OrgNewContentHTML.OnGenerateCompleteListener() {
			@Override
			public void onGenerateComplete() {
				dismissProgress();
				// The page is loaded from the user directory with template=0; the chosen template
				// returns as template_style in onActivityResult.
				startActivityForResult(
						new Intent(getActivity(), PreviewWithTemplateActivity.class)
								.putExtra("url", "file://" + YFileHelper.getUserDir() + "/OrgContentPub_preview.html?template=0")
								.putExtra("title", getString(R.string.preview))
								.putExtra("from", FROM_PUBLISH_EDIT), REQ_CODE_PUBLISH_EDIT);
			}
		});
		// A placeholder title string is used when the title is empty, so the page always has one.
		orgNewContentHTML.generate(TextUtils.isEmpty(title) ? getString(R.string.title) : title, orgName, mFileList, coverPath);
	}

	/**
	 * Opens a generated page in the browser activity named by explicit class; startActivity throws
	 * ActivityNotFoundException when no such activity exists.
	 */
	private void openBrowser() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("file://" + YFileHelper.getUserDir() + "/OrgContentPub_1.html");
		intent.setData(content_url);
		intent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		startActivity(intent);
	}

	private void initHeaderView() {

		// Header holds the cover, the title and the same add buttons as the fixed bar.
		View headerView = View.inflate(getActivity(), R.layout.publish_edit_header_view, null);

		ivCover = (ImageView) headerView.findViewById(R.id.iv_cover);
		tvTitle = (TextView) headerView.findViewById(R.id.tv_title);
		// 标题进入编辑界面
		tvTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("EDIT_CONTENT", tvTitle.getText().toString());
				// Request code 2002 routes the edited text back to the title in onActivityResult.
				launchInputTextActivity(2002, bundle);
			}
		});

		switchCover = (ImageView) headerView.findViewById(R.id.switch_cover);
		switchCover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity().getBaseContext(), CoverPhotoSelectActivity.class);
				// The cover picker allows one picture and gets every picture path in the list plus
				// the current cover.
				intent.putExtra("max_size_limit", 1);
				intent.putExtra(SWITCH_COVER, true);
				intent.putStringArrayListExtra(SELECTED_PICS, getSelectedPics());
				intent.putExtra(CURRENT_COVER, getCoverPath());

				startActivityForResult(intent, REQ_CODE_COVER);
			}

		});

		// Because the header is a list row, list positions are shifted by the header count (see
		// MyOnItemLongClickListener).
		listView.addHeaderView(headerView);
		// The cover image is the list's parallax view.
		listView.setParallaxView(ivCover);

		mChooseImg = headerView.findViewById(R.id.btn_picture);
		mChooseCamera = headerView.findViewById(R.id.btn_camera);
		mChooseVedio = headerView.findViewById(R.id.btn_vcamera);
		mChooseAudio = headerView.findViewById(R.id.btn_audio);
		mChooseText = headerView.findViewById(R.id.btn_text);

		mChooseImg.setOnClickListener(mBtnClickListener);
		mChooseCamera.setOnClickListener(mBtnClickListener);
		mChooseVedio.setOnClickListener(mBtnClickListener);
		mChooseAudio.setOnClickListener(mBtnClickListener);
		mChooseText.setOnClickListener(mBtnClickListener);
	}

	private OrgPublishFileParam getPublishItem(int position) {
		// Casts rely on every item in mFileList being an OrgPublishFileParam.
		return (OrgPublishFileParam) mFileList.get(position);
	}

	/**
	 * Clears every cover flag and sets it only on items whose path equals coverPath, then loads
	 * that file into the header.
	 */
	private void showCover(String coverPath) {
		for (int i = 0; i < mFileList.size(); i++) {
			getPublishItem(i).setCover(false);
			if (coverPath.equals(getFilePath(getPublishItem(i)))) {
				getPublishItem(i).setCover(true);
			}
		}
		glide.load(new File(coverPath)).centerCrop().dontAnimate().thumbnail(0.5f).into(ivCover);
	}

	/**
	 * Returns the path of the first item flagged as cover, or null when none is flagged.
	 */
	private String getCoverPath() {
		for (int i = 0; i < mFileList.size(); i++) {
			if (getPublishItem(i).isCover()) {
				return getFilePath(getPublishItem(i));
			}
		}
		return null;
	}

	/**
	 * Paths of picture items (type 1) in list order; its size also backs the rule that the last
	 * picture cannot be deleted.
	 */
	private ArrayList<String> getSelectedPics() {
		ArrayList<String> selectedPics = new ArrayList<String>();
		for (FileParam fileParam : mFileList) {
			if (fileParam.getFileType() == 1) {
				selectedPics.add(YFileHelper.getPathByName(fileParam.getFileName()));
			}
		}
		return selectedPics;
	}

	private void launchInputTextActivity(int reqCode, Bundle bundle) {
		// The request code is also written into the bundle as REQUESTER for the input screen.
		bundle.putInt("REQUESTER", reqCode);
		InputTextActivity.launch(this, reqCode, bundle);
	}

	@Override
	public void send() {
		// Title is read from the view before validation, so edits made in onActivityResult are
		// included.
		title = tvTitle.getText().toString();
		if (isContentValidate()) {
			pubItems = new ArrayList<OrgPublishFileParam>();

			// Each item is copied with its current index i, so the body follows the order after
			// any drag.
			for (int i = 0; i < mFileList.size(); i++) {
				OrgPublishFileParam item = new OrgPublishFileParam();

				item.setFileType(getPublishItem(i).getFileType());
				item.setWord(getPublishItem(i).getWord());
				item.setFileId(getPublishItem(i).getFileId());
				item.setDuration(getPublishItem(i).getDuration());

				item.setIndex(i);
				pubItems.add(item);
			}

			String body = TempleteContentHelper.getTempleteContentTxtBody(pubItems, null);
			// A non-empty body is written to a file named with the current time plus "init.txt",
			// marked type 7 and passed to getFileParam; doSend is then reached from handleMessage
			// on MSG_TEXT_UPLOADED.
			if (body.getBytes().length > 0) {
				mTextFile = new OrgPublishFileParam();
				String initbodyFileName = DateUtil.currentTime() + "init.txt";
				FileUtils.createWriteFileContent(initbodyFileName, body.getBytes());
				mTextFile.setFileName(initbodyFileName);
				mTextFile.setFileType(7);

				getFileParam(mTextFile);
			} else {
				// With no body text the content is published at once with whatever mTextFile
				// holds.
				doSend();
			}
		}
	}

	/**
	 * Positive button retries (draft save then send, only while mIdentifier is null); negative
	 * button saves the draft and leaves; the buttons are relabelled after creation.
	 */
	private void showUploadErrorDialog() {
		Dialog dialog = showAlertTip(getString(R.string.file_upload_fail), new DialogListener() {
			@Override
			public void onDialogClick(View view) {
				showProgress(R.string.pub_wait);

				if (mIdentifier == null) {
					saveOrUpdateDraft();
					send();
				}
			}
		}, new DialogListener() {
			@Override
			public void onDialogClick(View view) {
				saveOrUpdateDraft();
				getActivity().finish();
			}
		}, false);
		((TextView) dialog.findViewById(R.id.dialog_cancel_btn)).setText(R.string.canel_pub);
		((TextView) dialog.findViewById(R.id.dialog_sure_btn)).setText(R.string.continue_pub);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that case is logged instead of crashing onDestroy.
			getActivity().unregisterReceiver(uploadResultReceiver);
		} catch (IllegalArgumentException e) {
			YLog.e(e);
		}
	}

	/**
	 * Handles upload result broadcasts: an empty result_code for the matching identifier saves the
	 * draft and sends, any other value shows the upload error dialog.
	 */
	class UploadResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String identifier = intent.getStringExtra("identifier");
			String resultCode = intent.getStringExtra("result_code");
			if (identifier.equals(mIdentifier)) {
				if (TextUtils.isEmpty(resultCode)) {
					saveOrUpdateDraft();
					send();
				} else {
					dismissProgress();
					showUploadErrorDialog();
				}
			}
		}
	}

	@Override
	protected String getUploadUrl(String fileId, int type, int userId, String key, int usage) {
		// Type 7 (the body text) uses the base class upload URL; all other types use the
		// organization upload URL.
		if (type == 7) {
			return super.getUploadUrl(fileId, type, userId, key, usage);
		}
		return HttpFileUrlHelper.getUploadUrlForOrg(fileId, type, userId, key, usage);
	}

	public void onTitleLeftClick(View v) {
		// With no rows and a blank title the screen closes at once; otherwise a confirm dialog
		// saves the draft before closing.
		if (mAdapter.getCount() <= 0 && TextUtils.isEmpty(tvTitle.getText().toString().trim())) {
			getActivity().finish();
		} else {
			DialogUtil.showTwoButtonDialog(getActivity(), new DialogUtil.DialogParams(null, getString(R.string.publish_exit_confirm), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.dialog_sure_btn) {
						saveOrUpdateDraft();
						getActivity().finish();
					}
				}
			}));
		}

	}
	
	/**
	 * Inserts on the first save and stores the new id, so each later call updates the same draft.
	 */
	private void saveOrUpdateDraft(){
		if (draftId != -1) {
			updateDraft(0);
		} else {
			saveNewDraft();
		}
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key takes the same path as the title's left button; the view argument is
			// not used there.
			onTitleLeftClick(null);
		}
	}

	/**
	 * Rows over OrgPublishFileParam items; also supplies the undo row for swipe dismiss.
	 */
	private class MyListAdapter extends NewArrayAdapter<OrgPublishFileParam> implements UndoAdapter {

		private final Context mContext;

		MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the item's hashCode and hasStableIds returns true, so a row keeps its
			// id while it is dragged to another position.
			return ((OrgPublishFileParam) getItem(position)).hashCode();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {

		}

		@Override
		public void addObject(FileParam map) {
			add((OrgPublishFileParam) map);
			notifyDataSetChanged();

		}

		public void addObjects(List<FileParam> map) {
			// Raw casts let a FileParam list be added; every element must be an
			// OrgPublishFileParam.
			addAll((Collection) map);
			notifyDataSetChanged();
		}

		@Override
		public void updateData(List<FileParam> mFileList) {
			// Replaces the whole content with the given list, used after confirmImageChoose and
			// when a draft is restored.
			clear();
			addAll((Collection) mFileList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled through the ViewHolder tag, so every field and listener below is
			// set again on each bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_row, null);
				holder.mediaItem = convertView.findViewById(R.id.media_item);
				holder.itemPicture = (ImageView) convertView.findViewById(R.id.item_picture);
				holder.tvItemDesc = (TextView) convertView.findViewById(R.id.tv_item_desc);
				holder.ivVideoPlay = (ImageView) convertView.findViewById(R.id.iv_video_play);
				holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
				holder.uploadProgressBar = (ProgressBar) convertView.findViewById(R.id.upload_progress_bar);
				holder.itemUpload = (ImageView) convertView.findViewById(R.id.item_upload);
				holder.textItem = (TextView) convertView.findViewById(R.id.text_item);
				holder.delItem = (ImageView) convertView.findViewById(R.id.del_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener captures this bind's position; it is replaced on the next bind of the
			// recycled row.
			holder.delItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deleting is refused when the item is a picture and it is the only picture,
					// so the cover always has a picture to move to.
					if(1 == getSelectedPics().size() && getPublishItem(position).getFileType() == 1){
						ToastUtils.showMessage(getActivity(), getString(R.string.at_least_one_pic));
					}else{
						showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {
							@Override
							public void onDialogClick(View view) {
								// The cover check runs before removal, because getNextPicPath
								// searches relative to the position of the item still in the list.
								if(isCoverPicDelete(position)){
									onCoverChange(position);
								}
								// Removed from both mFileList and the adapter so the two stay
								// index-aligned.
								mFileList.remove(position);
								((MyListAdapter) mAdapter).remove(position);
							}
						}, new DialogListener() {
							@Override
							public void onDialogClick(View view) {

							}
						});
					}
					
				}
			});

			OrgPublishFileParam fileParam = (OrgPublishFileParam) getItem(position);

			// Type 1 is drawn as a picture, 3 as video, 2 as audio and 7 as a text row; each media
			// row gets the upload progress for its file id.
			if (((OrgPublishFileParam) getItem(position)).getFileType() == 1) {
				showPicItem(fileParam, holder, position, getProgress(fileParam.getFileId()));

			} else if (((OrgPublishFileParam) getItem(position)).getFileType() == 3) {
				showVideoItem((OrgPublishFileParam) getItem(position), holder, position, getProgress(fileParam.getFileId()));
			} else if (((OrgPublishFileParam) getItem(position)).getFileType() == 2) {
				showAudioItem((OrgPublishFileParam) getItem(position), holder, position, getProgress(fileParam.getFileId()));
			} else if (((OrgPublishFileParam) getItem(position)).getFileType() == 7) {
				// Text rows hide the media block, show the word and open the editor (request 2003)
				// on tap.
				holder.mediaItem.setVisibility(View.GONE);
				holder.textItem.setVisibility(View.VISIBLE);
				holder.textItem.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
				holder.textItem.setText(((OrgPublishFileParam) getItem(position)).getWord());
				holder.textItem.setOnClickListener(new OnPosClickListener(holder, position));
				holder.textItem.setTag(position);
			}

			return convertView;
		}

		@Override
		@NonNull
		public View getUndoView(int position, View convertView, @NonNull ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.undo_row, parent, false);
			}
			return view;
		}

		@Override
		@NonNull
		public View getUndoClickView(@NonNull View view) {
			return view.findViewById(R.id.undo_row_undobutton);
		}

	}

	/**
	 * Clears every cover flag, then flags and returns the first picture after position, wrapping
	 * to the pictures before it; e.g. [pic A, audio, pic B] with position 0 gives pic B. Returns
	 * null when no other picture exists.
	 */
	private String getNextPicPath(int position) {
		for (int i = 0; i < mFileList.size(); i++) {
			getPublishItem(i).setCover(false);
		}
		for (int i = position + 1; i < mFileList.size(); i++) {
			if (getPublishItem(i).getFileType() == 1) {
				getPublishItem(i).setCover(true);
				return getFilePath(getPublishItem(i));
			}

		}
		for (int i = 0; i < position; i++) {
			if (getPublishItem(i).getFileType() == 1) {
				getPublishItem(i).setCover(true);
				return getFilePath(getPublishItem(i));
			}
		}
		return null;
	}
	
	private void onCoverChange(int position) {
		// The header then shows the picture chosen by getNextPicPath.
		coverPath = getNextPicPath(position);
		glide.load(new File(coverPath)).centerCrop().dontAnimate().thumbnail(0.5f).into(ivCover);
	}

	/**
	 * True only for a picture item whose path equals the flagged cover path.
	 */
	private boolean isCoverPicDelete(int position) {
		String filePath = getFilePath(getPublishItem(position));
		int fileType = getPublishItem(position).getFileType();
		if (fileType == 1 && filePath != null && filePath.equals(getCoverPath())) {
			return true;
		}
		return false;
	}
	
	private boolean uploadOver(int p) {
		// -1 (failed) and 100 (complete) end an upload; any other value is drawn as progress.
		if (p == -1 || p == 100) {
			return true;
		}

		return false;
	}

	private void updateProgressView(int progress, ViewHolder holder) {
		if (uploadOver(progress)) {
			holder.uploadProgressBar.setVisibility(View.GONE);
			holder.itemUpload.setVisibility(View.GONE);

			if (-1 == progress) {
				holder.itemUpload.setImageResource(R.drawable.upload_error);
				// On failure the retry tap uses the position stored as the row's Integer tag, so
				// that tag must be set before this call.
				int position = (Integer) (holder.itemUpload.getTag());
				holder.itemUpload.setOnClickListener(new OnPosClickListener(holder, position));
			} else {
				holder.itemUpload.setImageResource(R.drawable.upload_ok);
				holder.itemUpload.setOnClickListener(null);
			}
		} else {
			holder.uploadProgressBar.setVisibility(View.VISIBLE);
			holder.itemUpload.setVisibility(View.GONE);
			holder.uploadProgressBar.setProgress(progress);
		}
	}

	private void showAudioItem(OrgPublishFileParam fileParam, ViewHolder holder, int position, int progress) {
		showMeidaItem(fileParam, holder, position, progress);
		holder.tvDuration.setVisibility(View.VISIBLE);
		holder.itemPicture.setImageResource(R.drawable.icon_audio_type);
		// Duration is stored in seconds and turned into milliseconds for the mm:ss text; e.g. 75
		// gives 01:15.
		holder.tvDuration.setText(DateUtil.format(fileParam.getDuration() * 1000, "mm:ss") + "");
	}

	private void showVideoItem(OrgPublishFileParam fileParam, ViewHolder holder, int position, int progress) {
		showMeidaItem(fileParam, holder, position, progress);
		holder.ivVideoPlay.setVisibility(View.VISIBLE);
		holder.tvDuration.setVisibility(View.VISIBLE);

		String fileId = fileParam.getFileId();
		// An item with a file id gets its thumbnail made from the stored video only when the
		// thumbnail is missing and the video exists.
		if (fileId != null) {
			if (!YFileHelper.isThumbExist(fileId) && YFileHelper.isVideoExist(fileId)) {
				VideoUtil.createThumbs(getFilePath(fileParam), YFileHelper.makeThumbName(fileId));
			}
			mMediaFileHelper.showImgFile(fileParam.getFileId(), 3, holder.itemPicture, false);
		} else {
			// Without a file id the thumbnail is named from the file name, rebuilt on every bind
			// and loaded from its path.
			String zoomFileName = YFileHelper.makeThumbName(fileParam.getFileName());
			VideoUtil.createThumbs(getFilePath(fileParam), zoomFileName);
			String zoomFilePath = YFileHelper.getPathByName(zoomFileName);
			glide.load(new File(zoomFilePath)).centerCrop().dontAnimate().thumbnail(0.5f).into(holder.itemPicture);
		}
		holder.tvDuration.setText(DateUtil.format(fileParam.getDuration() * 1000, "mm:ss") + "");
	}

	private void showPicItem(OrgPublishFileParam fileParam, ViewHolder holder, int position, int progress) {
		showMeidaItem(fileParam, holder, position, progress);
		String imagePath = getFilePath(fileParam);
		// No image is loaded when the path lookup returns null.
		if (imagePath != null) {
			glide.load(new File(imagePath)).centerCrop().dontAnimate().thumbnail(0.5f).into(holder.itemPicture);
		}
	}

	/**
	 * Resets the shared row parts because a recycled row may last have shown a text item or a
	 * video.
	 */
	private void showMeidaItem(OrgPublishFileParam fileParam, ViewHolder holder, int position, int progress) {
		holder.textItem.setVisibility(View.GONE);
		holder.mediaItem.setVisibility(View.VISIBLE);
		holder.ivVideoPlay.setVisibility(View.GONE);
		holder.tvDuration.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(fileParam.getWord())) {
			holder.tvItemDesc.setText(fileParam.getWord());
		} else {
			holder.tvItemDesc.setText("");
		}

		// Picture and caption taps go to OnPosClickListener, which tells them apart by view id.
		holder.itemPicture.setOnClickListener(new OnPosClickListener(holder, position));

		// The long-click listeners return false, so the press is not consumed here.
		holder.itemPicture.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		holder.tvItemDesc.setOnClickListener(new OnPosClickListener(holder, position));

		holder.tvItemDesc.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

	}

	/**
	 * Items keep only a file name; the full path comes from YFileHelper.
	 */
	private String getFilePath(FileParam param) {
		String fileName = param.getFileName();

		return YFileHelper.getPathByName(fileName);
	}

	private class ViewHolder {
		View mediaItem;
		ImageView itemPicture;
		ImageView ivVideoPlay;
		TextView tvItemDesc;
		TextView tvDuration;

		ImageView itemUpload;
		ProgressBar uploadProgressBar;
		TextView textItem;
		ImageView delItem;
	}

	/**
	 * One click handler for all row parts; it picks the action from the clicked view id and the
	 * item at the captured position.
	 */
	private class OnPosClickListener implements View.OnClickListener {

		ViewHolder holder;
		int position;

		public OnPosClickListener(ViewHolder holder, int position) {

			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item_picture) {
				int fileType = ((FileParam) mAdapter.getItem(position)).getFileType();
				if (fileType == 1) {
					// Counts the pictures before this row to get its index among pictures only,
					// which onImgClick expects; e.g. [text, pic, audio, pic] tapped at 3 gives 1.
					int realPostion = 0;
					for(int i = 0; i < position; i ++){
						if(getPublishItem(i).getFileType() == 1){
							realPostion ++;
						}
					}
					onImgClick(realPostion);
				} else if (fileType == 2) {
					onAudioPlayClick(holder, position);
				} else if (fileType == 3) {
					onVideoPlayClick(((MyListAdapter) mAdapter).getItem(position).getFileId());
				}
			} else if (v.getId() == R.id.tv_item_desc) {
				onImgDescClick(position);
			} else if (v.getId() == R.id.text_item) {
				String editContent = ((OrgPublishFileParam) mAdapter.getItem(position)).getWord();
				Bundle bundle = new Bundle();
				bundle.putString("EDIT_CONTENT", editContent);
				bundle.putInt("LIST_WORD_COUNT", mListWordCount);
				bundle.putInt("POSITION", position);
				launchInputTextActivity(2003, bundle);
			}else if (R.id.item_upload == v.getId()) {
				reUpload(getPublishItem(position));
			}
		}
	}

	private class MyOnDismissCallback implements OnDismissCallback {

		private final MyListAdapter mAdapter;
		@Nullable
		private Toast mToast;

		MyOnDismissCallback(final BaseAdapter adapter) {
			mAdapter = (MyListAdapter) adapter;
		}

		@Override
		public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
			// Positions come highest first, so each removal leaves the lower positions still
			// valid; both the adapter and mFileList drop the same index.
			for (int position : reverseSortedPositions) {
				mAdapter.remove(position);
				mFileList.remove(position);
			}

		}
	}

	private class MyOnItemMovedListener implements OnItemMovedListener {

		private final BaseAdapter mAdapter;

		private Toast mToast;

		MyOnItemMovedListener(final BaseAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public void onItemMoved(final int originalPosition, final int newPosition) {
			// mFileList must stay in the same order as the adapter rows, because send, the drafts
			// and the cover lookup all read mFileList. The moved entry is taken out and put back
			// at its new position.
			mFileList.add(newPosition, mFileList.remove(originalPosition));
		}
	}

	private static class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		private final DynamicListView mListView;

		MyOnItemLongClickListener(final DynamicListView listView) {
			mListView = listView;
		}

		@Override
		public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// The header row is counted in list positions, so the drag index subtracts it; e.g.
			// one header and a press at 3 drags adapter row 2.
			if (mListView != null) {
				try {
					mListView.startDragging(position - mListView.getHeaderViewsCount());
				} catch (Exception e) {
					YLog.e(e);
				}

			}
			// Returns true so the long press is consumed by the drag start.
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Code 200 comes from the add-text button; here only its word count delta is added.
			case 200:
				if (data != null) {
					mListWordCount += data.getIntExtra("EDIT_WORD_COUNT", 0);
				}
				break;
			// Recorded audio returns its path and length and is appended through
			// confirmAudioChoose.
			case REQUEST_CHOOSE_RECORD_AUDIO:
				if (data != null) {
					String fileName = data.getStringExtra("path");
					long duration = data.getLongExtra("duration", 0);
					confirmAudioChoose(fileName, duration);
				}
				break;
			// 2003 (text row) and 201 (picture caption) both return the edited word with the
			// POSITION that was sent out; -1 means no position and changes nothing.
			case 2003:
			case 201:
				if (data != null) {
					// 本次更新字符数
					mListWordCount += data.getIntExtra("EDIT_WORD_COUNT", 0);

					String wordContent = data.getStringExtra("EDIT_CONTENT");
					int position = data.getIntExtra("POSITION", -1);
					if (position != -1) {
						getPublishItem(position).setWord(wordContent);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			// Only a completed choice with a non-empty list changes the cover; the first returned
			// path becomes coverPath.
			case REQ_CODE_COVER:
				if (data != null) {
					boolean choose_done = data.getBooleanExtra("choose_done", false);
					if (choose_done) {
						List<String> photos = (ArrayList<String>) data.getSerializableExtra("photos");
						if (!photos.isEmpty()) {
							coverPath = photos.get(0);
							showCover(coverPath);
						}

					}
				}

				break;

			// Only the view is updated; the title field is refreshed from it in send and preview.
			case 2002:
				if (data != null) {
					String title = data.getStringExtra("EDIT_CONTENT");
					tvTitle.setText(title);
				}
				break;

			case REQ_CODE_PUBLISH_EDIT:
				if(data != null) {
					// -1 means no template was returned, and the previous templateStyle is kept.
					int templateStyleTemp = data.getIntExtra("template_style", -1);
					if(templateStyleTemp != -1){
						templateStyle = templateStyleTemp;
					}
				}
				// On confirm every non-text item gets its file id from its file name, is marked
				// with upload status 10 and queued in uploadFiles before the draft is saved and
				// send runs.
				if (resultCode == Activity.RESULT_OK) {
					for (FileParam fileParam : mFileList) {
						if (7 != fileParam.getFileType()) {
							fileParam.setFileId(YFileHelper.getFileIdByName(fileParam.getFileName()));
							fileParam.setUpStatus(10);
							uploadFiles.add(fileParam);
						}
					}
					showProgress(R.string.pub_wait);
					if (mIdentifier == null) {
						saveOrUpdateDraft();
						send();
					}
				}

				break;

		}
	}

	/**
	 * Stores the cover, title, time and each item (file id, name, word, duration, type) as JSON;
	 * the id returned by insertDraft is kept for later updates.
	 */
	private void saveNewDraft() {
		// save draft
		DraftEntity draftEntity = new DraftEntity();
		draftEntity.setCoverPath(getCoverPath());
		draftEntity.setTitle(tvTitle.getText().toString());
		draftEntity.setDate(System.currentTimeMillis());
		draftEntity.setTheme(0);
		// New drafts are saved with status 2, updates with status 0; both use theme 0.
		draftEntity.setStatus(2);
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < mFileList.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("file_id", getPublishItem(i).getFileId());
				jsonObject.put("file_name", getPublishItem(i).getFileName());
				jsonObject.put("item_desc", getPublishItem(i).getWord());
				jsonObject.put("media_duration",getPublishItem(i).getDuration());
				jsonObject.put("file_type", getPublishItem(i).getFileType());
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			YLog.e(e);
		}
		draftEntity.setJsonContent(jsonArray.toString());
		draftId = YueyunClient.getOrgService().insertDraft(draftEntity);
	}

	/**
	 * Rewrites the draft stored under draftId with the same fields as saveNewDraft.
	 */
	private void updateDraft(int theme) {
		// save draft
		DraftEntity draftEntity = new DraftEntity();
		draftEntity.setDraftId(draftId);
		draftEntity.setCoverPath(getCoverPath());
		draftEntity.setTitle(tvTitle.getText().toString());
		draftEntity.setDate(System.currentTimeMillis());
		draftEntity.setTheme(0);
		draftEntity.setStatus(0);
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < mFileList.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("file_id", getPublishItem(i).getFileId());
				jsonObject.put("file_name", getPublishItem(i).getFileName());
				jsonObject.put("item_desc", getPublishItem(i).getWord());
				jsonObject.put("media_duration",getPublishItem(i).getDuration());
				jsonObject.put("file_type", getPublishItem(i).getFileType());
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			YLog.e(e);
		}
		draftEntity.setJsonContent(jsonArray.toString());
		YueyunClient.getOrgService().updateDraft(draftEntity);
	}

	@Override
	protected void onButtonClick(View v) {
		// The limit check comes first, so at 30 items every add button only shows the alert.
		if (mFileList.size() >= MAX_PHOTO_COUNT) {
			showAlertConfirmTip(getResources().getString(R.string.item_max, MAX_ITEM_COUNT), null);
		} else if (v.getId() == R.id.btn_audio || v.getId() == R.id.fix_btn_audio) {
			AudioRecordActivity.actionLunch(this, REQUEST_CHOOSE_RECORD_AUDIO);
		} else if (v.getId() == R.id.btn_vcamera || v.getId() == R.id.fix_btn_vcamera) {
			vcameraClick();
		} else if (v.getId() == R.id.btn_picture || v.getId() == R.id.fix_btn_picture) {
			chooseMutilPhoto(getAttSizeLimit());
		} else if (v.getId() == R.id.btn_camera || v.getId() == R.id.fix_btn_camera) {
			takePhoto();
		} else if (v.getId() == R.id.btn_text || v.getId() == R.id.fix_btn_text) {
			Bundle bundle = new Bundle();
			bundle.putInt("LIST_WORD_COUNT", mListWordCount);
			// New text starts with request 200, carrying the running word count.
			launchInputTextActivity(200, bundle);
		} else {
			super.onButtonClick(v);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {

			case MSG_UPLOAD_PROGRESS: {
				// Upload progress only redraws the rows, which read progress by file id in
				// getView.
				mAdapter.notifyDataSetChanged();
			}
			break;

			case MSG_TEXT_UPLOADED:

				// The body id is stored and doSend runs only while the fragment is still attached.
				if (getActivity() != null) {
					bodyFileId = msg.getData().getString("txt_file_id");
					doSend();
				}

				break;
			case MSG_UPLOAD_FAILED:

				dismissProgress();
				showUploadErrorDialog();

				break;

			case MSG_TEXT_UPLOAD_FAILED:

				// The failed body's id is still stored so mCallBack can remove that file later.
				bodyFileId = msg.getData().getString("txt_file_id");

				dismissProgress();
				showUploadErrorDialog();

				break;
			case REQ_CODE_PUBLISH_EDIT:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the list of picture ids for the viewer, using the id derived from the file name for
	 * pictures not yet uploaded; index must count pictures only.
	 */
	@Override
	protected void onImgClick(int index) {
		ArrayList<String> files = new ArrayList<>();
		for(FileParam fileParam : mFileList){
			if(fileParam.getFileType() == 1){
				String fileId = fileParam.getFileId();
				if(null == fileId){
					String initName = YFileHelper.getFileIdByName(fileParam.getFileName());
					files.add(initName);
				}else{
					files.add(fileId);
				}
			}
		}

		PhotoDisplayActivity.jumpForResult(getActivity(), index, files, String.valueOf(2));
	}

	protected void onImgDescClick(int index) {
		Bundle bundle = new Bundle();
		bundle.putInt("LIST_WORD_COUNT", mListWordCount);
		bundle.putInt("POSITION", index);

		String editContent = ((OrgPublishFileParam) mAdapter.getItem(index)).getWord();
		bundle.putString("EDIT_CONTENT", editContent);
		launchInputTextActivity(201, bundle);
	}

	protected void onAudioPlayClick(ViewHolder holder, int index) {

		// The audio is opened through an mp3 name derived from the item's file id, or through the
		// item's file name while it has no id yet.
		String fileId = ((MyListAdapter) mAdapter).getItem(index).getFileId();
		// The viewer intent is started with FLAG_ACTIVITY_NEW_TASK; with no app to handle the
		// type, a toast is shown instead.
		String fileName = fileId == null ? ((MyListAdapter) mAdapter).getItem(index).getFileName() : YFileHelper.makeMp3AudioName(fileId);
		File file = YFileHelper.getFileByName(fileName);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// 获取文件file的MIME类型
		String type = FileUtils.getMIMEType(file);
		// 设置intent的data和Type属性。
		intent.setDataAndType(Uri.fromFile(file), type);
		// 跳转
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), getString(R.string.str_not_install_open), Toast.LENGTH_SHORT).show();
		}
	}

	private void onVideoPlayClick(String fileId) {
		mMediaFileHelper.onVideoPlayClick(fileId);
	}

	@Override
	protected void onCropComplete() {
		confirmImageChoose(getInitPicName());
	}

	@Override
	public void onChooseMultiPicPrepareOk(List<String> dstPhotoNames) {
		conformMultiImageChoose(dstPhotoNames);
	}

	@Override
	protected int getAttSizeLimit() {

		// Remaining picker slots: 30 minus the item count, never below 0; e.g. 12 items give 18
		// and 30 or more give 0.
		if (mFileList == null) {
			return CHOOSE_IMG_SIZE_LIMIT;
		} else {

			return CHOOSE_IMG_SIZE_LIMIT - mFileList.size() > 0 ? CHOOSE_IMG_SIZE_LIMIT - mFileList.size() : 0;
		}

	}

	@Override
	protected void confirmImageChoose(String str) {
		hideSoftKeyboard();
		YLog.d(TAG, "getInitPicName =" + str);
		OrgPublishFileParam file = new OrgPublishFileParam();
		file.setFileType(1);
		file.setFileName(str);
		// Picture width and height are read from the stored file and kept with the item.
		int[] wh = BitmapUtils.getBitmapWidthHeight(YFileHelper.getPathByName(str));
		file.setPicW(wh[0]);
		file.setPicH(wh[1]);
		mFileList.add(file);
		// Past 30 items the oldest item is dropped; the cover moves first when that item is the
		// cover picture.
		if (mFileList.size() > MAX_PHOTO_COUNT) {
			if(isCoverPicDelete(0)){
				onCoverChange(0);
			}
			mFileList.remove(0);
		}
		((MyListAdapter) mAdapter).updateData(mFileList);

		// The first picture added while no cover is set becomes the cover.
		if (TextUtils.isEmpty(coverPath)) {
			file.setCover(true);
			coverPath = getFilePath(file);
			showCover(coverPath);
		}

	}

	/**
	 * 録制音頻成功
	 */
	@Override
	protected void confirmAudioChoose(String fileName, long duration) {
		hideSoftKeyboard();
		OrgPublishFileParam initParam = new OrgPublishFileParam();
		initParam.setFileName(fileName);
		if (mAudioDuration != null) {
			// The duration label differs by host activity: seconds only under PublishActivity,
			// otherwise "00:00" and mm:ss joined by a backslash.
			if ("PublishActivity".equals(getActivity().getClass().getSimpleName())) {
				mAudioDuration.setText(DateUtil.format(duration * 1000, "ss"));
			} else {
				mAudioDuration.setText("00:00" + "\\" + DateUtil.format(duration * 1000, "mm:ss"));
			}
		}
		// The same object goes into both lists, so the type, name and duration set below are seen
		// by both.
		mFileList.add(initParam);
		if (mAdapter != null) {
			((MyListAdapter) mAdapter).addObject(initParam);
		}
		if (mRecordPanel != null) {
			mRecordPanel.setVisibility(View.GONE);
		}
		if (mAudioItem != null) {
			mAudioItem.setVisibility(View.VISIBLE);
		}
		initParam.setFileType(2);
		initParam.setFileName(fileName);
		initParam.setDuration((int) duration);
	}

	@Override
	protected void confirmVideoChoose(String path, long duration) {
		hideSoftKeyboard();
		YLog.d(TAG, "path =" + path + " duration= " + duration);

		OrgPublishFileParam initParam = new OrgPublishFileParam();

		// init filename;
		initParam.setFileName(YFileUtils.getFileNameByRoute(path));

		// File id is the file name up to its last dot; e.g. "abc.mp4" gives "abc".
		initParam.setFileId(initParam.getFileName().substring(0, initParam.getFileName().lastIndexOf(".")));

		initParam.setPath(path);

		mFileList.add(initParam);
		((MyListAdapter) mAdapter).addObject(initParam);

		if (mVideoItem != null) {
			mVideoItem.setVisibility(View.VISIBLE);
		}
		if (mImgVideobg != null) {
			// The thumbnail is named from the video's file name and shown in mImgVideobg.
			String dirPath = YFileUtils.getFileNameByRoute(path);
			VideoUtil.createThumbs(path, YFileHelper.makeThumbName(dirPath));
			MediaFileHelper mediaFileHelper = new MediaFileHelper(getActivity());
			mediaFileHelper.showImgFile(dirPath, 3, mImgVideobg, false);
		}
		if (mVideoDuration != null) {
			// Milliseconds are rounded up to whole seconds: 1500 gives 2, 2000 gives 2 and 1 gives
			// 1.
			mVideoDuration.setText((int) ((duration - 1) / (1000) + 1) + "");
		}
		initParam.setFileType(3);
		initParam.setDuration((int) ((duration - 1) / (1000) + 1));

		initParam.setFileName(YFileUtils.getFileNameByRoute(path));
	}

}
