/*
 * Lists the shared folders of one organisation in a pull-to-refresh list and lets its creator add
 * folders, delete them or change their permissions. The org id comes in through the launching
 * intent. onCreate builds a ShareFileFolderPresenter, which hands itself back through
 * setPresenter, and then loads the list through it. Replies and change notifications return
 * through the ShareFileFolderContract.View methods, which edit the dirs list the adapter shows.
 * Creator status decides which actions appear and is worked out again when the org is updated.
 */
package com.dravivan.org.mvp.fileshare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.Foreground;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.filesharetcp.ShareFileListActivityTcp;
import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.ShareFolderCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.ShareFolderChangeNotify;

import java.util.ArrayList;
import java.util.List;

public class ShareFileFolderActivity extends BaseActivity implements View.OnClickListener, ShareFileFolderContract.View {

    private PullToRefreshListView pullListView;

    private ShareFileFolderAdapter adapter;

    /**
     * The adapter shows this list; every handler edits it and then calls adapter.setData(dirs).
     */
    private List<ShareFileDir> dirs = new ArrayList<>();

    private TitleModule titleModule;

    private String orgId;
    private boolean isCreator; //是否为创建者
    private int actor; //当前用户角色
    /**
     * Built on the first long press and reused. Its order, delete then modify permission, matches
     * item1 and item2 in PosClickListener.
     */
    private String[] menus;

    private ShareFileFolderContract.Presenter presenter;

    /**
     * The ORG_ID extra is read back by initParams.
     */
    public static void actionlunch(Context context, String orgId) {
        context.startActivity(new Intent(context, ShareFileFolderActivity.class)
                .putExtra("ORG_ID", orgId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharefilelist_layout);
        // The presenter's constructor calls setPresenter, so presenter is set before initParams
        // uses it. initParams must run before initTitle, which reads isCreator. initViews must run
        // before syncData, because the list reply goes to the adapter.
        new ShareFileFolderPresenter(this);
        initParams();
        initTitle();
        initViews();
        syncData();
    }

    private void initViews() {
        pullListView = (PullToRefreshListView) findViewById(R.id.file_list);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setShowIndicator(false);
        pullListView.setOnRefreshListener(onRefreshListener);
        ListView listView = pullListView.getRefreshableView();
        adapter = new ShareFileFolderAdapter(this, dirs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
    }

    private void initTitle() {
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.str_sharefile_title));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        if (isCreator) {
            titleModule.setActionRightText(getString(R.string.str_create_dir));
        } else {
            titleModule.showActionRightText(false);
        }
        titleModule.setEvent(this);
    }

    private void initParams() {
        orgId = getIntent().getStringExtra("ORG_ID");
        isCreator = presenter.isCreator(orgId);
    }

    private void syncData() {
        presenter.reqListDir(orgId);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is taken from the parent's adapter at the given position. Non-creators may
            // open only folders whose hasPermission is true.
            ShareFileDir dir = (ShareFileDir) parent.getAdapter().getItem(position);
            if (isCreator || dir.hasPermission()) {
                ShareFileListActivityTcp.actionlunch(ShareFileFolderActivity.this, dir, actor, isCreator);
            } else {
                showTip(getString(R.string.read_folder_permission_deny));
            }
        }
    };

    /**
     * Both pull directions reload the whole folder list.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            syncData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            syncData();
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only creators get the menu. Here the position is lowered by one before it indexes
            // dirs directly, unlike the click handler, which asks the adapter. Returning true
            // consumes the long press for everyone.
            if (isCreator) {
                showDelOrUpdateMenus(position - 1);
            }
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        // The left icon closes the screen. The right text, shown only to creators, opens folder
        // creation and passes the names of the current folders.
        if (v.getId() == R.id.left_img_event_layout) {
            finish();
        } else {
            if (v.getId() == R.id.right_txt_event_layout) {
                List<String> dirNames = new ArrayList<>();
                for (ShareFileDir dir : dirs) {
                    dirNames.add(dir.getName());
                }
                String[] dirNameArray = dirNames.toArray(new String[dirNames.size()]);
                ShareFolderCreateUpdateActivity.actionLaunch(this, orgId, dirNameArray);
            }
        }
    }

    /**
     * The same PosClickListener, with its position, serves this menu and later the confirm dialog
     * opened by showDelDialog.
     */
    public void showDelOrUpdateMenus(int position) {
        if (menus == null) {
            menus = new String[]{getString(R.string.delete), getString(R.string.str_modify_permission)};
        }
        DialogUtil.DialogParams menuParams = new DialogUtil.DialogParams(new PosClickListener(position), menus);
        DialogUtil.showMenuDialog(this, menuParams, true);
    }

    /**
     * The confirm dialog gets PosClickListener as its button listener, so only its dialog_sure_btn
     * leads to reqDelDir.
     */
    private void showDelDialog(int position) {
        DialogUtil.DialogParams menuParams = new DialogUtil.DialogParams(null, getString(R.string.str_del_confirm),
                new PosClickListener(position));
        DialogUtil.showTwoButtonDialog(this, menuParams);
    }

    private void modifyPermission(int position) {
        // The position indexes dirs directly, so it must lie within dirs.
        ShareFileDir dir = dirs.get(position);
        ShareFolderCreateUpdateActivity.actionLaunch(this, dir);
    }

    private void reqDelDir(int position) {
        ShareFileDir dir = dirs.get(position);
        // The reply only shows a tip through handleDelFolder; this activity removes a row only in
        // handleFolderChange.
        presenter.reqDelDir(dir);
    }

    class PosClickListener implements View.OnClickListener {

        int pos = 0;

        public PosClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item1) {
                showDelDialog(pos);
            } else if (v.getId() == R.id.item2) {
                modifyPermission(pos);
            } else if (v.getId() == R.id.dialog_sure_btn) {
                reqDelDir(pos);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // recycle must run while presenter is still set, because setPresenter(null) clears the
        // reference it is called through.
        presenter.recycle();
        setPresenter(null);
        super.onDestroy();
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void setPresenter(ShareFileFolderContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void completeRefresh() {
        if (pullListView != null) {
            pullListView.onRefreshComplete();
        }
    }

    @Override
    public void handleGetShareFolder(ShareFolderCallback callback) {
        // Replies for another org are ignored. A matching reply replaces the whole list, and null
        // data leaves it empty.
        String orgId = callback.getOrgId();
        if (this.orgId.equals(orgId)) {
            dirs.clear();
            List<ShareFileDir> data = callback.getData();
            if (data != null) {
                dirs.addAll(data);
            }
            adapter.setData(dirs);
        }
    }

    @Override
    public void handleMyOrgChange() {

    }

    @Override
    public void handleOrgChange(OrgChangeNotify orgChangeNotify) {
        OrgChangeNotify.Type type = orgChangeNotify.getType();
        OrgEntity orgEntity = orgChangeNotify.getOrgEntity();
        // Only changes to this org are handled. On DISBAND in the foreground, an alert waits for
        // the user before finishing; in the background the activity finishes at once.
        if (orgEntity.getOrgId().equals(orgId)) {
            if (type == OrgChangeNotify.Type.DISBAND) {
                if (Foreground.isForeground(getLocalClassName())) {
                    mDialogHelper.showAlertConfirmTip(this, getString(R.string.org_has_been_dismissed), new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {
                            finish();
                        }
                    });
                } else {
                    finish();
                }
            } else if (type == OrgChangeNotify.Type.UPDATE) {
                // Creator status is worked out again from the org's creator id and the user's own
                // id, and the create action is shown or hidden to match. Later clicks and long
                // presses read the new value.
                isCreator = orgEntity.getCreater() == presenter.getSelfId();
                if (isCreator) {
                    titleModule.setActionRightText(getString(R.string.str_create_dir));
                } else {
                    titleModule.showActionRightText(false);
                }
            }
        }

    }

    @Override
    public void handleFolderChange(ShareFolderChangeNotify shareFolderChangeNotify) {
        ShareFolderChangeNotify.Type type = shareFolderChangeNotify.getType();
        ShareFileDir shareFileDir = shareFolderChangeNotify.getShareFileDir();
        // contains and remove rely on ShareFileDir equality. UPDATE removes the equal entry and
        // appends the new object, so that folder moves to the end; an absent one is simply added.
        if (type == ShareFolderChangeNotify.Type.DELETE) {
            if (dirs.contains(shareFileDir)) {
                dirs.remove(shareFileDir);
            }
        } else if (type == ShareFolderChangeNotify.Type.ADD) {
            if (!dirs.contains(shareFileDir)) {
                dirs.add(shareFileDir);
            }
        } else if (type == ShareFolderChangeNotify.Type.UPDATE) {
            dirs.remove(shareFileDir);
            dirs.add(shareFileDir);
        }
        // The adapter is refreshed for every change type, including ones not matched above.
        adapter.setData(dirs);
    }

    @Override
    public void handleDelFolder() {
        showTip(getString(R.string.str_del_success));
    }

}
