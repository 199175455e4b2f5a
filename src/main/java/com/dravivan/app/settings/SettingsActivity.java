/*
 * Runs the settings screen: a ListView of options with an exit button in its footer. Taps at
 * positions 0 to 6 open other screens, confirm and clear chat data, or check for an update. Logout
 * starts from the exit button, or when the password screen returns result code 11. doExit sends at
 * most one logout per activity, and when the reply arrives it broadcasts ACTION_FINISH and jumps
 * to the login activity. Replies to the version check come back through notifyCallBack.
 */
package com.dravivan.app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.app.settings.clearcache.ClearCacheActivity;
import com.dravivan.app.settings.soundsettings.SoundSettingsActivity;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.SoundUtil;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogHelper;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;

public class SettingsActivity extends BaseActivity implements INotifyCallBack {

    private Handler handler = new Handler();
    private ListView listView;
    private TextView exitBtn;

    private View footerView;
    private TitleModule titleModule;

    private SettingsAdapter mAdapter;

    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(),
                SettingsActivity.class));
    }

    /**
     * Set once a logout has been sent, so a second exit tap or password result does not send
     * another.
     */
    private boolean released = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_yueyun);

        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.app_edit));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initCompenent();
        mAdapter = new SettingsAdapter(SettingsActivity.this);
        // The footer is added before setAdapter because older platform versions reject footers
        // added after the adapter.
        listView.addFooterView(footerView);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Each position maps to one row of the adapter; positions with no case do nothing.
                switch (position) {
                    case 0:
                        ActivityRouter.jump(SettingsActivity.this,"com.dravivan.im.talk.RingModeSettingActivity");
                        break;
                    case 1:
                        startActivity(new Intent(SettingsActivity.this, SoundSettingsActivity.class));
                        break;
                    case 2:
                        clearChat();
                        break;
                    case 3:
                        startActivity(new Intent(SettingsActivity.this, ClearCacheActivity.class));
                        break;
                    case 4:
                        Intent intent = new Intent();
                        intent.setClassName(SettingsActivity.this, "com.dravivan.im.contact.EdiePsdActivity");
                        // The result comes back to onActivityResult under CHANGE_PWD_REQUEST.
                        startActivityForResult(intent, CHANGE_PWD_REQUEST);
                        break;
                    case 5:
                        // When an update is already known, isHaveUpdate opens its download URL and
                        // no check is sent; otherwise the check's reply reaches notifyCallBack.
                        if (!isHaveUpdate()) {
                            YueyunClient.getAuthService().reqCheckVersion(SettingsActivity.this);
                        }
                        break;
                    case 6:
                        AboutActivity.actionLuanch(SettingsActivity.this,0);
                        break;
                }
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_exit) {
                    doExit();
                }
            }
        });
    }

    private final static int CHANGE_PWD_REQUEST = 123;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 11 from the password screen forces a logout; every other result is
        // ignored.
        if (requestCode == CHANGE_PWD_REQUEST && resultCode == 11) {
            doExit();
        }
    }

    /**
     * 是否更新的判断，有更新时打开下载地址
     */
    private boolean isHaveUpdate() {
        boolean isbool = YueyunClient.getAuthService().hasUpdate();
        if (isbool) {
            String downloadUrl = YueyunClient.getAuthService().getUpdateUrl(this.getBaseContext());
            // With an empty URL nothing opens, but the method still returns true, so the caller
            // sends no version check.
            if (!TextUtils.isEmpty(downloadUrl)) {

                Uri uri = Uri.parse(downloadUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        }

        return isbool;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 确认后清空聊天记录以及相关的文件传输任务
     */
    private synchronized void clearChat() {
        // delete runs only when the clicked view is the dialog's confirm button.
        DialogUtil.showTwoButtonDialog(this, new DialogUtil.DialogParams(null, getString(R.string.delete_caches),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.dialog_sure_btn) {
                            delete();
                        }
                    }
                }));
    }

    private void initCompenent() {
        listView = (ListView) findViewById(R.id.drawer2);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with listView as parent but not attached, so it gets list layout params and
        // only joins the list through addFooterView.
        footerView = inflater.inflate(R.layout.listview_footer, listView, false);
        exitBtn = (TextView) footerView.findViewById(R.id.btn_exit);
    }

    private void doExit() {
        if (!released) {
            showProgress(getResources().getString(R.string.app_isexit));
            // The progress dialog stays up until the logout reply arrives; the broadcast and the
            // jump to login both wait for it.
            YueyunClient.getAuthService().reqLogout(new UICallback<UIData>() {
                @Override
                public void callback(UIData uiData) {
                    dismissProgress();
                    sendBroadcast(new Intent().setAction(ACTION_FINISH));
                    ActivityRouter.jump(SettingsActivity.this, "com.dravivan.app.login.LoginActivity");
                }
            });

            // released is set right after the request is sent, before any reply, so repeated taps
            // while waiting do nothing.
            released = true;
            //重置铃声播放状态
            SoundUtil.ins.stopPlay();
        }
    }


    /**
     * 删除
     */
    private void delete() {
        YueyunClient.getImService().delAllMessages();
        // Besides all messages, this removes the file transfer tasks in the category passed as
        // "1".
        YueyunClient.getFTransManager().delelteTasksByFileCategory("1");
    }

    @Override
    public void notifyCallBack(Object param) {
        // Treats every notification as a UIData and acts only on the mid and function id checked
        // below.
        UIData uiData = (UIData) param;
        //版本检查结果
        if (18 == uiData.getMid()
                && 301989895 == uiData.getFuncId()) {
            // On success the list is refreshed; if still no update is known the user is told there
            // is no new version, otherwise isHaveUpdate opens the download page.
            if (uiData.getErrorCode() == 0) {
                mAdapter.notifyDataSetChanged();
                if (!isHaveUpdate()) {
                    DialogHelper.showTip(SettingsActivity.this, getString(R.string.no_new_version));
                }
            }
        }
    }
}
