/*
 * Stand-in for Umeng's share SDK, which can't be had here: a share service is not rebuilt.
 * The board lists the platforms; sharing itself always reports an error.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private final java.util.List<String> extraKeywords = new java.util.ArrayList<>();

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    /**
     * Adds an entry of the app's own to the board after the platforms: showWord is its label
     * (here the keyword is shown), keyword what the board listener gets as mKeyword (with no
     * platform); the icons are not drawn here.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        extraKeywords.add(keyword);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    /** A picture to share (a QR card, say). */
    public ShareAction withMedia(com.umeng.socialize.media.UMImage image) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    /** The share board: one row a platform; a tap goes to the board listener. */
    public void open() {
        String[] names = new String[displayList.length + extraKeywords.size()];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].name();
        }
        for (int i = 0; i < extraKeywords.size(); i++) {
            names[displayList.length + i] = extraKeywords.get(i);
        }
        new AlertDialog.Builder(activity).setItems(names, (dialog, which) -> {
            if (boardListener == null) {
                return;
            }
            if (which < displayList.length) {
                boardListener.onclick(new SnsPlatform(displayList[which]), displayList[which]);
            } else {
                boardListener.onclick(new SnsPlatform(extraKeywords.get(which - displayList.length)), null);
            }
        }).show();
    }

    /** No share service is reachable here, so every share ends in onError. */
    public void share() {
        if (callback != null) {
            callback.onStart(platform);
            callback.onError(platform, new UnsupportedOperationException("no share service in this build"));
        }
    }
}
