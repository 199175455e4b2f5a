package com.dravivan.commonlibs.image.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.commonlibs.baseui.PublishBaseFragmentCache;

import java.util.List;

/**
 * A fragment that takes photos with the camera, crops them and picks pictures from the album,
 * with the helpers and hooks of {@link PublishBaseFragmentCache} (as in PhotoActivity):
 * takePhoto or choosePhoto (then onCropComplete with getInitPicName), takePhotoAndCrop /
 * choosePhotoAndCrop
 * (then onChooseCropComplete, by default onCropComplete, with getCropPicName) and
 * chooseMutilPhoto (then onChooseMultiPicPrepareOk with the pictures' names).
 * <p>
 * It has no publish form: subclasses make their own views in onCreateView and take the photos in
 * the hooks, which do nothing here. It is a PublishBaseFragmentCache so a publish host (which
 * casts its container fragment to that type) can hold it: the host's send calls doSend, where
 * the screen checks and sends what it has; isHaveData is false.
 */
public class PhotoFragment extends PublishBaseFragmentCache {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void setViewVisiable() {
    }

    @Override
    protected void onCropComplete() {
    }

    @Override
    public void onChooseMultiPicPrepareOk(List<String> dstPhotoNames) {
    }

    @Override
    public void send() {
        doSend();
    }

    @Override
    protected boolean isContentValidate() {
        return true;
    }

    @Override
    public void doSend() {
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        return false;
    }

    @Override
    protected void callBackInUiImpl(Object data, int serviceId, int funcId, int errorCode) {
    }
}
