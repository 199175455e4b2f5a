package com.dravivan.commonlibs.baseui;

import android.view.View;

import com.dravivan.commonlibs.R;

/**
 * The publish form of {@link PublishBaseFragmentCache} (its comment tells it all) for screens
 * that may bring a layout of their own (comments, org documents, demands): onCreateView inflates
 * getLayoutRes, then calls initCommonViews (finds the form's views that the layout has),
 * initViews (the screen's own views), initAdapter (mAdapter; by default the attachment grid's)
 * and setViewVisiable.
 * <p>
 * A result that comes while such a screen is away goes to saveCallBackData only; it is not kept
 * for callBackInUiImpl. It is a PublishBaseFragmentCache, so the publish hosts that cast their
 * container fragment to that type can hold it.
 */
public abstract class PublishBaseFragment extends PublishBaseFragmentCache {

    public PublishBaseFragment() {
        super(false);
    }

    @Override
    final int formLayout() {
        return getLayoutRes();
    }

    @Override
    final void makeForm(View root) {
        initCommonViews(root);
        initViews(root);
        initAdapter();
    }

    /** The screen's layout; the views of the form it has are used. */
    public int getLayoutRes() {
        return R.layout.fragment_publish_common;
    }

    /** Finds the form's views in root and wires the buttons and the voice panel. */
    protected void initCommonViews(View root) {
        findFormViews(root);
    }

    /** The screen's own views (nothing by default). */
    protected void initViews(View root) {
    }

    /** Sets mAdapter; by default the attachment grid's. */
    protected void initAdapter() {
        setUpFileGrid();
    }
}
