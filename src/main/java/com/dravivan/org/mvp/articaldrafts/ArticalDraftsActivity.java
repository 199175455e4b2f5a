/*
 * Lists locally saved article drafts, opens one for editing on tap, offers deletion on long press
 * and can render a preview page. The activity and ArticalDraftsPresenter form a view–presenter
 * pair: the presenter registers itself with the activity in its constructor, and the activity
 * calls it for draft queries, deletion and the user's name. A single list object, mData, is shared
 * by the activity and DraftsAdapter, so refilling it in place and notifying the adapter is how the
 * screen refreshes. Each draft's saved JSON content is turned into FileParam objects by
 * parseFileList before being handed to the editor.
 */
package com.dravivan.org.mvp.articaldrafts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.articaledit.OrgContentHTML;
import com.dravivan.org.mvp.newcontentpub.OrgArticalEditActivity;
import com.dravivan.org.mvp.newcontentpub.PreviewWithTemplateActivity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.OrgPublishFileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.TitleDetailBean;
import com.dravivan.sdklib.yueyunsdk.org.entities.DraftEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticalDraftsActivity extends BaseActivity implements ArticalDraftsContract.View {


    /**
     * Request code for the preview screen started by preview().
     */
    public static final int REQ_CODE_PUBLISH_EDIT_DRAFTS = 2011;
    /**
     * Value sent as the "from" extra so the preview screen knows it was opened from the drafts
     * box.
     */
    public static final String FROM_PUBLISH_EDIT_DRAFTS = "FROM_PUBLISH_EDIT_DRAFTS";
    public static final int MAX_DRAFT_LIMIT = 3;

    private ListView lvDrafts;
    private DraftsAdapter draftsAdapter;
    private View titleContainer;
    private TitleModule titlemodule;

    /**
     * The same list instance is given to DraftsAdapter, so it must be filled in place and never
     * reassigned or the adapter would keep showing the old list.
     */
    private List<DraftEntity> mData = new ArrayList<>();

    private ArticalDraftsContract.Presenter presenter;

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.recycle();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_edit_drafts);
        // The presenter's constructor calls setPresenter, which is how the presenter field gets
        // its value; this has to run before onResume, since loadData uses the presenter.
        new ArticalDraftsPresenter(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means drafts saved or deleted on other screens show up when
        // the user comes back.
        loadData();
    }

    /**
     * 初始化view
     */
    private void initView() {
        titleContainer = findViewById(R.id.title_container);
        titlemodule = new TitleModule(titleContainer);
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlemodule.setActionTitle(getString(R.string.drafts_box));

        lvDrafts = (ListView) findViewById(R.id.lv_drafts);
        lvDrafts.setOnItemClickListener(mOnItemClickListener);
        lvDrafts.setOnItemLongClickListener(mOnItemLongClickListener);

    }

    /**
     * 预览文章
     *
     * @param position 当前点击位置
     */
    private void preview(final int position) {
        mData.get(position).getTitle();
        showProgress(getString(R.string.generating_preview_file));
        // Once generation finishes, the listener opens the preview screen at the local preview
        // file, passing the position so the result can be tied back to this draft.
        presenter.getSelfName();

        OrgContentHTML mOrgContentHTML = OrgContentHTML.getInstance();
        mOrgContentHTML.setOnGenerateCompleteListener(new OrgContentHTML.OnGenerateCompleteListener() {
            @Override
            public void onGenerateComplete() {
                dismissProgress();
                startActivityForResult(new Intent(ArticalDraftsActivity.this, PreviewWithTemplateActivity.class)
                        .putExtra("url", "file://" + YFileHelper.getUserDir() + "/OrgContentPub_preview.html")
                        .putExtra("title", getString(R.string.preview))
                        .putExtra("from", FROM_PUBLISH_EDIT_DRAFTS)
                        .putExtra("position", position), REQ_CODE_PUBLISH_EDIT_DRAFTS);
            }
        });
        parseFileList(position);
    }

    /**
     * 查询草稿箱数据
     */
    private void loadData() {
        // The shared list is handed to the service to be filled; an empty result ends the
        // activity, since there is nothing to show.
        presenter.queryDraftsDB(mData);
        if (mData == null || mData.isEmpty()) {
            finish();
        }
        // The adapter is created on the first load only; later loads just notify it, because it
        // already holds a reference to mData.
        if (draftsAdapter == null) {
            draftsAdapter = new DraftsAdapter(mData);
            lvDrafts.setAdapter(draftsAdapter);
        } else {
            draftsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(ArticalDraftsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 前往文章编辑界面
     *
     * @param position 当前点击位置
     */
    private void regainEdit(int position) {
        Intent intent = new Intent(ArticalDraftsActivity.this, OrgArticalEditActivity.class);
        // The value 81 and the work id from this activity's own launch intent are passed through
        // to the editor unchanged.
        intent.putExtra("PUB_TYPE", 81);
        intent.putExtra("strWorkId", getIntent().getStringExtra("strWorkId"));
        // A position of -1 means no draft was chosen, and nothing is launched.
        if (position != -1) {
            // If the stored JSON can't be parsed, parseFileList returns null and a null file_list
            // extra is sent.
            ArrayList<FileParam> fileParamsList = parseFileList(position);
            intent.putExtra("file_list", fileParamsList);
            intent.putExtra("cover_path", mData.get(position).getCoverPath());
            intent.putExtra("title", mData.get(position).getTitle());
            intent.putExtra("draft_id", mData.get(position).getDraftId());
            startActivity(intent);
        }

    }

    /**
     * 解析文章数据
     *
     * @param position 要解析的草稿的位置
     * @return 文件列表
     */
    private ArrayList<FileParam> parseFileList(int position) {
        // The draft's JSON content must be an array of objects; each one becomes an
        // OrgPublishFileParam, in the same order. Because optInt and optString are used, a missing
        // key gives 0 or an empty string instead of an error. Any JSONException is logged and the
        // method returns null instead of a partial list. Example:
        // [{"file_type":3,"file_id":"a","v_file_id":"b"}] gives one param with file id "a" and a
        // video thumbnail param with file id "b".
        String jsonStr = mData.get(position).getJsonContent();
        ArrayList<FileParam> orgFileList = new ArrayList<FileParam>();

        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); ) {
                OrgPublishFileParam orgPublishFileParam = new OrgPublishFileParam();
                // An element that isn't a JSON object throws ClassCastException here, and the
                // catch below does not handle it.
                JSONObject json = (JSONObject) jsonArray.get(i);
                int fileType = json.optInt("file_type");
                orgPublishFileParam.setFileId(json.optString("file_id"));
                orgPublishFileParam.setFileName(json.optString("file_name"));
                orgPublishFileParam.setWord(json.optString("item_desc"));
                orgPublishFileParam.setDuration(json.optInt("media_duration"));
                orgPublishFileParam.setFileType(fileType);
                orgPublishFileParam.setUpStatus(json.optInt("upload_status"));
                switch (fileType) {
                    // For type 3, a second param is built from the "v_"-prefixed keys and attached
                    // as the video thumbnail.
                    case 3:
                        OrgPublishFileParam typeVideo = new OrgPublishFileParam();
                        typeVideo.setFileName(json.optString("v_file_name"));
                        typeVideo.setFileId(json.optString("v_file_id"));
                        typeVideo.setFileType(json.optInt("v_file_type"));
                        orgPublishFileParam.setVideoThumbFileParam(typeVideo);
                        break;
                    case 9:
                        // For type 9, the "title_detail" string is itself JSON, which Gson maps
                        // onto a TitleDetailBean.
                        Gson gson = new Gson();
                        TitleDetailBean titleDetailBean = gson.fromJson(json.optString("title_detail"), TitleDetailBean.class);
                        orgPublishFileParam.setTitleDetail(titleDetailBean);
                        break;
                    default:
                }
                orgFileList.add(orgPublishFileParam);
                ++i;
            }
            return orgFileList;
        } catch (JSONException e) {
            e.printStackTrace();
            YLog.e(e);
        }
        return null;
    }

    /**
     * 列表点击事件
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            regainEdit(position);
        }
    };

    /**
     * 列表长按点击事件，显示草稿箱对话框
     */
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

            String[] items = new String[]{
                    getString(R.string.delete)
            };
            DialogUtil.showYMenuDialog(ArticalDraftsActivity.this, new DialogUtil.DialogParams(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete is the only menu entry, so item1 is the only id that is handled.
                    if (v.getId() == R.id.item1) {
                        presenter.deleteDraft(mData.get(position).getDraftId());
                        parseFileList(position);
                        // Reloading refreshes the list after deletion and closes the screen if the
                        // last draft was removed.
                        loadData();
                    }
                }
            }, items), true);
            return true;
        }
    };

}
