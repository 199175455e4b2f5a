package com.dravivan.commonlibs.image.imageloader;

/**
 * How YImageLoader shows one image: cropped to a circle (showRound), the drawable shown while
 * loading and on failure (placeHolderResId, 0 for none), and whether to bypass the caches
 * (notUseGlide: always fetch anew, for images that change under the same id).
 */
public class DisplayImageOptions {
    private boolean showRound;
    private int placeHolderResId;
    private boolean notUseGlide;

    public boolean isShowRound() {
        return showRound;
    }

    public void setShowRound(boolean showRound) {
        this.showRound = showRound;
    }

    public int getPlaceHolderResId() {
        return placeHolderResId;
    }

    public void setPlaceHolderResId(int placeHolderResId) {
        this.placeHolderResId = placeHolderResId;
    }

    public boolean isNotUseGlide() {
        return notUseGlide;
    }

    public void setNotUseGlide(boolean notUseGlide) {
        this.notUseGlide = notUseGlide;
    }
}
