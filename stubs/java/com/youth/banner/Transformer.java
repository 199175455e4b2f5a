/*
 * Stand-in for Transformer of the youth Banner 1.x library, which can't be had here. Written from
 * the app's calls: names the page animations Banner.setBannerAnimation accepts. Only the one the
 * app uses is given.
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {

    /** The plain slide of a ViewPager. */
    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    /** Leaves pages where the ViewPager puts them. */
    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
