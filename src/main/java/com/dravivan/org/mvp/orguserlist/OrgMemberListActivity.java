/*
 * Hosts OrgMemberListFragment in the same container layout the invite screen uses and slides out
 * to the right on back. Both launchers build the same intent with the org id and a title extra:
 * one starts it from an attached fragment, the other from any Context.
 */
package com.dravivan.org.mvp.orguserlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.org.R;

public class OrgMemberListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_org_memeber);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_pub_container, new OrgMemberListFragment());
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Sets no enter animation and plays push_right_out on this screen as it leaves.
        overridePendingTransition(0, R.anim.push_right_out);
    }

    public static void actionLaunch(Fragment fragment, String orgId, String title){
        Intent intent = new Intent(fragment.getActivity().getBaseContext(),OrgMemberListActivity.class);
        intent.putExtra("ORG_ID",orgId);
        intent.putExtra("ORG_MEMBERS_EXTRA_TITLE",title);
        fragment.startActivity(intent);
    }
    public static void actionLaunch(Context context, String orgId, String title){
        Intent intent = new Intent(context,OrgMemberListActivity.class);
        intent.putExtra("ORG_ID",orgId);
        intent.putExtra("ORG_MEMBERS_EXTRA_TITLE",title);
        context.startActivity(intent);
    }
}
