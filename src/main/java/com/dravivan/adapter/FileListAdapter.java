/*
 * Lists class files with their name, a relative time from the timestamp, the publisher name from
 * the presenter, and an icon picked from the file extension. Rows reuse a ViewHolder kept in the
 * view tag. setPresenter must be called before rows are drawn, since getView calls it without a
 * null check.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassFileEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.view.FileContract;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount works before setData; setData swaps in the caller's list by
	 * reference.
	 */
	private ArrayList<ClassFileEntity> mData = new ArrayList<>();

	private Context mContext;

	private FileContract.Presenter mPresenter;

	public FileListAdapter(Context context) {
		super();
		
		this.mContext =  context;
	}

	@Override
	public int getCount() {
		// Both branches give the list size.
		return mData.size() == 0 ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convert, ViewGroup parent) {

		ViewHolder holder = null;

		if (convert == null) {


			holder = new ViewHolder();

			convert = View.inflate(mContext,R.layout.class_result_item,null);

			convert.setTag(holder);

			holder.tvResultName = (TextView) convert.findViewById(R.id.tv_result_name);

			holder.tvTime = (TextView) convert.findViewById(R.id.tv_time);

			holder.tvPubTeacher = (TextView) convert.findViewById(R.id.tv_pub_teacher);

			holder.ivFileType = (ImageView) convert.findViewById(R.id.iv_file_type);

		}else {

			holder = (ViewHolder) convert.getTag();
		}


		ClassFileEntity entity = mData.get(position);

		// The publisher field is turned into a display name by the presenter on every bind.
		String userName = mPresenter.getUserName(entity.getPublisher());

		holder.tvResultName.setText(entity.getFileName());

		holder.tvTime.setText(DateUtil.getTimeRange(entity.getTimestamp()));

		holder.tvPubTeacher.setText(userName);

		// 处理后缀名
		String fileName = entity.getFileName();
		// The extension is taken from the last dot, dot included: "plan.v2.docx" gives ".docx",
		// and a name with no dot gives "", which falls to the default icon.
		int indexOf = fileName.lastIndexOf(".");
		String type = indexOf == -1 ? "" : fileName.substring(indexOf, fileName.length());

		// Matching is exact and case-sensitive, so ".PDF" or ".JPG" show the generic icon.
		switch (type) {
			case ".doc":
			case ".docx":
				holder.ivFileType.setImageResource(R.drawable.xuehao_file_type_word);
				break;
			case ".ppt":
			case ".pptx":
				holder.ivFileType.setImageResource(R.drawable.xuehao_file_type_ppt);
				break;
			case ".pdf":
				holder.ivFileType.setImageResource(R.drawable.xuehao_file_type_pdf);
				break;
			case ".xls":
			case ".xlsx":
				holder.ivFileType.setImageResource(R.drawable.xuehao_file_type_xls);
				break;
			case ".txt":
				holder.ivFileType.setImageResource(R.drawable.xuehao_file_type_txt);
				break;
			case ".jpg":
			case ".jpeg":
			case ".png":
				holder.ivFileType.setImageResource(R.drawable.xuehao_file_type_photo);
				break;
			default:
				holder.ivFileType.setImageResource(R.drawable.xuehao_file_type_other);
				break;
		}
		return convert;
	}

	static class ViewHolder{

		TextView tvResultName;

		TextView tvTime;

		TextView tvPubTeacher;

		ImageView ivFileType;
	}


	public void setData(ArrayList<ClassFileEntity> entityList) {

		this.mData = entityList;
	}
	
	public void setPresenter(FileContract.Presenter presenter){
		
		this.mPresenter = presenter;
	}
}
