/*
 * Binds organization content items to list rows. Each row shows a title, time, publisher name and
 * avatar, a text body, and one media area chosen from the first attachment: an audio panel, a
 * picture grid or a single picture or video thumbnail. getView inflates a row or reuses a recycled
 * one, keeping its views in a ViewHolder stored as the row's tag, and loadItemData then fills
 * every part of it. Click listeners store only a position and look the item up again through
 * getItem when clicked. When a file or text download completes, notifyDataSetChanged rebinds the
 * rows so they pick up the newly stored local files.
 */
package com.dravivan.org.mvp.contentlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseFileListAdapter;
import com.dravivan.commonlibs.baseui.PicsGridAdapter;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.VideoUtil;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.MaxGridView;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.component.file.HttpFileUrlHelper;
import com.dravivan.sdklib.yueyunsdk.component.file.http.FHttpCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.utils.BitmapUtils;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import java.io.File;
import java.util.List;

public class OrgConListCivilAdapter extends BaseFileListAdapter {
    private static final String TAG = OrgConListCivilAdapter.class.getSimpleName();

    protected Context context;

    private List<OrganizeContent> data;

    /**
     * These two, unlike PIC_HEIGHT_MAX, are not scaled by density; resetPicParams uses them as raw
     * pixel sizes for images that YFileHelper.getPrepareType marks CENTER_CROP.
     */
    private static int PIC_WIDTH_INIT = 300;
    private static int PIC_HEIGHT_INIT = 300;
    /**
     * Scaled by density in the constructor. The product is cast to int after multiplying, so a
     * density of 2.75 gives (int) (2.75 × 150) = 412.
     */
    private int PIC_HEIGHT_MAX = 150;
    /**
     * Passed to each new PicsGridAdapter created for the multi-picture grid.
     */
    private int picsWidthPadding = 86;

    /**
     * Read by OrgConListOfficialAdapter, where true hides the time on a URL row at position 0.
     */
    public boolean hideFirst = false;
    /**
     * The play/pause listener searches this list for an on-screen audio panel by its content-ID
     * tag; when it is null, play clicks do nothing.
     */
    private ListView parentListView;

    public OrgConListCivilAdapter(Context context, ListView parentListView) {
        super(context);
        this.context = context;
        this.parentListView = parentListView;
        PIC_HEIGHT_MAX = (int) (context.getResources().getDisplayMetrics().density * PIC_HEIGHT_MAX);
    }

    /**
     * A null list empties the list: getCount then reports 0.
     */
    public void setDataSource(List<OrganizeContent> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * OrgConListOfficialAdapter overrides this together with getCount, and every binding step and
     * click listener here looks items up through it.
     */
    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view already carries the ViewHolder set by loadItemView, so a non-null
     * convertView skips both inflation and the findViewById calls.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder tag;

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_content_layout, parent, false);
            tag = loadItemView(convertView);
        } else {
            tag = (ViewHolder) convertView.getTag();
        }

        loadItemData(position, tag);

        return convertView;
    }

    protected ViewHolder loadItemView(View convertView) {
        ViewHolder tag = new ViewHolder();

        tag.root = convertView.findViewById(R.id.item_root);

        tag.headView = (HeadView) convertView.findViewById(R.id.icon_list_photo);
        tag.title = (TextView) convertView.findViewById(R.id.txt_title);
        tag.time = (TextView) convertView.findViewById(R.id.txt_time);
        tag.publisherView = (TextView) convertView.findViewById(R.id.txt_publisher);
        tag.expTextView = (LinearLayout) convertView.findViewById(R.id.exp_text_view);
        tag.imgLayout = (FrameLayout) convertView.findViewById(R.id.img_layout);
        tag.img = (ImageView) convertView.findViewById(R.id.img);
        tag.play = (ImageView) convertView.findViewById(R.id.play);
        tag.imgsView = (MaxGridView) convertView.findViewById(R.id.imgs);
        tag.audioPanel = (LinearLayout) convertView.findViewById(R.id.audio_panel);
        tag.ibtnPlayPause = (ImageButton) convertView.findViewById(R.id.ibtn_play_pause);
        tag.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
        tag.audioPro = (ProgressBar) convertView.findViewById(R.id.seek);

        // Stored as the tag so that getView can recover the holder when this row is recycled.
        convertView.setTag(tag);

        return tag;
    }

    /**
     * A recycled holder still shows the previous item, so every path below sets text and
     * visibility explicitly for each part of the row.
     */
    protected void loadItemData(int position, ViewHolder tag) {
        Object item = getItem(position);

        OrganizeContent content = (OrganizeContent)item;

        String title = content.getName();

        tag.time.setText(DateUtil.getDateByteTime(content.getTimeStamp()));

        tag.title.setText(title);

        int publisherUserId = content.getPublishUserId();
        String publisher = YueyunClient.getFriendService().getUserNick(publisherUserId);

        // A publisher ID of 0 hides the label; any other ID shows the nickname inside the
        // str_person_publisher string.
        if(publisherUserId == 0){
            tag.publisherView.setVisibility(View.GONE);
        }
        else{
            tag.publisherView.setVisibility(View.VISIBLE);
            tag.publisherView.setText(context.getString(R.string.str_person_publisher, publisher));
        }

        // 发布者头像
        tag.headView.displayThumbHead(publisherUserId);

        showContent(tag, content, position);

        // Clears tags left from the row's previous item. Only the panel shown below gets a new
        // tag, so a stale content ID cannot lead the play button to the wrong row.
        tag.audioPanel.setTag(null);
        tag.imgLayout.setTag(null);
        tag.imgsView.setTag(null);

        // Only the first attachment decides which media area is shown; a null or empty attachment
        // list hides all three.
        FileParam fp = getFirstFile(content);

        if(fp == null){
            tag.audioPanel.setVisibility(View.GONE);
            tag.imgLayout.setVisibility(View.GONE);
            tag.imgsView.setVisibility(View.GONE);
        }
        else{
            // Type 7 hides all three media areas, leaving a text-only row.
            if(7 == fp.getFileType()){
                tag.audioPanel.setVisibility(View.GONE);
                tag.imgsView.setVisibility(View.GONE);
                tag.imgLayout.setVisibility(View.GONE);
            }
            else if(2 == fp.getFileType()){
                showAudioItem(tag, position, fp, content);
            }
            else{
                // 单图还是多图
                int firstFileType = fp.getFileType();
                int picsCount = content.getAttachs().size();

                // The grid is used only when the first attachment is type 1 and there are two or
                // more attachments; a single type-1 file or a type-3 first file goes to the
                // single-image view.
                if (firstFileType == 1 && picsCount > 1)
                    showMultiPicItem(tag, content.getAttachs(), position);
                else
                    showSigalPicItem(tag, fp, position);
            }
        }
    }

    /**
     * The panel is bound at once; when the audio is not stored locally yet, a download is started
     * first.
     */
    private void showAudioItem(ViewHolder tag, final int position, FileParam fp, OrganizeContent content) {
        // 先隐藏图片控件
        tag.imgLayout.setVisibility(View.GONE);
        // 多图
        tag.imgsView.setVisibility(View.GONE);
        // 音频
        tag.audioPanel.setVisibility(View.VISIBLE);
        // 判断是否下载
        if(!YFileHelper.isAudioExist(fp.getFileId())){
            downloadAudioFile(fp.getFileId(), fp.getFileType(), position);
        }
        // 初始化
        tag.tvDuration.setText("00:00\\"+ DateUtil.format(fp.getDuration() * 1000, "mm:ss"));
        // 设置事件
        tag.ibtnPlayPause.setOnClickListener(new MyOnClickListener(position));

        // MyOnClickListener searches for this content-ID tag with findViewWithTag to reach this
        // row's seek bar, button and duration text.
        tag.audioPanel.setTag(content.getContentId());
    }

    private void showMultiPicItem(ViewHolder tag, List<FileParam> pics, int pos) {
        // 先隐藏音频
        tag.audioPanel.setVisibility(View.GONE);
        // 先隐藏图片控件
        tag.imgLayout.setVisibility(View.GONE);
        // 多图

        PicsGridAdapter picsAdapter = (PicsGridAdapter) tag.imgsView.getAdapter();

        // A recycled grid keeps its adapter, so that adapter is reused and only its data is
        // replaced.
        if (null == picsAdapter)
            picsAdapter = new PicsGridAdapter(context, picsWidthPadding);

        picsAdapter.setDataSource(pics);

        // The listener holds the list position; the tapped cell's position becomes the preview's
        // starting index.
        tag.imgsView.setOnItemClickListener(new PicsItemListener(pos));
        tag.imgsView.setAdapter(picsAdapter);
        tag.imgsView.setVisibility(View.VISIBLE);
    }

    /**
     * 单图
     */
    private void showSigalPicItem(ViewHolder tag, FileParam fp, final int position) {
        // 先隐藏音频
        tag.audioPanel.setVisibility(View.GONE);
        // 图片或视频
        tag.imgsView.setVisibility(View.GONE);
        // 单图
        tag.imgLayout.setVisibility(View.VISIBLE);

        // Type 1 hides the play overlay and shows the picture-loading drawable while it loads;
        // type 3 shows the overlay.
        if (1 == fp.getFileType()) {
            tag.play.setVisibility(View.GONE);
            showFileParamDownload(fp, tag.img, position, R.drawable.icon_pic_load, false);
        } else if (3 == fp.getFileType()) {
            tag.play.setVisibility(View.VISIBLE);
            showFileParamDownload(fp, tag.img, position, R.color.color_timer_txt, true);
        }

        tag.imgLayout.setOnClickListener(new MyOnClickListener(position));
        // On a click, MyOnClickListener reads this tag to find the item.
        tag.imgLayout.setTag(position);
        // 重新配置宽高
        resetPicParams(tag.img, fp);
    }

    /**
     * Sizes the single image from its locally stored file. The size is reset to WRAP_CONTENT
     * first, so a recycled row does not keep the previous item's size.
     */
    private void resetPicParams(ImageView iv, FileParam picFile) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv.getLayoutParams();
        // 初始化宽高
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 配置宽高
        if(picFile.getFileType() == 1 && YFileHelper.isPictureExist(picFile.getFileId())){
            File locaFile = YFileHelper.getFileByName(YFileHelper.makePicName(picFile.getFileId()));
            if (locaFile != null) {
                String picPath = locaFile.getAbsolutePath();
                int[] picSize = BitmapUtils.getBitmapWidthHeight(picPath);
                ImageView.ScaleType scaleType = YFileHelper.getPrepareType(picSize);

                // 横向图片和竖向图片按一定规则显示，正常图片按比例大小
                if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                    // 竖图，以高度为基准
                    if (picSize[0] < picSize[1]) {
                        params.height = PIC_HEIGHT_INIT;
                        params.width = PIC_HEIGHT_INIT / 2;
                    }
                    // 横图，以宽度为基准
                    else if (picSize[0] > picSize[1]) {
                        params.width = PIC_WIDTH_INIT;
                        params.height = PIC_WIDTH_INIT / 2;
                    }
                }
                // 非横向图片和竖向图片，保持高度和宽度的比例
                else {
                    // 按比例设置自定义高度
                    if (picSize[1] > PIC_HEIGHT_MAX) {
                        params.height = PIC_HEIGHT_MAX;
                        params.width = picSize[0] * params.height / picSize[1];
                    }
                }

                iv.setScaleType(scaleType);
            }
        }
        else if(picFile.getFileType() == 3 && YFileHelper.isVideoExist(picFile.getFileId())){
            // 显示小视频缩略图
            if(!YFileHelper.isThumbExist(picFile.getFileId())){
                // 缩略图不存在，生成缩略图
                String path = YFileHelper.getFileByName(YFileHelper.makeVideoName(picFile.getFileId())).getAbsolutePath();
                VideoUtil.createThumbs(path, YFileHelper.makeThumbName(picFile.getFileId()));
            }

            File locaFile = YFileHelper.getFileByName(YFileHelper.makeThumbName(picFile.getFileId()));
            if (locaFile != null) {
                String picPath = locaFile.getAbsolutePath();
                int[] picSize = BitmapUtils.getBitmapWidthHeight(picPath);

                if (picSize[1] > PIC_HEIGHT_MAX) {
                    params.height = PIC_HEIGHT_MAX;
                    params.width = picSize[0] * params.height / picSize[1];
                }
            }

            iv.setScaleType(ImageView.ScaleType.FIT_START);
        }
        else
            iv.setScaleType(ImageView.ScaleType.FIT_START);

        iv.setLayoutParams(params);
    }

    /*****************************
     * 显示Content内容
     ***************************/
    private void showContent(ViewHolder tag, OrganizeContent content, int position) {
        TextView textView = (TextView) tag.expTextView.findViewById(R.id.expandable_text);
        TextView collapseView = (TextView) tag.expTextView.findViewById(R.id.expand_collapse);
        // The collapse toggle is hidden and the text tag cleared on every bind because the view
        // may be recycled.
        collapseView.setVisibility(View.GONE);
        textView.setTag(null);

        int flagContent = content.getHaveMore();

        String fContent = content.getfContent();
        String addtionContent = content.getAddtion();

        String content1 = content.getContent();

        if (TextUtils.isEmpty(content1)) {
            tag.expTextView.setVisibility(View.GONE);
        } else {
            tag.expTextView.setVisibility(View.VISIBLE);

            StringBuilder showContent = new StringBuilder(content1);

            if (flagContent == 1) {
                // 完整版
                if (!TextUtils.isEmpty(addtionContent)) {
                    showContent.append(addtionContent);
                }
            } else {
                // 不完整版读取本地文件
                if (!TextUtils.isEmpty(fContent) && YFileHelper.isTxtExist(fContent))
                    showContent.append(FileUtils.readTxtFileContent(YFileHelper.makeTxtName(fContent), true));
            }

            // Every whitespace run is removed, not collapsed: "a b\nc" is shown as "abc".
            textView.setText(showContent.toString().replaceAll("\\s+", ""));
        }
    }

    /**
     * 下载内容
     */
    private void downloadContent(String contentId){

    }

    /**
     * 下载内容文件
     */
    private void downloadContentFile(String fileId) {
        String url = HttpFileUrlHelper.getDownloadUrl(fileId, 7, "", 2);

        // The local path uses the same makeTxtName naming that showContent checks with isTxtExist.
        // After a successful download and refresh, that text is appended.
        String localPath = YFileHelper.getPathByName(YFileHelper.makeTxtName(fileId));

        YueyunClient.getFileHttpManager().download(fileId, localPath, url, null, new ContentHttpCallback(), false);
    }


    /**
     * 获取第一个文件
     */
    private FileParam getFirstFile(Object item) {
        // The parameter is an Object but is cast to OrganizeContent, so any other type throws
        // ClassCastException.
        OrganizeContent content = (OrganizeContent) item;
        List<FileParam> att = content.getAttachs();
        return att != null && !att.isEmpty() ? att.get(0) : null;
    }

    private void showImg(FileParam imgFp, ImageView img, int position) {
        // The placeholder resource is chosen from the position through ResourceUtil.getOccupyRes.
        showFileParamDownload(imgFp, img, position, ResourceUtil.getOccupyRes(position), true);
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams uiParams) {
        // Rebinding every row lets resetPicParams, showContent and the audio check find the newly
        // stored file.
        notifyDataSetChanged();
    }

    /**
     * Holds row views found once in loadItemView. The fields are package-visible so that
     * OrgConListOfficialAdapter can reuse loadItemView and loadItemData.
     */
    public class ViewHolder {
        View root;

        HeadView headView;
        TextView title;
        TextView time;
        TextView publisherView;
        LinearLayout expTextView;
        FrameLayout imgLayout;
        ImageView img;
        ImageView play;
        MaxGridView imgsView;
        LinearLayout audioPanel;
        ImageButton ibtnPlayPause;
        TextView tvDuration;
        ProgressBar audioPro;
    }

    /**
     * The play/pause button and the single-image layout share this listener; onClick tells them
     * apart by view ID.
     */
    private class MyOnClickListener implements View.OnClickListener {
        int pos;

        public MyOnClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.ibtn_play_pause){
                OrganizeContent content = (OrganizeContent) getItem(pos);
                FileParam fp = getFirstFile(content);

                if(parentListView != null){
                    // The panel is looked up in the live list instead of a captured holder because
                    // the row may have been recycled for another item since binding. If the item
                    // is scrolled off screen, nothing plays.
                    View panel = parentListView.findViewWithTag(content.getContentId());
                    if(panel != null){
                        onAudioPlayClick(
                                fp.getFileId(),
                                (ProgressBar) panel.findViewById(R.id.seek),
                                (ImageButton) panel.findViewById(R.id.ibtn_play_pause),
                                false,
                                R.drawable.audio_play,
                                R.drawable.audio_pause,
                                (TextView) panel.findViewById(R.id.tv_duration));
                    }
                }
            }
            else if(v.getId() == R.id.img_layout){
                OrganizeContent content = (OrganizeContent) getItem((Integer) v.getTag());
                FileParam fp = getFirstFile(content);
                // Type 1 opens the picture preview at attachment 0; any other type is passed to
                // onVideoPlayClick by file ID.
                if (1 == fp.getFileType())
                    imgPreview(content.getAttachs(), 0, 2);
                else
                    onVideoPlayClick(fp.getFileId());
            }
        }
    }

    class PicsItemListener implements AdapterView.OnItemClickListener {
        int pos;

        public PicsItemListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            OrganizeContent content = (OrganizeContent) getItem(pos);
            // pos selects the list item and position, the tapped grid cell, selects the first
            // picture shown.
            imgPreview(content.getAttachs(), position, 2);
        }
    }

    class ContentHttpCallback implements FHttpCallback {
        public void callback(boolean upload, String fileId, int errorDesc) {
            // Only an error code of 0 refreshes the list; any other code leaves it unchanged.
            if(0 == errorDesc){
                notifyDataSetChanged();
            }
        }
    }

    public List<OrganizeContent> getData() {
        return data;
    }
}
