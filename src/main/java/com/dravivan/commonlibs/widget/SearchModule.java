package com.dravivan.commonlibs.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.commonlibs.R;

/**
 * Drives a screen's search bar: a back arrow, the input box and a "search" button (tv_search).
 * The bar is the views of layout search_module_org3 inside the given container; an empty
 * container (a bare search_container) is filled with that layout first.
 */
public class SearchModule {
    private final View back;
    private final EditText edit;
    private final TextView search;

    public SearchModule(View container) {
        if (container.findViewById(R.id.search_module_bar) == null && container instanceof ViewGroup) {
            LayoutInflater.from(container.getContext()).inflate(R.layout.search_module_org3, (ViewGroup) container, true);
        }
        View root = container.findViewById(R.id.search_module_bar);
        // A screen's own bar may name its back arrow iv_finsh (what its click listener checks).
        View backArrow = root.findViewById(R.id.search_module_back);
        back = backArrow != null ? backArrow : root.findViewById(R.id.iv_finsh);
        edit = (EditText) root.findViewById(R.id.search_module_edit);
        search = (TextView) root.findViewById(R.id.tv_search);
    }

    public void setEditHintText(CharSequence hint) {
        edit.setHint(hint);
    }

    /** The typed text, trimmed. */
    public String getEditText() {
        return edit.getText().toString().trim();
    }

    public EditText getEditView() {
        return edit;
    }

    /** One listener for the back arrow and the search button; it tells them apart by view id. */
    public void setEvent(View.OnClickListener listener) {
        back.setOnClickListener(listener);
        search.setOnClickListener(listener);
    }
}
