/*
 * Stand-in for Umeng's share SDK, which can't be had here: a share service is not rebuilt.
 * The board lists the platforms; sharing itself always reports an error.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public final SHARE_MEDIA mPlatform;
    /** The board entry's key: here the platform's name. */
    public final String mKeyword;

    public SnsPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        mKeyword = platform.name();
    }

    /** A board entry the app added (ShareAction.addButton): no platform, the app's keyword. */
    public SnsPlatform(String keyword) {
        mPlatform = null;
        mKeyword = keyword;
    }
}
