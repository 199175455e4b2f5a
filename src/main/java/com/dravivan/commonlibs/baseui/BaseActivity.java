/*
 * Base for the app's activities: it builds the window with a translucent status bar, sets up a
 * dialog helper, and wires broadcasts to overridable hooks. onCreate calls registNotifiers and
 * initWindow, creates mDialogHelper, runs initLayout, and last registers a receiver for the shared
 * finish action and for a refresh action named after the concrete class. onDestroy undoes the
 * notifiers and that receiver. A second receiver, for meeting invites, exists only between
 * onResume and onPause. Activity starts, finish and back add slide or zoom transitions, and a
 * static list lets all tracked activities be finished at once.
 */
package com.dravivan.commonlibs.baseui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.flyn.StatusBarUtil;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.dialog.DialogHelper;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.im.custom.suirui.meeting.MeetingDialogHelper;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * Broadcasting this action finishes every activity whose receiver is registered, that is, each
     * one between onCreate and onDestroy.
     */
    public String ACTION_FINISH = YueyunConfigs.ACTION_FINISH;
    /**
     * Set in registReceiver to the concrete class's full name, so a refresh broadcast reaches only
     * activities of that class; null until then.
     */
    public String ACTION_REFRESH = null;

    protected DialogHelper mDialogHelper;
    private ActivityReceiver receiver;
    private MeetingInviteReceiver meetingInviteReceiver;
    /**
     * Tracks only keyboards shown through showSoftKeyboard; hideSoftKeyboard reads it.
     */
    private boolean isSoftShowing = false;
    /**
     * Filled only by explicit addActivity calls, since no activity adds itself here; entries stay
     * referenced until removeActivity is called.
     */
    public static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes each activity without removing it from the list, so the entries remain until
     * removeActivity is called for each.
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 是否禁用状态栏Tint 特色化
     */
    protected void disableSystemBarTint() {
        // nothing
    }

    /**
     * 设置状态栏颜色
     */
    protected void setStatusBarColor(int color) {
        // nothing
    }

    /**
     * Order matters here. mDialogHelper is still null inside registNotifiers and initWindow
     * overrides, and the receiver is registered after initLayout, so layout code still sees
     * ACTION_REFRESH as null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        YLog.d("[onCreate]" + getClass().getName());
        super.onCreate(savedInstanceState);
        registNotifiers();
        initWindow();
        mDialogHelper = new DialogHelper();
        this.initLayout();

        registReceiver();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Asks for dark status bar icons; when that call returns false, a fixed translucent status bar
     * color is set instead.
     */
    @TargetApi(19)
    protected void initWindow() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    protected void initLayout() {
    }

    protected void registNotifiers() {

    }

    protected void unRegistNotifiers() {

    }

    private void registReceiver() {
        receiver = new ActivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH);
        // For example, sending an intent whose action is an activity's full class name calls
        // doRefresh on each open instance of that class.
        ACTION_REFRESH = getClass().getName();
        filter.addAction(ACTION_REFRESH);
        // Subclasses add their own actions here, and those arrive in doOtherAction.
        addAction(filter);
        registerReceiver(receiver, filter);
    }

    /**
     * Registered in onResume and removed in onPause, so only the activity in the foreground shows
     * an invite.
     */
    private void reigstMeetingInviteReceiver() {
        meetingInviteReceiver = new MeetingInviteReceiver();
        IntentFilter meetingInviteFilter = new IntentFilter();
        meetingInviteFilter.addAction("com.dravivan.action.MEETING_INVITE");
        // Only senders that hold the app's signature permission reach it, so other apps can't
        // open the invite dialog.
        registerReceiver(meetingInviteReceiver, meetingInviteFilter, "com.dravivan.app.permission.MEETING_INVITE", null);
    }

    /**
     * Reports the input method manager's isActive(), not the isSoftShowing field.
     */
    protected boolean isSoftShowing() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputMethodManager.isActive();
    }

    /**
     * Needs a focused view; without one, nothing is shown and the flag stays false.
     */
    protected void showSoftKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            isSoftShowing = true;
        }
    }

    public void hideSoftKeyboard() {
        if (isSoftShowing) {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                isSoftShowing = false;
            }
        }
    }

    /**
     * Unlike hideSoftKeyboard, this hides the keyboard regardless of the flag and leaves the flag
     * unchanged.
     */
    public void hideSoftKeyboards() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void addAction(IntentFilter filter) {
        // nothing
    }

    /**
     * Pairs with registReceiver in onCreate and is called from onDestroy.
     */
    private void unRegistReceiver() {
        unregisterReceiver(receiver);
    }

    private void unRegistMeetingInviteReceiver() {
        unregisterReceiver(meetingInviteReceiver);
    }

    /**
     * 显示提示框
     */
    protected void showAlertTip(String tipMsg, DialogListener confirmListener, DialogListener cancelListener) {
        mDialogHelper.showAlertTip(this, tipMsg, confirmListener, cancelListener, true);
    }

    /**
     * 显示提示框
     */
    protected void showAlertTip(String tipMsg, DialogListener confirmListener, DialogListener cancelListener, boolean cancelAble) {
        mDialogHelper.showAlertTip(this, tipMsg, confirmListener, cancelListener, cancelAble);
    }

    /**
     * 显示错误提示框
     *
     * @param errorCode 错误码
     */
    protected void showErrorToast(int errorCode) {
        ToastUtils.showMessage(ResourceUtil.getErrorString(errorCode));
    }

    /**
     * 显示提示框
     */
    protected void showAlertConfirmTip(String tipMsg, DialogListener confirmListener) {
        mDialogHelper.showAlertConfirmTip(this, tipMsg, confirmListener);
    }

    /**
     * 显示提示框
     *
     * @param cancelable      是否允许返回键取消提示框
     */
    protected void showAlertConfirmTip(String tipMsg, DialogListener confirmListener, boolean cancelable) {
        mDialogHelper.showAlertConfirmTip(this, tipMsg, confirmListener, cancelable);
    }

    public void showProgress(String message) {
        mDialogHelper.showProgress(this, message);
    }

    public void showProgress(int msgRes) {
        showProgress(getString(msgRes));
    }

    public void showProgress(String message, DialogInterface.OnCancelListener listener) {
        mDialogHelper.showProgress(this, message, listener);
    }

    public void dismissProgress() {
        mDialogHelper.dismissProgress();
    }

    @Deprecated
    public int dp2px(int dp) {
        return mDialogHelper.dp2px(this, dp);
    }

    /**
     * Hook for a broadcast whose action equals ACTION_REFRESH.
     */
    protected void doRefresh(Intent intent) {
        // nothing
    }

    /**
     * Hook for the actions added through addAction.
     */
    protected void doOtherAction(Intent intent) {
        // nothing
    }

    /**
     * The meeting receiver isn't handled here because onPause has already removed it.
     */
    @Override
    protected void onDestroy() {
        YLog.d("[onDestory]" + getClass().getName());
        unRegistNotifiers();
        unRegistReceiver();
        super.onDestroy();
    }

    public void showTip(String msg) {
        DialogHelper.showTip(this, msg);
    }

    public void showMemu(String[] items, DialogInterface.OnClickListener itemClick) {
        mDialogHelper.showMemu(this, items, itemClick);
    }

    public void showMemu(int itemIds, DialogInterface.OnClickListener itemClick) {
        mDialogHelper.showMemu(this, itemIds, itemClick);
    }

    @Override
    protected void onResume() {
        // Each time the activity comes to the foreground, it cancels the notification posted under
        // the id R.id.lv_msg.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(R.id.lv_msg);
        }
        reigstMeetingInviteReceiver();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause, mirroring the registration before super.onResume.
        unRegistMeetingInviteReceiver();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A target class ending in PhotoDisplayActivity opens with the zoom-in animation. Other
     * targets slide in from the left, but only when this activity's simple name is not
     * WelcomeActivity; otherwise the call starts nothing.
     */
    @Override
    public void startActivity(Intent intent) {
        if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith("PhotoDisplayActivity")) {
            super.startActivity(intent);
            overridePendingTransition(R.anim.pic_zoom_in, 0);
        } else if (!getClass().getSimpleName().equals("WelcomeActivity")) {
            super.startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Routes targets the same way as startActivity.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith("PhotoDisplayActivity")) {
            super.startActivityForResult(intent, requestCode);
            overridePendingTransition(R.anim.pic_zoom_in, 0);
        } else if (!getClass().getSimpleName().equals("WelcomeActivity")) {
            super.startActivityForResult(intent, requestCode);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

    }

    /**
     * Every finish, including the one from ACTION_FINISH, plays the slide-right transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Only the first back key event (repeat count 0) goes to onBackPressed and is consumed;
     * repeats from a held key go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * MainActivity and LoginActivity close through super.finish(), which skips the slide-right
     * transition; any other class uses the animated finish().
     */
    @Override
    public void onBackPressed() {
        if (!getClass().getSimpleName().equals("MainActivity")
                && !getClass().getSimpleName().equals("LoginActivity")) {
            finish();
        } else {
            super.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions/*权限数组*/, @NonNull int[] grantResults/*允许状态数组*/) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results are also passed to AndPermission.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * ACTION_REFRESH is checked first, and any action that matches neither it nor ACTION_FINISH
     * goes to doOtherAction.
     */
    class ActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_REFRESH.equals(action)) {
                doRefresh(intent);
            } else if (ACTION_FINISH.equals(action)) {
                finish();
            } else {
                doOtherAction(intent);
            }
        }
    }

    class MeetingInviteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dravivan.action.MEETING_INVITE".equals(intent.getAction())) {
                MeetingDialogHelper.showMeetingInviteDialog(BaseActivity.this, intent);
            }
        }
    }
}
