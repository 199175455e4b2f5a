/*
 * Hosts a single DemandFragment in which a demand of one of six numbered types is filled in, with
 * a title chosen by the type extra. Both extras are read from the launching Intent in onCreate, so
 * the Intent must carry extras. The title bar's right action sends the fragment's content with the
 * enterprise id. The left action and the back key share onTitleLeftClick, which asks for
 * confirmation before leaving only when the fragment reports data.
 */
package com.dravivan.ent.demand;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.baseui.PublishBaseFragment;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.ent.R;

public class DemandActivity extends BaseActivity {

    private TitleModule titlemodule;
    private int mDemandType;
    public static final String DEMAND_TYPE = "demand_type";
    public static final String ENTERPRISE_ID = "enterprise_id";
    private int mSelectedUserId;
    private String mEnterpriseId;
    private String mTitle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_layout);
        // getExtras() is dereferenced directly, so the launching Intent must include extras; the
        // enterprise id is kept for the send action.
        mEnterpriseId = this.getIntent().getExtras().getString(ENTERPRISE_ID);
        initView();
    }

    @Override
    public void onResume(){
        super.onResume();
    }


    private void initView() {
        initTitleView();
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        try {
            // Reuses a fragment already in the container, as after recreation from saved state, so
            // a second DemandFragment is not added; the field is assigned in both cases.
            fragment = (DemandFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_pub_container);
            if (fragment == null) {
                fragment= new DemandFragment();
                ft.replace(R.id.fragment_pub_container, fragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitleView() {
        mDemandType = this.getIntent().getExtras().getInt(DEMAND_TYPE);
        // Types 1 to 6 each choose a title string; any other value leaves mTitle null.
        switch(mDemandType) {
            case 1:
                mTitle = getString(R.string.demand_leave);
                break;
            case 2:
                mTitle = getString(R.string.demand_use);
                break;
            case 3:
                mTitle = getString(R.string.demand_repay);
                break;  
            case 4:
                mTitle = getString(R.string.demand_request);
                break;
            case 5:
                mTitle = getString(R.string.demand_travel);
                break;
            case 6:
                mTitle = getString(R.string.demand_report);
                break;
        }
        
        titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(mTitle);
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleLeftClick(v);
            }
        });

        titlemodule.showActionRightText(true);
        titlemodule.setActionRightText(getString(R.string.is_sure));
        titlemodule.setRightEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fragment is looked up again at click time rather than read from the field,
                // then asked to send with the enterprise id from the Intent.
                DemandFragment smallFragment = ((DemandFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_pub_container));
                smallFragment.send(mEnterpriseId);
            }
        });
    }

    /**
     * Set in initView and used only to forward activity results to the fragment.
     */
    private DemandFragment fragment;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result reaches the fragment before the base activity's handling.
        fragment.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // The back key is always consumed here, so the system never finishes the activity
        // directly; onTitleLeftClick decides.
        if (KeyEvent.KEYCODE_BACK == keyCode){
            onTitleLeftClick(null);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    public void onTitleLeftClick(View v){
        PublishBaseFragment smallFragment = ((PublishBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_pub_container));
        // With unsaved data, a two-button dialog is shown and only dialog_sure_btn closes the
        // screen; otherwise the screen closes at once.
        if(smallFragment.isHaveData()){
            DialogUtil.showTwoButtonDialog(DemandActivity.this,
                    new DialogUtil.DialogParams(null, getString(R.string.publish_exit_confirm), new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View view) {
                            if(view.getId() == R.id.dialog_sure_btn){
                                if (isSoftShowing()) {
                                    hideSoftKeyboard();
                                } 
                                finish();
                                // Called right after finish so that the closing uses
                                // push_down_out, with no enter animation.
                                overridePendingTransition(0, R.anim.push_down_out);
                            }
                        }
                    }));
        }else{
            if (isSoftShowing()) {
                hideSoftKeyboard();
            } 
            finish();
            overridePendingTransition(0, R.anim.push_down_out);
        }
    }

    /**
     * Holds the type read from the Intent in initTitleView.
     */
    public int getDemandType() {
        return mDemandType;
    }

    /**
     * Changes only the stored type; the title set in initTitleView stays as it is.
     */
    public void setDemandType(int mDemandType) {
        this.mDemandType = mDemandType;
    }
}
