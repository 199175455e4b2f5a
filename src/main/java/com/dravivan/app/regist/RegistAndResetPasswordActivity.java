/*
 * Picks the page once from the launching intent and adds it to the fragment container. When the
 * activity is recreated the fragment manager restores the page itself, which is why the add
 * happens only when there is no saved state.
 */
package com.dravivan.app.regist;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;

/**
 * Hosts registration (VIEW_TYPE 4, IS_REGIST true) or the forgotten-password page (VIEW_TYPE 1),
 * as LoginFragment asks; VIEW_PARAM goes to the page.
 */
public class RegistAndResetPasswordActivity extends BaseActivity {
    public static final int VIEW_TYPE_RESET_PASSWORD = 1;
    public static final int VIEW_TYPE_REGIST = 4;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_fragment_host);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            String param = extras.getString("VIEW_PARAM");
            Fragment page;
            // Without extras the bundle is empty, so getInt gives 0 and getBoolean gives false.
            // Any VIEW_TYPE other than 4 without IS_REGIST therefore opens the reset page.
            if (extras.getInt("VIEW_TYPE") == VIEW_TYPE_REGIST || extras.getBoolean("IS_REGIST")) {
                page = RegistFragment.newInstance(param);
            } else {
                page = ResetPasswordFragment.newInstance(param);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, page).commit();
        }
    }
}
