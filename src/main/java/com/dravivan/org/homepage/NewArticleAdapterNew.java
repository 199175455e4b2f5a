/*
 * Shows a list of ContentArtical items in a RecyclerView, using one of three row layouts: a
 * headline row, a multi-image row or a single/no-image row. The row layout comes from each item's
 * stick type and its comma-separated photo list. The module type, set through setModuleType,
 * decides whether lists get sorted and where each row's time and publisher text come from. In
 * article-list mode the publisher name is looked up through the presenter on a pooled thread and
 * posted back to the main thread, and isStillBound drops results for rows that were recycled in
 * the meantime. Call setModuleType before loading data, and set the presenter and click listener
 * before rows bind.
 */
package com.dravivan.org.homepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.artical.entities.Artical;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewArticleAdapterNew extends RecyclerView.Adapter {

    /**
     * Backing list owned by the adapter; the setters copy items into it instead of keeping the
     * caller's list.
     */
    private List<ContentArtical> datas = new ArrayList<>();
    OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private DisplayImageOptions options;
    /**
     * Queried from worker threads for organisation names; it must be set before article-list rows
     * with stick type 1, multiple images or one image are bound.
     */
    ContentArticleContract.Presenter mPersenter;
    /**
     * One of the three module constants below; left at 0 it matches none of them, so lists stay
     * unsorted and only the shared title, image and click parts are bound.
     */
    private int mModuleType;
    /**
     * Module kinds compared against mModuleType: 1 article list, 2 custom module, 3 featured.
     */
    public static int ARTICLE_LIST_FRAGEMNT = 1;
    public static int CUSTOM_MODULE_FRAGEMNT = 2;
    public static int FEATURED_ALIMNI_FRAGEMNT = 3;

    public NewArticleAdapterNew(Context context) {
        mContext = context;
        options = new DisplayImageOptions();
        //默认陈现图
        options.setPlaceHolderResId(R.drawable.xuehao_home_icon_bg_two);
    }

    /**
     * Drops the presenter reference so the adapter no longer holds it once the owner is done.
     */
    public void recycle() {
        mPersenter = null;
    }

    /**
     * Maps an item to the view types used by onCreateViewHolder: 0 headline, 1 multi-image, 2
     * single or no image. Examples: stick type 1 gives 0 whatever the photos; "a.jpg,b.jpg" splits
     * into 2 parts and gives 1; "a.jpg" gives 2; "a.jpg," also gives 2, because String.split drops
     * trailing empty strings.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        ContentArtical contentArtical = datas.get(position);
        if (contentArtical.getStickType() == 1) { //头条
            type = 0;
        } else if (TextUtils.isEmpty(contentArtical.getPhotoCount())) {
            type = 2;
        } else {
            String str = contentArtical.getPhotoCount();
            String[] s = str.split(",");
            if (s.length > 1) {
                type = 1;
            } else {
                type = 2;
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Replaces the contents; null clears the list. Sorting uses ContentArtical's own ordering and
     * only runs for the article-list and custom modules. None of the data methods notify the
     * RecyclerView, so the caller must trigger a refresh afterwards.
     */
    public void setDatas(List<ContentArtical> data) {
        datas.clear();
        if (data != null)
            datas.addAll(data);
        if (mModuleType == ARTICLE_LIST_FRAGEMNT || mModuleType == CUSTOM_MODULE_FRAGEMNT)
            Collections.sort(datas);
    }

    /**
     * Appends a page and re-sorts the whole list in sorting modes, so new items can land anywhere,
     * not only at the end. data must not be null.
     */
    public void addDatas(List<ContentArtical> data) {
        datas.addAll(data);
        if (mModuleType == ARTICLE_LIST_FRAGEMNT || mModuleType == CUSTOM_MODULE_FRAGEMNT)
            Collections.sort(datas);
    }

    /**
     * Same as setDatas, but data must not be null.
     */
    public void addUpDatas(List<ContentArtical> data) {
        datas.clear();
        datas.addAll(data);
        if (mModuleType == ARTICLE_LIST_FRAGEMNT || mModuleType == CUSTOM_MODULE_FRAGEMNT)
            Collections.sort(datas);
    }

    public void setPersenter(ContentArticleContract.Presenter mPersenter) {
        this.mPersenter = mPersenter;
    }

    public void setModuleType(int moduleType) {
        mModuleType = moduleType;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * The view types handled here must match getItemViewType; any other value would return a null
     * holder, which getItemViewType never produces.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.head_item, parent, false);
            holder = new HeadViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.artivle_item2, parent, false);
            holder = new ThreeViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.artivle_item1, parent, false);
            holder = new OneViewHolder(v);
        }
        return holder;
    }

    @DebugLog
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is computed again from the current data, and the holder casts below rely on it
        // matching the type the holder was created for.
        int viewtype = getItemViewType(position);
        ContentArtical contentArtical = datas.get(position);
        if (viewtype == 0) {
            //头条展示，仅文章列表处理
            if (mModuleType == CUSTOM_MODULE_FRAGEMNT) {
            } else if (mModuleType == ARTICLE_LIST_FRAGEMNT) {
                handleHeadView((HeadViewHolder) holder, position, contentArtical);
            }
        } else if (viewtype == 1) { //多图（一组三张图）
            ThreeViewHolder threeViewHolder = (ThreeViewHolder) holder;
            commonThreeView(threeViewHolder, position, contentArtical);
            if (mModuleType == CUSTOM_MODULE_FRAGEMNT) {
                threeViewHolder.tvTime.setText(DateUtil.getTimeRange(contentArtical.getContentPubTime()));
                if (YueyunConfigs.isAreaCustomization()){
                    threeViewHolder.tvOrgName.setText(contentArtical.getSchoolName());}
                    else {
                    threeViewHolder.tvOrgName.setText(contentArtical.getLabel());
                    }
                        // Both branches set visibility because holders are reused, so a hot badge
                        // from an earlier item would otherwise stay visible.
                        if (contentArtical.getIsHotspot() == 1) {
                        threeViewHolder.mTvHot.setVisibility(View.VISIBLE);
                    } else {
                        threeViewHolder.mTvHot.setVisibility(View.GONE);
                    }

            } else if (mModuleType == FEATURED_ALIMNI_FRAGEMNT) {
                threeViewHolder.tvTime.setText(DateUtil.getTimeRange(contentArtical.getContentPubTime()));
                threeViewHolder.tvOrgName.setText(contentArtical.getLabel());
            } else if (mModuleType == ARTICLE_LIST_FRAGEMNT) {
                handleThreeView(threeViewHolder, position, contentArtical);
            }
        } else if (viewtype == 2) { //单图或无图
            OneViewHolder oneViewHolder = (OneViewHolder) holder;
            commonOneView(oneViewHolder, position, contentArtical);
            if (mModuleType == CUSTOM_MODULE_FRAGEMNT) {
                oneViewHolder.tvTime.setText(DateUtil.getTimeRange(contentArtical.getContentPubTime()));
                if (YueyunConfigs.isAreaCustomization()){
                    oneViewHolder.tvPublishName.setText(contentArtical.getSchoolName());
                }else {
                        oneViewHolder.tvPublishName.setText(contentArtical.getLabel());
                    }
                    if (contentArtical.getIsHotspot() == 1) {
                        oneViewHolder.mTvHot.setVisibility(View.VISIBLE);
                    } else {
                        oneViewHolder.mTvHot.setVisibility(View.GONE);
                    }
            } else if (mModuleType == FEATURED_ALIMNI_FRAGEMNT) {
                oneViewHolder.tvTime.setText(DateUtil.getTimeRange(contentArtical.getContentPubTime()));
                oneViewHolder.tvPublishName.setText(contentArtical.getLabel());
            } else if (mModuleType == ARTICLE_LIST_FRAGEMNT) {
                handleOneView(oneViewHolder, position, contentArtical);
            }

        }
    }


    /**
     * Loads the logo from the zoom URL prefix plus the item's logo path; the same drawable covers
     * both loading and failure.
     */
    private void commonOneView(final OneViewHolder oneViewHolder, final int position,
                               Artical contentArtical) {
        Glide.with(mContext).load(OkHttpUtils.getPhotoUrlZoom + contentArtical.getLogo())
                .placeholder(R.drawable.xuehao_home_icon_bg_two)
                .error(R.drawable.xuehao_home_icon_bg_two)
                .into(oneViewHolder.ivLogo);
        oneViewHolder.tvTitle.setText(contentArtical.getTitle());
        oneViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, not the holder's current adapter
                // position.
                mOnItemClickListener.onClick(position);
            }
        });
    }

    /**
     * The organisation lookup and time formatting run on the fixed pool; the results are applied
     * on the main handler, because views may only be changed on the main thread.
     */
    @DebugLog
    private void handleOneView(final OneViewHolder oneViewHolder, final int position, final ContentArtical contentArtical) {
        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
            @Override
            public void run() {
                final String orgName = mPersenter.getOrgName(contentArtical.getOrgID());
                final String timeRange = DateUtil.getTimeRange(contentArtical.getContentPubTime());
                HandlerUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The holder may have been recycled for another item while the lookup ran;
                        // writing the result then would show the wrong publisher on that row.
                        if (!isStillBound(oneViewHolder, contentArtical)) return;
                        oneViewHolder.tvTime.setText(timeRange);
                        oneViewHolder.tvPublishName.setText(orgName);

                    }
                });
            }
        });

    }

    /**
     * Requires a non-null photo list, which view type 1 guarantees, since that type needs at least
     * two comma-separated entries.
     */
    private void commonThreeView(final ThreeViewHolder threeViewHolder, final int position, ContentArtical contentArtical) {
        threeViewHolder.tvTitle.setText(contentArtical.getTitle());
        String str = contentArtical.getPhotoCount();
        String[] s = str.split(",");
        if (s.length > 0) {
            Glide.with(mContext).load(OkHttpUtils.getPhotoUrlZoom + s[0])
                    .placeholder(R.drawable.xuehao_home_icon_bg_two)
                    .error(R.drawable.xuehao_home_icon_bg_two)
                    .into(threeViewHolder.imageView0);
        }
        if (s.length > 1) {
            Glide.with(mContext).load(OkHttpUtils.getPhotoUrlZoom + s[1])
                    .placeholder(R.drawable.xuehao_home_icon_bg_two)
                    .error(R.drawable.xuehao_home_icon_bg_two)
                    .into(threeViewHolder.imageView1);
        }
        // With only two photos the third slot gets the placeholder drawable explicitly, so a
        // reused holder does not keep a stale third image.
        if (s.length > 2) {
            Glide.with(mContext).load(OkHttpUtils.getPhotoUrlZoom + s[2])
                    .placeholder(R.drawable.xuehao_home_icon_bg_two)
                    .error(R.drawable.xuehao_home_icon_bg_two)
                    .into(threeViewHolder.imageView2);
        } else {
            Glide.with(mContext).load(R.drawable.xuehao_home_icon_bg_two).into(threeViewHolder.imageView2);
        }

        threeViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(position);
            }
        });
    }

    /**
     * Same pattern as handleOneView, writing to the multi-image row's organisation field.
     */
    @DebugLog
    private void handleThreeView(final ThreeViewHolder threeViewHolder, final int position, final ContentArtical contentArtical) {
        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
            @Override
            public void run() {
                final String orgName = mPersenter.getOrgName(contentArtical.getOrgID());
                final String timeRange = DateUtil.getTimeRange(contentArtical.getContentPubTime());
                HandlerUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStillBound(threeViewHolder, contentArtical)) return;
                        threeViewHolder.tvTime.setText(timeRange);
                        threeViewHolder.tvOrgName.setText(orgName);

                    }
                });
            }
        });

    }

    /**
     * The title is set at once; publisher and time follow from the background lookup, and the
     * click listener is attached without waiting for it.
     */
    @DebugLog
    private void handleHeadView(final HeadViewHolder headViewHolder, final int position, final ContentArtical contentArtical) {
        headViewHolder.tvTitle.setText(contentArtical.getTitle());
        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
            @Override
            public void run() {
                final String orgName = mPersenter.getOrgName(contentArtical.getOrgID());
                final String timeRange = DateUtil.getTimeRange(contentArtical.getContentPubTime());
                HandlerUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStillBound(headViewHolder, contentArtical)) return;
                        headViewHolder.tvPublishName.setText(orgName);
                        headViewHolder.tvTime.setText(timeRange);
                    }
                });
            }
        });

        headViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(position);
            }
        });
    }


    /**
     * True only when the holder still has a valid adapter position whose item is this same
     * instance, compared by identity. NO_POSITION, a shrunk list or a different object at that
     * index all mean the pending result is stale.
     */
    private boolean isStillBound(RecyclerView.ViewHolder holder, ContentArtical contentArtical) {
        int p = holder.getAdapterPosition();
        return p != RecyclerView.NO_POSITION && p < datas.size() && datas.get(p) == contentArtical;
    }

    /**
     * Receives the adapter position captured when the clicked row was bound.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
