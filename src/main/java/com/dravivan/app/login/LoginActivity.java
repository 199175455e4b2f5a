/*
 * Gives the shared host layout set in initLayout a single LoginFragment; jump starts the screen
 * from another activity, passing an account string that may be null.
 */
package com.dravivan.app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;

/**
 * Hosts LoginFragment. The account to offer comes in the extra LOGIN_ACCOUNT.
 */
public class LoginActivity extends BaseActivity {
    public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";

    public static void jump(Activity activity, String account) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LOGIN_ACCOUNT, account);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_fragment_host);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the existing LoginFragment, so adding
        // one only on a fresh start avoids a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new LoginFragment()).commit();
        }
    }
}
