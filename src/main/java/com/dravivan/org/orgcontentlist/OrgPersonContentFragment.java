/*
 * Fragment that reads the "ORG_ID" extra from its host activity's intent, creates a
 * MediaFileHelper for that activity and inflates the org_detail layout as its view. getActivity()
 * is non-null here because onCreateView runs only while the fragment is attached.
 */
package com.dravivan.org.orgcontentlist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

/**
 * Description: 个人群的fragment
 */

public class OrgPersonContentFragment extends BaseFragment {
    private static final String TAG = OrgPersonContentFragment.class.getSimpleName();
    private MediaFileHelper mediaFileHelper;
    private String mOrgId;
    private OrgEntity mEntry;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads from the host activity's intent, not fragment arguments; a missing extra leaves
        // the id null.
        mOrgId = getActivity().getIntent().getStringExtra("ORG_ID");
        mediaFileHelper = new MediaFileHelper(getActivity());
        View mRootView = inflater.inflate(R.layout.org_detail, container, false);
        return mRootView;
    }
}
