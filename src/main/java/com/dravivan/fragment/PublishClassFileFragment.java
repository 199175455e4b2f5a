/*
 * Sets up the shared publish screen for class files by hiding the audio and video choices. Its
 * content check always returns false, it matches no service, and its send and callback hooks are
 * empty.
 */
package com.dravivan.fragment;

import android.view.View;

import com.dravivan.commonlibs.baseui.PublishBaseFragmentCache;

public class PublishClassFileFragment extends PublishBaseFragmentCache {


    @Override
    protected boolean isContentValidate() {
        return false;
    }

    @Override
    public void doSend() {

    }

    @Override
    public boolean isCurrentService(int service) {
        return false;
    }

    @Override
    protected void callBackInUiImpl(Object data, int service, int funcId, int errorDesc) {

    }

    @Override
    protected void setViewVisiable() {
        mChooseAudio.setVisibility(View.GONE);
        mChooseVedio.setVisibility(View.GONE);
    }
}
