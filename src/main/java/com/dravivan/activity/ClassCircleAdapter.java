/*
 * Shows a list of class circle posts in a RecyclerView, one layout for all of them, with a holder
 * subclass picked from each post's content type. Binding fills the parts every post shares, then
 * the part for its media type (single image, several images or video; the text-only type gets only
 * the shared part). The nickname, time, text and likes are worked out on a fixed thread pool and
 * then applied on the main thread, and only if the view is still tagged with the same entity. The
 * adapter keeps three pieces of state: the post list, the expand flags of the text keyed by
 * position, and the ids of posts this adapter has already sent a like for. The presenter drives
 * reporting, deletion, likes and downloads; recycle() drops it and the context, and the background
 * tasks check for that.
 */
package com.dravivan.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.AdapterPlayerWrapper;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.utils.DateViewUtil;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.utils.VideoUtil;
import com.dravivan.commonlibs.widget.ExpandTextView;
import com.dravivan.commonlibs.widget.MultiImageViewLayout;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.viewholder.CircleViewHolder;
import com.dravivan.viewholder.ImageViewHolder;
import com.dravivan.viewholder.MultiImageViewHolder;
import com.dravivan.viewholder.VideoViewHolder;
import com.dravivan.viewholder.WordViewHolder;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈适配器<br>
 */

public class ClassCircleAdapter extends RecyclerView.Adapter {

    /**
     * Backing list for every position-based lookup. setDatas, updateData, removeData and addData
     * change it but do not call any notify method, so callers must tell the RecyclerView about
     * each change themselves.
     */
    private List<ClassCircleEntity> datas = new ArrayList<>();
    /**
     * Whether each position's ExpandTextView is expanded. The keys are adapter positions, so any
     * insert or remove shifts which post a flag belongs to. A missing key reads as false, so text
     * starts collapsed.
     */
    final SparseBooleanArray sparseBooleanArray;
    /**
     * Ids of circles for which this adapter has already sent a like request. It stops repeated
     * taps from sending duplicate requests before the likes list comes back updated. Nothing in
     * this class removes entries.
     */
    ArrayList<String> clickParise = new ArrayList<>();
    Context context;
    /**
     * Set to null by recycle(); the worker and main-thread runnables check for null before using
     * it.
     */
    ClassCircleListContract.Presenter presenter;
    /**
     * Used only by stopAudioPlay, which runs just before a circle is deleted.
     */
    private AdapterPlayerWrapper playWrapper = new AdapterPlayerWrapper();
    MediaFileHelper mediaFileHelper;
    /**
     * Current user's id, read once at construction. It decides whether the delete option is
     * offered and whether the like icon shows as already liked.
     */
    final int selfId;

    /**
     * The presenter must be non-null here because getSelfId is called at once.
     */
    public ClassCircleAdapter(Context context, ClassCircleListContract.Presenter presenter) {
        this.context = context;
        mediaFileHelper = new MediaFileHelper(context);
        sparseBooleanArray = new SparseBooleanArray();
        this.presenter = presenter;
        selfId = presenter.getSelfId();
    }

    /**
     * The entity's content type becomes the view type, so onCreateViewHolder and the switch in
     * onBindViewHolder both rely on the same numeric codes.
     */
    @Override
    public int getItemViewType(int position) {
        ClassCircleEntity item = datas.get(position);
        return item.getContentType();
    }

    /**
     * Every type inflates the same layout and only the holder subclass differs: 1 single image, 6
     * multiple images, 3 video, 5 text only.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder baseViewHolder = null;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_circle_item_class, parent, false);
        if (viewType == 1) {
            baseViewHolder = new ImageViewHolder(view);
        } else if (viewType == 6) {
            baseViewHolder = new MultiImageViewHolder(view);
        } else if (viewType == 3) {
            baseViewHolder = new VideoViewHolder(view);
        } else if (viewType == 5) {
            baseViewHolder = new WordViewHolder(view);
        }
        return baseViewHolder;
    }

    @Override
    @DebugLog
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder subclass is treated as a CircleViewHolder, so the shared views can be
        // filled before the type-specific ones.
        CircleViewHolder holder = (CircleViewHolder) viewHolder;
        ClassCircleEntity circleItem = datas.get(position);
        handleCommonViewHolder(holder, circleItem, position);
        // Dispatches on the holder's own viewType. Type 5 has no case because text-only posts need
        // nothing beyond the shared part.
        switch (holder.viewType) {
            case 1:
                handleImgViewHolder(holder, circleItem);
                break;
            case 3:
                handleVideoViewHolder(holder, circleItem);
                break;
            case 6:
                handleMultiImgViewHolder(holder, circleItem);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Replaces the whole list; passing null leaves it empty. The expand flags are kept, so they
     * carry over to whatever posts now sit at those positions.
     */
    public void setDatas(List<ClassCircleEntity> data) {
        datas.clear();
        if (data != null)
            datas.addAll(data);
    }

    /**
     * Swaps one post in place, so positions and expand flags stay aligned. A position at or beyond
     * the list size is ignored without an error.
     */
    public void updateData(int position, ClassCircleEntity updatedCircle) {
        if (position < datas.size()) {
            datas.remove(position);
            datas.add(position, updatedCircle);
        }
    }

    /**
     * Clears all expand flags because positions shift. Example: after removing index 2, the post
     * formerly at 3 sits at 2, and the flag stored under 3 would otherwise apply to the post that
     * was at 4.
     */
    public void removeData(int position) {
        datas.remove(position);
        sparseBooleanArray.clear();
    }

    /**
     * Inserting shifts every later position by one, so the expand flags are cleared for the same
     * reason as in removeData.
     */
    public void addData(int i, ClassCircleEntity circle) {
        datas.add(i, circle);
        sparseBooleanArray.clear();
    }

    /**
     * Builds a menu with the report entry first, plus delete only when the current user published
     * the circle. One listener handles both dialogs. item1 reports. item2 opens a confirmation
     * dialog that reuses this same listener (`this`), so its confirm button comes back here as
     * dialog_sure_btn. That stops playback and then deletes. The circle id is captured up front so
     * the listener does not depend on later list changes.
     */
    final void showDelReportDialog(ClassCircleEntity comment) {
        final String circleId = comment.getId();
        String[] menus;
        if (selfId == comment.getPublisher()) {
            menus = new String[]{ResourceUtil.getString(R.string.str_share_contextmenu2), ResourceUtil.getString(R.string.str_del)};
        } else {
            menus = new String[]{ResourceUtil.getString(R.string.str_share_contextmenu2)};
        }

        DialogUtil.DialogParams params = new DialogUtil.DialogParams(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.item1) {
                    presenter.reportCircle(circleId);
                } else if (v.getId() == R.id.item2) {
                    DialogUtil.showTwoButtonDialog(context, new DialogUtil.DialogParams(null, ResourceUtil.getString(R.string.str_circle_del_prompt), this));
                } else if (v.getId() == R.id.dialog_sure_btn) {
                    stopAudioPlay();
                    presenter.deleteCircle(circleId);
                }
            }
        }, menus);
        DialogUtil.showMenuDialog(context, params, true);
    }

    @DebugLog
    private void handleCommonViewHolder(CircleViewHolder holder, final ClassCircleEntity circleItem, final int position) {
        int sponsorUserId = circleItem.getPublisher();
        holder.ivDeleteOrReport.setVisibility(View.GONE);
        if (canShowImg()) {
            // The head image is looked up by the publisher's user id, not by a file id.
            holder.ivHead.displayThumbHead(sponsorUserId);
        }
        holder.tvClassName.setVisibility(View.GONE);
        setNickTimeTxtLikes(holder, circleItem, position);
        // The listener is set on every bind so it always points to the current entity, even though
        // the icon was just hidden.
        holder.ivDeleteOrReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelReportDialog(circleItem);
            }
        });
    }

    @DebugLog
    private void setNickTimeTxtLikes(final CircleViewHolder holder, final ClassCircleEntity circleItem, final int position) {
        holder.itemView.setTag(circleItem);
        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              if (presenter != null) {
                                                                  int sponsorUserId = circleItem.getPublisher();
                                                                  final String circleId = circleItem.getId();
                                                                  long createTime = circleItem.getTimestamp();
                                                                  // The nickname is resolved through the presenter by
                                                                  // class id and user id, which is why this runs off
                                                                  // the main thread.
                                                                  final String userNick = presenter.reqGetClassUserName(circleItem.getClassId(), sponsorUserId);
                                                                  final String commonTime = DateViewUtil.getCommonTime(createTime, context.getResources());
                                                                  // The body is built as title + detail + downloaded
                                                                  // text file, in that order; a title "A", detail "B"
                                                                  // and downloaded text "C" show as "ABC".
                                                                  String content = circleItem.getTitle();
                                                                  String fContentId = circleItem.getTxtFileId();
                                                                  // When the post has a detail that is not loaded yet,
                                                                  // content is requested from the presenter and only
                                                                  // the title is shown for now. A later update and
                                                                  // rebind can then add the detail.
                                                                  if (circleItem.isHasDetail()) {
                                                                      String detailContent = circleItem.getDetail();
                                                                      if (TextUtils.isEmpty(detailContent)) {
                                                                          presenter.reqCircleContent(circleItem.getClassId(), circleId);
                                                                      } else {
                                                                          content += detailContent;
                                                                      }
                                                                  }
                                                                  // A text file that is not downloaded yet triggers a
                                                                  // download (kind 7, last flag false); its text is
                                                                  // appended only on a bind after isTxtDownload is
                                                                  // true.
                                                                  if (!TextUtils.isEmpty(fContentId)) {
                                                                      if (!circleItem.isTxtDownload()) {
                                                                          presenter.downloadCircleFileTcp(circleId, fContentId, 7, false);
                                                                      } else {
                                                                          content += circleItem.getTxtString();
                                                                      }
                                                                  }
                                                                  final String finalContent = content;

                                                                  // The likes list is read on the worker thread and
                                                                  // used inside the main-thread runnable.
                                                                  final List<Integer> likes = circleItem.getLikes();
                                                                  HandlerUtil.getMainHandler().post(new Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          // Skips stale results: if recycle() has run or the
                                                                          // holder now shows a different entity, writing these
                                                                          // values would put one post's text into another
                                                                          // post's row.
                                                                          if (presenter == null || holder.itemView.getTag() != circleItem) {
                                                                              return;
                                                                          }
                                                                          if (TextUtils.isEmpty(finalContent)) {
                                                                              holder.tvContent.setVisibility(View.GONE);
                                                                          } else {
                                                                              holder.tvContent.setVisibility(View.VISIBLE);
                                                                              holder.tvContent.setText(finalContent);
                                                                          }

                                                                          // Restores the expand state saved for this position
                                                                          // and records later toggles under the same position.
                                                                          holder.tvContent.setExpand(sparseBooleanArray.get(position));
                                                                          holder.tvContent.setExpandStatusListener(new ExpandTextView.ExpandStatusListener() {
                                                                              @Override
                                                                              public void statusChange(boolean isExpand) {
                                                                                  sparseBooleanArray.put(position, isExpand);
                                                                              }
                                                                          });

                                                                          holder.tvPublisher.setText(userNick);
                                                                          holder.tvTime.setText(commonTime);

                                                                          // With at least one like, the divider and the liker
                                                                          // row are shown and their text comes from
                                                                          // getLikeString. If the current user is among the
                                                                          // likers, both icons show the liked image and the
                                                                          // button gets no listener, so a second tap does
                                                                          // nothing.
                                                                          if (likes != null && !likes.isEmpty()) {
                                                                              holder.viewDivide.setVisibility(View.VISIBLE);

                                                                              holder.llPraiseUser.setVisibility(View.VISIBLE);
                                                                              holder.tvPraisedUser.setText(getLikeString(circleItem.getClassId(), likes));
                                                                              /**已经点赞**/
                                                                              if (likes.contains(selfId)) {
                                                                                  holder.ivPraise.setImageResource(R.drawable.banshou_praised_new);
                                                                                  holder.ivPraiseUser.setImageResource(R.drawable.banshou_praised_new);
                                                                                  holder.ivPraise.setOnClickListener(null);
                                                                              } else {/**未点赞**/
                                                                                  holder.ivPraise.setImageResource(R.drawable.banshou_praise);
                                                                                  holder.ivPraiseUser.setImageResource(R.drawable.banshou_praise);

                                                                                  holder.ivPraise.setOnClickListener(new View.OnClickListener() {
                                                                                      @Override
                                                                                      public void onClick(View v) {
                                                                                          // Users outside the post's class only get a toast
                                                                                          // and no request is sent.
                                                                                          if (!presenter.isInThisClass(circleItem.getClassId())) {
                                                                                              ToastUtils.showMessage(context.getString(R.string.no_in_class));
                                                                                              return;
                                                                                          }
                                                                                          // Sends at most one like request per circle from
                                                                                          // this adapter, however often the button is tapped
                                                                                          // or rebound.
                                                                                          if (!clickParise.contains(circleId)) {
                                                                                              presenter.clickParise(circleItem.getClassId(), circleId);
                                                                                              clickParise.add(circleId);
                                                                                          }
                                                                                      }
                                                                                  });
                                                                              }
                                                                          } else {/**未点赞**/
                                                                              // With no likes, the divider and liker row are
                                                                              // hidden and the button is reset to the unliked
                                                                              // image. This matters for recycled holders that last
                                                                              // showed a liked post.
                                                                              holder.viewDivide.setVisibility(View.GONE);
                                                                              holder.ivPraise.setImageResource(R.drawable.banshou_praise);
                                                                              holder.llPraiseUser.setVisibility(View.GONE);
                                                                              holder.ivPraise.setOnClickListener(new View.OnClickListener() {
                                                                                  @Override
                                                                                  public void onClick(View v) {
                                                                                      if (!presenter.isInThisClass(circleItem.getClassId())) {
                                                                                          ToastUtils.showMessage(context.getString(R.string.no_in_class));
                                                                                          return;
                                                                                      }
                                                                                      if (!clickParise.contains(circleId)) {
                                                                                          presenter.clickParise(circleItem.getClassId(), circleId);
                                                                                          clickParise.add(circleId);
                                                                                      }
                                                                                  }
                                                                              });
                                                                          }
                                                                      }
                                                                  });

                                                              }
                                                          }
                                                      });
    }

    /**
     * Formats the liker line from names resolved through the presenter. Example: five likes give
     * "A , B 等5人点赞", two give "A , B 点赞", one gives "A 点赞". The only caller in this class passes a
     * non-empty list, because the last branch reads the first element.
     */
    public String getLikeString(int classId, List<Integer> likes) {
        String str = "";
        if (likes.size() > 2) {
            str += presenter.reqGetClassUserName(classId, likes.get(0)) + " , " +
                    presenter.reqGetClassUserName(classId, likes.get(1)) + " 等" + likes.size() + "人点赞";
        } else if (likes.size() == 2) {
            str += presenter.reqGetClassUserName(classId, likes.get(0)) + " , " +
                    presenter.reqGetClassUserName(classId, likes.get(1)) + " 点赞";
        } else {
            str += presenter.reqGetClassUserName(classId, likes.get(0)) + " 点赞";

        }
        return str;
    }


    /**
     * 停止播放
     */
    private void stopAudioPlay() {
        // Stops any playback held by the wrapper before a circle is deleted.
        playWrapper.stopPlay();
    }

    /**
     * Always returns true, so every branch guarded by it runs.
     */
    final boolean canShowImg() {
        return true;
    }

    @DebugLog
    private void handleVideoViewHolder(CircleViewHolder holder, final ClassCircleEntity circleItem) {
        if (holder instanceof VideoViewHolder) {
            //处理视屏
            List<FileParam> videos = circleItem.getFiles();
            FileParam video = videos.get(0);
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            final String fileId = video.getFileId();
            videoViewHolder.videoPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaFileHelper.onVideoPlayClick(fileId);
                }
            });
            videoViewHolder.videoPlay.setVisibility(View.VISIBLE);
            videoViewHolder.videoPlay.setImageResource(R.drawable.mile_play);
            //显示缩略图，本地没有视频时申请下载视频文件
            ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
                @Override
                public void run() {
                    boolean hasVideo = YFileHelper.isVideoExist(fileId);
                    boolean hasThumb = YFileHelper.isThumbExist(fileId);
                    if (hasThumb) {
                        if (canShowImg()) {
                            YImageLoader.getInstance().displayThumbImage(fileId, videoViewHolder.videoImg);
                        }
                    } else {
                        if (hasVideo) {
                            String fileName = YFileHelper.makeVideoName(fileId);
                            String path = YFileHelper.getPathByName(fileName);
                            VideoUtil.createThumbs(path, YFileHelper.makeThumbName(fileId));
                            if (canShowImg()) {
                                YImageLoader.getInstance().displayThumbImage(fileId, videoViewHolder.videoImg);
                            }
                        } else if (presenter != null) {
                            presenter.downloadCircleFileTcp(circleItem.getId(), fileId, 3, false);
                        }
                    }
                }
            });
        }
    }

    @DebugLog
    private void handleMultiImgViewHolder(CircleViewHolder holder, final ClassCircleEntity circleItem) {
        if (holder instanceof MultiImageViewHolder) {
            final List<FileParam> photos = circleItem.getFiles();
            final MultiImageViewHolder multiImageViewHolder = (MultiImageViewHolder) holder;
            if (photos != null && !photos.isEmpty()) {
                multiImageViewHolder.multiImageView.setVisibility(View.VISIBLE);
                multiImageViewHolder.multiImageView.setList(photos);
                multiImageViewHolder.multiImageView.setOnItemClickListener(new MultiImageViewLayout.OnItemClickListener() {
                    // The id list is built at click time in the same order as the grid, so the
                    // clicked index opens the viewer on that image.
                    @Override
                    public void onItemClick(View view, int position) {
                        ArrayList<String> fileIds = new ArrayList<>();
                        for (FileParam photo : photos) {
                            fileIds.add(photo.getFileId());
                        }
                        PhotoDisplayActivity.jumpTcp(context, position, fileIds, "11");
                    }
                });
            } else {
                multiImageViewHolder.multiImageView.setVisibility(View.GONE);
            }

        }
    }


    @DebugLog
    private void handleImgViewHolder(CircleViewHolder holder, final ClassCircleEntity circleItem) {
        if (holder instanceof ImageViewHolder) {
            List<FileParam> photos = circleItem.getFiles();
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.singleImg.setVisibility(View.VISIBLE);
            final String fileId = photos.get(0).getFileId();
            if (canShowImg()) {
                YImageLoader.getInstance().displayThumbImage(fileId, imageViewHolder.singleImg);
                imageViewHolder.singleImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> fileIds = new ArrayList<>();
                        fileIds.add(fileId);
                        PhotoDisplayActivity.jumpTcp(context, 0, fileIds, "11");
                    }
                });
            }
        }
    }

    /**
     * Releases the context and presenter and stops audio through MediaFileHelper. Background tasks
     * still pending then skip their presenter calls, and the main-thread step returns early
     * because the presenter is null.
     */
    public void recycle() {
        context = null;
        presenter = null;
        if (mediaFileHelper != null) {
            mediaFileHelper.stopAudioPlay();
            mediaFileHelper = null;
        }
    }
}
