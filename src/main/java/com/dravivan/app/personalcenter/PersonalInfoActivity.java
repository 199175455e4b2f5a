/*
 * Keeps the profile screen in step with the signed-in user's stored info. refresh copies that info
 * from the auth service into the rows; it runs on each resume and after every answer that comes
 * back through infoCallback. Changes go out as friend-service requests that all reply to that one
 * callback, which moves to the main thread before it touches any view. A new head takes three
 * steps: the picked content is copied into a local picture file, that file is uploaded, and on
 * upload success the returned file id is sent as the new head. The head-change notifier registered
 * in onCreate is removed again in onDestroy.
 */
package com.dravivan.app.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransObserver;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * "My profile": my head, nick, account, phone, sex and signature, and my QR code. Head (a picked
 * image, uploaded), nick (PersonalDetailEdit), sex and signature can be changed here. Opened as
 * com.dravivan.app.personalcenter.PersonalInfoActivity, or under its other name
 * com.dravivan.im.contact.PersonalInfoActivity (a subclass); no extras.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the image chooser; onActivityResult acts only on results that carry it and
     * leaves other codes to super.
     */
    private static final int REQ_PICK_HEAD = 1;
    /**
     * Handed to showEditDialog together with the current signature text.
     */
    private static final int SIGNATURE_MAX_LEN = 30;

    private HeadView headView;
    private TextView tvNick, tvAccount, tvPhone, tvSex, tvSignature;

    /** The friend module's answers about me (info fetched, nick/sex/signature/head changed). */
    private final INotifyCallBack<UIData> infoCallback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(final UIData data) {
            // Answers may arrive on another thread, so the work is posted to the main handler. By
            // the time it runs the activity may be finishing, and then the views are left alone.
            HandlerUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // An error still falls through to refresh, so the rows go back to whatever the
                    // local info holds.
                    if (data.isRspError()) {
                        showErrorToast(data.getErrorCode());
                    }
                    refresh();
                }
            });
        }
    };

    /**
     * Starts the screen with no extras; everything it shows is read from the SDK.
     */
    public static void jump(Activity activity) {
        activity.startActivity(new Intent(activity, PersonalInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.personal_info_title));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView = (HeadView) findViewById(R.id.pi_head);
        tvNick = (TextView) findViewById(R.id.pi_nick);
        tvAccount = (TextView) findViewById(R.id.pi_account);
        tvPhone = (TextView) findViewById(R.id.pi_phone);
        tvSex = (TextView) findViewById(R.id.pi_sex);
        tvSignature = (TextView) findViewById(R.id.pi_signature);
        // These five rows are the only ones that react to taps; account and phone are shown but
        // not editable here.
        findViewById(R.id.rl_pi_head).setOnClickListener(this);
        findViewById(R.id.rl_pi_nick).setOnClickListener(this);
        findViewById(R.id.rl_pi_sex).setOnClickListener(this);
        findViewById(R.id.rl_pi_signature).setOnClickListener(this);
        findViewById(R.id.rl_pi_qrcode).setOnClickListener(this);
        // The head-change notifier shares infoCallback, so a changed head also refreshes the rows.
        // It is paired with the unRegistNotifier call in onDestroy.
        YueyunClient.getFriendService().registNotifier(FriendDefine.FUNC_MODIFY_HEAD, infoCallback);
        // my extra info (sex, signature, head) as the server has it now
        YueyunClient.getFriendService().reqUserExtraInfo(YueyunClient.getSelfId(), infoCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh runs here as well, so a nick changed on PersonalDetailEdit shows once this
        // screen resumes.
        refresh();
    }

    @Override
    protected void onDestroy() {
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.FUNC_MODIFY_HEAD, infoCallback);
        super.onDestroy();
    }

    /**
     * Reads getSelfInfo afresh on each call instead of keeping a copy. An empty phone or signature
     * shows the unset text, and any sex other than the two known values also shows unset.
     */
    private void refresh() {
        UserEntity me = YueyunClient.getAuthService().getSelfInfo();
        headView.displayThumbHead(me.getUserId());
        tvNick.setText(me.getUserNameOrIid());
        tvAccount.setText(String.valueOf(me.getUserId()));
        tvPhone.setText(orUnset(me.getCellPhone()));
        if (me.getSex() == UserEntity.SEX_MALE) {
            tvSex.setText(R.string.personal_info_male);
        } else if (me.getSex() == UserEntity.SEX_FEMALE) {
            tvSex.setText(R.string.personal_info_female);
        } else {
            tvSex.setText(R.string.personal_info_unset);
        }
        tvSignature.setText(orUnset(me.getSignature()));
    }

    private String orUnset(String text) {
        // TextUtils.isEmpty accepts null, so both null and "" map to the unset label.
        return TextUtils.isEmpty(text) ? getString(R.string.personal_info_unset) : text;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_pi_head) {
            // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a
            // stream, which copy relies on.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(Intent.createChooser(pick, getString(R.string.personal_info_head)), REQ_PICK_HEAD);
            } catch (RuntimeException e) {
                YLog.e(e);
            }
        } else if (id == R.id.rl_pi_nick) {
            PersonalDetailEdit.jump(this);
        } else if (id == R.id.rl_pi_sex) {
            DialogUtil.showMenuDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View item) {
                    // The menu entry with id item1 maps to male; a tap on any other entry sends
                    // female.
                    int sex = item.getId() == R.id.item1 ? UserEntity.SEX_MALE : UserEntity.SEX_FEMALE;
                    YueyunClient.getFriendService().reqModifyOtherInfo(YueyunClient.getSelfId(), sex, null, null,
                            infoCallback);
                }
            }, true, getString(R.string.personal_info_male), getString(R.string.personal_info_female));
        } else if (id == R.id.rl_pi_signature) {
            // The dialog is prefilled with the current signature, or with an empty string when
            // there is none.
            String now = YueyunClient.getAuthService().getSelfInfo().getSignature();
            DialogUtil.showEditDialog(this, now == null ? "" : now, new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    // The entered text comes back as the button's tag. After trimming, a blank
                    // entry sends no request.
                    String text = String.valueOf(button.getTag()).trim();
                    if (!text.isEmpty()) {
                        // Only the signature changes: sex is passed as -1 and the fourth argument
                        // as null.
                        YueyunClient.getFriendService().reqModifyOtherInfo(YueyunClient.getSelfId(), -1, text, null,
                                infoCallback);
                    }
                }
            }, SIGNATURE_MAX_LEN);
        } else if (id == R.id.rl_pi_qrcode) {
            // The code carries the add-friend URL with my id appended; for id 1001 it is
            // QRCODE_ADD_FRIEND_URL followed by 1001.
            MyQRCodeActivity.jump(this, YueyunConfigs.QRCODE_ADD_FRIEND_URL + YueyunClient.getSelfId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a content Uri, is ignored.
        if (requestCode == REQ_PICK_HEAD && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The name includes my id and the current milliseconds, so two picks made at different
            // moments get different names.
            String name = YFileHelper.makePicName("head_" + YueyunClient.getSelfId() + "_" + System.currentTimeMillis());
            File file = YFileHelper.newFileByName(name);
            // When the copy fails, no upload starts and no progress dialog has been opened yet.
            if (!copy(data, file)) {
                ToastUtils.showMessage(getString(R.string.personal_info_head_failed));
                return;
            }
            showProgress(getString(R.string.personal_info_head_uploading));
            // The upload is keyed by the file id derived from the local name. The observer closes
            // the progress dialog on success, on failure and on cancel.
            YueyunClient.getFTransManager().upload(YFileHelper.getFileIdByName(name), "2", 1, file.getAbsolutePath(),
                    headUploadObserver);
        }
    }

    /**
     * Streams the picked content into the new file in 8192-byte chunks and reports whether every
     * chunk was written. A null stream or any exception gives false, and try-with-resources closes
     * both streams in either case.
     */
    private boolean copy(Intent data, File to) {
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(to)) {
            if (in == null) {
                return false;
            }
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            YLog.e(e);
            return false;
        }
    }

    /** Called on the transfer's thread; the uploaded file becomes my head. */
    private final FTransObserver headUploadObserver = new FTransObserver() {
        @Override
        public void onSuccess(final FileTransferParam param, int code) {
            HandlerUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    // The id the transfer reports for the stored file, not the local name, becomes
                    // the head. The reply reaches infoCallback, which refreshes the rows.
                    YueyunClient.getFriendService().reqModifyHead(param.getRealUploadfileId(), infoCallback);
                }
            });
        }

        @Override
        public void onFailure(FileTransferParam param, int errorCode) {
            HandlerUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    // The local copy stays on disk; only the message tells the user the head was
                    // not changed.
                    ToastUtils.showMessage(getString(R.string.personal_info_head_failed));
                }
            });
        }

        // No progress is shown; the dialog stays open until success, failure or cancel.
        @Override
        public void onProgress(FileTransferParam param, long current, long total) {
        }

        @Override
        public void onCancel(FileTransferParam param, int code) {
            HandlerUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            });
        }

        @Override
        public void onOtherEvent(FileTransferParam param, int eventCode) {
        }
    };
}
