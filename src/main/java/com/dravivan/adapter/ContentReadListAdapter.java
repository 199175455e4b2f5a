/*
 * Lists the readers of a class content item, showing each one's thumbnail avatar and the name the
 * presenter resolves from the class id and the reader id. Rows reuse a ViewHolder kept in the view
 * tag. setPresenter must be called before rows are drawn, because getView calls it without a null
 * check.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.ClassModuleContract;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ContentRead;

import java.util.List;

public class ContentReadListAdapter extends BaseAdapter {

    /**
     * Null until setData, which getCount reports as zero rows.
     */
    private List<ContentRead> mData;

    private Context mContext;

    private ClassModuleContract.Presenter mPresenter;

    /**
     * Passed with each reader id so the presenter can look the name up within this class.
     */
    private int mClassID;

    public ContentReadListAdapter(Context context,int classID){

        super();

        this.mContext = context;

        this.mClassID = classID;
    }

    @Override
    public int getCount() {


        return mData==null?0:mData.size();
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
    public View getView(int position, View convert, ViewGroup parent) {


        ViewHolder holder = null;

        // The holder is tagged before its fields are filled; this works because the tag holds the
        // same object that is filled in next.
        if (convert==null){

            holder = new ViewHolder();

            convert = View.inflate(mContext, R.layout.item_content_read_list,null );

            convert.setTag(holder);

            holder.headview = (HeadView) convert.findViewById(R.id.headview);

            holder.tvName = (TextView) convert.findViewById(R.id.tv_name);

            holder.tvRead = (TextView) convert.findViewById(R.id.tv_read);


            holder.ivRead = (ImageView) convert.findViewById(R.id.iv_read);
        }else {

            holder = (ViewHolder) convert.getTag();
        }
        ContentRead contentRead = mData.get(position);

        holder.headview.displayThumbHead(contentRead.getReadIID());

        // The displayed name comes from the presenter per bind, not from the ContentRead entry.
        holder.tvName.setText(mPresenter.reqGetClassUserName(mClassID,contentRead.getReadIID()));

        return convert;
    }

    static class  ViewHolder{

        HeadView headview;

        TextView tvName;

        TextView tvRead;

        ImageView ivRead;

    }

    public void setData(List<ContentRead> data){

        this.mData = data;
    }


    public void setPresenter(ClassModuleContract.Presenter presenter){

        this.mPresenter = presenter;
    }
}
