/*
 * Binds a list of classes to RecyclerView rows in one of two modes chosen by setData: itemType 2
 * shows each class's module shortcuts and group titles, and any other value shows a join button
 * instead. Each bind first fills the row's mode-dependent parts and click handlers on the main
 * thread. It then calls handleClassNameCountRed, which runs SDK queries for the creator nick,
 * member count, pending audits and own membership on a fixed pool. Their results are posted back
 * to the main thread. The row's tag holds the bound ClassEntity so that a late result for a
 * recycled row can be dropped.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.utils.UIUtils;
import com.dravivan.commonlibs.widget.GlideRoundTransform;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassMemberEntity;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;
import com.dravivan.viewholder.ClassListHolder;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 班级列表适配器
 */
public class ClassListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference from setData; null until then, which getItemCount reports as zero rows.
     */
    private List<ClassEntity> mData;

    private Context mContext;

    /**
     * Row mode from setData; 2 means the module layout, any other value the join-button layout.
     */
    private int mItemType;

    public ClassListAdapter(Context context) {
        super();

        this.mContext = context;
    }

    @Override
    public int getItemCount() {

        return mData==null?0:mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent for layout params but not attached, as RecyclerView attaches it
        // itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_class_list,parent,false);
        ClassListHolder holder = new ClassListHolder(view);

        return holder;
    }


    @DebugLog
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {


        ClassListHolder holder = (ClassListHolder) viewHolder;

        final ClassEntity classEntity = mData.get(position);
        // Set before the async work starts so the posted callback can compare this tag with its
        // own entity and skip a holder that has since been rebound.
        holder.itemView.setTag(classEntity);

        handleClassNameCountRed(classEntity,holder);

        if (mItemType==2){

            holder.rlClassMoudle.setVisibility(View.VISIBLE);

            holder.tvAddClass.setVisibility(View.GONE);
            // The title heads a run of rows with the same creator, so the first row always shows
            // it.
            if (position==0){
                holder.tvClassTypeTitle.setVisibility(View.VISIBLE);
            }else {
                ClassEntity classEntityLase = mData.get(position-1);

                // The title shows only where the creator changes and one side is the current user.
                // With self id 7: previous creator 5 and current 5 gives GONE; previous 7 and
                // current 9 gives VISIBLE; previous 8 and current 9 gives GONE. This relies on the
                // list being grouped so that self-created classes sit together.
                holder.tvClassTypeTitle.setVisibility(classEntityLase.getCreateID()==classEntity.getCreateID()?View.GONE:(classEntityLase.getCreateID()==YueyunClient.getSelfId()||classEntity.getCreateID()==YueyunClient.getSelfId())?View.VISIBLE:View.GONE);
            }
        }else {


            holder.rlClassMoudle.setVisibility(View.GONE);

            holder.tvAddClass.setVisibility(View.VISIBLE);

            holder.tvClassTypeTitle.setVisibility(View.GONE);

        }
        // Read after both branches, so in the join layout the title is always gone and the
        // separator view always shows.
        boolean isClassType = holder.tvClassTypeTitle.getVisibility()==View.VISIBLE;
        holder.view.setVisibility(isClassType?View.GONE:View.VISIBLE);
        // Set even when the title is hidden, so a recycled holder that becomes visible already has
        // the right label.
        holder.tvClassTypeTitle.setText(classEntity.getCreateID() ==YueyunClient.getSelfId()? mContext.getString(R.string.my_create_class): mContext.getString(R.string.my_join_class));

        // Each listener captures this bind's entity, and rebinding replaces it, so a click always
        // reports the row now shown.
        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClassListItemClickListener!=null){
                    mOnClassListItemClickListener.onListItemClick(classEntity.getClassID());
                }
            }
        });


        holder.llClassNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClassListItemClickListener!=null){
                    mOnClassListItemClickListener.onClassNotifyClick(classEntity.getClassID(),classEntity.getClassName());
                }
            }
        });

        holder.llClassAblum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClassListItemClickListener!=null){
                    mOnClassListItemClickListener.onClassAblumClick(classEntity.getClassID(),classEntity.getClassName());
                }
            }
        });

        holder.llClassNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClassListItemClickListener!=null){
                    mOnClassListItemClickListener.onClassNumberClick(classEntity.getClassID());
                }
            }
        });
    }

    /**
     * Fills the rest of the row from SDK queries that run off the main thread. The member list is
     * filled into a fresh list, while the audit list and the own-class lookup are returned. All
     * results are final locals so the posted Runnable can read them.
     */
    private void handleClassNameCountRed(final ClassEntity classEntity, final ClassListHolder holder) {

        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
            @Override
            public void run() {

                final String userNick = YueyunClient.getFriendService().getUserNick(classEntity.getCreateID());

                final List<ClassMemberEntity> classMemberEntities = new ArrayList<>();
                YueyunClient.getClassSercice().queryMemberList(classMemberEntities,classEntity.getClassID());


                final List<AuditUserEntity> auditUserEntities = YueyunClient.getClassSercice().queryAuditUser(classEntity.getClassID());

                // A non-null result is taken to mean the current user already belongs to this
                // class; it drives the join button's look and whether it reacts.
                final ClassEntity myISJoinClass = YueyunClient.getClassSercice().queryClass(classEntity.getClassID());

                // View updates must run on the main thread, so the results are handed over through
                // the main Handler.
                HandlerUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        // The holder may have been rebound to another row while the query ran.
                        if (holder.itemView.getTag() != classEntity) {
                            return;
                        }

                        holder.teacherName.setText(String.format(mContext.getString(R.string.class_creater),userNick));
                        holder.tvName.setText(classEntity.getClassName());
                        holder.classCode.setText(String.format(mContext.getString(R.string.class_code),classEntity.getClassCode()));
                        // A 5dp rounding transform; the four false flags exclude no corner, so all
                        // corners are rounded.
                        GlideRoundTransform glideRoundTransform = new GlideRoundTransform(mContext, UIUtils.dp2px(5));
                        glideRoundTransform.setExceptCorner(false,false,false,false);
                        // An empty logo loads an empty string instead of the zoom URL prefix plus
                        // the logo path; the error drawable covers failed loads. Memory cache is
                        // skipped for these logos.
                        Glide.with(mContext)
                                .load(TextUtils.isEmpty(classEntity.getClassLogo())?"":OkHttpUtils.getPhotoUrlZoom +classEntity.getClassLogo())
                                .asBitmap()
                                .skipMemoryCache(true)
                                .transform(glideRoundTransform)
                                .error(R.drawable.banshou_icon_class_head_default)
                                .into(holder.ivClassLogo);

                        // The count is the member list size with the "人" suffix, and the label is
                        // hidden when the list is empty.
                        holder.tvCount.setText(classMemberEntities.size()+"人");

                        holder.tvCount.setVisibility(classMemberEntities.size()==0?View.GONE:View.VISIBLE);

                        // The unread marker needs both a non-empty audit list and audit push
                        // enabled; either one failing hides it.
                        holder.tvInviteUnread.setVisibility(auditUserEntities.size()==0||!YueyunClient.getClassSercice().getAuditPush()? View.GONE : View.VISIBLE);

                        // The button is grey for classes already joined and green otherwise, and
                        // its click handler repeats the same null check so joined classes never
                        // fire onAddClassClick.
                        if (myISJoinClass!=null){

                            holder.tvAddClass.setTextColor(mContext.getResources().getColor(R.color.color_d7d7d7));

                            holder.tvAddClass.setBackgroundResource(R.drawable.class_not_to_join_bg);

                        }else {
                            holder.tvAddClass.setTextColor(mContext.getResources().getColor(R.color.color_4fba77));

                            holder.tvAddClass.setBackgroundResource(R.drawable.class_list_add_class_bg);

                        }
                        holder.tvAddClass.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mOnClassListItemClickListener!=null&&myISJoinClass==null){
                                    mOnClassListItemClickListener.onAddClassClick(classEntity.getClassID());
                                }
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Set through setOnClassListItemClickListener; every handler checks it for null, so clicks do
     * nothing while it is unset.
     */
    OnClassListItemClickListener mOnClassListItemClickListener;
    public interface OnClassListItemClickListener{

        public void onListItemClick(int classID);

        public void onClassNotifyClick(int classID,String className);

        public void onClassAblumClick(int classID,String className);

        public void onClassNumberClick(int classID);

        public void onAddClassClick(int classID);

    }


    public void setOnClassListItemClickListener(OnClassListItemClickListener onClassListItemClickListener){

        this.mOnClassListItemClickListener = onClassListItemClickListener;
    }

    /**
     * Stores the list reference and the row mode together, because onBindViewHolder reads both for
     * every row.
     */
    public void setData(List<ClassEntity> data, int itemType){

        this.mData = data;

        this.mItemType = itemType;
    }

}
