package com.dravivan.commonlibs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

/**
 * A user's round head picture ({@link #imgHead}); the default head until the user's picture is
 * known.
 */
public class HeadView extends FrameLayout {
    /** The picture; adapters may load into it directly. */
    public final ImageView imgHead;

    public HeadView(Context context) {
        this(context, null);
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imgHead = new ImageView(context);
        imgHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgHead.setImageResource(R.drawable.head);
        addView(imgHead, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The head of this user (the friend module's copy of the user, fetched when not known). */
    public void displayThumbHead(int userId) {
        UserEntity u = null;
        try {
            u = YueyunClient.getFriendService().getUserInfo(userId, null);
        } catch (RuntimeException e) {
            u = null; // the SDK is not up (previews); the default head stays
        }
        if (u != null && u.isHasHead()) {
            displayThumbImage(u.getHeadFileId());
        } else {
            imgHead.setImageResource(R.drawable.head);
        }
    }

    /** A head picture given by its file id (an org's logo, say). */
    public void displayThumbHead(String fileId) {
        displayThumbImage(fileId);
    }

    /** A picture by file id, round, the default head until it comes. */
    public void displayThumbImage(String fileId) {
        DisplayImageOptions o = new DisplayImageOptions();
        o.setShowRound(true);
        o.setPlaceHolderResId(R.drawable.head);
        YImageLoader.getInstance().displayThumbImage(fileId, imgHead, o);
    }

    /** A picture of the app's own (an "add" cell, say) in place of a head. */
    public void displayImageRes(int resId) {
        imgHead.setImageResource(resId);
    }

    /** A head picture from a local file (a path), round. */
    public void displayThumbHeadNew(String path) {
        DisplayImageOptions o = new DisplayImageOptions();
        o.setShowRound(true);
        o.setPlaceHolderResId(R.drawable.head);
        YImageLoader.getInstance().displayImage(path, imgHead, o);
    }
}
