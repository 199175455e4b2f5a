/*
 * Shows a class's members in a ListView, grouped under "老师" and "成员" section titles, with a
 * creator badge, an optional delete icon and a phone button. Every row asks the presenter for the
 * class creator and reads the previous row to decide whether its section title shows. Deleting
 * goes through a confirm dialog to the presenter. Calling uses a cached phone number when there is
 * one and otherwise asks the presenter to request it. setPresenter must be called before rows are
 * drawn, since getView and the click handlers use it without a null check.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassMemberEntity;
import com.dravivan.view.ClassMemberContract;

import java.util.ArrayList;
import java.util.List;

public class ClassMemberAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before setData; setData replaces it with the caller's list.
     */
    private List<ClassMemberEntity> mData = new ArrayList<>();

    private Context mContext;

    private ClassMemberContract.Presenter mPresenter;

    private int mClassID;

    /**
     * When true, delete icons appear on every row except the creator's.
     */
    private boolean chooseModel = false;

    public boolean getChooseModel() {

        return chooseModel;
    }

    public void setChooseModel(boolean chooseModel) {

        this.chooseModel = chooseModel;
    }

    public ClassMemberAdapter(Context context,int classID){

        super();


        this.mContext = context;

        this.mClassID = classID;

    }


    @Override
    public int getCount() {
        // Both branches give the list size, so an empty list yields zero rows.
        return mData.size()==0?0:mData.size();
    }

    @Override
    public Object getItem(int position) {

        return mData.get(position);

    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so row ids can't tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {

        ViewHolder holder = null;
        // A new row view caches its child views in a ViewHolder stored as the tag; a recycled view
        // reuses that holder.
        if (convert==null){


            holder = new ViewHolder();

            convert = View.inflate(mContext,R.layout.class_member_item,null);

            holder.head = (HeadView) convert.findViewById(R.id.head);

            holder.tvName = (TextView) convert.findViewById(R.id.tv_name);

            holder.tvTitle = (TextView) convert.findViewById(R.id.tv_title);

            holder.tvCreate = (TextView) convert.findViewById(R.id.tv_create);

            holder.ivDelete = (ImageView) convert.findViewById(R.id.iv_delete);

            holder.ivPhone = (ImageView) convert.findViewById(R.id.iv_phone);

            convert.setTag(holder);


        }else {
            holder = (ViewHolder) convert.getTag();
        }

        final ClassMemberEntity memberEntity = mData.get(position);

        // Queried on every bind, so creator changes show on the next redraw; a null result leaves
        // the creator badge as it was.
        ClassEntity classEntity = mPresenter.queryClassCreator(mClassID);

        //创建者不可被删除
        if (chooseModel){
            if (classEntity != null && classEntity.getCreateID() == memberEntity.getUserIID()) {
                holder.ivDelete.setVisibility(View.GONE);
            }else{
                holder.ivDelete.setVisibility(View.VISIBLE);
            }
        }else{
            holder.ivDelete.setVisibility(View.GONE);
        }

        if (classEntity!=null){

            if (classEntity.getCreateID()==memberEntity.getUserIID()){
                holder.tvCreate.setVisibility(View.VISIBLE);
            }else {
                holder.tvCreate.setVisibility(View.GONE);
            }
        }



        // A section title shows at position 0 and wherever the teacher flag differs from the
        // previous row. For rows teacher, teacher, member, titles show on rows 0 and 2. This
        // assumes the list is grouped by teacher flag.
        if (memberEntity.isTeacher()){
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText("老师");
            if ((position-1)!=-1){
                ClassMemberEntity memberEntity1 = mData.get(position-1);

                if (memberEntity1.isTeacher()==memberEntity.isTeacher()){
                    holder.tvTitle.setVisibility(View.GONE);
                }
            }
        }else {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText("成员");
            if ((position-1)!=-1){
                ClassMemberEntity memberEntity1 = mData.get(position-1);

                if (memberEntity1.isTeacher()==memberEntity.isTeacher()){
                    holder.tvTitle.setVisibility(View.GONE);
                }
            }
        }


        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(memberEntity);
            }
        });

        holder.tvName.setText(memberEntity.getUserName());

        holder.head.displayThumbHead(memberEntity.getUserIID());

        holder.ivPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cached user with an empty phone triggers a network request instead of a call;
                // with no cached user the click does nothing.
                UserEntity userEntity = mPresenter.getUserPhone(memberEntity.getUserIID());
                if (userEntity!=null){
                    //本地存储的数据
                    if (TextUtils.isEmpty(userEntity.getCellPhone())){//未查出数据
                        mPresenter.reqUserPhone(memberEntity.getUserIID());
                    }else {
                        // Only this path hands a number to the call listener.
                        mOnCallPhoneClick.onCallPhoneClick(userEntity.getCellPhone());
                    }
                }
            }
        });

        return convert;
    }

    private OnCallPhoneClick mOnCallPhoneClick;

    public interface OnCallPhoneClick{
        void onCallPhoneClick(String phone);
    }
    public void setOnCallPhoneClick(OnCallPhoneClick onCallPhoneClick){
        this.mOnCallPhoneClick = onCallPhoneClick;
    }

    static class ViewHolder{

        HeadView head;

        TextView tvName;

        TextView tvTitle;

        TextView tvCreate;

        ImageView ivDelete;

        ImageView ivPhone;

    }


    /**
     * Only the dialog's confirm button deletes, using this adapter's class id and the captured
     * member; any other button does nothing.
     */
    private void showDialog(final ClassMemberEntity memberEntity){

        DialogUtil.DialogParams params = new DialogUtil.DialogParams(null,mContext.getString(R.string.delete_member), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId()==R.id.dialog_sure_btn){
                    mPresenter.deleteClassMember(ClassMemberAdapter.this.mClassID,memberEntity.getUserIID());
                }
            }
        });

        DialogUtil.showTwoButtonDialog(mContext,params);
    }


    public void setData(List<ClassMemberEntity> list){

        this.mData = list;
    }


    public void setPresenter(ClassMemberContract.Presenter presenter){

        this.mPresenter = presenter;
    }
}
