/*
 * Wraps another RecyclerView adapter so a list of header views comes before its items, and fills
 * the header holder with a photo banner and five shortcut entries. Positions below the header
 * count map to headers; the rest are shifted down by that count and handed to the inner adapter,
 * while an observer on the inner adapter shifts its change notifications up by the same count.
 * View types keep the two ranges apart: headers count up from Integer.MIN_VALUE, inner types are
 * offset by Integer.MAX_VALUE / 2. Shortcut and banner clicks go to the single OnCustomClick
 * callback set through setOnCustomClick.
 */
package com.dravivan.org.homepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dravivan.org.R;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *  首页item头部适配器
 */

public class AddCustomHeadViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Base for header view types: the header at position p gets type Integer.MIN_VALUE + p, so
     * onCreateViewHolder can recover p by subtracting this base.
     */
    private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
    /**
     * Offset added to every inner view type; with two headers and inner type 0, the first inner
     * item gets type 1073741823, and onCreateViewHolder subtracts the same offset before calling
     * the inner adapter.
     */
    private static final int BASE_ITEM_TYPE_HEADER = Integer.MAX_VALUE / 2;
    /**
     * Wrapped adapter; item counting, typing, binding and attachment all call into it, so it has
     * to be set before the RecyclerView uses this adapter.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;
    /**
     * Header views in display order; a header's index here equals its adapter position.
     */
    private ArrayList<View> mHeaderViews = new ArrayList<>();
    /**
     * Layout manager read from the RecyclerView on attach, or on a later view attach if none was
     * available then.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private Context mContext;
    /**
     * 轮播图
     */
    private List<String> mPhoto;
    /**
     * Banner titles; the banner is configured only when both these and the photo list from
     * setHeadList are non-null.
     */
    private List<String> mTitle;
    /**
     * Holder for a header view; onBindViewHolder uses the banner and all five shortcut layouts
     * found here, so each header view needs those ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public Banner mBanner;
        public LinearLayout llIntroduce;
        public LinearLayout llNotify;
        public LinearLayout llHygiene;
        public LinearLayout llColorHome;
        public LinearLayout llEducation;
        public ViewHolder(View itemView) {
            super(itemView);
            mBanner= (Banner) itemView.findViewById(R.id.banner);
            llIntroduce= (LinearLayout) itemView.findViewById(R.id.llIntroduce);
            llNotify= (LinearLayout) itemView.findViewById(R.id.llNotify);
            llHygiene= (LinearLayout) itemView.findViewById(R.id.llHygiene);
            llColorHome= (LinearLayout) itemView.findViewById(R.id.llColorHome);
            llEducation= (LinearLayout) itemView.findViewById(R.id.llEducation);
        }
    }
    public AddCustomHeadViewAdapter(){

    }
    /**
     * Stores the context that the banner image loader passes to Glide, then wraps the adapter and
     * registers for its changes.
     */
    public AddCustomHeadViewAdapter(RecyclerView.Adapter adapter, Context context) {
        mContext=context;
        setAdapter(adapter);
    }
    /**
     * Re-posts each change of the inner adapter as a change of this adapter, adding the header
     * count to positions; with one header, inner items inserted at 0 become an insert at position
     * 1.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            notifyItemRangeChanged(positionStart + getHeaderViewsCount (), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            notifyItemRangeInserted(positionStart + getHeaderViewsCount (), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount (), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            // A move is reported as one item moving between the two shifted positions.
            final int headerViewsCountCount = getHeaderViewsCount ();
            notifyItemMoved(fromPosition + headerViewsCountCount, toPosition + headerViewsCountCount);
        }
    };
    /**
     * Replaces the wrapped adapter: the old one's rows are reported removed after the headers and
     * its observer detached, then the new one is registered and its rows reported inserted at the
     * same place.
     */
    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        if (adapter != null && !(adapter instanceof RecyclerView.Adapter)) {
            throw new RuntimeException("your adapter must be a RecyclerView.Adapter");
        }
        if (mInnerAdapter != null) {
            this.notifyItemRangeRemoved(getHeaderViewsCount(), mInnerAdapter.getItemCount());
            mInnerAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mInnerAdapter = adapter;
        // Registering is what lets mDataObserver forward the new adapter's later notifications.
        mInnerAdapter.registerAdapterDataObserver(mDataObserver);
        this.notifyItemRangeInserted(getHeaderViewsCount(), mInnerAdapter.getItemCount());
    }
    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }
    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }
    /**
     * Appends a header after the existing ones and redraws the whole list, since every inner
     * position shifts by one.
     */
    public void addHeaderView(View view){
        if (view == null) {
            throw new RuntimeException("header is null");
        }
        mHeaderViews.add(view);
        notifyDataSetChanged();
    }
    /**
     * The lists are only read during header binding, so they take effect the next time the header
     * is bound.
     */
    public void setHeadList(List<String> photo,List<String> title ){
        this.mPhoto=photo;
        this.mTitle=title;
    }
    /**
     * Header positions return TYPE_HEADER_VIEW + position; other positions take the inner type at
     * position minus the header count plus BASE_ITEM_TYPE_HEADER, and inner types of
     * Integer.MAX_VALUE / 2 or more are rejected so the sum stays in int range.
     */
    @Override
    public int getItemViewType(int position) {
        int adjPosition = position - getHeaderViewsCount();
        final int adapterCount = mInnerAdapter.getItemCount();
        int result=0;
        if (position < getHeaderViewsCount()) {
            result= TYPE_HEADER_VIEW + position;
        } else {
            int innerType = mInnerAdapter.getItemViewType(adjPosition);
            if (innerType >= BASE_ITEM_TYPE_HEADER) {
                throw new IllegalArgumentException("your adapter's return value of getViewTypeCount() must < Integer.MAX_VALUE / 2");
            }
            result= BASE_ITEM_TYPE_HEADER + innerType;
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        final int headerViewsCountCount = getHeaderViewsCount();
        // Any type below TYPE_HEADER_VIEW + header count is a header, and subtracting
        // TYPE_HEADER_VIEW gives its index, so type Integer.MIN_VALUE + 1 selects header 1; other
        // types lose the offset before going to the inner adapter.
        if (viewType < TYPE_HEADER_VIEW + headerViewsCountCount) {
            final View headerView = mHeaderViews.get(viewType - TYPE_HEADER_VIEW);
            holder = new ViewHolder(headerView);
        } else {
            holder = mInnerAdapter.onCreateViewHolder(parent, viewType - BASE_ITEM_TYPE_HEADER);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int headerViewsCountCount = getHeaderViewsCount();
        // Positions inside the inner range are bound by the inner adapter at position minus the
        // header count; every other position is treated as a header.
        if (position >= headerViewsCountCount && position < headerViewsCountCount + mInnerAdapter.getItemCount()) {
            final int adjPosition = position - headerViewsCountCount;
            mInnerAdapter.onBindViewHolder(holder, adjPosition);
        } else {
            // All five shortcut layouts share one listener, which tells them apart by view id.
            ViewHolder holder1= (ViewHolder) holder;
            holder1.llIntroduce.setOnClickListener(mOnClickListener);
            holder1.llNotify.setOnClickListener(mOnClickListener);
            holder1.llHygiene.setOnClickListener(mOnClickListener);
            holder1.llColorHome.setOnClickListener(mOnClickListener);
            holder1.llEducation.setOnClickListener(mOnClickListener);
            // Without both banner lists the shortcuts still get listeners but the banner stays
            // unconfigured.
            if (mPhoto==null||mTitle==null){
                return;
            }
            //设置banner样式
            holder1.mBanner.setBannerStyle(5);
            //设置图片加载器
            holder1.mBanner.setImageLoader(new MyLoader());
            //设置图片集合
            holder1.mBanner.setImages(mPhoto);
            //设置banner动画效果
            holder1.mBanner.setBannerAnimation(Transformer.Default);
            //设置自动轮播
            holder1.mBanner.isAutoPlay(true);
            //设置轮播时间
            holder1.mBanner.setDelayTime(4000);
            //设置标题集合
            holder1.mBanner.setBannerTitles(mTitle);
            // 设置指示器位置，最后调用start
            holder1.mBanner.setIndicatorGravity(2).setOnBannerListener(mOnBannerListener)
                    .start();
        }
    }
    /**
     * Turns the clicked shortcut's id into a code for OnCustomClick: llIntroduce gives 1, llNotify
     * 3, llHygiene 4, llColorHome 5, and any other id, such as llEducation, 6; with no callback
     * set, clicks do nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mOnCustomClick!=null){
                int viewId = view.getId();
                int index=viewId==R.id.llNotify?3:viewId==R.id.llIntroduce?1:
                        viewId==R.id.llHygiene?4: viewId==R.id.llColorHome?5:6 ;
                mOnCustomClick.onCustomClick(index);
            }
        }
    };
    private OnCustomClick mOnCustomClick;

    public void setOnCustomClick(OnCustomClick onCustomClick) {
        mOnCustomClick = onCustomClick;
    }

     /**
      * onCustomClick receives the shortcut code, onBannerClick the index of the clicked banner
      * page.
      */
     interface OnCustomClick{
        void onCustomClick(int type);
        void onBannerClick(int position);
    }
    @Override
    public int getItemCount() {
        // Headers plus inner rows; two headers and ten inner items give 12.
        return getHeaderViewsCount() + mInnerAdapter.getItemCount();
    }


    /**
     * Passes attachment on to the inner adapter and keeps the RecyclerView so its layout manager
     * can be read later.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        if (this.mLayoutManager == null) {
            this.mLayoutManager = recyclerView.getLayoutManager();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Reads the layout manager again when a view attaches, in case none was set at adapter
        // attach time.
        if (this.mLayoutManager == null && mRecyclerView != null) {
            this.mLayoutManager = mRecyclerView.getLayoutManager();
        }
    }

    /**
     * Loads each banner path, cast to String, with Glide, using the adapter's stored context
     * instead of the one passed in.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(mContext).load(((String) path)).into(imageView);
        }
    }
    /**
     * Sends banner page clicks on to the callback when one is set.
     */
    private OnBannerListener mOnBannerListener=new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            if (mOnCustomClick!=null){
                mOnCustomClick.onBannerClick(position);
            }
        }
    };
}
