/*
 * Shows collected items as rows with a title, a collect time, a logo loaded through Glide and a
 * checkbox for multi-select. The list passed to the constructor is used directly as the data
 * source. In choose mode the checkbox is visible, and each check or uncheck updates two lists in
 * step. checklist keeps the checked row positions, which restore the checkbox state when rows are
 * rebound, and arrayList keeps the matching entities, which callers read through getArrayList.
 */
package com.dravivan.circle.circlenew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivan.circle.R;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {
    private List<CollectionEntity> data = new ArrayList<>();
    /**
     * Positions of checked rows, stored as Integer objects so contains and remove compare by
     * value.
     */
    private List<Integer> checklist = new ArrayList<>();
    private boolean chooseModel = false;
    /**
     * Entities checked so far, in the order they were checked; getArrayList returns this same
     * list, not a copy.
     */
    ArrayList<CollectionEntity> arrayList = new ArrayList<>();

    public boolean getChooseModel() {
        return chooseModel;
    }

    /**
     * Only stores the flag; rows change only once the list is redrawn, for example by
     * notifyDataSetChanged.
     */
    public void setChooseModel(boolean chooseModel) {
        this.chooseModel = chooseModel;
    }

    private final Context mContext;

    private DisplayImageOptions options;

    public ArrayList<CollectionEntity> getArrayList() {
        return arrayList;
    }

    public CollectionAdapter(Context context, List<CollectionEntity> list) {
        // Keeps the caller's list reference, so getCount reflects later changes to that list.
        this.data = list;
        this.mContext = context;

        options = new DisplayImageOptions();
        options.setPlaceHolderResId(R.drawable.xuehao_home_icon_bg);
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (null == view) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_collection_layout, viewGroup, false);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        loadItemData(i, viewHolder);
        return view;
    }


    private void loadItemData(final int position, final ViewHolder viewHolder) {
        final CollectionEntity item = (CollectionEntity) getItem(position);

        viewHolder.title.setText(item.getTitle());
        viewHolder.time.setText(DateUtil.getTimeRange(item.getCollectTime()));

        // The logo URL is OkHttpUtils.getPhotoUrlZoom followed by the item's logo, and the same
        // drawable stands in while loading and on error.
        Glide.with(mContext).load(OkHttpUtils.getPhotoUrlZoom + item.getLogo()).placeholder(R.drawable.xuehao_home_icon_bg_two).error(R.drawable.xuehao_home_icon_bg_two).into(viewHolder.img);

        if (chooseModel) {
            viewHolder.ivGouxuan.setVisibility(View.VISIBLE);
        } else {
            // Leaving choose mode hides the box and also unchecks it.
            viewHolder.ivGouxuan.setVisibility(View.GONE);
            viewHolder.ivGouxuan.setChecked(false);
        }
        // The tag carries the position so the listener can test membership in checklist.
        viewHolder.ivGouxuan.setTag(new Integer(position));
        // Restores the checked state for this position, since the view may have been recycled from
        // another row.
        viewHolder.ivGouxuan.setChecked(checklist.contains(new Integer(position)) ? true : false);
        viewHolder.ivGouxuan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Checking adds the entity and position only when the position is not already in
                // checklist, so repeated events add no duplicates; unchecking removes both only
                // when the position is present.
                if (b) {
                    if (!checklist.contains(viewHolder.ivGouxuan.getTag())) {
                        arrayList.add(item);
                        checklist.add(new Integer(position));
                    }

                } else {
                    if (checklist.contains(viewHolder.ivGouxuan.getTag())) {
                        arrayList.remove(item);
                        // Boxing the position selects List.remove(Object), which removes that
                        // value rather than the element at that index; with checklist [5, 2],
                        // removing position 2 leaves [5], while remove(2) by index would be out of
                        // range.
                        checklist.remove(new Integer(position));
                    }
                }

            }
        });


    }

    class ViewHolder {
        TextView title;
        ImageView img;
        TextView time;
        CheckBox ivGouxuan;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.tv_news_title);
            img = (ImageView) view.findViewById(R.id.iv_news_icon);
            time = (TextView) view.findViewById(R.id.tv_collect_time);
            ivGouxuan = (CheckBox) view.findViewById(R.id.iv_gouxuan);
            view.setTag(this);
        }
    }

    /**
     * 与删除按钮的点击事件关联
     *
     * @param onDeleteBtnClickListener
     */
    public void setOnDeleteBtnClickListener(OnDeleteBtnClickListener onDeleteBtnClickListener) {

        this.onDeleteBtnClickListener = onDeleteBtnClickListener;
    }

    private OnDeleteBtnClickListener onDeleteBtnClickListener;


    /**
     * Callback type that takes the entity to delete, registered through
     * setOnDeleteBtnClickListener.
     */
    public interface OnDeleteBtnClickListener {

        void onDeleteBtnClickListener(CollectionEntity entity);
    }


}
