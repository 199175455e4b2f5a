/*
 * Stand-in for Umeng's share SDK, which can't be had here: a share service is not rebuilt.
 * The board lists the platforms; sharing itself always reports an error.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
