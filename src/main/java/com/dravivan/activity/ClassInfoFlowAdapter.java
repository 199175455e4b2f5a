/*
 * Feeds a RecyclerView with class entries of many kinds, keeping its own copy of the list.
 * getItemViewType packs each entry's info type, and for circle posts and growing albums a content
 * sub-type, into one int. onCreateViewHolder unpacks it to choose the layout and holder class, and
 * onBindViewHolder resets the recycled holder and then dispatches by entity class to a bind
 * method. The bind methods share helpers for header, text, read bar and photos. They hand taps to
 * listener objects, which act through the presenter, the two callbacks or showDelReportDialog.
 * Every presenter use in this class is null-guarded, giving empty names and a self id of 0.
 */
package com.dravivan.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.DateViewUtil;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AfficheEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumInfoEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassExamRecordEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassFileEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.DissertationEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.GrowingAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.HomeWorkEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.TrackRecordEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.viewholder.AlbumViewHolder;
import com.dravivan.viewholder.CircleViewHolder;
import com.dravivan.viewholder.FileViewHolder;
import com.dravivan.viewholder.ImageViewHolder;
import com.dravivan.viewholder.MultiImageViewHolder;
import com.dravivan.viewholder.VideoViewHolder;
import com.dravivan.viewholder.WordViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The class feed (ClassInfoFlowFragment): notices, homework, circle posts, album photos, exam
 * records, files, timetables, growth-album entries, dissertations of all my classes, and the
 * "getting started" card. Each row names its class (a tap opens the class home), its publisher
 * and time; rows a member must read carry a read bar (the publisher sees "who read it"). The row
 * actions are the listener classes of this package (AfficheReadClickListener and the others),
 * which reach back into this adapter's package-private fields.
 * <p>
 * The adapter keeps its own list: the fragment adds to it with addDatas/addData and removes with
 * deleteData, alongside its own copy.
 */
public class ClassInfoFlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Row kinds: (info type + 1) * 100 + the circle post's content type. */
    private static final int TYPE_HELP = 1;
    /**
     * Separates info type from sub-type: with a sub-type under 100, viewType / BASE - 1 gives back
     * the info type and viewType % BASE the sub-type. Example: getType() 2 with a video post gives
     * (2 + 1) * 100 + 3 = 303. TYPE_HELP (1) cannot clash with a kind code while getType() is 0 or
     * more.
     */
    private static final int BASE = 100;

    /** A read tap: who read the content (2 notice, 1 homework, 3 file, 4 exam record). */
    public interface OnReadContentOnClick {
        void onReadContentOnClick(int classID, String contentID, int type);
    }

    /** A row was deleted here (after the user confirmed), or its class name was tapped. */
    public interface OnDeleteClassInfoOnClick {
        void onDeleteClassInfoOnClick(int position, String infoId, ClassInfoType classInfoType);

        void onClassHomeClick(int classID);
    }

    /**
     * Used for strings, resources, dialogs and routing, and, when it is an Activity, for opening
     * AddClassActivity from the help card.
     */
    Context context;
    /**
     * Null until setCirclePresenter; until then publisher and class names show empty and selfId()
     * is 0.
     */
    ClassInfoFlowContract.Presenter presenter;
    /** Expanded texts, by row position. */
    final SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
    /** Circle posts praised from this list: each is praised at most once. */
    final Set<String> clickParise = new HashSet<>();
    /**
     * Its audio playback is stopped before a confirmed delete.
     */
    final MediaFileHelper mediaFileHelper;
    /**
     * Read directly by the listener classes of this package; may be null.
     */
    OnReadContentOnClick mOnReadContentOnClick;
    /**
     * May be null; ClassHomeClickListener and the delete confirmation both check before calling
     * it.
     */
    OnDeleteClassInfoOnClick mDeleteClassInfoOnClick;
    /**
     * Changed only through the methods below, none of which notify, so the caller has to call
     * notify* after each change.
     */
    private final List<ClassInfoEntity> datas = new ArrayList<>();

    public ClassInfoFlowAdapter(Context context) {
        this.context = context;
        this.mediaFileHelper = new MediaFileHelper(context);
    }

    public void setCirclePresenter(ClassInfoFlowContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void setOnReadContentOnClick(OnReadContentOnClick onReadContentOnClick) {
        this.mOnReadContentOnClick = onReadContentOnClick;
    }

    public void setDeleteClassInfoOnClick(OnDeleteClassInfoOnClick onDeleteClassInfoOnClick) {
        this.mDeleteClassInfoOnClick = onDeleteClassInfoOnClick;
    }

    /** Copies the entries (the caller keeps its own list). None of these mutators notify. */
    public void setDatas(List<ClassInfoEntity> data) {
        // Clearing first makes a null argument mean an empty feed.
        datas.clear();
        if (data != null) {
            datas.addAll(data);
        }
    }

    /**
     * Appends at the end, so existing positions, and the expanded states keyed by them, still
     * match.
     */
    public void addDatas(List<ClassInfoEntity> data) {
        if (data != null) {
            datas.addAll(data);
        }
    }

    /** Inserts one entry; the expanded states are keyed by position, so they are forgotten. */
    public void addData(int position, ClassInfoEntity entity) {
        // The position is clamped into 0..size. With 4 entries, position 9 inserts at index 4 (an
        // append) and -3 inserts at index 0.
        datas.add(Math.min(Math.max(position, 0), datas.size()), entity);
        sparseBooleanArray.clear();
    }

    /**
     * Out-of-range positions are ignored. The expanded state at that position is kept, because the
     * row count does not change.
     */
    public void updateData(int position, ClassInfoEntity entity) {
        if (position >= 0 && position < datas.size()) {
            datas.set(position, entity);
        }
    }

    public void deleteData(int position) {
        if (position >= 0 && position < datas.size()) {
            // Removal shifts later rows up by one, so position-keyed expanded states would land on
            // the wrong rows; they are all dropped.
            datas.remove(position);
            sparseBooleanArray.clear();
        }
    }

    /**
     * Not range-checked like the mutators: a bad position throws IndexOutOfBoundsException from
     * the list.
     */
    public ClassInfoEntity getItem(int position) {
        return datas.get(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        ClassInfoEntity entity = datas.get(position);
        ClassInfoType type = entity.getInfoType();
        // The help card skips the kind code entirely and has its own constant.
        if (type == ClassInfoType.TYPE_CLASS_HELP) {
            return TYPE_HELP;
        }
        // Example: getType() 4 gives kind 500, before any sub-type is added.
        int kind = (type.getType() + 1) * BASE;
        if (entity instanceof ClassCircleEntity) {
            return kind + circleContentType((ClassCircleEntity) entity);
        }
        if (entity instanceof GrowingAlbumEntity) {
            List<FileParam> files = ((GrowingAlbumEntity) entity).getFiles();
            // Growing albums reuse the circle sub-types: 5 (text only) when there are no files, 6
            // (picture grid) otherwise.
            return kind + (files == null || files.isEmpty() ? 5 : 6);
        }
        // Every other kind has sub-type 0 and is told apart by info type alone.
        return kind;
    }

    /** 1 one picture, 3 video, 6 pictures, 5 text only (what the post's files allow). */
    private static int circleContentType(ClassCircleEntity circle) {
        List<FileParam> files = circle.getFiles();
        int type = circle.getContentType();
        // No files always means text only, whatever content type the post declares.
        if (files == null || files.isEmpty()) {
            return 5;
        }
        // A declared 1, 3 or 6 is kept as long as at least one file exists.
        if (type == 1 || type == 3 || type == 6) {
            return type;
        }
        // Otherwise the type comes from the files: a first file of type 3 gives video, a single
        // other file gives 1, and two or more give 6. Example: declared 0 with two files of type 2
        // gives 6.
        return files.get(0).getFileType() == 3 ? 3 : (files.size() == 1 ? 1 : 6);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HELP) {
            return new HelpViewHolder(inflater.inflate(R.layout.adapter_class_help_item, parent, false));
        }
        // Reverses getItemViewType, e.g. 303 gives kind 2 and sub 3.
        int kind = viewType / BASE - 1;
        int sub = viewType % BASE;
        ClassInfoType type = ClassInfoType.getEnumType(kind);
        // Circle posts and growing albums share one layout and differ only in holder class, chosen
        // by sub-type; 5 or any other value gets WordViewHolder.
        if (type == ClassInfoType.TYPE_CLASS_CIRCLE || type == ClassInfoType.TYPE_GROWING_ALBUM) {
            View view = inflater.inflate(R.layout.adapter_circle_item_class, parent, false);
            switch (sub) {
                case 1:
                    return new ImageViewHolder(view);
                case 3:
                    return new VideoViewHolder(view);
                case 6:
                    return new MultiImageViewHolder(view);
                default:
                    return new WordViewHolder(view);
            }
        }
        // Album rows use the circle layout with AlbumViewHolder, which bindAlbum casts to without
        // a check.
        if (type == ClassInfoType.TYPE_CLASS_ALBUM) {
            return new AlbumViewHolder(inflater.inflate(R.layout.adapter_circle_item_class, parent, false));
        }
        View view = inflater.inflate(R.layout.adapter_info_item_class, parent, false);
        // Exam records and files have to get FileViewHolder, because their bind methods cast to
        // it.
        if (type == ClassInfoType.TYPE_EXAM_RECORD || type == ClassInfoType.TYPE_FILE) {
            return new FileViewHolder(view);
        }
        // Notices and homework get MultiImageViewHolder so that bindPhotos can show their
        // pictures. Track records, dissertations and any other kind fall through to
        // WordViewHolder.
        if (type == ClassInfoType.TYPE_NOTIFY || type == ClassInfoType.TYPE_HOMEWORK) {
            return new MultiImageViewHolder(view);
        }
        return new WordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ClassInfoEntity entity = datas.get(position);
        // The help card has no CircleViewHolder parts, so it is handled before the cast below.
        if (viewHolder instanceof HelpViewHolder) {
            ((HelpViewHolder) viewHolder).bind();
            return;
        }
        // The cast assumes that every holder made by onCreateViewHolder, apart from
        // HelpViewHolder, is a CircleViewHolder.
        CircleViewHolder holder = (CircleViewHolder) viewHolder;
        // Reset runs before the kind-specific bind, so each bind only has to switch on the parts
        // it uses.
        resetRow(holder);
        // Dispatch is by entity class, not by view type, and runs through the instanceof checks in
        // this order. If one entity class extends another, the earlier branch wins.
        if (entity instanceof AfficheEntity) {
            bindAffiche(holder, (AfficheEntity) entity, position);
        } else if (entity instanceof HomeWorkEntity) {
            bindHomeWork(holder, (HomeWorkEntity) entity, position);
        } else if (entity instanceof ClassCircleEntity) {
            bindCircle(holder, (ClassCircleEntity) entity, position);
        } else if (entity instanceof ClassAlbumInfoEntity) {
            bindAlbum(holder, (ClassAlbumInfoEntity) entity, position);
        } else if (entity instanceof ClassExamRecordEntity) {
            bindExamRecord(holder, (ClassExamRecordEntity) entity, position);
        } else if (entity instanceof ClassFileEntity) {
            bindClassFile(holder, (ClassFileEntity) entity, position);
        } else if (entity instanceof TrackRecordEntity) {
            bindTrackRecord(holder, (TrackRecordEntity) entity, position);
        } else if (entity instanceof GrowingAlbumEntity) {
            bindGrowingAlbum(holder, (GrowingAlbumEntity) entity, position);
        } else if (entity instanceof DissertationEntity) {
            bindDissertation(holder, (DissertationEntity) entity);
        }
    }

    // ------------------------------------------------------------------ common parts

    /** Holders are recycled: everything a kind may set is put back first. */
    private void resetRow(CircleViewHolder holder) {
        // Only dissertation rows set a whole-row tap, so it is cleared for every other row. Header
        // and text views are not reset here, because bindHeader and bindText rewrite them on each
        // bind.
        holder.itemView.setOnClickListener(null);
        // Each part is null-checked because not every holder's layout has every part.
        if (holder.llRead != null) {
            holder.llRead.setVisibility(View.GONE);
            holder.llRead.setOnClickListener(null);
        }
        if (holder.llAccessory != null) {
            holder.llAccessory.setVisibility(View.GONE);
            holder.llAccessory.setOnClickListener(null);
        }
        if (holder.llPraiseUser != null) {
            holder.llPraiseUser.setVisibility(View.GONE);
        }
        if (holder.viewDivide != null) {
            holder.viewDivide.setVisibility(View.GONE);
        }
        if (holder.ivPraise != null) {
            holder.ivPraise.setVisibility(View.GONE);
            holder.ivPraise.setOnClickListener(null);
        }
        if (holder.ivLabel != null) {
            holder.ivLabel.setVisibility(View.GONE);
        }
    }

    /** Head, publisher, the class (a link to its home), time and the delete/report menu. */
    private void bindHeader(CircleViewHolder holder, final int classId, int publisher, long time,
                            View.OnClickListener deleteListener) {
        if (holder.ivHead != null) {
            holder.ivHead.displayThumbHead(publisher);
        }
        if (holder.tvPublisher != null) {
            // The name is looked up by class and user id; it is empty with no presenter.
            holder.tvPublisher.setText(presenter == null ? "" : presenter.reqGetClassUserName(classId, publisher));
        }
        if (holder.tvClassName != null) {
            String className = presenter == null ? "" : presenter.getClassName(classId);
            // Hidden when the class name is empty, e.g. with no presenter; when shown, a tap opens
            // that class's home through ClassHomeClickListener.
            holder.tvClassName.setVisibility(TextUtils.isEmpty(className) ? View.GONE : View.VISIBLE);
            holder.tvClassName.setText(context.getString(R.string.info_from_class_class15, className));
            holder.tvClassName.setOnClickListener(new ClassHomeClickListener(this, classId));
        }
        if (holder.tvTime != null) {
            holder.tvTime.setText(DateViewUtil.getCommonTime(time, context.getResources()));
        }
        if (holder.ivDeleteOrReport != null) {
            // Always made visible here. Growing albums and dissertations pass null and hide the
            // icon again afterwards, so those calls have to come after this one.
            holder.ivDeleteOrReport.setVisibility(View.VISIBLE);
            holder.ivDeleteOrReport.setOnClickListener(deleteListener);
        }
    }

    private void bindText(CircleViewHolder holder, String text, int position) {
        // Rows whose layout has no text view get no text.
        if (holder.tvContent == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            holder.tvContent.setVisibility(View.GONE);
            return;
        }
        holder.tvContent.setVisibility(View.VISIBLE);
        holder.tvContent.setText(text);
        // Restores the expanded state stored for this position; positions never stored read as
        // false. Dissertations pass -1, a key no real row uses.
        holder.tvContent.setExpand(sparseBooleanArray.get(position));
    }

    /**
     * The read bar. The publisher gets "who read it" (readTap); a member who has read it sees
     * "read"; otherwise "tap when read" (reportTap).
     */
    private void bindRead(CircleViewHolder holder, boolean isPublisher, boolean isRead,
                          View.OnClickListener readTap, View.OnClickListener reportTap) {
        if (holder.llRead == null) {
            return;
        }
        holder.llRead.setVisibility(View.VISIBLE);
        // Publisher branch: a centred white "check read" label on a filled background that opens
        // who read it.
        if (isPublisher) {
            holder.ivRead.setVisibility(View.GONE);
            holder.tvRead.setText(context.getString(R.string.check_read));
            holder.tvRead.setTextColor(Color.WHITE);
            holder.llRead.setGravity(Gravity.CENTER);
            holder.llRead.setBackgroundResource(R.drawable.finsh_bg);
            holder.llRead.setOnClickListener(readTap);
        } else {
            // Every reader-branch setting is applied explicitly, because resetRow only hides the
            // bar and a recycled holder would otherwise keep the previous row's look.
            holder.ivRead.setVisibility(View.VISIBLE);
            holder.llRead.setGravity(Gravity.RIGHT);
            holder.llRead.setBackgroundResource(R.color.color_fcfcfc);
            holder.tvRead.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
            // A read row gets no listener; an unread row reports the read on tap.
            if (isRead) {
                holder.ivRead.setImageResource(R.drawable.xuehao_regist_lash);
                holder.tvRead.setText(context.getString(R.string.have_read));
                holder.llRead.setOnClickListener(null);
            } else {
                holder.ivRead.setImageResource(R.drawable.banshou_icon_class_info_read);
                holder.tvRead.setText(context.getString(R.string.click_read));
                holder.llRead.setOnClickListener(reportTap);
            }
        }
    }

    private void bindPhotos(CircleViewHolder holder, List<FileParam> photos, boolean grid) {
        // Holders that are not MultiImageViewHolder skip photos.
        if (!(holder instanceof MultiImageViewHolder)) {
            return;
        }
        MultiImageViewHolder h = (MultiImageViewHolder) holder;
        if (photos == null || photos.isEmpty()) {
            h.multiImageView.setVisibility(View.GONE);
            return;
        }
        h.multiImageView.setVisibility(View.VISIBLE);
        h.multiImageView.setList(photos);
        // Circle posts and growing albums pass grid = true and get PhotoGridItemClickListener.
        // Notices and homework pass false and get PhotosItemClickListener.
        h.multiImageView.setOnItemClickListener(grid ? new PhotoGridItemClickListener(this, photos)
                : new PhotosItemClickListener(this, photos));
    }

    private int selfId() {
        // With no presenter this is 0, so nobody counts as publisher unless the publisher id
        // itself is 0.
        return presenter == null ? 0 : presenter.getSelfId();
    }

    // ------------------------------------------------------------------ the kinds

    private void bindAffiche(CircleViewHolder holder, AfficheEntity affiche, int position) {
        // The delete listener captures this bind's position and the entry.
        bindHeader(holder, affiche.getClassID(), affiche.getPublishTeacher(), affiche.getTimestamp(),
                new AfficheDeleteClickListener(this, position, affiche.getId(), affiche));
        // Text is built as title, then detail, then downloaded text file, joined with no
        // separator.
        String content = affiche.getTitle() == null ? "" : affiche.getTitle();
        if (affiche.isHasDetail()) {
            // The detail is promised but not loaded yet, so the presenter is asked for it and the
            // row shows what it has. A later bind with the detail filled in appends it.
            if (TextUtils.isEmpty(affiche.getDetail())) {
                if (presenter != null) {
                    presenter.reqafficheContent(affiche.getClassID(), affiche.getId());
                }
            } else {
                content += affiche.getDetail();
            }
        }
        // An attached text file is appended once downloaded. Until then a download is requested,
        // passing 7 and the entry's info type.
        if (!TextUtils.isEmpty(affiche.getTxtFileId())) {
            if (affiche.isTxtDownload()) {
                content += affiche.getTxtString();
            } else if (presenter != null) {
                presenter.downloadFileTcp(affiche.getId(), affiche.getTxtFileId(), null, 7, false, affiche.getInfoType());
            }
        }
        bindText(holder, content, position);
        if (holder.tvContent != null) {
            // The expand listener gets this adapter and the same position that bindText reads the
            // state by.
            holder.tvContent.setExpandStatusListener(new AfficheExpandStatusListener(this, position));
        }
        bindPhotos(holder, affiche.getFiles(), false);
        // The accessory bar needs both an accessory id and a layout that has the bar.
        if (!TextUtils.isEmpty(affiche.getAccessoryID()) && holder.llAccessory != null) {
            holder.llAccessory.setVisibility(View.VISIBLE);
            holder.tvAccessory.setText(R.string.info_accessory_class15);
            holder.llAccessory.setOnClickListener(new AfficheFileClickListener(this, affiche));
        }
        bindRead(holder, affiche.getPublishTeacher() == selfId(), affiche.getIsRead() == 1,
                new AfficheReadClickListener(this, affiche), new AfficheReadReportClickListener(this, affiche));
    }

    private void bindHomeWork(CircleViewHolder holder, HomeWorkEntity homeWork, int position) {
        bindHeader(holder, homeWork.getClassID(), homeWork.getPublishTeacher(), homeWork.getTimestamp(),
                new HomeWorkDeleteClickListener(this, position, homeWork));
        String content = homeWork.getContent() == null ? "" : homeWork.getContent();
        if (!TextUtils.isEmpty(homeWork.getSubject())) {
            // A non-empty subject is put in front in 【】, e.g. subject Math and content "p.12" give
            // "【Math】p.12".
            content = "【" + homeWork.getSubject() + "】" + content;
        }
        bindText(holder, content, position);
        if (holder.tvContent != null) {
            holder.tvContent.setExpandStatusListener(new AfficheExpandStatusListener(this, position));
        }
        bindPhotos(holder, homeWork.getFiles(), false);
        bindRead(holder, homeWork.getPublishTeacher() == selfId(), homeWork.getIsRead() == 1,
                new HomeWorkReadClickListener(this, homeWork), new HomeWorkReadReportClickListener(this, homeWork));
    }

    private void bindCircle(CircleViewHolder holder, ClassCircleEntity circle, int position) {
        bindHeader(holder, circle.getClassId(), circle.getPublisher(), circle.getTimestamp(),
                new CircleDeleteClickListener(this, position, circle));
        // Same title-plus-detail assembly as notices, but a text file is only appended if it has
        // already been downloaded; no download is requested here.
        String content = circle.getTitle() == null ? "" : circle.getTitle();
        if (circle.isHasDetail()) {
            if (TextUtils.isEmpty(circle.getDetail())) {
                if (presenter != null) {
                    presenter.reqCircleContent(circle.getClassId(), circle.getId());
                }
            } else {
                content += circle.getDetail();
            }
        }
        if (!TextUtils.isEmpty(circle.getTxtFileId()) && circle.isTxtDownload()) {
            content += circle.getTxtString();
        }
        bindText(holder, content, position);
        if (holder.tvContent != null) {
            holder.tvContent.setExpandStatusListener(new CircleExpandStatusListener(this, position));
        }
        List<FileParam> files = circle.getFiles();
        // The media part follows the holder class that circleContentType chose: one thumbnail for
        // ImageViewHolder, a play overlay for VideoViewHolder, otherwise bindPhotos with the grid
        // listener (which text-only holders skip).
        if (holder instanceof ImageViewHolder && files != null && !files.isEmpty()) {
            ImageViewHolder h = (ImageViewHolder) holder;
            String fileId = files.get(0).getFileId();
            h.singleImg.setVisibility(View.VISIBLE);
            YImageLoader.getInstance().displayThumbImage(fileId, h.singleImg);
            h.singleImg.setOnClickListener(new SinglePhotoClickListener(this, fileId));
        } else if (holder instanceof VideoViewHolder && files != null && !files.isEmpty()) {
            VideoViewHolder h = (VideoViewHolder) holder;
            FileParam video = files.get(0);
            h.videoPlay.setVisibility(View.VISIBLE);
            h.videoPlay.setImageResource(R.drawable.mile_play);
            h.videoPlay.setOnClickListener(new VideoPlayClickListener(this, video.getFileId()));
            // The preview uses the separate thumbnail file if it has an id, else the video's own
            // thumbnail when YFileHelper finds one.
            FileParam thumb = video.getVideoThumbFileParam();
            if (thumb != null && !TextUtils.isEmpty(thumb.getFileId())) {
                YImageLoader.getInstance().displayThumbImage(thumb.getFileId(), h.videoImg);
            } else if (YFileHelper.isThumbExist(video.getFileId())) {
                YImageLoader.getInstance().displayThumbImage(video.getFileId(), h.videoImg);
            }
        } else {
            bindPhotos(holder, files, true);
        }
        bindPraise(holder, circle);
    }

    /** Who praised the post, and the praise button (once; not on a post I praised). */
    private void bindPraise(CircleViewHolder holder, ClassCircleEntity circle) {
        if (holder.ivPraise == null) {
            return;
        }
        // The button shows on every circle row; the liker line and divider show only when someone
        // has praised.
        holder.ivPraise.setVisibility(View.VISIBLE);
        List<Integer> likes = circle.getLikes();
        // Praised means my id is in the like list. With no presenter the check is against 0.
        boolean praised = likes != null && likes.contains(selfId());
        if (likes != null && !likes.isEmpty()) {
            holder.viewDivide.setVisibility(View.VISIBLE);
            holder.llPraiseUser.setVisibility(View.VISIBLE);
            holder.tvPraisedUser.setText(getLikeString(circle.getClassId(), likes));
        }
        holder.ivPraise.setImageResource(praised ? R.drawable.banshou_praised_new : R.drawable.banshou_praise);
        if (holder.ivPraiseUser != null) {
            holder.ivPraiseUser.setImageResource(praised ? R.drawable.banshou_praised_new : R.drawable.banshou_praise);
        }
        if (!praised) {
            holder.ivPraise.setOnClickListener(new CirclePraiseClickListener(
                    new CirclePraiseAction(new CircleRowListener(this, circle))));
        }
    }

    /** "a , b 等3人点赞" / "a , b 点赞" / "a 点赞". */
    String getLikeString(int classId, List<Integer> likes) {
        // The list must not be empty, since likes.get(0) would throw; bindPraise only calls this
        // with likes present. Example: likes [7, 9, 12] give "<name of 7> , <name of 9> 等3人点赞";
        // likers after the second are only counted.
        String first = presenter == null ? "" : presenter.reqGetClassUserName(classId, likes.get(0));
        if (likes.size() == 1) {
            return first + " 点赞";
        }
        String second = presenter == null ? "" : presenter.reqGetClassUserName(classId, likes.get(1));
        return likes.size() == 2 ? first + " , " + second + " 点赞"
                : first + " , " + second + " 等" + likes.size() + "人点赞";
    }

    private void bindAlbum(CircleViewHolder holder, ClassAlbumInfoEntity album, int position) {
        bindHeader(holder, album.getClassId(), album.getPublisher(), album.getTimestamp(),
                new AlbumDeleteClickListener(this, position, album));
        bindText(holder, album.getDesc(), position);
        if (holder.tvContent != null) {
            holder.tvContent.setExpandStatusListener(new CircleExpandStatusListener(this, position));
        }
        // The cast relies on album entries having the album info type, which onCreateViewHolder
        // maps to AlbumViewHolder.
        AlbumViewHolder h = (AlbumViewHolder) holder;
        h.tvAlbumName.setText(context.getString(R.string.info_album_name_class15, album.getAlbumName() == null ? "" : album.getAlbumName()));
        h.llAlbumInfo.setOnClickListener(new AlbumOpenClickListener(this, album));
        // The cover file id comes from the presenter by album id; the default cover is shown when
        // it is empty.
        String cover = presenter == null ? "" : presenter.getAlbumCover(album.getId());
        if (!TextUtils.isEmpty(cover)) {
            YImageLoader.getInstance().displayThumbImage(cover, h.ivAlbumCover);
        } else {
            h.ivAlbumCover.setImageResource(R.drawable.xuehao_icon_photo_ablum_cover);
        }
        // Photos are bound here on AlbumViewHolder's own multiImageView, with the non-grid
        // listener.
        List<FileParam> files = album.getFiles();
        if (files == null || files.isEmpty()) {
            h.multiImageView.setVisibility(View.GONE);
        } else {
            h.multiImageView.setVisibility(View.VISIBLE);
            h.multiImageView.setList(files);
            h.multiImageView.setOnItemClickListener(new PhotosItemClickListener(this, files));
        }
    }

    private void bindExamRecord(CircleViewHolder holder, ClassExamRecordEntity record, int position) {
        bindHeader(holder, record.getClassId(), record.getPublisher(), record.getTimestamp(),
                new ClassRecordDeleteClickListener(this, position, record));
        // The text is a fixed label; the exam's name goes on the file line below.
        bindText(holder, context.getString(R.string.info_exam_class15), position);
        FileViewHolder h = (FileViewHolder) holder;
        // Always the spreadsheet icon, whatever the file name.
        h.ivFileType.setImageResource(R.drawable.xuehao_file_type_xls);
        // The exam name is preferred; the file name is used when it is empty.
        h.tvClassFile.setText(TextUtils.isEmpty(record.getExamName()) ? record.getFileName() : record.getExamName());
        h.llClassFile.setOnClickListener(new ClassRecordFileClickListener(this, record));
        // Unlike the other kinds, the publisher branch of the read bar goes to any teacher of the
        // class, not to the poster.
        boolean teacher = presenter != null && presenter.isTeacher(record.getClassId());
        bindRead(holder, teacher, record.getIsRead() == 1,
                new ClassRecordReadClickListener(this, record), new ClassRecordReadReportClickListener(this, record));
    }

    private void bindClassFile(CircleViewHolder holder, ClassFileEntity file, int position) {
        bindHeader(holder, file.getClassId(), file.getPublisher(), file.getTimestamp(),
                new ClassFileDeleteClickListener(this, position, file));
        bindText(holder, context.getString(R.string.info_file_class15), position);
        FileViewHolder h = (FileViewHolder) holder;
        h.ivFileType.setImageResource(fileIcon(file.getFileName()));
        h.tvClassFile.setText(file.getFileName());
        h.llClassFile.setOnClickListener(new ClassFileOpenClickListener(this, file));
        bindRead(holder, file.getPublisher() == selfId(), file.getIsRead() == 1,
                new ClassFileReadClickListener(this, file), new ClassFileReadReportClickListener(this, file));
    }

    /** The icon of a file by its extension. */
    static int fileIcon(String fileName) {
        // Only the ending is matched, without regard to case, e.g. "Report.DOCX" gives the word
        // icon. A null name or an unknown ending gives the "other" icon. toLowerCase() uses the
        // default locale.
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (name.endsWith(".doc") || name.endsWith(".docx")) {
            return R.drawable.xuehao_file_type_word;
        }
        if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
            return R.drawable.xuehao_file_type_ppt;
        }
        if (name.endsWith(".pdf")) {
            return R.drawable.xuehao_file_type_pdf;
        }
        if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            return R.drawable.xuehao_file_type_xls;
        }
        if (name.endsWith(".txt")) {
            return R.drawable.xuehao_file_type_txt;
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
            return R.drawable.xuehao_file_type_photo;
        }
        return R.drawable.xuehao_file_type_other;
    }

    private void bindTrackRecord(CircleViewHolder holder, TrackRecordEntity record, int position) {
        // Track records show only the header and one formatted line: no photos, read bar or expand
        // listener.
        bindHeader(holder, record.getClassID(), record.getPublisher(), record.getTimestamp(),
                new TrackRecordDeleteClickListener(this, position, record));
        // The record name is preferred over the file name; if both are null the line holds an
        // empty name.
        String name = TextUtils.isEmpty(record.getRecordName()) ? record.getFileName() : record.getRecordName();
        bindText(holder, context.getString(R.string.info_track_record_class15, name == null ? "" : name), position);
    }

    private void bindGrowingAlbum(CircleViewHolder holder, GrowingAlbumEntity album, int position) {
        // No row menu: a null listener, then the icon that bindHeader has just shown is hidden
        // again.
        bindHeader(holder, album.getClassID(), album.getPublisher(), album.getTimestamp(), null);
        if (holder.ivDeleteOrReport != null) {
            holder.ivDeleteOrReport.setVisibility(View.GONE);
        }
        String title = album.getTitle() == null ? "" : album.getTitle();
        String content = album.getContent() == null ? "" : album.getContent();
        // Title and content are joined by a newline; with an empty title only the content shows.
        bindText(holder, TextUtils.isEmpty(title) ? content : title + "\n" + content, position);
        if (holder.tvContent != null) {
            holder.tvContent.setExpandStatusListener(new CircleExpandStatusListener(this, position));
        }
        bindPhotos(holder, album.getFiles(), true);
    }

    private void bindDissertation(CircleViewHolder holder, final DissertationEntity dissertation) {
        bindHeader(holder, dissertation.getClassID(), dissertation.getPubUserID(), dissertation.getTimestamp(), null);
        if (holder.ivDeleteOrReport != null) {
            holder.ivDeleteOrReport.setVisibility(View.GONE);
        }
        // Key -1 keeps this row off the real rows' expanded states. No expand listener is set.
        bindText(holder, context.getString(R.string.info_dissertation_class15, dissertation.getTitle() == null ? "" : dissertation.getTitle()), -1);
        // The whole row routes, by class name string, to UserProtocolActivity with the
        // dissertation's URL and the fixed title 班级专题 as extras.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("URL", dissertation.getUrl());
                bundle.putString("TITLE", "班级专题");
                ActivityRouter.jump(context, "com.dravivan.org.UserProtocolActivity", bundle);
            }
        });
    }

    // ------------------------------------------------------------------ delete / report

    /**
     * The row menu: report, and delete for what I published (or, as a teacher, in my class). A
     * confirmed delete removes the entry here (and on the server when I published a notice or a
     * post) and tells the fragment.
     */
    final void showDelReportDialog(final int position, final String infoId, final int publisher,
                                   final ClassInfoType infoType, final int classId) {
        // With no presenter selfId() is 0, so delete is offered on my own entries only when the
        // publisher id is 0.
        boolean mine = publisher == selfId();
        // A teacher of the class may delete anyone's entry there.
        boolean canDelete = mine || (presenter != null && presenter.isTeacher(classId));
        // Report is listed first and delete second; the handler below tells them apart by
        // R.id.item1 and R.id.item2.
        String[] menus = canDelete
                ? new String[]{ResourceUtil.getString(R.string.str_share_contextmenu2), ResourceUtil.getString(R.string.str_del)}
                : new String[]{ResourceUtil.getString(R.string.str_share_contextmenu2)};
        // One listener serves both dialogs: the menu, and the confirmation opened on delete, which
        // is given this same listener and fires dialog_sure_btn.
        DialogUtil.showMenuDialog(context, new DialogUtil.DialogParams(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.item1) {
                    if (presenter != null) {
                        presenter.reportClassInfo(infoId, infoType);
                    }
                    // The toast shows even with no presenter, when nothing was sent.
                    ToastUtils.showMessage(R.string.info_reported_class15);
                } else if (v.getId() == R.id.item2) {
                    DialogUtil.showTwoButtonDialog(context, new DialogUtil.DialogParams(null,
                            ResourceUtil.getString(R.string.str_circle_del_prompt), this));
                } else if (v.getId() == R.id.dialog_sure_btn) {
                    // Audio playback is stopped before the entry goes away.
                    mediaFileHelper.stopAudioPlay();
                    if (presenter != null) {
                        // The presenter gets publisher and class as well as the id and type. The
                        // fragment is told in any case, with the position captured when the menu
                        // was built.
                        presenter.deleteClassInfo(infoId, infoType, publisher, classId);
                    }
                    if (mDeleteClassInfoOnClick != null) {
                        mDeleteClassInfoOnClick.onDeleteClassInfoOnClick(position, infoId, infoType);
                    }
                }
            }
        }, menus), true);
    }

    /** The "getting started" card shown when I am in a class but the feed is empty. */
    final class HelpViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        HelpViewHolder(View itemView) {
            super(itemView);
        }

        void bind() {
            // The click listener is attached again on every bind; the holder itself handles the
            // tap.
            itemView.findViewById(R.id.tv_help_add_class).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opening AddClassActivity needs an Activity; with any other context the tap does
            // nothing.
            if (context instanceof android.app.Activity) {
                AddClassActivity.actionLuanch((android.app.Activity) context);
            }
        }
    }
}
