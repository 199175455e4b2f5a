/*
 * Lists user entries as rows with a head image and nickname, plus a special row marked by user id
 * -1 that starts creation of a new entry, and lets the user select at most one row by tapping. The
 * selection lives in mIntegerArrayList, which every tap clears before storing at most one id.
 * getView compares each row's id with that stored id to choose the selected or unselected check
 * image. Tapping the -1 row only clears the selection and fires OnCreateBabyClickListener. Callers
 * read the pick through getIntegerArrayList after supplying rows with setData.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.view.AddClassContract;

import java.util.ArrayList;
import java.util.List;

public class AddBabyAdapter extends BaseAdapter {
    private AddClassContract.Presenter mPresenter;

    /**
     * Selected user id. Each tap clears it first, so it holds zero or one element, and empty means
     * nothing is selected.
     */
    private ArrayList<Integer> mIntegerArrayList = new ArrayList<>();

    private Context mContext;

    private List<MyAboutUser> mData = new ArrayList<>();

    private OnCreateBabyClickListener mOnCreateBabyClickListener;

    public AddBabyAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size() == 0 ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view carries its ViewHolder in its tag, so the findViewById lookups run only
        // once per inflated row.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.add_baby_item, null);
            convertView.setTag(holder);

            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

            holder.headview = (HeadView) convertView.findViewById(R.id.headview);

            holder.iv = (ImageView) convertView.findViewById(R.id.iv);

            holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        final MyAboutUser myAboutUser = mData.get(position);

        // An id of -1 marks the create row. It shows a fixed label and icon and hides the check
        // image, because that row never enters the selection.
        if (myAboutUser.getUserIDD() == -1) {
            holder.tvName.setText("创建宝宝");
            holder.headview.displayImageRes(R.drawable.banshou_icon_main_tab_pub);
            holder.iv.setVisibility(View.GONE);
        } else {
            // Ordinary rows look up the nickname from the friend service by user id.
            String userNick = YueyunClient.getFriendService().getUserNick(myAboutUser.getUserIDD());
            holder.tvName.setText(userNick);
            holder.headview.displayThumbHead(myAboutUser.getUserIDD());
            holder.iv.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on every bind so it captures this row's entry rather than the
        // entry a recycled view showed before.
        holder.rl.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {



                // Clearing first keeps the selection single: any tap drops the previous pick.
                mIntegerArrayList.clear();

                if (myAboutUser.getUserIDD() == -1) {


                    notifyDataSetChanged();

                    // The listener must be set through setOnCreateBabyClickListener before a user
                    // can tap this row.
                    mOnCreateBabyClickListener.onCreateBabyClickListener();

                }else {

                    // For example, tapping the row of user 42 leaves the list as [42], and the
                    // redraw marks only that row.
                    mIntegerArrayList.add(myAboutUser.getUserIDD());



                    notifyDataSetChanged();
                }

            }



        });

            // The selected image is set only when the row's id equals the stored id. Every other
            // case, including an empty selection, sets the unselected image so a recycled view
            // doesn't keep a stale check.
            if (mIntegerArrayList.size() > 0) {
                Integer integer = mIntegerArrayList.get(0);
                if (myAboutUser.getUserIDD()== integer) {

                    holder.iv.setImageResource(R.drawable.banshou_add_school_type_yes_sel_icon_new);
                }else {

                    holder.iv.setImageResource(R.drawable.xuehao_add_school_type_no_sel_icon_new);
                }
            }else {
                holder.iv.setImageResource(R.drawable.xuehao_add_school_type_no_sel_icon_new);
            }






        return convertView;

    }
    public interface  OnCreateBabyClickListener {
        void onCreateBabyClickListener();
    }

    public void setOnCreateBabyClickListener(OnCreateBabyClickListener onCreateBabyClickListener) {
        this.mOnCreateBabyClickListener = onCreateBabyClickListener;
    }

    static class ViewHolder {
        TextView tvName;

        HeadView headview;

        ImageView iv;

        RelativeLayout rl;

    }

    /**
     * Returns the adapter's own list, so callers see later taps, and any change they make alters
     * what the adapter draws.
     */
    public ArrayList<Integer> getIntegerArrayList() {
        return mIntegerArrayList;
    }

    /**
     * Keeps the caller's list by reference without redrawing, so call notifyDataSetChanged
     * afterwards. getCount reads its size, so the list must not be null.
     */
    public void setData(List<MyAboutUser> data) {
        mData = data;
    }

    public void setPresenter(AddClassContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
