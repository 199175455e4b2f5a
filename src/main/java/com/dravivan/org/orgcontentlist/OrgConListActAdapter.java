/*
 * Shows a list of OrganizeContent items as rows with the publisher's nickname, a formatted time,
 * the text and a preview taken from the first attachment. setDataSource supplies the list, and
 * getView inflates or reuses a row and passes its ViewHolder to loadItemData. loadItemData fills
 * the texts and picks the preview images by attachment type. Image previews and audio fetches use
 * helpers inherited from BaseFileListAdapter, and onFileDownload redraws the whole list so rows
 * can be bound again.
 */
package com.dravivan.org.orgcontentlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseFileListAdapter;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import java.util.List;

/**
 * Description: 活动列表
 */
public class OrgConListActAdapter extends BaseFileListAdapter {

    private static final String TAG = OrgConListActAdapter.class.getSimpleName();

    /**
     * Kept for inflating rows and for formatting string resources; the base class also receives it
     * in the constructor.
     */
    private Context context;
    private List<OrganizeContent> data;

    public OrgConListActAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * A null list is stored but does not trigger a refresh, so getCount reports 0 only once
     * something else redraws the list.
     */
    public void setDataSource(List<OrganizeContent> data) {
        this.data = data;
        if(this.data != null){
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects a non-null list and a position below getCount, which is the only range the
        // ListView asks for.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The first time a row view is seen, its child views are looked up once and cached in a
        // ViewHolder stored as the tag; recycled views get the holder back from that tag.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_orgcontent_act_list, parent, false);
            holder.zoomLayout = convertView.findViewById(R.id.zoom_layout);
            holder.logoZoomView = (ImageView) convertView.findViewById(R.id.logo_zoom);
            holder.logoTypeView = (ImageView) convertView.findViewById(R.id.logo);
            holder.publisherView = (TextView) convertView.findViewById(R.id.txt_publisher);
            holder.textTime = (TextView) convertView.findViewById(R.id.txt_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        loadItemData(position, holder);
        return convertView;
    }

    private void loadItemData(int position, ViewHolder holder) {
        Object itemObj = getItem(position);
        OrganizeContent organizeContent = (OrganizeContent) itemObj;
        organizeContent.getName();
        String content = organizeContent.getContent();
        long timeStamp = organizeContent.getTimeStamp();
        // The nickname is looked up from the friend service by the publishing user's id on every
        // bind.
        String publisher = YueyunClient.getFriendService().getUserNick(organizeContent.getPublishUserId());

        holder.textTime.setText(DateUtil.getDateByteTime(timeStamp));
        holder.contentView.setText(content);
        holder.publisherView.setText(context.getString(R.string.str_person_publisher,publisher));

        // Tags the zoom area with the row position so the position can be read back from that
        // view.
        holder.zoomLayout.setTag(position);
        // These defaults must be set before the type branches because holders are recycled;
        // without them a row could keep the previous item's preview, badge or hidden badge.
        holder.logoZoomView.setImageResource(ResourceUtil.getOccupyRes(position));
        holder.logoTypeView.setImageResource(R.drawable.icon_attach_logo);
        holder.logoTypeView.setVisibility(View.VISIBLE);
        // Only the first attachment decides the preview. For example, a type 2 file not yet on
        // disk starts a download and keeps the generic attach badge; on a later bind, once
        // isAudioExist is true, the sound badge is shown.
        FileParam file = getFirstFile(itemObj);
        // No attachments, whether the list is null or empty, gives the text icon and text picture.
        if (file == null) {
            holder.logoTypeView.setImageResource(R.drawable.icon_txt);
            holder.logoZoomView.setImageResource(R.drawable.pic_txt_default);
        } else if (2 == file.getFileType()) {
            holder.logoZoomView.setImageResource(R.drawable.pic_audio_default);
            if (!YFileHelper.isAudioExist(file.getFileId())) {
                downloadAudioFile(file.getFileId(), file.getFileType(), position);
            } else {
                holder.logoTypeView.setImageResource(R.drawable.icon_sound);
            }
        } else if (1 == file.getFileType() || 3 == file.getFileType()) {
            if (1 == file.getFileType()) {
                holder.logoTypeView.setVisibility(View.GONE);
                showImg(file, holder.logoZoomView, position);
            } else if (3 == file.getFileType()) {
                showImg(file, holder.logoZoomView, position);
                // Type 3 shows the play badge only once a thumbnail exists locally. Types other
                // than 1, 2 or 3 keep the defaults set above.
                if (YFileHelper.isThumbExist(file.getFileId())) {
                    holder.logoTypeView.setImageResource(R.drawable.play);
                }
            }
        }
    }

    class ViewHolder {
        View zoomLayout;
        ImageView logoZoomView;
        ImageView logoTypeView;
        TextView publisherView;
        TextView textTime;
        TextView contentView;
    }

    /**
     * Returns null for a null or empty attachment list, otherwise element 0.
     */
    private FileParam getFirstFile(Object work) {
        OrganizeContent content = (OrganizeContent) work;
        List<FileParam> att = content.getAttachs();
        return att == null || att.isEmpty() ? null : att.get(0);
    }

    private void showImg(FileParam file, ImageView img, int index) {
        showFileParamDownload(file, img, index, ResourceUtil.getOccupyRes(index), true);
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        // Any download callback redraws every visible row, so each one re-checks for local files.
        notifyDataSetChanged();
    }

    public List<OrganizeContent> getData() {
        // Returns the stored list itself, so changes made by callers appear on the next redraw.
        return data;
    }
}
