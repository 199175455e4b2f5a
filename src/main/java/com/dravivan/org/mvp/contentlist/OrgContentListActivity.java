/*
 * Hosts one organisation's content list: the static actionLuanch helpers pack the org id and
 * options into intent extras, and initFragment turns those extras into an
 * OrgContentListOfficialFragment placed in content_container. A name or type missing from the
 * extras is looked up by org id through YueyunClient's org service. A new intent re-runs
 * initFragment, so a reused activity shows the new org. A clear-chat broadcast closes the screen.
 */
package com.dravivan.org.mvp.contentlist;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.List;

public class OrgContentListActivity extends BaseActivity{
    private static final String TAG = OrgContentListActivity.class.getSimpleName();

    /**
     * Extra keys shared with the fragment; CONTENT_ID is read back by
     * OrgContentListBaseFragment.onDataLoadOk from this activity's intent.
     */
    public static final String ORG_ID = "ORG_ID";
    public static final String CONTENT_ID = "CONTENT_ID";
    public static final String ORG_TYPE = "OrgType";           //组织机构的类型
    public static final String ORG_NAME = "ORG_NAME";
    /**是否需要加载历史数据*/
    public static final String NEED_REQ = "NEED_REQ";
    /**是否是从通知界面进入*/
    public static final String IS_POP_PUSH = "IS_POP_PUSH";

    /**
     * Without ORG_TYPE and ORG_NAME extras, initFragment has to query both from the org service.
     */
    public static void actionLuanch(Activity activity, String strOrgID , boolean needReq, boolean isPopPush){
        activity.startActivity(new Intent(activity.getBaseContext(),
                OrgContentListActivity.class).
                putExtra(ORG_ID, strOrgID).
                putExtra(NEED_REQ, needReq).
                putExtra(IS_POP_PUSH, isPopPush));
    }

    @Deprecated
    public static void actionLuanch(Activity activity, String strOrgID , boolean needReq){
        activity.startActivity(new Intent(activity.getBaseContext(),
                OrgContentListActivity.class).
                putExtra(ORG_ID, strOrgID).
                putExtra(NEED_REQ, needReq));
    }

    /**
     * Passing type and name here lets initFragment skip the org service lookups.
     */
    public static void actionLuanch(Activity activity, String strOrgID , int orgType, String orgName, boolean needReq){
        activity.startActivity(new Intent(activity.getBaseContext(),
                OrgContentListActivity.class).
                putExtra(ORG_ID, strOrgID).
                putExtra(ORG_TYPE, orgType).
                putExtra(ORG_NAME, orgName).
                putExtra(NEED_REQ, needReq));
    }

    /**
     * contentId makes the list scroll to that item once it is loaded.
     */
    public static void actionLuanch(Activity activity, String strOrgID , int orgType, String orgName, boolean needReq,
                                    String contentId){
        activity.startActivity(new Intent(activity.getBaseContext(),
                OrgContentListActivity.class).
                putExtra(ORG_ID, strOrgID).
                putExtra(ORG_TYPE, orgType).
                putExtra(ORG_NAME, orgName).
                putExtra(NEED_REQ, needReq).
                putExtra(CONTENT_ID, contentId));
    }

    @Override
    protected void addAction(IntentFilter filter) {
        // This action string must match the one checked in doOtherAction, or the screen will not
        // close on a clear-chat broadcast.
        filter.addAction("com.dravivan.basePro.module.chat.ACTION_CLEAR_CHAT");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contentlist_layout);
        initFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that initFragment, and the fragment's CONTENT_ID lookup, read
        // the new extras instead of the launching ones.
        setIntent(intent);
        initFragment();
    }

    private void initFragment() {
        boolean needReq = getIntent().getBooleanExtra(NEED_REQ, false);
        String orgId = getIntent().getStringExtra(ORG_ID);
        String orgName;
        // hasExtra is checked instead of a null or zero default, so an explicitly passed value is
        // used even when it is empty or 0.
        if(getIntent().hasExtra(ORG_NAME)){
            orgName = getIntent().getStringExtra(ORG_NAME);
        }else {
            orgName = YueyunClient.getOrgService().queryOrgName(orgId);
        }
        int orgType ;
        if(getIntent().hasExtra(ORG_TYPE)){
            orgType = getIntent().getIntExtra(ORG_TYPE, 0);
        }else{
            orgType = YueyunClient.getOrgService().queryOrgType(orgId);
        }
        YLog.d(TAG, "orgContentList orgId:" + orgId + "  type:" + orgType + " needReq:" + needReq);

        // The official fragment is always chosen here; orgType is only handed to it.
        OrgContentListBaseFragment orgContentListFragment = new OrgContentListOfficialFragment();
        orgContentListFragment.setOrgParams(orgId, orgType, orgName, needReq);

        FragmentTransaction ft =  getSupportFragmentManager().beginTransaction();
        // replace drops any fragment already in the container, so each call leaves exactly one
        // list. The tag is the container id written as a string.
        ft.replace(R.id.content_container, orgContentListFragment, String.valueOf(R.id.content_container))
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only to visible fragments, so a list fragment that requested a
        // result gets it back here.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments!=null){
            for (Fragment fragment: fragments) {
                if(fragment!=null && fragment.isVisible()){
                    fragment.onActivityResult(requestCode,resultCode,data);
                }
            }
        }
    }

    @Override
    protected void doOtherAction(Intent intent) {
        // On the clear-chat action added in addAction, the list closes.
        if ("com.dravivan.basePro.module.chat.ACTION_CLEAR_CHAT".equals(intent.getAction())) {
            finish();
        }
    }
}
