/*
 * Supplies a list view with one row per shared folder. The constructor and setData take the list
 * (null becomes an empty list), and setData redraws. getView fills each row from its ShareFileDir,
 * showing the file count only when the folder grants permission.
 */
package com.dravivan.org.mvp.fileshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir;

import java.util.ArrayList;
import java.util.List;

/** Rows of an org's shared folders: name, and the file count (or "no permission"). */
public class ShareFileFolderAdapter extends BaseAdapter {
    private final Context context;
    private List<ShareFileDir> dirs;

    public ShareFileFolderAdapter(Context context, List<ShareFileDir> dirs) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getItem never see a null dirs.
        this.dirs = dirs == null ? new ArrayList<ShareFileDir>() : dirs;
    }

    public void setData(List<ShareFileDir> dirs) {
        // Keeps the caller's list by reference rather than copying it, so later changes the caller
        // makes to it appear at the next redraw.
        this.dirs = dirs == null ? new ArrayList<ShareFileDir>() : dirs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dirs.size();
    }

    @Override
    public ShareFileDir getItem(int position) {
        return dirs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and a new one is inflated only when none is given. Both text
        // views are set on every call, so a reused row never keeps another folder's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_folder, parent, false);
        }
        ShareFileDir dir = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(dir.getName());
        TextView info = (TextView) convertView.findViewById(R.id.tv_info);
        if (dir.hasPermission()) {
            // The count fills the sharefile_count string; a folder with 3 files passes 3 as its
            // argument.
            info.setText(context.getString(R.string.sharefile_count, dir.getFileCount()));
        } else {
            info.setText(R.string.sharefile_locked);
        }
        return convertView;
    }
}
