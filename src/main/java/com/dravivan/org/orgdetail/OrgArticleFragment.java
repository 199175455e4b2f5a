/*
 * Shows an organization's content list inside the base list fragment, with the inherited title bar
 * hidden. The base class loads the data and hands each result to onDataLoadOk, which passes it to
 * the one adapter that obtainAdapter creates lazily. Tapping an item whose style is 1 or 3 opens
 * the link detail screen for it. Two helpers scroll the pull-to-refresh list to its end or to a
 * given data row.
 */
package com.dravivan.org.orgdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dravivan.org.R;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailLinkActivity;
import com.dravivan.org.mvp.contentlist.OrgContentListBaseFragment;
import com.dravivan.org.orgcontentlist.OrgConListNewAdapter;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;

import java.util.List;

public class OrgArticleFragment extends OrgContentListBaseFragment implements  AdapterView.OnItemClickListener{

    private static final String TAG = OrgArticleFragment.class.getSimpleName();

    private OrgConListNewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Hides the title container in the layout built by the base class; if that view lacks
        // R.id.title_container, this line throws a NullPointerException.
        view.findViewById(R.id.title_container).setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void setItemEvent() {
        listView.setOnItemClickListener(this);
    }

    /**
     * The base class handles the list first, then the adapter is refreshed. While obtainAdapter
     * has not yet run, the adapter is null and only the base class sees the data.
     */
    protected void onDataLoadOk(List<OrganizeContent> list){
        super.onDataLoadOk(list);
        if(adapter != null)
            adapter.setDataSource(list);
    }

    @Override
    protected BaseAdapter obtainAdapter(){
        // Builds the adapter once and returns the same instance afterwards, so onDataLoadOk
        // updates the adapter the list shows. listView and orgName come from the base class and
        // must be set before the first call.
        if(adapter == null){
            adapter = new OrgConListNewAdapter(getActivity(), listView, orgName);
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrganizeContent orgCntent = (OrganizeContent)parent.getAdapter().getItem(position);
        // Null items and styles other than 1 or 3 are ignored; a tap on them does nothing.
        if(orgCntent != null && (orgCntent.getStyle() == 1 || orgCntent.getStyle() == 3)){
            orgCntent.getStyle();
            orgCntent.getPublishUserId();
            OrgContentDetailLinkActivity.actionLuanch(getActivity(), orgCntent.getName(),
                    orgCntent.getLogoId(), orgCntent.getLinkUrl(), orgCntent.getOrgId(),
                    orgName, true);
        }
    }

    /**
     * Selecting index getCount() of the refreshable view jumps to its last row. Nothing happens
     * while the adapter is missing or empty.
     */
    protected void moveToBottom() {
        if (adapter != null && adapter.getCount() > 0) {
            pullToRefreshListView.getRefreshableView().setSelection(pullToRefreshListView.getRefreshableView().getCount());
        }
    }

    protected void moveToPosition(int position) {
        if (adapter != null && adapter.getCount() > 0) {
            // Header rows come before the data, so with one header, position 0 selects view index
            // 1.
            pullToRefreshListView.getRefreshableView().setSelection(pullToRefreshListView.getRefreshableView().getHeaderViewsCount() + position);
        }
    }
}
