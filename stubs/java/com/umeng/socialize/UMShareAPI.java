/*
 * Stand-in for Umeng's share SDK, which can't be had here: a share service is not rebuilt.
 * The board lists the platforms; sharing itself always reports an error.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
