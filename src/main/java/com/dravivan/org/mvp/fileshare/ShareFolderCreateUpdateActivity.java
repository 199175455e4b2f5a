/*
 * Lets the user create a shared folder for an organization, or change the access rights of an
 * existing one, using a name field and an expandable checklist of permissions. The intent extras
 * decide the mode: an org id with a list of existing names means create, and a ShareFileDir on its
 * own means modify. The checklist edits permissionData, which holds one three-bit mask per
 * audience. The title's right action copies those masks into a ShareFileDir and hands it to the
 * presenter. The presenter reports back through showError, handleCreateFolder or
 * handleSetFolderRight, and the last two close the screen.
 */
package com.dravivan.org.mvp.fileshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

public class ShareFolderCreateUpdateActivity extends BaseActivity
    implements View.OnClickListener, ShareFolderCreateUpdateContract.View{


    /**
     * Group labels. Position 0 is the "myself" group, which has no children, and positions 1 to 3
     * map to permissionData[0..2].
     */
    private String[] groupData = {ResourceUtil.getString(R.string.str_permission_myself),
            ResourceUtil.getString(R.string.str_permission_mem),
            ResourceUtil.getString(R.string.str_permission_vip),
            ResourceUtil.getString(R.string.str_permission_subscribe)};

    /**
     * Child labels. Child position p stands for bit 2^(2-p) of a mask, so download is 4, upload is
     * 2 and operation is 1.
     */
    private String[] childData = {ResourceUtil.getString(R.string.download_permission),
            ResourceUtil.getString(R.string.upload_permission),
            ResourceUtil.getString(R.string.operation_authority)};

    /**
     * Masks for the mem, vip and subscribe audiences, in that order, each from 0 to 7. All three
     * at zero means only the owner has rights, and the "myself" group then shows as checked.
     */
    private Integer[] permissionData = {0, 0, 0};

    private TitleModule titleModule;

    /**
     * Set only in initComingData. It chooses between create and modify for the title text, the
     * name field and the click handling.
     */
    private boolean isModify = false;

    private EditText editView;
    private ExpandableListView expandableListView;

    private ShareFolderCreateUpdateContract.Presenter presenter;
    private static final String TAG = ShareFolderCreateUpdateActivity.class.getSimpleName();

    /**
     * Create mode. existDirNames is checked against the typed name before anything is sent.
     */
    public static void actionLaunch(Activity context, String orgId,String[] existDirNames){
        context.startActivity(new Intent(context, ShareFolderCreateUpdateActivity.class).putExtra("ORG_ID", orgId).putExtra("ORG_SHARE_FILE_EXISTED_DIR_NAMES",existDirNames));
    }

    /**
     * Modify mode. No org id is passed, and that absence is what makes initComingData switch on
     * isModify.
     */
    public static void actionLaunch(Activity context, ShareFileDir dir){
        context.startActivity(new Intent(context, ShareFolderCreateUpdateActivity.class).putExtra("ORG_SHARE_FILE_DIR",dir));
    }

    private String orgId;
    private ShareFileDir dir;

    private String[] existDirNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initTitle and initViews, because both read isModify and dir.
        initComingData();
        // The presenter registers itself through setPresenter, so the field is set before any
        // click can reach sendCreateRequest.
        new ShareFolderCreateUpdatePresenter(this);
        setContentView(R.layout.activity_sharefilecreate_layout);
        initTitle();
        initViews();
    }

    private void initComingData(){
        orgId = getIntent().getStringExtra("ORG_ID");
        dir = (ShareFileDir) getIntent().getSerializableExtra("ORG_SHARE_FILE_DIR");
        existDirNames = getIntent().getStringArrayExtra("ORG_SHARE_FILE_EXISTED_DIR_NAMES");
        // Modify mode needs both a missing org id and a dir. Otherwise the masks stay at 0 and the
        // screen creates a new folder.
        if (orgId == null && dir != null){
            isModify = true;
            permissionData[0] = dir.getPermissionMem();
            permissionData[1] = dir.getPermissionVip();
            permissionData[2] = dir.getPermissionSub();
        }
    }

    private void initViews() {
        editView = (EditText) findViewById(R.id.edit_view);
        expandableListView = (ExpandableListView) findViewById(R.id.expand_lv);
        expandableListView.setAdapter(new ExpandableAdapter());
        if (isModify){
            editView.setText(dir.getName());
            // The name is fixed in modify mode, so only the rights can change.
            editView.setEnabled(false);
        }
    }

    private void initTitle(){
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.str_sharefile_title));
        if (!isModify){
            titleModule.setActionRightText(getString(R.string.str_create_dir));
        }else{
            titleModule.setActionRightText(getString(R.string.app_comple));
        }
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        titleModule.setEvent(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.left_img_event_layout){
            finish();
        }else if(v.getId() == R.id.right_txt_event_layout){
            if (isModify){
                sendModifyRequest();
            }else
                sendCreateRequest();
        }
    }

    /**
     * Rejects an empty name, and any exact, case-sensitive match in existDirNames. Only then does
     * it build a new ShareFileDir from orgId, the name and the three masks.
     */
    private void sendCreateRequest() {
        String dirName = editView.getText().toString();
        if (!TextUtils.isEmpty(dirName)){
            for (String existDirName : existDirNames) {
                if (existDirName.equals(dirName)) {
                    showTip(getString(R.string.directory_name_exists));
                    return;
                }
            }
            ShareFileDir dir = new ShareFileDir();
            dir.setOrgId(orgId);
            dir.setName(dirName);
            dir.setPermissionMem(permissionData[0]);
            dir.setPermissionVip(permissionData[1]);
            dir.setPermissionSub(permissionData[2]);
            presenter.reqCreateFolder(dir);
        }else {
            showTip(getString(R.string.str_dir_name_empty));
        }
    }

    /**
     * Writes the current masks back into the dir received from the intent, so that same object
     * carries its other fields into the update request.
     */
    private void sendModifyRequest(){
        if (dir == null){
            YLog.d(TAG,"sendModifyRequest  dir is null");
        }else {
            dir.setPermissionMem(permissionData[0]);
            dir.setPermissionVip(permissionData[1]);
            dir.setPermissionSub(permissionData[2]);
            presenter.reqUpdateFolderRight(dir);
        }
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(ShareFolderCreateUpdateContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * recycle clears the presenter's view reference, so a reply that arrives after the screen is
     * gone is dropped.
     */
    @Override
    protected void onDestroy() {
        presenter.recycle();
        setPresenter(null);
        super.onDestroy();
    }

    @Override
    public void handleSetFolderRight() {
        showTip(getString(R.string.str_update_dir_ok));
        finish();
    }

    @Override
    public void handleCreateFolder() {
        showTip(getString(R.string.str_create_dir_ok));
        finish();
    }

    /**
     * Reads and writes permissionData directly. Each click changes a mask and calls
     * notifyDataSetChanged, so every row is rebound from the new values.
     */
    class ExpandableAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return groupData.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group 0 ("myself") never expands, because it has no children.
            return groupPosition == 0? 0 : childData.length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition == 0? null : childData[childPosition];
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ShareFolderCreateUpdateActivity.this).inflate(R.layout.expandable_parent, null);
            }
            TextView tvParent = (TextView) convertView.findViewById(R.id.tv_parent);
            final CheckBox cbParent = (CheckBox) convertView.findViewById(R.id.cb_parent);
            ImageView ivParent = (ImageView) convertView.findViewById(R.id.iv_parent);
            tvParent.setText(groupData[groupPosition]);
            if (isExpanded) {
                ivParent.setImageResource(R.drawable.icon_arrow_up);
            } else {
                ivParent.setImageResource(R.drawable.icon_arrow_down);
            }

            // "myself" shows as checked only when all three masks are 0. For example, {0,0,0} is
            // checked and {0,4,0} is not.
            if (groupPosition == 0) {
                ivParent.setVisibility(View.GONE);
                boolean flag = true;
                for (Integer integer : permissionData) {
                    if (integer != 0) {
                        flag = false;
                        break;
                    }
                }
                cbParent.setChecked(flag);
            } else {
                ivParent.setVisibility(View.VISIBLE);
                Integer permission = permissionData[groupPosition - 1];
                // An audience group is checked only when all three bits are set, which is the
                // value 7. A partial mask such as 6 shows as unchecked.
                cbParent.setChecked(permission == 7 ? true : false);
            }
            // Captured at bind time. The listener decides from the state the row was drawn with,
            // not from the box's state after the tap toggles it.
            final boolean cbIsChecked = cbParent.isChecked();
            cbParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupPosition == 0) {
                        // Ticking "myself" clears every audience mask. Tapping it while it is
                        // already checked changes no data.
                        if (!cbIsChecked) {
                            permissionData[0] = 0;
                            permissionData[1] = 0;
                            permissionData[2] = 0;
                            notifyDataSetChanged();
                        }
                    } else {
                        // The group box toggles all rights at once: any value other than 7 becomes
                        // 7, and 7 becomes 0.
                        if (permissionData[groupPosition - 1] != 7) {
                            permissionData[groupPosition - 1] = 7;
                            notifyDataSetChanged();
                        } else {
                            permissionData[groupPosition - 1] = 0;
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ShareFolderCreateUpdateActivity.this).inflate(R.layout.expandable_child, null);
            }
            TextView tvChild = (TextView) convertView.findViewById(R.id.tv_child);
            final CheckBox cbChild = (CheckBox) convertView.findViewById(R.id.cb_child);
            // Child rows exist only for groups 1 to 3, so groupPosition - 1 is always a valid
            // index here.
            Integer permission = permissionData[groupPosition - 1];

            tvChild.setText(childData[childPosition]);
            // With three children this gives 4, 2 and 1. For example, mask 5 (binary 101) shows
            // download and operation ticked and upload not ticked.
            int pow = (int) Math.pow(2, (childData.length - childPosition - 1));
            cbChild.setChecked(((permission&pow) == pow) ? true : false);
            final boolean cbChildChecked = cbChild.isChecked();
            cbChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cbChildChecked) {
                        // Clears this child's bit. Unticking upload, for example, gives 7 & ~2 =
                        // 5. The power 2-childPosition matches pow above because childData has
                        // three entries.
                        permissionData[groupPosition - 1] = permissionData[groupPosition - 1]&(~ ((int) Math.pow(2, (2 - childPosition))));
                        notifyDataSetChanged();
                    } else {
                        // Sets this child's bit. For example, 5 | 2 = 7, after which the group box
                        // also redraws as checked.
                        permissionData[groupPosition - 1] = permissionData[groupPosition - 1]|((int) Math.pow(2, (2 - childPosition)));
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
