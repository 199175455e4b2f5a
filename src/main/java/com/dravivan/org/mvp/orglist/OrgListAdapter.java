/*
 * Row adapter for a grouped organization list built on GroupListStyleAdapter, which receives
 * orderType and provides getItem, getCount, isShowTitle and getFirstChar. getView inflates a row,
 * or reuses one through its ViewHolder tag. loadListItemData then fills the logo, name, type flag,
 * unread dot, divider and an optional section label. Visibilities are set in both branches because
 * rows are recycled.
 */
package com.dravivan.org.mvp.orglist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.GroupListStyleAdapter;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

public class OrgListAdapter extends GroupListStyleAdapter {

	/**
	 * One rounded-image option set shared by every row, with its own placeholder.
	 */
	private DisplayImageOptions displayImageOptions;

	public OrgListAdapter(Context context, int orderType) {
		super(context, orderType);
		displayImageOptions = new DisplayImageOptions();
		displayImageOptions.setShowRound(true);
		displayImageOptions.setPlaceHolderResId(R.drawable.xuehao_head);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.org_list_item, null, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding runs for new and reused rows alike.
		loadListItemData(position, holder);
		return convertView;
	}

	class ViewHolder {
		ImageView imgHead, imgHeadFlag;
		TextView tvNick, txtLable;
		View diver;
		ImageView msgTip;
        View item;

		ViewHolder(View convertView) {
			imgHead = (ImageView) convertView.findViewById(R.id.img_head);
			imgHeadFlag = (ImageView) convertView.findViewById(R.id.icon_photo_flag);

			tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
			diver = (View) convertView.findViewById(R.id.diver);
			txtLable = (TextView) convertView.findViewById(R.id.txt_lable);
			msgTip = (ImageView) convertView.findViewById(R.id.msg_tip);
            item = convertView.findViewById(R.id.item);
			convertView.setTag(this);
		}

	}

	private void loadListItemData(int position, ViewHolder holder) {
        // The background is reset on every bind.
        holder.item.setBackgroundResource(R.drawable.list_item_selector);
		OrgEntity orgItem = (OrgEntity) getItem(position);
		if (orgItem != null) {
			YImageLoader.getInstance().displayThumbImage(orgItem.getLogoId(),
					holder.imgHead, displayImageOptions);
			holder.tvNick.setText(orgItem.getOrgName());
			// A type value of 5 shows the photo flag icon; any other type hides it.
			if (orgItem.getType() == 5) {
				holder.imgHeadFlag.setVisibility(View.VISIBLE);
			} else {
				holder.imgHeadFlag.setVisibility(View.GONE);
			}

			// The dot shows only for a positive unread count.
			if(orgItem.getUnReadCount() > 0) {
				holder.msgTip.setVisibility(View.VISIBLE);
			}else {
				holder.msgTip.setVisibility(View.GONE);
			}
		}

		// The divider shows under every row but the last; with 3 rows, positions 0 and 1 show it
		// and position 2 hides it.
		if (position + 1 < getCount()) {
			holder.diver.setVisibility(View.VISIBLE);
		} else {
			holder.diver.setVisibility(View.GONE);
		}

		// Where isShowTitle returns true, the label shows the first character of the item's
		// pinyin, appended to an empty string to make text for setText.
		if (this.isShowTitle(orgItem, position)) {
			holder.txtLable.setVisibility(View.VISIBLE);
			holder.txtLable.setText((getFirstChar(orgItem.getPinyin())) + "");

		} else {
			holder.txtLable.setVisibility(View.GONE);
		}

	}

}
