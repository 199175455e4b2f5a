/*
 * Stand-in for OnBannerListener of the youth Banner 1.x library, which can't be had here. Written
 * from the app's calls: told which page was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position is the index in the image list given to Banner.setImages. */
    void OnBannerClick(int position);
}
