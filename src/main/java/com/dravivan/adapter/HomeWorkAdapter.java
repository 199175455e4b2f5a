/*
 * Shows homework notices in a RecyclerView, with every row inflated from one layout and wrapped in
 * a MultiImageViewHolder. onBindViewHolder looks up the entity by position, fills the header,
 * read-status area and text in handleCommonViewHolder, then the picture grid in
 * handleMultiImgViewHolder. The presenter supplies publisher names and sends read reports, so it
 * must be set before any row is bound. The OnReadContentOnClick callback handles taps on the
 * current user's own notices. recycle stops audio and drops the context and presenter, so no rows
 * should be bound after it.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.utils.DateViewUtil;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.MultiImageViewLayout;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.HomeWorkEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.view.ClassHomeWorkContract;
import com.dravivan.viewholder.CircleViewHolder;
import com.dravivan.viewholder.MultiImageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter: setDatas and addDatas copy elements in rather than keeping the
     * caller's list, and neither calls notifyDataSetChanged, so the caller must notify after
     * changing data.
     */
    private List<HomeWorkEntity> datas;
    private Context context;
    private MediaFileHelper mediaFileHelper;
    private ClassHomeWorkContract.Presenter presenter;
    private DisplayImageOptions options;
    private DisplayImageOptions headerOptions;
    private OnReadContentOnClick mOnReadContentOnClick;

    public HomeWorkAdapter(Context context) {
        datas = new ArrayList<>();
        this.context = context;
        mediaFileHelper = new MediaFileHelper(context);
        options = new DisplayImageOptions();
        options.setPlaceHolderResId(R.drawable.icon_photo_placeholder);
        headerOptions = new DisplayImageOptions();
        headerOptions.setShowRound(true);
        headerOptions.setPlaceHolderResId(R.drawable.head);
    }

    /**
     * Teardown step: stops any audio the helper is playing and nulls the context, presenter and
     * helper. Binding reads context and presenter, so call this only once the list will bind no
     * more rows.
     */
    public void recycle() {
        context = null;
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
     * Replaces the contents, and a null list simply leaves the adapter empty; addDatas appends
     * instead and needs a non-null list.
     */
    public void setDatas(List<HomeWorkEntity> data) {
        datas.clear();
        if (data != null) {
            datas.addAll(data);
        }
    }

    public void addDatas(List<HomeWorkEntity> data) {
        datas.addAll(data);
    }

    public void setCirclePresenter(ClassHomeWorkContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_info_item_class, parent, false);
        // Every position uses this single holder type; onBindViewHolder casts it to
        // CircleViewHolder and handleMultiImgViewHolder checks for MultiImageViewHolder, so both
        // views of the holder are relied on.
        RecyclerView.ViewHolder viewHolder = new MultiImageViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CircleViewHolder holder = (CircleViewHolder) viewHolder;
        final HomeWorkEntity homeWorkEntity = datas.get(position);
        handleCommonViewHolder(holder,homeWorkEntity);
        handleMultiImgViewHolder(holder, homeWorkEntity.getFiles());
    }

    private void handleCommonViewHolder(CircleViewHolder holder, final HomeWorkEntity homeWorkEntity) {
        int sponsorUserId = homeWorkEntity.getPublishTeacher();
        if (canShowImg()) {
            holder.ivHead.displayThumbHead(sponsorUserId);
        }

        holder.tvClassName.setVisibility(View.GONE);

        holder.llRead.setVisibility(View.VISIBLE);

        // The current user published this notice, so the read area turns into a centered
        // white-text button. Tapping it passes the class id, notice id and the fixed value 1 to
        // the OnReadContentOnClick callback, which must be set by then.
        if (homeWorkEntity.getPublishTeacher() == YueyunClient.getSelfId()) {
            holder.ivRead.setVisibility(View.GONE);
            holder.tvRead.setText(context.getString(R.string.check_read));
            holder.tvRead.setTextColor(Color.WHITE);
            holder.llRead.setGravity(Gravity.CENTER);
            holder.llRead.setBackgroundResource(R.drawable.finsh_bg);

            holder.llRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnReadContentOnClick.onReadContentOnClick(homeWorkEntity.getClassID(),
                            homeWorkEntity.getId(),
                            1);
                }
            });
        } else {
            // Someone else published it: the area is right-aligned with an icon and grey text, and
            // the read flag below picks its icon, text and listener. Each branch sets all of
            // these, so a recycled row keeps nothing from its previous notice.
            holder.ivRead.setVisibility(View.VISIBLE);
            holder.llRead.setGravity(Gravity.RIGHT);
            holder.llRead.setBackgroundResource(R.color.color_fcfcfc);
            holder.tvRead.setTextColor(ContextCompat.getColor(context,R.color.color_999999));
            // Only the value 1 counts as read, and that branch clears any click listener. Any other
            // value is treated as unread and gets the report-on-tap listener.
            if (homeWorkEntity.getIsRead() == 1) {
                holder.llRead.setOnClickListener(null);
                holder.ivRead.setImageResource(R.drawable.xuehao_regist_lash);
                holder.tvRead.setText(context.getString(R.string.have_read));

            } else {
                holder.llRead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A read report is sent only when the presenter confirms the user is in
                        // the notice's class; otherwise a toast is shown and nothing is sent.
                        if (!presenter.isInThisClass(homeWorkEntity.getClassID())) {
                            ToastUtils.showMessage(ResourceUtil.getString(R.string.no_in_class));
                        } else {
                            presenter.reqInfoReadReport(homeWorkEntity.getClassID(),
                                    homeWorkEntity.getId(),
                                    homeWorkEntity.getInfoType());
                        }
                    }
                });
                holder.ivRead.setImageResource(R.drawable.banshou_icon_class_info_read);
                holder.tvRead.setText(context.getString(R.string.click_read));
            }
        }
        // The publisher's display name is resolved by the presenter per class and user id, and the
        // timestamp is formatted by DateViewUtil with the context's resources.
        long createTime = homeWorkEntity.getTimestamp();
        String userNick = presenter.reqGetClassUserName(
                homeWorkEntity.getClassID(), sponsorUserId);
        holder.tvPublisher.setText(userNick);
        holder.tvTime.setText(DateViewUtil.getCommonTime(createTime, context.getResources()));
        holder.tvContent.setVisibility(View.VISIBLE);
        holder.tvContent.setText(homeWorkEntity.getContent());

        // The delete/report icon is hidden on every homework row, and its listener does nothing.
        holder.ivDeleteOrReport.setVisibility(View.GONE);
        holder.ivDeleteOrReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    public void setOnReadContentOnClick(OnReadContentOnClick onReadContentOnClick) {
        mOnReadContentOnClick = onReadContentOnClick;
    }

    /**
     * Receives the class id, the notice id and a type value; this adapter only ever passes 1 as
     * the type.
     */
    public interface OnReadContentOnClick {
        void onReadContentOnClick(int classId, String informationId, int imType);
    }

    /**
     * Only MultiImageViewHolder rows have a picture grid. Null or empty files hide the grid, which
     * also hides a grid left visible by a recycled row.
     */
    private void handleMultiImgViewHolder(CircleViewHolder holder, final List<FileParam> photos) {
        if (holder instanceof MultiImageViewHolder) {
            MultiImageViewHolder multiImageViewHolder = (MultiImageViewHolder) holder;
            if (photos != null && !photos.isEmpty()) {
                multiImageViewHolder.multiImageView.setVisibility(View.VISIBLE);
                multiImageViewHolder.multiImageView.setList(photos);
                multiImageViewHolder.multiImageView
                        .setOnItemClickListener(new MultiImageViewLayout.OnItemClickListener() {

                            @Override
                            public void onItemClick(View view, int position) {
                                // The id list is rebuilt from every photo of the row on each tap,
                                // so the viewer gets all pictures and opens at the tapped index;
                                // for example, a tap on the third of five images passes position 2
                                // and five ids.
                                ArrayList<String> fileIds = new ArrayList<String>();
                                for (FileParam photo : photos) {
                                    fileIds.add(photo.getFileId());
                                }
                                PhotoDisplayActivity.jumpTcp(
                                        context,
                                        position,
                                        fileIds,
                                        "11");
                            }
                        });
            } else {
                multiImageViewHolder.multiImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Always true, so the publisher's head thumbnail is shown on every row.
     */
    private boolean canShowImg() {
        return true;
    }
}
