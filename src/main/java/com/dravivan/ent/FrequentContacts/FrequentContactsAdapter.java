/*
 * Feeds frequent contact rows to a ListView: the base adapter holds the list and the view, and
 * each row gets its views from a ContactItemHolder.
 */
package com.dravivan.ent.FrequentContacts;

import android.widget.ListView;

import com.dravivan.commonlibs.baseui.adapter.AbstractAdapter;
import com.dravivan.commonlibs.baseui.holder.BaseHolder;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntUserInfo;

import java.util.List;

/**
 * 联系人名单适配器
 */

public class FrequentContactsAdapter extends AbstractAdapter<EntUserInfo> {

    public FrequentContactsAdapter(ListView listView, List<EntUserInfo> datas) {
        super(listView, datas);
    }

    @Override
    public BaseHolder<EntUserInfo> getHolder() {
        // A new holder on each call, because each holder keeps the views of one row.
        return new ContactItemHolder();
    }
}
