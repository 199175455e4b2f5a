/*
 * Turns a mixed list of users, friend invites and groups into rows that each show a head thumbnail
 * and a title. setData supplies the list by reference. getView then chooses the title text and the
 * id for the head by each element's runtime type.
 */
package com.dravivan.ent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.friend.entities.FriendInvite;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;

import java.util.ArrayList;
import java.util.List;

public class IconTitleAdapter extends BaseAdapter{
	/**
	 * A raw list lets one adapter hold all three entity types. setData swaps the reference without
	 * copying or notifying, so callers must call notifyDataSetChanged themselves.
	 */
	private List mList = new ArrayList();
	
	Context mContext;
	
	private MediaFileHelper fileHelper;

	private List getDate(){
		return mList;
	}
	
	public void setData(List list){
		mList = list;
	}
	
	@Override
	public int getCount() {
		return getDate().size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if( convertView == null ){
			convertView = mInflater.inflate(R.layout.search_friend_item, null);
			holder = new ViewHolder();
			holder.icon = (HeadView) convertView.findViewById(R.id.head_view_small);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.friendStatus = (TextView) convertView.findViewById(R.id.friend_flag);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Object data = getDate().get(position);
		// Types are checked in this order. An element of any other type leaves a recycled row
		// showing its previous title and head.
		if(data instanceof UserEntity){
			UserEntity user = (UserEntity)data;
			holder.title.setText(user.getUserNameOrIid());
			holder.icon.displayThumbHead(user.getUserId());
		}else if (data instanceof FriendInvite) {	
			FriendInvite user = (FriendInvite)data;
			holder.title.setText(user.getUserName());
			holder.icon.displayThumbHead(user.getUserId());
		}else if (data instanceof GroupEntity) {
			GroupEntity user = (GroupEntity)data;
			holder.title.setText(user.getGroupName());
			// A group row shows the sponsor's head.
			holder.icon.displayThumbHead(user.getSponsorId());
		}
		
		return convertView;
	}
	
	public IconTitleAdapter(Context context){
		mContext = context;
		fileHelper = new MediaFileHelper(context);
		mInflater = LayoutInflater.from(context);
	}
	
	private LayoutInflater mInflater;
	
	public final class ViewHolder{
		public HeadView icon;
		public TextView title;
		public TextView friendStatus;
	}

	public Object getData(int position){
		return mList.get(position);
	}
	/**
	 * Clears the list currently held, which after setData is the caller's own list, and then
	 * redraws.
	 */
	public void cleanData(){
		mList.clear();
		notifyDataSetChanged();
	}
}
