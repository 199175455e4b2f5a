/*
 * Shows class notices in a RecyclerView. Each row has the publisher's head image and name, the
 * time, text, an optional attachment, an image grid and a read-status bar. onBindViewHolder fills
 * the shared fields through handleCommonViewHolder and the images through
 * handleMultiImgViewHolder. The text joins the title, a detail string and a separate text file,
 * and parts that aren't loaded yet are requested from the presenter during the bind. updateData
 * swaps a refreshed entity into its slot. Each row's expanded state is kept by position in
 * mSparseBooleanArray. The presenter and OnReadContentOnClick must be set before binding and
 * tapping, and recycle stops audio and drops the context and presenter.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.utils.DateViewUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.ExpandTextView;
import com.dravivan.commonlibs.widget.MultiImageViewLayout;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AfficheEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.view.MyAfficheContract;
import com.dravivan.viewholder.CircleViewHolder;
import com.dravivan.viewholder.MultiImageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ClassAfficheAdapter extends RecyclerView.Adapter {

    /**
     * Built from the context in the constructor. recycle uses it only to stop audio playback, then
     * clears it.
     */
    private MediaFileHelper mediaFileHelper;

    private List<AfficheEntity> datas = new ArrayList<>();
    private Context context;
    private MyAfficheContract.Presenter presenter;

    /**
     * Expanded state per adapter position. Missing keys read as false, so every row starts
     * collapsed.
     */
    private final SparseBooleanArray mSparseBooleanArray;

    private OnReadContentOnClick mOnReadContentOnClick;

    public ClassAfficheAdapter(Context context) {
        this.context = context;
        mediaFileHelper = new MediaFileHelper(context);
        mSparseBooleanArray = new SparseBooleanArray();
    }

    /**
     * Binding reads context and presenter, so no row may be bound after this runs.
     */
    public void recycle() {
        this.context = null;
        presenter = null;
        if (mediaFileHelper != null) {
            mediaFileHelper.stopAudioPlay();
            mediaFileHelper = null;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * reach it. A null list just empties it. Expanded states are kept, and nothing is redrawn.
     */
    public void setDatas(List<AfficheEntity> data) {
        datas.clear();
        if (null != data) {
            datas.addAll(data);
        }
    }

    /**
     * Appends the entries and clears every expanded state, so all rows bind collapsed afterwards.
     */
    public void addDatas(List<AfficheEntity> data) {
        datas.addAll(data);
        mSparseBooleanArray.clear();
    }

    public void setCirclePresenter(MyAfficheContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_info_item_class, parent, false);
        // Every row uses the same layout and MultiImageViewHolder. The bind casts it to
        // CircleViewHolder for shared fields and checks it again before filling the image grid.
        RecyclerView.ViewHolder viewHolder = new MultiImageViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final CircleViewHolder holder = (CircleViewHolder) viewHolder;
        final AfficheEntity afficheEntity = datas.get(position);
        handleCommonViewHolder(holder, afficheEntity, position);
        handleMultiImgViewHolder(holder, afficheEntity.getFiles());
    }

    /**
     * 处理共用的一些属性
     */
    private void handleCommonViewHolder(final CircleViewHolder holder, final AfficheEntity afficheEntity, final int position) {
        int sponsorUserId = afficheEntity.getPublishTeacher();
        // canShowImg returns true, so the head image is always loaded.
        if (canShowImg()) {
            holder.ivHead.displayThumbHead(sponsorUserId);
        }
        // These views are reset on every bind because holders are recycled across entries.
        holder.ivDeleteOrReport.setVisibility(View.GONE);
        holder.llRead.setVisibility(View.VISIBLE);
        holder.tvClassName.setVisibility(View.GONE);
        // The attachment row shows only when there is an attachment id. A tap hands the suffix and
        // id to the listener.
        if (TextUtils.isEmpty(afficheEntity.getAccessoryID())) {
            holder.llAccessory.setVisibility(View.GONE);
        } else {
            holder.llAccessory.setVisibility(View.VISIBLE);
            holder.tvAccessory.setText("通知附件");
            holder.llAccessory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnReadContentOnClick.downLoadFile(afficheEntity.getAccessorySuffix(), afficheEntity.getAccessoryID());
                }
            });
        }
        //是否是老师
        if (afficheEntity.getPublishTeacher() == YueyunClient.getSelfId()) {
            holder.ivRead.setVisibility(View.GONE);
            holder.tvRead.setText(context.getString(R.string.check_read));
            holder.tvRead.setTextColor(Color.WHITE);
            holder.llRead.setGravity(Gravity.CENTER);
            holder.llRead.setBackgroundResource(R.drawable.finsh_bg);
            holder.llRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnReadContentOnClick.onReadContentOnClick(afficheEntity.getClassID(), afficheEntity.getId(), 2);
                }
            });
        } else {
            holder.ivRead.setVisibility(View.VISIBLE);
            holder.llRead.setGravity(Gravity.RIGHT);
            holder.llRead.setBackgroundResource(R.color.color_fcfcfc);
            holder.tvRead.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
            // An isRead of 1 means already read. The click listener is removed so the recycled
            // view doesn't keep one bound to another entry.
            if (afficheEntity.getIsRead() == 1) {
                holder.llRead.setOnClickListener(null);
                holder.ivRead.setImageResource(R.drawable.xuehao_regist_lash);
                holder.tvRead.setText(context.getString(R.string.have_read));
            } else {
                holder.llRead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A read report is sent only when the presenter says the user is in this
                        // class. Otherwise a toast is shown.
                        if (!presenter.isInThisClass(afficheEntity.getClassID())) {
                            ToastUtils.showMessage(context.getString(R.string.no_in_class));
                            return;
                        }
                        presenter.reqInfoReadReport(afficheEntity.getClassID(), afficheEntity.getId(), afficheEntity.getInfoType());
                    }
                });
                holder.ivRead.setImageResource(R.drawable.banshou_icon_class_info_read);
                holder.tvRead.setText(context.getString(R.string.click_read));
            }
        }

        long createTime = afficheEntity.getTimestamp();
        String userNick = presenter.reqGetClassUserName(afficheEntity.getClassID(),
                sponsorUserId);
        holder.tvPublisher.setText(userNick);
        holder.tvTime.setText(DateViewUtil
                .getCommonTime(createTime, context.getResources()));

        holder.tvContent.setVisibility(View.VISIBLE);
        String content = afficheEntity.getTitle();
        final String afficheEntityId = afficheEntity.getId();
        final String detailContent = afficheEntity.getDetail();
        // If a detail is expected but still empty, the bind asks the presenter for it and shows
        // only the title this time.
        if (afficheEntity.isHasDetail()) {
            if (TextUtils.isEmpty(detailContent)) {
                presenter.reqafficheContent(afficheEntity.getClassID(), afficheEntityId);
            } else {
                content += detailContent;
            }
        }
        String fContentId = afficheEntity.getTxtFileId();
        // An undownloaded text file is requested with type 7; a downloaded one is appended. For
        // example, title "T", detail "D" and file text "X" give "TDX".
        if (!TextUtils.isEmpty(fContentId)) {
            if (!afficheEntity.isTxtDownload()) {
                presenter.downloadFileTcp(afficheEntityId, fContentId, null, 7, false, afficheEntity.getInfoType());
            } else {
                content += afficheEntity.getTxtString();
            }
        }

        // The text view is hidden only when all parts are empty.
        if (TextUtils.isEmpty(content)) {
            holder.tvContent.setVisibility(View.GONE);
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(content);
        }
        // Restores this position's state so scrolling keeps rows expanded or collapsed.
        holder.tvContent.setExpand(mSparseBooleanArray.get(position));
        holder.tvContent.setExpandStatusListener(new ExpandTextView.ExpandStatusListener() {
            @Override
            public void statusChange(boolean isExpand) {
                // Keyed by position, so inserting or removing entries would move states to other
                // rows. addDatas clears them for that reason.
                mSparseBooleanArray.put(position, isExpand);
                notifyItemChanged(position);
            }
        });
        holder.ivDeleteOrReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Replaces the entry in place. Positions at or beyond the end are ignored, and nothing is
     * redrawn, so the caller must notify.
     */
    public void updateData(int position, final AfficheEntity afficheEntity) {
        if(position < datas.size()) {
            datas.remove(position);
            datas.add(position, afficheEntity);
        }
    }

    public void setOnReadContentOnClick(OnReadContentOnClick onReadContentOnClick) {
        this.mOnReadContentOnClick = onReadContentOnClick;
    }

    /**
     * Reports taps that the adapter doesn't handle itself: the publisher's read button, with class
     * id, notice id and a code, and the attachment, with suffix and file id.
     */
    public interface OnReadContentOnClick {
        void onReadContentOnClick(int classID, String id, int infoType);
        void downLoadFile(String suffix, String fileID);
    }

    /**
     * 图片和视频的数据
     * @param holder
     */
    private void handleMultiImgViewHolder(CircleViewHolder holder, final List<FileParam> photos) {
        if (holder instanceof MultiImageViewHolder) {
            final MultiImageViewHolder multiImageViewHolder = (MultiImageViewHolder) holder;
            // With no files the grid is hidden and the method returns before any click listener is
            // set.
            if (photos == null || photos.isEmpty()) {
                multiImageViewHolder.multiImageView.setVisibility(View.GONE);
                return;
            }
            multiImageViewHolder.multiImageView.setVisibility(View.VISIBLE);
            multiImageViewHolder.multiImageView.setList(photos);
            multiImageViewHolder.multiImageView.setOnItemClickListener(new MultiImageViewLayout.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // File ids are collected on tap in list order, so the tapped index matches the
                    // same file in the opened viewer.
                    ArrayList<String> fileIds = new ArrayList<String>();
                    for (FileParam photo: photos) {
                        fileIds.add(photo.getFileId());
                    }
                    PhotoDisplayActivity.jumpTcp(context, position, fileIds, "11");
                }
            });

        }
    }

    private boolean canShowImg() {
        return true;
    }

}
