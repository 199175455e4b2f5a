/*
 * Builds the home screen. It is a parallax list whose header holds shortcut buttons and whose rows
 * are pushed web content per organization, read from the org service each time the fragment
 * resumes. The current enterprise id and default organization id come from per-user shared
 * preferences and decide whether the workbench and expert-consultation buttons act. Service
 * notifications registered in onCreateView and removed in onDestroy drive notifyCallBack, which
 * refreshes the workbench badge, reloads the stored ids or reloads the list. List positions are
 * offset by one for the header, and a long press on a row offers deletion behind a confirmation
 * dialog.
 */
package com.dravivan.org.homepage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentlist.OrgContentListActivity;
import com.dravivan.org.mvp.orglist.OrgListSwitchActivity;
import com.dravivan.org.mvp.orguserlist.OrgMemberListActivity;
import com.dravivan.org.search.SearchMainActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.ent.EntDefine;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntInfo;
import com.dravivan.sdklib.yueyunsdk.org.OrgDefine;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.org.entities.UrlEntry;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements INotifyCallBack {

    /**
     * Page size passed to the org service when loading pushed content.
     */
    private final static int ORG_CONTENT_PAGE_SIZE = 20;

    private View rootLayout;
    private View titleContainer;
    private TitleModule titleModule;

    private TextView tvEmptyTip;

    private ImageView ivHomeLogo;
    private HomeListView listView;

    private View ivWorkbenchLayout;
    private ImageView imgWorkbenchNew;
    private int mUserId;

    private String mCurrentEnterpriseId ;
    private String mDefaultOrgId;

    /**
     * Backing list for OrgContentAdapter. loadData clears and refills it and a confirmed delete
     * shrinks it; adapter positions index it directly.
     */
    private List<OrganizeContent> orgContentList = new ArrayList<OrganizeContent>();

    private OrgContentAdapter orgContentAdapter;
    private MediaFileHelper mMediaFileHelper;
    /**
     * Redraws the list when a row image finishes downloading, so rows that requested it in
     * loadItemData can show it.
     */
    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams obj) {
            orgContentAdapter.notifyDataSetChanged();
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, null);
        mMediaFileHelper = new MediaFileHelper(getActivity());
        mMediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
        // Read before updateEnterprisePost, which uses this id as the prefix of its preference
        // keys.
        mUserId = YueyunClient.getAuthService().getSelfId();
        rootLayout = rootView.findViewById(R.id.root_layout);
        initView(inflater,rootView);
        updateEnterprisePost();
        // Paired with unregistNotify in onDestroy.
        registNotify();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so the content rows and the workbench badge reflect changes made
        // on other screens.
        loadData();
        updateTip();
        updateBtnWorkBench();
    }

    private void loadData(){

        // The list is emptied first and then handed to the org service to fill, with
        // ORG_CONTENT_PAGE_SIZE as the page size.
        if(!orgContentList.isEmpty()){
            orgContentList.clear();
        }
        YueyunClient.getOrgService().queryPushWebContentPerOrg(orgContentList, ORG_CONTENT_PAGE_SIZE);

        // Reuses the existing adapter and only notifies it, since the adapter reads orgContentList
        // directly.
        if(orgContentAdapter == null){
            orgContentAdapter = new OrgContentAdapter();
            listView.setAdapter(orgContentAdapter);
        }else {
            orgContentAdapter.notifyDataSetChanged();
        }
    }
    //////////////////////////////////////////////update entreprise and post///////////////////
    private void updateEnterprisePost(){
        // Keys are prefixed with the user id, so each user keeps separate values. A missing key
        // yields an empty string, which makes the workbench button show an alert and the
        // expert-consultation button do nothing.
        mCurrentEnterpriseId = getShareCurEnterprise().getString(mUserId + "SHARE_CURRENT_ENTERPRISE_ID","");
        mDefaultOrgId = getShareCurEnterprise().getString(mUserId + "SHARE_DEFAULT_ORG_ID","");
        updateBtnWorkBench();
    }

    private SharedPreferences getShareCurEnterprise() {
        return getActivity().getSharedPreferences("SHARE_FILE_CURRENT_ENTERPRISE", getActivity().MODE_PRIVATE);
    }

    private void registNotify() {
        // notifyCallBack handles the same five ids and unregistNotify removes them. The last one
        // is registered on the org service and the other four on the ent service.
        YueyunClient.getEntService().registNotifier(855638029, this);
        YueyunClient.getEntService().registNotifier(855638032, this);
        YueyunClient.getEntService().registNotifier(855638528, this);
        YueyunClient.getEntService().registNotifier(855638041, this);
        YueyunClient.getOrgService().registNotifier(369098761, this);

    }


    private void unregistNotify() {
        YueyunClient.getEntService().unRegistNotifier(855638029, this);
        YueyunClient.getEntService().unRegistNotifier(855638032, this);
        YueyunClient.getEntService().unRegistNotifier(855638528, this);
        YueyunClient.getEntService().unRegistNotifier(855638041, this);
        YueyunClient.getOrgService().unRegistNotifier(369098761, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listeners registered in onCreateView so the services no longer call back
        // into this fragment.
        unregistNotify();
    }

    private void initView(LayoutInflater inflater, View rootView) {
        titleContainer = rootView.findViewById(R.id.title_container);
        // From KitKat on, the title bar is padded down by the status bar height so its content
        // sits below the status bar.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleContainer.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        titleModule = new TitleModule(titleContainer);
        titleModule.setActionTitle(getString(R.string.home_page));
        titleModule.setActionRightIcon(R.drawable.ic_search_menu);
        titleModule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMainActivity.actionLuanch(getActivity());
            }
        });
        tvEmptyTip = (TextView) rootView.findViewById(R.id.tv_empty_tip);
        listView = (HomeListView) rootView.findViewById(R.id.listview);
        listView.setTitleContainer(titleContainer);
        View headerView = inflater.inflate(R.layout.home_head_layout,null,false);
        // Hides the header buttons in that product configuration.
        if (ProductConfig.isQiaoShang()) {
            headerView.findViewById(R.id.head_buttons).setVisibility(View.GONE);
        }

        headerView.findViewById(R.id.iv_propaganda_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                OrgListSwitchActivity.actionLaunch(getActivity());
            }
        });


        ivHomeLogo = (ImageView) headerView.findViewById(R.id.iv_home_logo);
        listView.setParallaxView(ivHomeLogo);

        //"工作台"，更换相应的new图片
        imgWorkbenchNew = (ImageView) headerView.findViewById(R.id.img_workbench_new);

        ivWorkbenchLayout = headerView.findViewById(R.id.iv_workbench_layout);
        ivWorkbenchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without a stored enterprise id the workbench does not open, and the user gets an
                // alert instead.
                if (TextUtils.isEmpty(mCurrentEnterpriseId)) {
                    showAlertConfirmTip(getString(R.string.no_enterprise),null);
                } else {
                    // When both ProductConfig.isYxzx() and IS_DEBUG hold, the button routes to
                    // MySubjectActivity and returns before the workbench lookup.
                    if (ProductConfig.isYxzx() && YueyunConfigs.IS_DEBUG) {
                        ActivityRouter.jumpTo(getActivity(), "Education", "MySubjectActivity");
                        return;
                    }
                    Class<?> clz = null;
                    try {
                        // The workbench activity is looked up by name at run time, so this module
                        // needs no compile-time reference to it. If the class is absent, the stack
                        // trace is printed and nothing opens.
                        clz = Class.forName("com.dravivan.ent.workplatfrom.WorkBenchActivity");
                        startActivity(new Intent(getActivity(),clz));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        headerView.findViewById(R.id.iv_expert_consultation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Does nothing until a default organization id has been stored.
                if(!TextUtils.isEmpty(mDefaultOrgId)){
                    OrgMemberListActivity.actionLaunch(HomeFragment.this,mDefaultOrgId,getString(R.string.expert_consultation));
                }
            }
        });

        // Adding the header makes list position 0 the header and shifts every content row down by
        // one.
        listView.addHeaderView(headerView);

        orgContentAdapter = new OrgContentAdapter();
        listView.setAdapter(orgContentAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header; list position n maps to orgContentList index n minus
                // 1.
                if(position == 0){
                    return;
                }

                OrganizeContent orgContent = orgContentList.get(position - 1);
                OrgContentListActivity.actionLuanch(getActivity(), orgContent.getOrgnizeId(), orgContent.getOrgType(), orgContent.getOrgnizeName(), false, orgContent.getContentId());
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // position 0 is the header view, which has no content to delete
                if (position == 0) {
                    return false;
                }
                // A row partly scrolled above the list top has a negative y, and in that case the
                // list is moved with setSelection before the menu position is worked out.
                if (view.getY() < 0){
                    ((ListView)parent).setSelection(position+1);
                }
                int[] location = new int[2] ;
                view.getLocationOnScreen(location);

                String[] items = {getString(R.string.delete)};
                FragmentActivity ctx = getActivity();
                DialogUtil.DialogParams dialogParams = new DialogUtil.DialogParams(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(v.getId() == R.id.item1) {
                            onMenuClick(position);
                        }
                    }
                }, items);
                int xPos = location[0];
                // Places the pop-up above the row by taking the row's screen y less the status bar
                // height and the three dp2px offsets. With the row at 800 px, a 60 px status bar
                // and offsets summing to 220 px, yPos is 520. A row hanging 30 px above the list
                // top adds those 30 back.
                int yPos = location[1] - getStatusBarHeight()-dp2px(50)-dp2px(55)-dp2px(5);
                yPos += (view.getY() < 0? Math.abs((int)view.getY()):0);
                DialogUtil.showPopMenu(ctx, dialogParams, true, xPos,yPos);
                return true;
            }
        });
    }

    /**
     * position is the list position from the long press and still counts the header.
     */
    private void onMenuClick(final int position) {
        showAlertTip(getString(R.string.is_sure_delete),new DialogListener() {
            @Override
            public void onDialogClick(View view) {
                // Subtracts the header to reach the orgContentList index. The content is deleted
                // through the org service and dropped from the local list before the adapter is
                // notified.
                int realPosition = position - 1;
                YueyunClient.getOrgService().delteOrgContent(orgContentList.get(realPosition).getContentId());
                orgContentList.remove(realPosition);
                orgContentAdapter.notifyDataSetChanged();
            }
        },new DialogListener() {
            @Override
            public void onDialogClick(View view) {
            }
        });
    }

    /**
     * Delegates to updateTip.
     */
    private void updateBtnWorkBench(){
        updateTip();
    }
    /**
     * Acts only when an enterprise is selected. With an empty enterprise id the badge keeps its
     * current visibility and the host activity is not told.
     */
    public void updateTip() {
        if (!TextUtils.isEmpty(mCurrentEnterpriseId)) {
            if (!hasNewTip()) {
                imgWorkbenchNew.setVisibility(View.GONE);
            } else {
                imgWorkbenchNew.setVisibility(View.VISIBLE);
            }

            try {
                // The host activity is reached by reflection. If it is not that class or has no
                // updateHomeNew(boolean), the exception is logged and the badge state set above
                // stands.
                Class<?> mainActivty = Class.forName("com.dravivan.app.main.MainActivity");
                Method method = mainActivty.getMethod("updateHomeNew",boolean.class);
                method.invoke(getActivity(),hasNewTip());
            } catch (Exception e) {
                YLog.e(e);
            }
        }
    }

    /**
     * True when any enterprise has an unread count or a handle-unread count above zero. Every
     * enterprise is queried, because the loop does not stop early.
     */
    private boolean hasNewTip() {
        boolean isNew = false;
        List<EntInfo> entInfoList = new ArrayList<>();
        YueyunClient.getEntService().queryEnterprises(entInfoList);
        for (int i = 0; i < entInfoList.size(); i++) {
            if (YueyunClient.getEntService().queryNotReadCount(entInfoList.get(i).getEntId()) > 0) {
                isNew = true;
            }
            if (YueyunClient.getEntService().queryHandleNotReadCount(entInfoList.get(i).getEntId()) > 0) {
                isNew = true;
            }
        }
        return isNew;
    }
////////////////////////////////////////////notify/////////////////////////////////////////////////////////////////
    @Override
    public void notifyCallBack(Object param) {
        // The parameter is cast straight to UIData, so every registered notifier must deliver that
        // type.
        UIData uiData = (UIData) param;
        int mid = uiData.getMid();
        int fid = uiData.getFuncId();

        // Only notifications from the ent or org module are handled, and the function ids below
        // match those registered in registNotify.
        if(mid == EntDefine.MID_ENT || mid == OrgDefine.MID_ORG){
            // The first two ids refresh the badge and the next two reload the stored enterprise
            // and org ids. The org id reloads the list only when its payload is not null.
            switch (fid) {
                case 855638029:
                    updateTip();
                    break;
                case 855638032:
                    updateTip();
                    break;
                case 855638528:
                    updateEnterprisePost();
                    break;
                case 855638041:
                    updateEnterprisePost();
                    break;
                case 369098761:
                    OrganizeContent orgContent = (OrganizeContent)uiData.getData();
                    if(orgContent != null){
                        loadData();
                    }
                    break;
            }
        }
    }

    /**
     * 加载item数据
     * @param holder
     * @param position
     */
    private void loadItemData(ViewHolder holder, int position){
        // Each row takes its logo and title from its content's first URL entry, so getUrlList()
        // must hold at least one entry.
        UrlEntry urlEntry =(UrlEntry)orgContentList.get(position).getUrlList().get(0);
        FileParam fileParam =new FileParam();
        // The entry's logo value serves as the id of the file to download.
        fileParam.setFileId(urlEntry.getLogo());
        fileParam.setFileType(1);

        mMediaFileHelper.showFileParamDownload(fileParam, holder.contentImg, 0,ResourceUtil.getOccupyRes(position),false);

        holder.contentTitle.setText(urlEntry.getTitle());

        // Status 1 shows the title in grey and status 0 in black.
        int readStatus = orgContentList.get(position).getStatus();
        if(readStatus == 1){//已读
            holder.contentTitle.setTextColor(Color.GRAY);
        }else if(readStatus == 0){//未读
            holder.contentTitle.setTextColor(Color.BLACK);
        }

        holder.contentSource.setText(orgContentList.get(position).getOrgnizeName());
        holder.contentTime.setText(DateUtil.getDateByteTime(orgContentList.get(position).getTimeStamp()));
    }

    /**
     * Caches the row's views in the row's tag so a recycled row skips the lookups.
     */
    class ViewHolder {
        ImageView contentImg;
        TextView contentTitle;
        TextView contentSource;
        TextView contentTime;
        TextView contentSummary;

        public ViewHolder(View convertView) {
            contentImg = (ImageView)convertView. findViewById(R.id.content_img);
            contentTitle = (TextView) convertView.findViewById(R.id.content_title);
            contentSource = (TextView) convertView.findViewById(R.id.content_source);
            contentTime = (TextView) convertView.findViewById(R.id.content_time);
            convertView.setTag(this);
        }
    }

    /**
     * Reads orgContentList directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    class OrgContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orgContentList.size();
        }

        @Override
        public OrganizeContent getItem(int position) {
            return orgContentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and its holder only when no recycled view is offered. Otherwise the
            // holder comes from the tag set in the ViewHolder constructor.
            if(convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.home_org_content_item, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            loadItemData(holder, position);
            return convertView;
        }
    }
}
