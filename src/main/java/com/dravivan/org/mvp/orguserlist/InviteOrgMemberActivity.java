/*
 * Hosts InviteOrgMemberFragment in the activity's container and slides out to the right on back.
 * Its static launcher passes the org id as the ORG_ID extra, which the fragment reads from this
 * activity's intent.
 */
package com.dravivan.org.mvp.orguserlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.org.R;

public class InviteOrgMemberActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_org_memeber);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_pub_container, new InviteOrgMemberFragment());
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }

    /**
     * The fragment must be attached, because its host activity supplies the context. The extra key
     * must match the one the fragment reads.
     */
    public static void actionLaunch(Fragment fragment,String orgId){
        Intent intent = new Intent(fragment.getActivity().getBaseContext(),InviteOrgMemberActivity.class);
        intent.putExtra("ORG_ID",orgId);
        fragment.startActivity(intent);
    }
}
