/*
 * Adapts a list of OrgEntity items to rows that show a round logo, the organization name and a
 * flag icon. setData replaces the backing list. getView inflates or reuses a row together with its
 * Holder, and each finished logo download in MediaFileHelper redraws all rows through
 * fileDownLoadCallback.
 */
package com.dravivan.org.orglist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织号 组织列表adapter
 */
public class OrgListAdapter_bak extends BaseAdapter {

    /**
     * Backing list; getCount, getItem and getView all read it, so each position is an index into
     * it.
     */
    private List<OrgEntity> mOrgViewList = new ArrayList<OrgEntity>();

    /**
     * Keeps the context for inflating rows and uses it to create the image helper, whose download
     * callback is wired here.
     */
    OrgListAdapter_bak(Context context) {
        mContext = context;
        mediaFileHelper = new MediaFileHelper(context);
        mediaFileHelper.setFileDownLoadCallback(fileDownLoadCallback);
    }

    @Override
    public int getCount() {
        return mOrgViewList.size();
    }

    /**
     * 设置更新数据
     *
     * @param list
     */
    public void setData(List<OrgEntity> list) {
        // Copies the given items into the held list, so later changes to the caller's list do not
        // show. It does not notify the view, so callers must call notifyDataSetChanged afterwards.
        mOrgViewList.clear();
        mOrgViewList.addAll(list);
    }


    @Override
    public OrgEntity getItem(int position) {
        return mOrgViewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot and not the organization after
        // setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A null convertView means a fresh row, which is inflated with its views cached in a
        // Holder tag; a recycled row gets its Holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.org_list_item, parent, false);
            holder = new Holder();
            holder.imgHead = (ImageView) convertView.findViewById(R.id.img_head);// 头像
            holder.imgHeadFlag = (ImageView) convertView.findViewById(R.id.icon_photo_flag);
            holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);// 昵称
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        OrgEntity moment = getItem(position);
        // For a null entry the row is returned as inflated or recycled, without being updated.
        if (moment != null) {
            mediaFileHelper.showImgRoundDownload(moment.getLogoId(), holder.imgHead, position, R.drawable.org_default_logo);
            holder.tvNick.setText(moment.getOrgName());
            // Type 4 shows the flag and every other type hides it, which also clears a flag left
            // on a recycled row.
            if (moment.getType() == 4) {
                holder.imgHeadFlag.setVisibility(View.VISIBLE);
            } else {
                holder.imgHeadFlag.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class Holder {
        ImageView imgHead;
        ImageView imgHeadFlag;
        TextView tvNick;
    }

    Context mContext;

    MediaFileHelper mediaFileHelper;

    /**
     * Any finished logo download redraws all rows.
     */
    MediaFileHelper.FileDownLoadCallback fileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams obj) {
            notifyDataSetChanged();
        }
    };
}
