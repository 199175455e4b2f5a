/*
 * Binds a list of growing-album entries into RecyclerView rows, and each row shows either a photo
 * layout or a text-only layout. The choice depends on whether the entry has files. Publish time,
 * publisher name and age text are worked out on a fixed thread pool through the presenter, then
 * written to the views on the main handler. A tag set on the row lets a late result be dropped if
 * the row was rebound in the meantime. The presenter must be set with setPresenter before rows
 * bind, because the background task calls it. Row icon taps are passed to the registered
 * OnAdapterItemClick.
 */
package com.dravivan.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.widget.ExpandTextView;
import com.dravivan.commonlibs.widget.MultiImageViewLayout;
import com.dravivan.sdklib.yueyunsdk.classes.entities.GrowingAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class GrowingPathAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks for the row action icons, each given the adapter position captured at bind time
     * and the entry's id.
     */
    public static interface OnAdapterItemClick {
        void onDeleteGrowingPath(int position, String id);

        void onEditGrowingPathContent(int position, String id);

        void onShareGrowingPathContent(int position, String id);
    }

    /**
     * Used off the main thread by handleClassNameNickTime to resolve publisher names and the
     * student's details.
     */
    private GrowingPathContract.Presenter mPresenter;
    /**
     * Replaced wholesale by setData; getItemCount and onBindViewHolder both read this same list.
     */
    private List<GrowingAlbumEntity> mData = new ArrayList<>();
    private Context mContext;
    private OnAdapterItemClick mOnAdapterItemClick;

    public GrowingPathAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Caches the views of one item layout that holds both the photo group and the no-photo group;
     * binding switches their visibility rather than inflating a different layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public ExpandTextView tvContent;
        public TextView tvOld;
        public MultiImageViewLayout multiImageView;
        public TextView tvPubName;
        public TextView tvPubTime;
        public ImageView ivEdit;
        public ImageView ivShare;
        public ImageView ivDelete;
        public LinearLayout llNoPhoto;
        public LinearLayout llHasPhoto;
        public RelativeLayout rlHasPhoto;
        public TextView tvPubTimeNoPhoto;
        public TextView tvPubNameNoPhoto;
        public ExpandTextView tvContentNoPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            tvContent = (ExpandTextView) itemView.findViewById(R.id.tv_content);
            tvOld = (TextView) itemView.findViewById(R.id.tv_old);
            multiImageView = (MultiImageViewLayout) itemView.findViewById(R.id.multi_image_view);
            tvPubName = (TextView) itemView.findViewById(R.id.tv_pub_name);
            tvPubTime = (TextView) itemView.findViewById(R.id.tv_pub_time);
            ivEdit = (ImageView) itemView.findViewById(R.id.iv_edit);
            ivShare = (ImageView) itemView.findViewById(R.id.iv_share);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);

            llNoPhoto = (LinearLayout) itemView.findViewById(R.id.ll_no_photo);
            llHasPhoto = (LinearLayout) itemView.findViewById(R.id.ll_has_photo);
            rlHasPhoto = (RelativeLayout) itemView.findViewById(R.id.rl_has_photo);
            tvPubTimeNoPhoto = (TextView) itemView.findViewById(R.id.tv_pub_time_no_photo);
            tvPubNameNoPhoto = (TextView) itemView.findViewById(R.id.tv_pub_name_no_photo);
            tvContentNoPhoto = (ExpandTextView) itemView.findViewById(R.id.tv_content_no_photo);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.adapter_growing_path_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        final ViewHolder viewHolder = (ViewHolder) holder;
        final GrowingAlbumEntity growingAlbumEntity = mData.get(position);
        final List<FileParam> files = growingAlbumEntity.getFiles();
        // A null or empty file list selects the text-only layout: the photo groups are hidden, the
        // no-photo text is filled, and the method returns before the image grid or icon listeners
        // are touched.
        if (files == null || files.isEmpty()) {
            viewHolder.llHasPhoto.setVisibility(View.GONE);
            viewHolder.rlHasPhoto.setVisibility(View.GONE);
            viewHolder.llNoPhoto.setVisibility(View.VISIBLE);
            handleClassNameNickTime(viewHolder, growingAlbumEntity, false);
            return;
        } else {
            // Visibility is set in both branches because holders are recycled: a row that last
            // showed the other layout must be switched back here.
            viewHolder.llHasPhoto.setVisibility(View.VISIBLE);
            viewHolder.rlHasPhoto.setVisibility(View.VISIBLE);
            viewHolder.llNoPhoto.setVisibility(View.GONE);

            handleClassNameNickTime(viewHolder, growingAlbumEntity, true);
            viewHolder.multiImageView.setVisibility(View.VISIBLE);
            viewHolder.multiImageView.setList(files);

            // The viewer gets the file ids in the same order as files, so the tapped index
            // position1 points at the same entry; for example, tapping the third image opens index
            // 2 of the id list.
            viewHolder.multiImageView.setOnItemClickListener(new MultiImageViewLayout.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position1) {
                    ArrayList<String> list = new ArrayList<String>();
                    for (FileParam photo : files) {
                        list.add(photo.getFileId());
                    }
                    PhotoDisplayActivity.jumpTcp(mContext, position1, list, "11");
                }

            });
            // Each icon listener reports the bind-time position and the entry id to the registered
            // callback.
            viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAdapterItemClick.onDeleteGrowingPath(position, growingAlbumEntity.getId());
                }
            });
            viewHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAdapterItemClick.onEditGrowingPathContent(position, growingAlbumEntity.getId());
                }
            });
            viewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAdapterItemClick.onShareGrowingPathContent(position, growingAlbumEntity.getId());
                }
            });
        }
    }

    /**
     * type true fills the photo-layout fields and false fills the no-photo fields; tvOld is filled
     * in both cases. The entity is stored as the row tag first, so the later main-thread post can
     * tell whether this holder still shows it.
     */
    private void handleClassNameNickTime(final ViewHolder viewHolder, final GrowingAlbumEntity growingAlbumEntity, final boolean type) {
        viewHolder.itemView.setTag(growingAlbumEntity);
        // The presenter lookups run on the pool, and only the posted runnable touches views, since
        // Android views may only be changed on the main thread.
        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
            @Override
            public void run() {
                final String pubTime = DateUtil.getTimeRange(growingAlbumEntity.getTimestamp());
                // May return an empty name while an asynchronous fetch runs; the presenter's
                // callback later asks the view to refresh names.
                final String pubName = mPresenter.reqGetClassUserName(growingAlbumEntity.getPublishInClassID(), growingAlbumEntity.getPublisher());
                final String birthday = mPresenter.queryUserDetailAutoReq(growingAlbumEntity.getStudentID()).getBirthday();
                // The age is measured from the stored birthday up to the post's own date, not
                // today, so it reads as the child's age when the entry was made.
                final String age = DateUtil.getAge(birthday, DateUtil.formatYMD(growingAlbumEntity.getTimestamp()));
                final String old = DateUtil.formatYMD(growingAlbumEntity.getTimestamp());
                HandlerUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // This is a reference comparison: if the holder was rebound to another
                        // entity before this ran, the tag differs and the stale text is discarded.
                        if (viewHolder.itemView.getTag() != growingAlbumEntity) {
                            return;
                        }
                        if (type) {
                            viewHolder.tvContent.setText(growingAlbumEntity.getContent());
                            viewHolder.tvPubTime.setText(pubTime);
                            viewHolder.tvPubName.setText(pubName);
                        } else {
                            // Commas in the text-only content become line breaks, so "a,b" is
                            // shown as "a" and "b" on two lines.
                            String content = growingAlbumEntity.getContent().replace(",", "\n");
                            viewHolder.tvContentNoPhoto.setText(content);
                            viewHolder.tvPubTimeNoPhoto.setText(pubTime);
                            viewHolder.tvPubNameNoPhoto.setText(pubName);
                        }
                        // tvOld shows only the post date when no age could be derived; otherwise,
                        // a date D and an age A are shown as "D---A".
                        if (TextUtils.isEmpty(age)) {
                            viewHolder.tvOld.setText(old);
                        } else {
                            viewHolder.tvOld.setText(old + "---" + age);
                        }
                    }
                });
            }
        });
    }

    public void setOnAdapterItemClick(OnAdapterItemClick onAdapterItemClick) {
        this.mOnAdapterItemClick = onAdapterItemClick;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The caller's list object itself is kept, not a copy, so the caller's later changes to it are
     * what this adapter reads.
     */
    public void setData(List<GrowingAlbumEntity> data) {
        this.mData = data;
    }

    public void setPresenter(GrowingPathContract.Presenter presenter) {
        this.mPresenter = presenter;
    }
}
