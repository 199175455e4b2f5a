package com.dravivan.org.orgcontentlist;

import android.os.Bundle;
import android.view.View;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;

/**
 * The shop page opened from an org's content list (the "商城" entry of orgs whose name has
 * "千米"). No server here sells goods, so it shows its title and that the shop has none.
 */
public class ShopActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_org23);
        TitleModule title = new TitleModule(findViewById(R.id.title_container));
        title.setActionTitle(getString(R.string.org_conlist_shop_org23));
        title.setActionLeftIcon(R.drawable.icon_back);
        title.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
