package com.dravivan.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;

import java.util.ArrayList;

/**
 * Wraps an inner adapter and puts header views before its items. Header rows get view types
 * counted up from Integer.MIN_VALUE, and inner types are shifted up by Integer.MAX_VALUE / 2, so
 * the two ranges stay apart.
 */
public class AddHeadClassInfoFlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;//内部的adapter
  private ArrayList<View> mHeaderViews = new ArrayList<>();
  private RecyclerView mRecyclerView;
  private RecyclerView.LayoutManager mLayoutManager;
  private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
  private boolean mShowNoClass;


  /**
   * Relays the inner adapter's change events to the list, shifting each position by the header
   * count. With 2 headers, an inner insert at 1 is reported at position 3.
   */
  private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {

    @Override
    public void onChanged() {
      super.onChanged();
      AddHeadClassInfoFlowAdapter.this.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
      super.onItemRangeChanged(positionStart, itemCount);
      AddHeadClassInfoFlowAdapter.this.notifyItemRangeChanged(getHeaderViewsCount()
          + positionStart, itemCount);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      super.onItemRangeInserted(positionStart, itemCount);
      AddHeadClassInfoFlowAdapter.this.notifyItemRangeInserted(getHeaderViewsCount()
          + positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      super.onItemRangeRemoved(positionStart, itemCount);
      AddHeadClassInfoFlowAdapter.this.notifyItemRangeRemoved(getHeaderViewsCount()
          + positionStart, itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
      super.onItemRangeMoved(fromPosition, toPosition, itemCount);
      int headerViewsCountCount = getHeaderViewsCount();
      AddHeadClassInfoFlowAdapter.this.notifyItemRangeChanged(fromPosition +
          headerViewsCountCount, toPosition + headerViewsCountCount + itemCount);
    }

  };
  /**
   * Leaves the inner adapter unset, so setAdapter must run before the list asks for counts or view
   * types.
   */
  public AddHeadClassInfoFlowAdapter() {
  }

  public AddHeadClassInfoFlowAdapter(RecyclerView.Adapter adapter) {
    setAdapter(adapter);
  }

  public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {

    if(adapter != null && !(adapter instanceof RecyclerView.Adapter)) {
      throw new RuntimeException("your adapter must be a RecyclerView.Adapter");
    }

    // The old adapter's items are reported removed and its observer is dropped before the swap.
    // This keeps the list's item count in step with this adapter.
    if(mInnerAdapter != null) {
      notifyItemRangeRemoved(getHeaderViewsCount(), mInnerAdapter.getItemCount());
      mInnerAdapter.unregisterAdapterDataObserver(mDataObserver);
    }
    mInnerAdapter = adapter;
    mInnerAdapter.registerAdapterDataObserver(mDataObserver);
    notifyItemRangeInserted(getHeaderViewsCount(), mInnerAdapter.getItemCount());
  }
  public RecyclerView.Adapter getInnerAdapter() {
    return mInnerAdapter;
  }
  public int getHeaderViewsCount() {
    return mHeaderViews.size();
  }

  /**
   * 添加头部view
   */
  public void addHeaderView(View header) {
    if(header == null) {
      throw new RuntimeException("header is null");
    }

    mHeaderViews.add(header);
    notifyDataSetChanged();
  }
  /**
   * Does not notify the list, so the new value shows only when a header is next bound.
   */
  public void setShowNoClass(boolean showNoClass){
    mShowNoClass = showNoClass;
  }

  @Override
  public int getItemViewType(int position) {

    int numHeaders = getHeaderViewsCount();
    if(position < numHeaders) {
      // With 3 headers, position 2 gets type Integer.MIN_VALUE + 2.
      return TYPE_HEADER_VIEW + position;
    }

    int adjPosition = position - numHeaders;
    final int innerItemViewType = mInnerAdapter.getItemViewType(adjPosition);
    // Inner types must stay below Integer.MAX_VALUE / 2 (1073741823), so adding the offset cannot
    // overflow. Inner type 0 becomes 1073741823.
    if(innerItemViewType >= Integer.MAX_VALUE / 2) {
      throw new IllegalArgumentException("your adapter's return value of " +
          "getViewTypeCount() must < Integer.MAX_VALUE / 2");
    }
    return innerItemViewType + Integer.MAX_VALUE / 2;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    final int numHeaders = getHeaderViewsCount();
    // Types below Integer.MIN_VALUE + header count are headers, and the difference is the index
    // into mHeaderViews.
    if(viewType < TYPE_HEADER_VIEW + numHeaders) {
      int position = viewType - TYPE_HEADER_VIEW;
      return new ViewHolder(mHeaderViews.get(position));
    }

    // Removes the offset added in getItemViewType before the type goes back to the inner adapter.
    return mInnerAdapter.onCreateViewHolder(parent, viewType - Integer.MAX_VALUE / 2);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

    final int numHeaders = getHeaderViewsCount();
    if(position >= numHeaders && position < mInnerAdapter.getItemCount() + numHeaders) {
      int adjPosition = position - numHeaders;
      mInnerAdapter.onBindViewHolder(holder, adjPosition);
      return;
    }

    // Every position outside the inner range is treated as a header. Each header view must hold
    // all the ids looked up in ViewHolder.
    final ViewHolder headHolder = (ViewHolder) holder;

    // isShow is one flag for the whole adapter, so all headers share the expanded state.
    headHolder.mIvPull.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isShow) {
          isShow = false;
          headHolder.mLlTwoHead.setVisibility(View.GONE);
          headHolder.mIvPull.setImageResource(R.drawable.xuehao_pull_down_class_info_flow1);
        } else {
          isShow = true;
          headHolder.mLlTwoHead.setVisibility(View.VISIBLE);
          headHolder.mIvPull.setImageResource(R.drawable.xuehao_pull_up_class_info_flow1);
        }
        // The header's height has just changed, so the list goes back to its first row. This needs
        // mRecyclerView, which is set in onAttachedToRecyclerView.
        mRecyclerView.scrollToPosition(0);

      }
    });

    headHolder.llPubNotify.setOnClickListener(onClick);
    headHolder.llSchoolInfo.setOnClickListener(onClick);
    headHolder.llSchoolNews.setOnClickListener(onClick);
    headHolder.llHygiene.setOnClickListener(onClick);
    headHolder.llColorful.setOnClickListener(onClick);
    headHolder.llEducation.setOnClickListener(onClick);

    // Read again on every bind, so notifyDataSetChanged refreshes the unread marker.
    if(YueyunClient.getClassSercice().getSchoolNotice()){
      headHolder.ivInviteUnread.setVisibility(View.VISIBLE);
    }else{
      headHolder.ivInviteUnread.setVisibility(View.GONE);
    }

    if(mShowNoClass){
      headHolder.mLlAddClassTwo.setVisibility(View.VISIBLE);
    }else{
      headHolder.mLlAddClassTwo.setVisibility(View.GONE);

    }
    headHolder.tvAddClass.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener must be set through setOnClassInfoFlowClick before this is tapped.
        mOnClassInfoFlowClick.onAddClass();
      }
    });

  }

  @Override
  public int getItemCount() {
    return  getHeaderViewsCount() + mInnerAdapter.getItemCount();
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    // Kept for the scrollToPosition call in the header's pull handler.
    mRecyclerView = recyclerView;
    mInnerAdapter.onAttachedToRecyclerView(recyclerView);
    // The layout manager is cached only once. If it is still unset here, onViewAttachedToWindow
    // tries again.
    if(mLayoutManager == null) {
      mLayoutManager = recyclerView.getLayoutManager();
    }
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    if(mLayoutManager == null && mRecyclerView != null) {
      mLayoutManager = mRecyclerView.getLayoutManager();
    }
  }


  public static class ViewHolder extends RecyclerView.ViewHolder {
    public ImageView mIvPull;
    public LinearLayout mLlTwoHead,llPubNotify,llSchoolInfo,llSchoolNews,llHygiene,llColorful,llEducation,mLlAddClassTwo;
    public ImageView ivInviteUnread;
    public TextView tvAddClass;
    public ViewHolder(View itemView) {
      super(itemView);
      mIvPull= (ImageView) itemView.findViewById(R.id.iv_pull);
      ivInviteUnread= (ImageView) itemView.findViewById(R.id.tv_invite_unread);
      mLlTwoHead= (LinearLayout) itemView.findViewById(R.id.ll_two_head);
      llPubNotify= (LinearLayout) itemView.findViewById(R.id.ll_pub_notify);
      llSchoolInfo= (LinearLayout) itemView.findViewById(R.id.ll_school_info);
      llSchoolNews= (LinearLayout) itemView.findViewById(R.id.ll_school_news);
      llHygiene= (LinearLayout) itemView.findViewById(R.id.ll_hygiene);
      llColorful= (LinearLayout) itemView.findViewById(R.id.ll_colorful);
      llEducation= (LinearLayout) itemView.findViewById(R.id.ll_education);
      mLlAddClassTwo= (LinearLayout) itemView.findViewById(R.id.ll_add_class_two);
      tvAddClass=(TextView) itemView.findViewById(R.id.tv_add_class);
    }
  }

  private boolean isShow = false;
  //班级周边点击监听
  private OnClassInfoFlowClick mOnClassInfoFlowClick;
  public void setOnClassInfoFlowClick(OnClassInfoFlowClick onClassInfoFlowClick) {
    this.mOnClassInfoFlowClick = onClassInfoFlowClick;
  }

  interface OnClassInfoFlowClick{
    void onClassInfoFlowClick(int classInfoFlow);
    void onAddClass();
  }

  private  View.OnClickListener onClick=new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      // Maps the tapped entry to its flow code: school info 1, school news 2, public notice 3,
      // hygiene 4, colorful 5. Any other id, ll_education included, gives 6.
      int ClassInfoFlow=id== R.id.ll_pub_notify? 3 :
                        id== R.id.ll_school_info? 1 :
                        id== R.id.ll_school_news? 2 :
                        id== R.id.ll_hygiene? 4 :
                        id== R.id.ll_colorful? 5 :
                                               6;
      mOnClassInfoFlowClick.onClassInfoFlowClick(ClassInfoFlow);
    }
  };


}
