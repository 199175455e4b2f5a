/*
 * Concrete list for an org. It lazily creates one OrgConListOfficialAdapter, pushes each loaded
 * list into it after the base class sorts it, and opens the detail screen on item taps for content
 * styles 1 and 3.
 */
package com.dravivan.org.mvp.contentlist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dravivan.org.mvp.contentdetail.OrgContentDetailActivitiy;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;

import java.util.List;

public class OrgContentListOfficialFragment extends OrgContentListBaseFragment
        implements AdapterView.OnItemClickListener {

    private static final String TAG = OrgContentListOfficialFragment.class.getSimpleName();
    private OrgConListOfficialAdapter adapter;

    public OrgContentListOfficialFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setItemEvent(){
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDataLoadOk(List<OrganizeContent> data) {
        super.onDataLoadOk(data);
        if(adapter!=null){
            // super.onDataLoadOk has already sorted the data, so the adapter receives it in
            // display order.
            adapter.setDataSource(data);
        }
    }

    @Override
    protected BaseAdapter obtainAdapter() {
        // The adapter is created once and reused. initViews calls this after orgName is set, and
        // onPause calls it again.
        if(adapter == null) {
            adapter = new OrgConListOfficialAdapter(getActivity(), listView, orgName);
        }

        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from parent's adapter instead of the field because the position
        // includes pull-to-refresh header rows.
        OrganizeContent content = (OrganizeContent)parent.getAdapter().getItem(position);
        if(content !=null){

            // Only styles 1 and 3 open a detail screen; taps on other styles do nothing.
            if(content.getStyle() == 1|| content.getStyle() == 3) {
                int style = content.getStyle();
                int publisherId = content.getPublishUserId();
                OrgContentDetailActivitiy.actionLuanch(getActivity(), content.getContentId(), orgName, style, publisherId);
            }
        }
    }
}
