/*
 * Lists the user's classes in a ListView, split into classes the current user created and classes
 * they joined, with a section title wherever the grouping changes. getView reuses rows through
 * ViewHolder tags and decides title visibility by comparing each class's creator with the previous
 * row's. The rest of the row is filled by handleClassNameCountRed, which queries the creator
 * nickname, member list and pending audit users on a thread pool. It then posts the results to the
 * main thread, skipping rows that were rebound in the meantime. Titles only read as sections when
 * each group's rows are adjacent.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.widget.roundedimageview.RoundedImageView;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassMemberEntity;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class MyClassListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * setData stores the caller's list itself rather than a copy, so it must not be null, since
     * getCount reads its size.
     */
    private List<ClassEntity> mData = new ArrayList<>();
    private final DisplayImageOptions mDefaultOptions;


    public MyClassListAdapter(Context context) {
        mContext = context;
        mDefaultOptions = new DisplayImageOptions();
        mDefaultOptions.setPlaceHolderResId(R.drawable.banshou_icon_class_head_default);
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
        // Every row reports id 0, so item ids carry no meaning for this list.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the XML root's layout params are not applied here.
            convertView = View.inflate(mContext,R.layout.my_class_list_item,null);
            convertView.setTag(holder);

            holder.tvClassTypeTitle = (TextView) convertView.findViewById(R.id.tvClassTypeTitle);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.classCode = (TextView) convertView.findViewById(R.id.class_code);
            holder.teacherName = (TextView) convertView.findViewById(R.id.teacher_name);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tvInviteUnread = (ImageView) convertView.findViewById(R.id.tv_invite_unread);
            holder.ivClassLogo = (RoundedImageView) convertView.findViewById(R.id.iv_logo);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        ClassEntity classEntity = mData.get(position);

        // Name, code, creator, member count, badge and logo are filled asynchronously by this
        // call; only the section title is set synchronously below.
        handleClassNameCountRed(classEntity, holder);

        if (position == 0){
            holder.tvClassTypeTitle.setVisibility(View.VISIBLE);
        }else {
            ClassEntity classEntityLase = mData.get(position - 1);
            // Same creator as the previous row means same group, so no title. Different creators
            // open a new title only when one of the two is the current user. Example: creators
            // [self, self, A, B] show titles on rows 0 and 2 only, so classes by various other
            // creators stay under one joined title.
            if (classEntityLase.getCreateID() == classEntity.getCreateID()) {
                holder.tvClassTypeTitle.setVisibility(View.GONE);
            } else if ((classEntityLase.getCreateID() == YueyunClient.getSelfId()) || (classEntity.getCreateID() == YueyunClient.getSelfId())) {
                holder.tvClassTypeTitle.setVisibility(View.VISIBLE);
            } else {
                holder.tvClassTypeTitle.setVisibility(View.GONE);
            }
        }

        // The title text depends only on whether the current user created this class.
        if (classEntity.getCreateID() == YueyunClient.getSelfId()){
            holder.tvClassTypeTitle.setText(mContext.getString(R.string.my_create_class));
        }else {
            holder.tvClassTypeTitle.setText(mContext.getString(R.string.my_join_class));
        }
        return convertView;
    }

    private void handleClassNameCountRed(final ClassEntity classEntity, final ViewHolder holder) {
        // Records which class this holder now shows; the posted update compares against it and
        // drops results for a class the row no longer displays.
        holder.boundEntity = classEntity;
        // The nickname, member and audit lookups run on the fixed thread pool, and every view
        // change goes back through the main handler.
        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
            @Override
            public void run() {
                final String userNick = YueyunClient.getFriendService().getUserNick(classEntity.getCreateID());
                // queryMemberList fills this list in place; its size becomes the member count.
                final List<ClassMemberEntity> classMemberEntities = new ArrayList<>();
                YueyunClient.getClassSercice().queryMemberList(classMemberEntities,classEntity.getClassID());
                final List<AuditUserEntity> auditUserEntities = YueyunClient.getClassSercice().queryAuditUser(classEntity.getClassID());
                HandlerUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The row may have been recycled for another class meanwhile.
                        if (holder.boundEntity != classEntity) {
                            return;
                        }
                        holder.teacherName.setText(String.format(mContext.getString(R.string.class_creater), userNick));
                        // No members hides the count; otherwise the size is shown with the 人
                        // suffix, so 12 members display as "12人".
                        if (classMemberEntities.size() == 0){
                            holder.tvCount.setVisibility(View.GONE);
                        }else {
                            holder.tvCount.setVisibility(View.VISIBLE);
                            holder.tvCount.setText(classMemberEntities.size() + "人");
                        }
                        // The invite badge shows only when there is at least one pending audit
                        // user and getAuditPush returns true.
                        if ((auditUserEntities.size() == 0) || (!YueyunClient.getClassSercice().getAuditPush())){
                            holder.tvInviteUnread.setVisibility(View.GONE);
                        }else {
                            holder.tvInviteUnread.setVisibility(View.VISIBLE);
                        }
                        holder.tvName.setText(classEntity.getClassName());
                        holder.classCode.setText(String.format(mContext.getString(R.string.class_code), classEntity.getClassCode()));


                        // An empty logo value loads an empty string; otherwise the logo is
                        // appended to OkHttpUtils.getPhotoUrlZoom, and a failed load shows the
                        // default class head.
                        Glide.with(mContext)
                                .load(TextUtils.isEmpty(classEntity.getClassLogo()) ? "" :
                                        OkHttpUtils.getPhotoUrlZoom + classEntity.getClassLogo())
                                .error(R.drawable.banshou_icon_class_head_default)
                                .into(holder.ivClassLogo);
                    }
                });
            }
        });
    }

    public void setData(List<ClassEntity> data) {
        mData = data;
    }

    /**
     * A per-row cache of views plus the entity last bound, stored as the row's tag.
     */
    static class ViewHolder {
        TextView classCode;
        RoundedImageView ivClassLogo;
        TextView teacherName;
        TextView tvCount;
        ImageView tvInviteUnread;
        TextView tvName;
        TextView tvClassTypeTitle;
        ClassEntity boundEntity;
    }
}
