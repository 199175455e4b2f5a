/*
 * Lists circle posts grouped by day, each row showing an optional date header, the title with
 * whitespace stripped, and a preview of the first file. setDataSource copies entries into a list
 * the adapter owns, and getView inflates or reuses item_sharelist rows that loadItemData then
 * binds. The preview depends on that first file: a post with a link becomes an image from its
 * picLogo, audio and video are fetched through the circle service when not yet on disk, and a post
 * with no file gets a text icon with the preview area hidden. Whether a header shows depends on
 * comparing each row's time with the previous row's.
 */
package com.dravivan.circle.circlenew.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.circle.R;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.VideoUtil;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import java.util.ArrayList;
import java.util.List;

public class ShareListAdapter extends BaseAdapter {
    private static final String TAG = ShareListAdapter.class.getSimpleName();
    private List<CircleEntity> data;

    /**
     * Copies into its own list rather than keeping the caller's; a null argument leaves the
     * current rows unchanged but still triggers a redraw.
     */
    public void setDataSource(List<CircleEntity> data){
        if(this.data==null){
            this.data = new ArrayList<>();
        }
        if(data!=null){
            this.data.clear();
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data==null?0:data.size();
    }

    @Override
    public CircleEntity getItem(int position) {
        // Assumes setDataSource has run; before that, data is null.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sharelist,parent,false);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        loadItemData(position,holder);
        return convertView;
    }

    private void loadItemData(int position,ViewHolder holder){
        CircleEntity milepostEntity = getItem(position);
        // Rows are recycled, so the header, the preview area and the type icon are reset to
        // defaults before being set for this item.
        holder.titleView.setVisibility(View.GONE);
        final boolean isShowTitle = isShowTitle(position);
        if(isShowTitle){
            String month = getTitle(milepostEntity.getPubTime());
            holder.titleView.setText(month);
            holder.titleView.setVisibility(View.VISIBLE);
        }

        String title = milepostEntity.getCircleTitle();
        holder.contentView.setText(getContent(title));

        holder.zoomLayout.setVisibility(View.VISIBLE);
        holder.logoTypeView.setImageResource(R.drawable.icon_attach_logo);
        holder.logoTypeView.setVisibility(View.VISIBLE);

        FileParam file = getFirstFile(milepostEntity);
        // The placeholder goes in first, so a recycled row does not keep the previous item's image
        // while this one loads or downloads.
        YImageLoader.getInstance().displayImageRes(R.drawable.icon_photo_placeholder,holder.logoZoomView);

        if(file==null){
            holder.logoTypeView.setImageResource(R.drawable.icon_txt);
            holder.logoZoomView.setImageResource(R.drawable.pic_txt_default);
            holder.zoomLayout.setVisibility(View.GONE);
        }else{
            // When the title is empty, the text falls back to a label for the file type.
            holder.contentView.setText(obtainEmptyTip(getContent(title),file.getFileType()));
            // file types: 1 image, 2 audio, 3 video
            if(2==file.getFileType()){
                holder.logoZoomView.setImageResource(R.drawable.pic_audio_default);
                // If the audio is not on disk, a TCP download starts and the type icon stays the
                // attach logo; only a local file gets the sound icon.
                if(!YFileHelper.isAudioExist(file.getFileId())){
                    YueyunClient.getCircleService().downloadFileTcp(file.getFileId(), file.getFileType(),false);
                }else{
                    holder.logoTypeView.setImageResource(R.drawable.icon_sound);
                }
            }else if(1==file.getFileType()||3==file.getFileType()){
                // Images show their thumbnail with no type icon.
                if(1==file.getFileType()){
                    holder.logoTypeView.setVisibility(View.GONE);
                    YImageLoader.getInstance().displayThumbImage(file.getFileId(),holder.logoZoomView);
                }else if(3==file.getFileType()){
                    String fileId = file.getFileId();
                    boolean videoExist = YFileHelper.isVideoExist(fileId);
                    boolean thumbExist = YFileHelper.isThumbExist(fileId);
                    // The video preview tries an existing thumbnail, then one generated from the
                    // local video by VideoUtil, then a download request that leaves the
                    // placeholder in place.
                    if(thumbExist) {
                        YImageLoader.getInstance().displayThumbImage(fileId,holder.logoZoomView);
                    }else if(videoExist) {
                        String path = YFileHelper.getPathByName(YFileHelper.makeVideoName(fileId));
                        VideoUtil.createThumbs(path, YFileHelper.makeThumbName(fileId));
                        YImageLoader.getInstance().displayThumbImage(fileId,holder.logoZoomView);
                    }else{
                        YueyunClient.getCircleService().downloadFileTcp(fileId, 3,false);
                    }
                    // Checked again after the branch above because createThumbs may have just
                    // written the thumbnail; the play icon appears only when a thumbnail exists.
                    if(YFileHelper.isThumbExist(file.getFileId())){
                        holder.logoTypeView.setImageResource(R.drawable.play);
                    }
                }
            }
        }

    }

    /**
     * Returns content unchanged unless it is empty; then types 1, 2 and 3 map to the image, audio
     * and video labels, and any other type keeps the empty string.
     */
    private String obtainEmptyTip(String content,int type){
        String result = content;
        if(TextUtils.isEmpty(content)){
            if(type==2){
                result = ResourceUtil.getString(R.string.yueyun_share_type_audio);
            }else if(type==1){
                result = ResourceUtil.getString(R.string.yueyun_share_type_image);
            }else if(type==3){
                result = ResourceUtil.getString(R.string.yueyun_share_type_video);
            }
        }
        return result;
    }

    /**
     * Removes every whitespace run, not just the ends, so "my  trip\nday" becomes "mytripday";
     * null or empty input gives an empty string.
     */
    private String getContent(String content){
        return TextUtils.isEmpty(content)?"":content.replaceAll("\\s+", "");
    }

    /**
     * A non-empty link URL wins over attachments and yields a new image FileParam whose id is the
     * picLogo; otherwise the first attachment is used, or null when there are none.
     */
    private FileParam getFirstFile(CircleEntity work){
        FileParam param = null;
        if(!TextUtils.isEmpty(work.getLinkUrl())){
            param = new FileParam();
            param.setFileId(work.getPicLogo());
            param.setFileType(1);
        }else{
            List<FileParam> attachments = work.getAttaths();
            if(attachments != null && attachments.isEmpty() == false){
                param = attachments.get(0);
            }
        }
        return param;
    }

    /**
     * Row 0 always gets a header. A later row hides it when its time is at or after the value
     * DateUtil.getTodayHour0Times returns for the previous row's time; if that value is 1000 and
     * this row's time is 1500, no header shows.
     */
    private boolean isShowTitle(int position){
        boolean show = true;
        if(position!=0){
            CircleEntity lastWork = getItem(position-1);
            CircleEntity curWork = getItem(position);
            long lastTime = DateUtil.getTodayHour0Times(lastWork.getPubTime());
            long curTime = curWork.getPubTime();
            if(curTime>=lastTime){
                show = false;
            }
        }
        return show;
    }

    /**
     * Green UI uses DateUtil.getMonthAndDay; otherwise a zero-padded day comes before the month
     * text, so day 5 gives "05" followed by the month.
     */
    private String getTitle(long times){
        String title = "";
        if(ProductConfig.isGreenUI()){
            title = DateUtil.getMonthAndDay(times);
        }else{
            String month = DateUtil.getMonthZh(times);
            int day = DateUtil.getMonthDay(times);
            title = String.format("%02d",day)+month;
        }
        return title;
    }

    /**
     * Returns the adapter's own list, which is null before the first setDataSource.
     */
    public List<CircleEntity> getData() {
        return data;
    }

    class ViewHolder{
        TextView titleView;
        TextView contentView;
        ImageView logoTypeView,logoZoomView;
        View zoomLayout;

        public ViewHolder(View convertView) {
            titleView = (TextView)convertView.findViewById(R.id.title);
            zoomLayout = convertView.findViewById(R.id.zoom_layout);
            logoZoomView = (ImageView)convertView.findViewById(R.id.logo_zoom);
            logoTypeView = (ImageView)convertView.findViewById(R.id.logo);
            contentView = (TextView)convertView.findViewById(R.id.content);

            convertView.setTag(this);
        }

    }
}
