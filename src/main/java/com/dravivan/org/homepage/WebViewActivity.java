package com.dravivan.org.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.org.UserProtocolActivity;

/**
 * Opens a web page for an app tile. Callers pass extras {@code url} and {@code title}; the page is
 * shown by {@link UserProtocolActivity}, the app's web page screen, and this entry then closes.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        startActivity(new Intent(this, UserProtocolActivity.class)
                .putExtra(UserProtocolActivity.TITLE, in.getStringExtra("title"))
                .putExtra(UserProtocolActivity.URL, in.getStringExtra("url")));
        finish();
    }
}
