/*
 * Shows the classes the current user has joined but did not create, in a list whose rows open the
 * class home screen, with an add button that opens the add-class screen. onCreateView registers a
 * notifier and then builds the list. initData has the class service fill mData and copies the
 * matching entries into myJoinClass, which is the list the adapter was given. The adapter and item
 * clicks share myJoinClass, so list positions index straight into it. The notifier only redraws
 * the list and does not run the filter again.
 */
package com.dravivan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravivan.activity.AddClassActivity;
import com.dravivan.activity.ClassHomeActivity;
import com.dravivan.adapter.MyClassListAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;

import java.util.ArrayList;
import java.util.List;

public class MyJoinClassFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mActList;

    private MyClassListAdapter mAdapter;

    /**
     * Scratch buffer that the class service fills with the user's classes. It is cleared and
     * refilled on each initData.
     */
    private List<ClassEntity> mData = new ArrayList<>();

    /**
     * Filtered subset the adapter shows. The same instance is handed to setData, so changes appear
     * once notifyDataSetChanged is called.
     */
    private List<ClassEntity> myJoinClass = new ArrayList<>();

    private INotifyCallBack mNotify = new INotifyCallBack() {

        @Override
        public void notifyCallBack(Object object) {
            // The callback object must be a UIData, or the cast throws ClassCastException.
            UIData uiData = (UIData) object;
            // Only one function id is handled and any other id is ignored. The handled id redraws
            // from myJoinClass as it stands, without querying again.
            switch (uiData.getFuncId()) {
                case 318767616:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_join_class, null);
        // Registered before initView and paired with unRegistNotifiers in onDestroyView, so each
        // created view holds one registration.
        YueyunClient.getFriendService().registNotifiers(mNotify, 318767616);
        initView(view);
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.tv_add).setOnClickListener(this);
        mActList = (ListView) view.findViewById(R.id.act_list);
        mAdapter = new MyClassListAdapter(getActivity());
        mAdapter.setData(myJoinClass);
        mActList.setAdapter(mAdapter);
        // The empty view shows whenever the filter leaves no class.
        mActList.setEmptyView(view.findViewById(R.id.tv_no_class));
        mActList.setOnItemClickListener(this);

        initData();
    }

    private void initData() {
        myJoinClass.clear();
        mData.clear();
        YueyunClient.getClassSercice().queryMyClass(mData);
        // keep only classes joined by code that were not created by the current user
        for (ClassEntity classEntity : mData) {
            // An entry whose creator id equals the self id is dropped even if it has a code. An
            // entry from another creator with a null or empty code is also dropped.
            if (classEntity.getCreateID() != YueyunClient.getSelfId() && !TextUtils.isEmpty(classEntity.getClassCode())) {
                myJoinClass.add(classEntity);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes myJoinClass, the adapter's list, not mData.
        ClassEntity classEntity = myJoinClass.get(position);
        ClassHomeActivity.actionLuanch(getActivity(), classEntity.getClassID());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add) {
            AddClassActivity.actionLuanch(getActivity());
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        YueyunClient.getFriendService().unRegistNotifiers(mNotify, 318767616);
    }
}
