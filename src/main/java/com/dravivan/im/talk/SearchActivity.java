/*
 * Every text change runs search, which rebuilds two parallel lists. found holds the matched
 * UserEntity or ChatBox objects, and labels holds the names the adapter shows, so one position
 * means the same entry in both. Friends come from the friend database and are listed before chats
 * from the IM service. Both are matched with a case-sensitive substring test. A tap dispatches on
 * the type of the object at that position.
 */
package com.dravivan.im.talk;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.SearchModule;
import com.dravivan.im.chat.session.MessageListFragment;
import com.dravivan.im.contact.contactinfo.ContactInfoActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.im.entities.ChatBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches my chats and contacts as I type (the search hub's "chats" entry): my friends whose
 * name holds the text, then my chats whose name holds it. A friend opens his contact page, a
 * chat opens that chat.
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private SearchModule searchModule;
    /**
     * found and labels are cleared and filled together; onItemClick depends on their indexes
     * matching.
     */
    private final List<Object> found = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_im_search);
        searchModule = new SearchModule(findViewById(R.id.search_container));
        searchModule.setEditHintText(getString(R.string.search));
        searchModule.setEvent(this);
        searchModule.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels);
        ListView list = (ListView) findViewById(R.id.lv_result);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    /** Lists what holds the typed text; nothing for an empty text. */
    private void search() {
        String key = searchModule.getEditText();
        found.clear();
        labels.clear();
        // An empty key adds nothing, so clearing the text empties the list.
        if (key.length() > 0) {
            for (UserEntity friend : YueyunClient.getFriendService().queryAllFriendsFromDb()) {
                String name = friend.getUserNameOrIid();
                // contains is case-sensitive: the key "ann" does not match "Ann".
                if (name.contains(key)) {
                    found.add(friend);
                    labels.add(name);
                }
            }
            for (ChatBox box : YueyunClient.getImService().queryChatBoxes()) {
                String name = MessageListFragment.nameOf(box);
                // nameOf can give null for a chat, and such a chat is skipped.
                if (name != null && name.contains(key)) {
                    found.add(box);
                    labels.add(name);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The search text control reruns the search; any other view routed to this listener closes
        // the screen.
        if (v.getId() == R.id.tv_search) {
            search();
        } else {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = found.get(position);
        if (item instanceof UserEntity) {
            ContactInfoActivity.actionLuanch(this, ((UserEntity) item).getUserId());
        } else {
            MessageListFragment.open(this, (ChatBox) item);
        }
    }
}
