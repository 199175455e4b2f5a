/*
 * Binds one OrganizeContent, which holds a list of URL entries, to five fixed item views and a
 * time label. Callers set the content, the time flag and the click handler, then call
 * showUrlContent. It also runs again each time the download callback fires. Each slot shows the
 * entry at its own index, with its title and logo, or is hidden when the list has no entry there,
 * so entries beyond the fifth are never shown.
 */
package com.dravivan.org.mvp.contentlist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.org.entities.UrlEntry;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.List;

public class OrgUrlConListWidget implements MediaFileHelper.FileDownLoadCallback{

    /**
     * Receives the tapped entry together with the content's organization id and name.
     */
    interface  ClickEvent{
        void onClickEvent(UrlEntry urlEntry, String orgnizeId, String orgnizeName);
    }

    private OrganizeContent content;
    private boolean showTime;
    private DisplayImageOptions options = new DisplayImageOptions();
    /**
     * Number of item slots; obtainUrlView maps each index below it to one view.
     */
    private static final int COUNT_ITEM = 5;

    private View contentItem1;
    private View contentItem2;
    private View contentItem3;
    private View contentItem4;
    private View contentItem5;
    private TextView timeView;
    private ClickEvent onClickEvent;

    /**
     * Looks up the five slots and the time label once; showUrlContent only updates them
     * afterwards.
     */
    public OrgUrlConListWidget(View urlRootView, Context context) {
        options.setPlaceHolderResId(R.drawable.icon_photo_placeholder);
        contentItem1 = urlRootView.findViewById(R.id.content_item1);
        contentItem2 = urlRootView.findViewById(R.id.content_item2);
        contentItem3 = urlRootView.findViewById(R.id.content_item3);
        contentItem4 = urlRootView.findViewById(R.id.content_item4);
        contentItem5 = urlRootView.findViewById(R.id.content_item5);
        timeView = (TextView) urlRootView.findViewById(R.id.txt_time);
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setContent(OrganizeContent content) {
        this.content = content;
    }

    public void setClickEvent(ClickEvent clickListener) {
        this.onClickEvent = clickListener;
    }

    /**
     * Returns without touching the views if no content has been set.
     */
    public void showUrlContent() {
        if(content == null) {
            return;
        }

        timeView.setText(DateUtil.getDateByteTime(content.getTimeStamp()));
        timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);

        for (int i = 0; i < COUNT_ITEM; i++) {

            View itemView = obtainUrlView(i);
            // A listener is attached even to hidden slots. It reads the entry by position at click
            // time, so it follows whatever content is current when tapped.
            itemView.setOnClickListener(new PosClickListener(i));

            UrlEntry urlEntry = getItem(i);
            if (urlEntry != null) {
                itemView.setVisibility(View.VISIBLE);
                ImageView img = (ImageView) itemView.findViewById(R.id.content_img);
                TextView title = (TextView) itemView.findViewById(R.id.content_title);
                title.setText(urlEntry.getTitle());
                YImageLoader.getInstance().displayImage(urlEntry.getLogo(), img, options);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires content to be set. Returns null when the list is null, empty or too short: with 3
     * entries, positions 0 to 2 return entries and positions 3 and 4 return null, which hides
     * those slots.
     */
    private UrlEntry getItem(int position) {
        List<UrlEntry> urlEntrys = content.getUrlList();
        if (urlEntrys != null && !urlEntrys.isEmpty() && position < urlEntrys.size()) {
            return urlEntrys.get(position);
        }
        return null;
    }

    class PosClickListener implements View.OnClickListener {

        int pos;

        public PosClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {

            if (onClickEvent != null) {
                onClickEvent.onClickEvent(getItem(pos), content.getOrgnizeId(), content.getOrgnizeName());
            }

        }
    }

    /**
     * Indexes 0 to 4 map to the five slots in order; any other index falls back to the first slot.
     */
    private View obtainUrlView(int pos) {
        return pos == 0 ? contentItem1 : (pos == 1 ? contentItem2 : (pos == 2 ? contentItem3 : (pos == 3 ? contentItem4 : (pos == 4 ? contentItem5 : contentItem1))));
    }

    /**
     * Re-renders every slot, titles and logos included, each time a download callback arrives.
     */
    @Override
    public void onFileDownload(MediaFileHelper.UiParams params) {
        showUrlContent();
    }
}
