/*
 * Binds one EntUserInfo to an item_contact row. initView inflates the row and keeps its avatar and
 * name views, and refreshView then fills those views, so initView must run first on each holder.
 */
package com.dravivan.ent.FrequentContacts;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.baseui.holder.BaseHolder;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntUserInfo;

/**
 * 联系人条目View
 */

public class ContactItemHolder extends BaseHolder<EntUserInfo> {

    private HeadView headView;  //头像
    private TextView nick;      //名字

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_contact,null);
        headView = (HeadView) view.findViewById(R.id.head_view);
        nick = (TextView) view.findViewById(R.id.name);
        return view;
    }

    @Override
    public void refreshView(EntUserInfo data) {
        // The avatar is looked up by the user's iid narrowed to an int, and the nick fills the
        // name view.
        headView.displayThumbHead(data.getIid().intValue());
        nick.setText(data.getUserNick());

    }
}
