/*
 * Lists the stored article drafts and lets the user reopen one in the edit screen or delete it
 * through a long-press menu. loadData refills the shared mData list through the org service on
 * every resume and either creates the adapter or notifies it, so the rows always mirror mData.
 * Reopening turns the draft's stored JSON content into FileParam objects with parseFileList and
 * passes them, with the cover path, title and draft id, to the edit screen. A RESULT_OK return
 * from the preview screen feeds its position extra back into the same regainEdit path. Every
 * handler reads mData by position, so positions must match the list as last loaded.
 */
package com.dravivan.org.articaledit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.newcontentpub.OrgArticalEditActivity;
import com.dravivan.org.mvp.newcontentpub.PreviewWithTemplateActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.OrgPublishFileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.TitleDetailBean;
import com.dravivan.sdklib.yueyunsdk.org.entities.DraftEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PublishEditDraftsActivity extends BaseActivity {

    public static final int MAX_DRAFT_LIMIT = 3;
    /**
     * Request code used when opening the preview screen; onActivityResult only acts on results
     * that carry this code together with RESULT_OK.
     */
    public static final int REQ_CODE_PUBLISH_EDIT_DRAFTS = 2011;
    public static final String FROM_PUBLISH_EDIT_DRAFTS = "FROM_PUBLISH_EDIT_DRAFTS";

    private View titleContainer;
    private TitleModule titlemodule;
    private ListView lvDrafts;

    // filled in place by the org service
    private List<DraftEntity> mData = new ArrayList<>();
    /**
     * Created lazily by the first loadData call and reused afterwards, so later loads only need a
     * change notification.
     */
    private DraftsAdapter draftsAdapter;
    private RequestManager glide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_edit_drafts);
        initView();
        // Set after initView but before onResume runs loadData, so glide is already available when
        // the adapter binds its first row.
        glide = Glide.with(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume makes the list reflect the drafts store whenever the screen
        // comes back to the foreground.
        loadData();
    }

    private void initView() {
        titleContainer = findViewById(R.id.title_container);
        titlemodule = new TitleModule(titleContainer);
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishEditDraftsActivity.this.finish();
            }
        });
        titlemodule.setActionTitle(getString(R.string.drafts_box));

        lvDrafts = (ListView) findViewById(R.id.lv_drafts);
        lvDrafts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is also the index into mData, because getItem reads mData
                // directly.
                regainEdit(position);
            }
        });
        lvDrafts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                String[] items = new String[]{getString(R.string.delete)};
                DialogUtil.showYMenuDialog(PublishEditDraftsActivity.this,
                        new DialogUtil.DialogParams(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The menu built above has a single delete entry, which arrives as
                                // the item1 view; clicks on any other view are ignored.
                                if (v.getId() == R.id.item1) {
                                    // The draft is removed by its id, not by its position.
                                    YueyunClient.getOrgService()
                                            .deleteDraft(mData.get(position).getDraftId());

                                    parseFileList(position);

                                    // Re-querying refills mData after the delete, so later
                                    // positions again line up with the visible rows.
                                    loadData();
                                }
                            }
                        }, items), true);
                return true;
            }
        });
    }

    /**
     * Shows a progress dialog, registers a completion listener on the shared OrgNewContentHTML
     * instance and then parses the draft's file list. When generation completes, the dialog is
     * dismissed and the preview page is opened from the user directory.
     */
    private void preview(int position) {
        mData.get(position).getTitle();
        showProgress(getString(R.string.generating_preview_file));
        // 生成预览
        YueyunClient.getAuthService().getSelfName();
        OrgNewContentHTML orgNewContentHTML = OrgNewContentHTML.getInstance();
        orgNewContentHTML.setOnGenerateCompleteListener(new OrgNewContentHTML.OnGenerateCompleteListener() {
            @Override
            public void onGenerateComplete() {
                dismissProgress();
                // Started for a result and carrying the position, so a RESULT_OK return reopens
                // the same draft in onActivityResult.
                startActivityForResult(new Intent(
                                                PublishEditDraftsActivity.this,
                                                PreviewWithTemplateActivity.class)
                                .putExtra("url", "file://" + YFileHelper.getUserDir() + "/OrgContentPub_preview.html")
                                .putExtra("title", PublishEditDraftsActivity.this.getString(R.string.preview))
                                .putExtra("from", FROM_PUBLISH_EDIT_DRAFTS)
                                .putExtra("position", position)
                        , REQ_CODE_PUBLISH_EDIT_DRAFTS);
            }
        });

        parseFileList(position);
    }

    private void loadData() {
        // queryDraftsDB is handed mData itself rather than returning a new list, which is why the
        // existing adapter only needs notifyDataSetChanged.
        YueyunClient.getOrgService().queryDraftsDB(mData);
        if (draftsAdapter == null) {
            draftsAdapter = new DraftsAdapter(this);
            lvDrafts.setAdapter(draftsAdapter);
        } else {
            draftsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从预览界面过来，表示需要重新编辑
        if (requestCode == REQ_CODE_PUBLISH_EDIT_DRAFTS && resultCode == Activity.RESULT_OK) {
            // A missing position extra gives -1, and regainEdit starts nothing in that case.
            int position = data.getIntExtra("position", -1);
            regainEdit(position);
        }
    }

    /**
     * 启动编辑页面重新编辑
     *
     * @param position
     */
    private void regainEdit(int position) {
        // Builds the edit-screen intent, forwarding strWorkId from this screen's own intent, and
        // launches it only for a real position; with -1 the intent is built but never started.
        Intent intent = new Intent(this, OrgArticalEditActivity.class);
        intent.putExtra("PUB_TYPE", 81);
        intent.putExtra("strWorkId", getIntent().getStringExtra("strWorkId"));
        if (position != -1) {
            // If the draft's JSON fails to parse, this is null and file_list is sent as null.
            ArrayList<FileParam> fileList = parseFileList(position);
            intent.putExtra("file_list", fileList);
            intent.putExtra("cover_path", mData.get(position).getCoverPath());
            intent.putExtra("title", mData.get(position).getTitle());
            intent.putExtra("draft_id", mData.get(position).getDraftId());
            startActivity(intent);
        }
    }

    /**
     * Converts the draft's JSON array into one OrgPublishFileParam per element, in array order.
     * For example, an array with one element whose file_type is 3 yields a single param that also
     * carries a video thumbnail param.
     */
    private ArrayList<FileParam> parseFileList(int position) {
        String jsonContent = mData.get(position).getJsonContent();
        JSONArray jsonArray = null;
        ArrayList<FileParam> fileList = new ArrayList<>();
        try {
            jsonArray = new JSONArray(jsonContent);
            for (int i = 0; i < jsonArray.length(); i++) {
                OrgPublishFileParam fileParam = new OrgPublishFileParam();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // optInt and optString from org.json return 0 and "" for missing keys, so absent
                // fields become defaults instead of errors.
                int fileType = jsonObject.optInt("file_type");
                fileParam.setFileId(jsonObject.optString("file_id"));
                fileParam.setFileName(jsonObject.optString("file_name"));
                fileParam.setWord(jsonObject.optString("item_desc"));
                fileParam.setDuration(jsonObject.optInt("media_duration"));
                fileParam.setFileType(fileType);
                fileParam.setUpStatus(jsonObject.optInt("upload_status"));
                // For file_type 3 the v_-prefixed fields describe a second file, attached as the
                // video thumbnail; for file_type 9 the title_detail string is decoded with Gson
                // instead.
                if (fileType == 3) {
                    OrgPublishFileParam vFileParam = new OrgPublishFileParam();
                    vFileParam.setFileName(jsonObject.optString("v_file_name"));
                    vFileParam.setFileId(jsonObject.optString("v_file_id"));
                    vFileParam.setFileType(jsonObject.optInt("v_file_type"));
                    fileParam.setVideoThumbFileParam(vFileParam);
                } else if (fileType == 9) {
                    TitleDetailBean titleDetail = new Gson().fromJson(jsonObject.optString("title_detail"), TitleDetailBean.class);
                    fileParam.setTitleDetail(titleDetail);
                }
                fileList.add(fileParam);
            }

        } catch (JSONException e) {
            // Any JSONException drops the whole result, including elements that had already
            // parsed.
            YLog.e(e);
            return null;
        }
        return fileList;
    }

    /**
     * Holds no list of its own; count and items come straight from the activity's mData.
     */
    class DraftsAdapter extends BaseAdapter {

        private Context context;

        public DraftsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public DraftEntity getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle; ViewHolder stores
            // itself as the view's tag, which the else branch reads back.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_publish_edit_draft, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            loadItemData(holder, position);
            return convertView;

        }

        private void loadItemData(ViewHolder holder, int position) {
            DraftEntity entity = getItem(position);
            try {
                String coverPath = entity.getCoverPath();
                // Glide is asked to load the cover only when a cover path is set.
                if (!TextUtils.isEmpty(coverPath)) {
                    glide.load(new File(coverPath))
                            .centerCrop()
                            .dontAnimate()
                            .thumbnail(0.5f)
                            .into(holder.ivCover);
                }
            } catch (Exception e) {
                YLog.e(e);
            }
            String title = entity.getTitle();
            // An empty title falls back to the title string resource.
            holder.tvTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.title) : title);
            // getDate is used as epoch milliseconds. A draft saved today at 14:05:09 shows
            // "14:05:09", while one saved on an earlier day shows only its yyyy-MM-dd date.
            if (DateUtil.isToday(entity.getDate())) {
                SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                String time = df.format(new Date(entity.getDate()));
                holder.tvDate.setText(time);
            } else {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String date = df.format(new Date(entity.getDate()));
                holder.tvDate.setText(date);
            }
        }
    }

    class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvDate;

        public ViewHolder(View convertView) {
            ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(this);
        }
    }
}
