/*
 * Wraps another RecyclerView adapter and shows a list of header views before its items, binding
 * each header from a presenter's student data. Positions below the header count belong to headers.
 * The rest are shifted down by that count and forwarded to the inner adapter, while mDataObserver
 * shifts the inner adapter's change notifications up by the same count. View types are split into
 * two ranges so header holders and inner holders never share a type. setPresenter, setStudentInfo
 * and setOnHeadViewClick should be called before headers are bound or tapped, since binding and
 * the click handlers read all three.
 */
package com.dravivan.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class AddViewGrowingPathAdapter extends RecyclerView.Adapter {

  private RecyclerView.Adapter innerAdapter;//内部的adapter
  private RecyclerView mRecyclerView;
  private RecyclerView.LayoutManager mLayoutManager;
  /**
   * Header view types start at the smallest int, so header i gets MIN_VALUE + i, far below the
   * inner range that begins at Integer.MAX_VALUE / 2.
   */
  private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
  private boolean isTeacher=false;
  private List<View> addHeadView=new ArrayList<>();
  private int studentID;
  private int mClassID;

  /**
   * Field initializers, including mDataObserver, run before this body, so the observer already
   * exists when setAdapter registers it; the adapter passed here must not be null because
   * setAdapter reads its item count.
   */
  public AddViewGrowingPathAdapter(RecyclerView.Adapter adapter) {
    setAdapter(adapter);
  }

  /**
   * Converts inner positions to outer ones by adding the current header count; with 2 headers, an
   * inner insertion of 3 items at 0 becomes an insertion of 3 items at 2.
   */
  private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver(){

    @Override
    public void onChanged() {
      super.onChanged();
      AddViewGrowingPathAdapter.this.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
      super.onItemRangeChanged(positionStart, itemCount);
      AddViewGrowingPathAdapter.this.notifyItemRangeChanged(getHeadViewCount() + positionStart, itemCount);

    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      super.onItemRangeInserted(positionStart, itemCount);
      AddViewGrowingPathAdapter.this.notifyItemRangeInserted(getHeadViewCount() + positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      super.onItemRangeRemoved(positionStart, itemCount);
      AddViewGrowingPathAdapter.this.notifyItemRangeRemoved(getHeadViewCount() + positionStart, itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
      super.onItemRangeMoved(fromPosition, toPosition, itemCount);
      int headerViewsCountCount = getHeadViewCount();
      AddViewGrowingPathAdapter.this.notifyItemMoved(fromPosition + headerViewsCountCount,
          toPosition + headerViewsCountCount);
    }
  };

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final int numHeaders = getHeadViewCount();
    // Header types run from MIN_VALUE to MIN_VALUE + count - 1, so any smaller value is a header;
    // with 2 headers, MIN_VALUE + 1 maps to addHeadView index 1.
    if(viewType < TYPE_HEADER_VIEW + numHeaders) {
      int position = viewType - TYPE_HEADER_VIEW;
      return new ViewHolder(addHeadView.get(position));
    }
    // Removes the Integer.MAX_VALUE / 2 offset added in getItemViewType, giving back the inner
    // adapter's own type.
    return  innerAdapter.onCreateViewHolder(parent, viewType - Integer.MAX_VALUE / 2);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final int numHeaders = getHeadViewCount();
    // Positions inside the inner range go to the inner adapter with the header count subtracted;
    // every other position is bound as a header.
    if(position >= numHeaders && position < innerAdapter.getItemCount() + numHeaders) {
      int adjPosition = position - numHeaders;
      innerAdapter.onBindViewHolder(holder, adjPosition);
      return;
    }

    // Every header holder is filled from the same student data, so each header view must contain
    // the tv_name, tv_old, iv_finsh, iv_pub and iv_edit views.
    final ViewHolder viewHolder= (ViewHolder) holder;
    if(!isTeacher){
      List<StudentEntity> studentEntities = mPresenter.queryInClassStudentAll(mClassID);
      // The ▼ marker and the dialog click are added only for a non-teacher whose class has more
      // than one student.
      if(studentEntities.size()>1){
        viewHolder.tvName.setText(mPresenter.getUserNick(studentID)+"▼");
        viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mOnHeadViewClick.onShowDialog(viewHolder.tvName);
          }
        });
      }else{
        viewHolder.tvName.setText(mPresenter.getUserNick(studentID));
      }
    }else{
      viewHolder.tvName.setText(mPresenter.getUserNick(studentID));
    }
    if(isTeacher){
      viewHolder.ivEdit.setVisibility(View.GONE);
    }else{
      viewHolder.ivEdit.setVisibility(View.VISIBLE);
    }
    viewHolder.ivFinsh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mOnHeadViewClick.onFinsh();
      }
    });
    viewHolder.ivPub.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mOnHeadViewClick.onPublish();
      }
    });
    viewHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mOnHeadViewClick.onEdit();
      }
    });

    // The age text comes from the stored birthday and the current time as formatted by
    // DateUtil.formatYMD.
    String birthday = mPresenter.queryUserDetailAutoReq(studentID).getBirthday();
    viewHolder.tvOld.setText(DateUtil.getAge(birthday,DateUtil.formatYMD(DateUtil.currentTime())));

  }

  public void setPresenter(GrowingPathContract.Presenter presenter) {
    this.mPresenter = presenter;
  }

  public void setOnHeadViewClick(OnHeadViewClick onHeadViewClick) {
    this.mOnHeadViewClick = onHeadViewClick;
  }

  /**
   * The listener is called without a null check, so it must be set before the user taps a header
   * button.
   */
  private OnHeadViewClick mOnHeadViewClick;
  private GrowingPathContract.Presenter mPresenter;
  public  interface OnHeadViewClick{
    void onPublish();
    void onFinsh();
    void onEdit();
    void onShowDialog(TextView view);
  }

  @Override
  public int getItemCount() {
    // Headers plus inner items; 1 header and 10 items gives 11.
    return getHeadViewCount()+innerAdapter.getItemCount();
  }

  @Override
  public int getItemViewType(int position) {
    int numHeaders = getHeadViewCount();
    if(position < numHeaders) {
      return TYPE_HEADER_VIEW + position;
    }

    int adjPosition = position - numHeaders;
    final int innerItemViewType = innerAdapter.getItemViewType(adjPosition);
    // Inner types must stay below Integer.MAX_VALUE / 2 so that adding the offset cannot overflow
    // into the header range.
    if(innerItemViewType >= Integer.MAX_VALUE / 2) {
      throw new IllegalArgumentException("your adapter's return value of " +
          "getViewTypeCount() must < Integer.MAX_VALUE / 2");
    }
    // Inner type 3 becomes 3 + 1073741823 = 1073741826.
    return innerItemViewType + Integer.MAX_VALUE / 2;
  }

  public int getHeadViewCount(){
    return addHeadView.size();
  }

  /**
   * Notifies a full change because every inner position shifts by one.
   */
  public void addHeadView(View head){
    addHeadView.add(head);
    notifyDataSetChanged();
  }

  public void setAdapter(RecyclerView.Adapter adapter){
    if(adapter != null && !(adapter instanceof RecyclerView.Adapter)) {
      throw new RuntimeException("your adapter must be a RecyclerView.Adapter");
    }
    // Reports the old inner items as removed and stops forwarding their changes before the adapter
    // is swapped.
    if(innerAdapter != null) {
      notifyItemRangeRemoved(getHeadViewCount(), innerAdapter.getItemCount());
      innerAdapter.unregisterAdapterDataObserver(mDataObserver);
    }

    innerAdapter=adapter;
    // Announces the new items right after the headers and forwards their later changes through
    // mDataObserver.
    notifyItemRangeInserted(getHeadViewCount(), innerAdapter.getItemCount());
    innerAdapter.registerAdapterDataObserver(mDataObserver);
  } 
  
  /**
   * Stores the values that header binding reads; it does not refresh the list by itself.
   */
  public void setStudentInfo(int studentID,boolean isTeacher,int classID){
    this.isTeacher=isTeacher;
    this.studentID=studentID;
    this.mClassID=classID;
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    mRecyclerView = recyclerView;
    // Forwards the attach so the inner adapter sees the same RecyclerView.
    innerAdapter.onAttachedToRecyclerView(recyclerView);
    if(mLayoutManager == null) {
      mLayoutManager = recyclerView.getLayoutManager();
    }
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    // Picks up the layout manager later if it was not yet set when the adapter was attached.
    if(mLayoutManager == null && mRecyclerView != null) {
      mLayoutManager = mRecyclerView.getLayoutManager();
    }
  }


  /**
   * Looks up the header widgets once per holder; it is created only for header view types.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {

    public TextView tvName,tvOld;
    public ImageView ivFinsh,ivPub,ivEdit;

    public ViewHolder(View itemView) {
      super(itemView);
      tvName= (TextView) itemView.findViewById(R.id.tv_name);
      tvOld= (TextView) itemView.findViewById(R.id.tv_old);
      ivFinsh= (ImageView) itemView.findViewById(R.id.iv_finsh);
      ivPub=(ImageView) itemView.findViewById(R.id.iv_pub);
      ivEdit=(ImageView) itemView.findViewById(R.id.iv_edit);
    }
  }
}
