package com.dravivan.commonlibs.zbar.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.newzxing.android.CaptureActivity;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;

/**
 * Acts on what the QR scanner ({@link CaptureActivity}) read. The app's own codes are the
 * YueyunConfigs.QRCODE_* URLs followed by an id:
 * <ul>
 * <li>QRCODE_ADD_FRIEND_URL + user id: asks that user to be a friend (unless it is me or a friend
 * already) and opens the user's profile;</li>
 * <li>QRCODE_ADD_CLASS_URL + class id: opens the class's home, where one joins it;</li>
 * <li>QRCODE_SUB_ORG_URL + org id: subscribes to the org (unless subscribed) and opens it.</li>
 * </ul>
 * Anything else is shown as a toast.
 */
public final class QRCodeResultHelper {
    private static final String KEY_FRIEND = "kcb-add=";
    private static final String KEY_CLASS = "kcb-class=";
    private static final String KEY_ORG = "kcb-subscribe=";
    /** The screens opened, by name (commonlibs does not compile against them); their extras. */
    private static final String CONTACT_INFO = "com.dravivan.im.contact.contactinfo.ContactInfoActivity"; // USER_ID
    private static final String CLASS_HOME = "com.dravivan.activity.ClassHomeActivity"; // CLASS_ID
    private static final String ORG_DETAIL = "com.dravivan.org.mvp.orgdetail.OrgDetailActivity"; // ORG_ID

    private QRCodeResultHelper() {
    }

    /** As {@link #onQRCodeResult(Activity, Intent)}, opening screens from the app's context. */
    public static void onQRCodeResult(Intent data) {
        onQRCodeResult(null, data);
    }

    /**
     * data is the scanner's result Intent (null, or without a result, when nothing was read: then
     * nothing happens). Screens are opened from the activity when one is given.
     */
    public static void onQRCodeResult(Activity activity, Intent data) {
        String text = data == null ? null : data.getStringExtra(CaptureActivity.EXTRA_RESULT);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        text = text.trim();
        Context context = activity != null ? activity : YueyunClient.getAppContext();
        String id;
        if ((id = idOf(text, YueyunConfigs.QRCODE_ADD_FRIEND_URL, KEY_FRIEND)) != null) {
            addFriend(context, id);
        } else if ((id = idOf(text, YueyunConfigs.QRCODE_ADD_CLASS_URL, KEY_CLASS)) != null) {
            openClass(context, id);
        } else if ((id = idOf(text, YueyunConfigs.QRCODE_SUB_ORG_URL, KEY_ORG)) != null) {
            subscribeOrg(context, id);
        } else {
            ToastUtils.showMessage(context.getString(R.string.qrcode_unknown, text));
        }
    }

    /**
     * The id after the URL prefix; also found after "&key=" or "&amp;key=" in a link of another
     * host. Null when the text is not such a link or the id is empty.
     */
    static String idOf(String text, String prefix, String key) {
        String rest = null;
        if (prefix != null && text.startsWith(prefix)) {
            rest = text.substring(prefix.length());
        } else {
            int at = text.indexOf("&" + key);
            if (at < 0) {
                at = text.indexOf("&amp;" + key);
                if (at >= 0) {
                    at += "&amp;".length();
                }
            } else {
                at += 1;
            }
            if (at >= 0) {
                rest = text.substring(at + key.length());
            }
        }
        if (rest == null) {
            return null;
        }
        int end = rest.indexOf('&');
        if (end >= 0) {
            rest = rest.substring(0, end);
        }
        rest = rest.trim();
        return rest.isEmpty() ? null : rest;
    }

    private static void addFriend(final Context context, String id) {
        final int userId;
        try {
            userId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            ToastUtils.showMessage(context.getString(R.string.qrcode_unknown, id));
            return;
        }
        if (userId == YueyunClient.getSelfId()) {
            ToastUtils.showMessage(context.getString(R.string.qrcode_is_self));
            return;
        }
        if (!YueyunClient.getFriendService().isFriend(userId)) {
            YueyunClient.getFriendService().reqAddFriend(userId, "", new INotifyCallBack<UIData>() {
                @Override
                public void notifyCallBack(UIData data) {
                    if (data.isRspSuccess()) {
                        ToastUtils.showMessage(context.getString(R.string.qrcode_friend_request_sent));
                    } else {
                        ToastUtils.showMessage(ResourceUtil.getErrorString(data.getErrorCode()));
                    }
                }
            });
        }
        Bundle bundle = new Bundle();
        bundle.putInt("USER_ID", userId);
        ActivityRouter.jump(context, CONTACT_INFO, bundle);
    }

    private static void openClass(Context context, String id) {
        int classId;
        try {
            classId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            ToastUtils.showMessage(context.getString(R.string.qrcode_unknown, id));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("CLASS_ID", classId);
        ActivityRouter.jump(context, CLASS_HOME, bundle);
    }

    private static void subscribeOrg(final Context context, String orgId) {
        if (!YueyunClient.getOrgService().isSubed(orgId) && !YueyunClient.getOrgService().isMember(orgId)) {
            YueyunClient.getOrgService().reqSubOrganize(orgId, new INotifyCallBack<UIData>() {
                @Override
                public void notifyCallBack(UIData data) {
                    if (data.isRspSuccess()) {
                        ToastUtils.showMessage(context.getString(R.string.qrcode_org_subscribed));
                    } else {
                        ToastUtils.showMessage(ResourceUtil.getErrorString(data.getErrorCode()));
                    }
                }
            });
        }
        Bundle bundle = new Bundle();
        bundle.putString("ORG_ID", orgId);
        ActivityRouter.jump(context, ORG_DETAIL, bundle);
    }
}
