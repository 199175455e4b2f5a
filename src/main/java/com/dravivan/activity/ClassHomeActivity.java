/*
 * Shows one class's home screen, identified by the class ID passed in the launch intent. onCreate
 * builds the presenter, reads local state through it (class record, membership, cached detail,
 * group, audit list, creator flag), wires the views, fills header and visibility, and then asks
 * for the member list. Server answers come back through the contract callbacks:
 * handleGetClassUserList fills the member grid, handleClassEntity stores a late-loaded class
 * detail and reruns initData, and handleClassDissolve closes the screen. Clicks go through three
 * listeners. onClick handles the header buttons and the dissolve menu, noInClassOnClick handles
 * rows that need membership, and moudleOnClick handles content modules that non-members may also
 * open when the class allows it.
 */
package com.dravivan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.activity.classcontent.AuditListActivity;
import com.dravivan.activity.classcontent.ClassDissertationActivity;
import com.dravivan.activity.classcontent.ClassHomeSettingActivity;
import com.dravivan.activity.classcontent.ClassMemberActivity;
import com.dravivan.activity.classcontent.FileListActivity;
import com.dravivan.activity.classcontent.GrowingPathActivity;
import com.dravivan.activity.classcontent.InviteTeacherOrPatriarchActivity;
import com.dravivan.activity.classcontent.MyAfficheListActivity;
import com.dravivan.activity.classcontent.MyClassInfoEditorActivity;
import com.dravivan.activity.classcontent.PhotoAlbumListActivity;
import com.dravivan.activity.classcontent.ResultListActivity;
import com.dravivan.adapter.HomeMemberAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.baseui.SelectClassStudentActivity;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.im.chat.groupchat.GroupChatActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassMemberEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.view.ClassHomeContract;
import com.dravivan.view.ClassHomePresenter;

import java.util.ArrayList;
import java.util.List;

public class ClassHomeActivity extends BaseActivity implements View.OnClickListener, ClassHomeContract.View {

    private Button mAddClass;
    private TextView mTvMemberCount, mTvClassName, mTvClassNumber;
    private GridView mGridView;

    /**
     * Intent extra key for the class ID. onCreate reads it with a default of -1.
     */
    private static final String CLASS_ID = "CLASS_ID";//班级ID
    private int mClassID;
    /**
     * Backing list for the member grid. The adapter is given this same list, so items appended in
     * handleGetClassUserList appear after notifyDataSetChanged.
     */
    private List<ClassMemberEntity> mData = new ArrayList<>();
    private HomeMemberAdapter mAdapter;

    /**
     * mInThisClass is refreshed in onResume. mCreate is only set in init.
     */
    private boolean mInThisClass, mCreate;//是否已经加入该班级、是否为创建者
    private RelativeLayout mRlInviteTeacher, mRlAudit;
    private LinearLayout mLlAuditView;
    private View mInviteView;

    private ClassHomeContract.Presenter mPresenter;

    private GroupEntity mGroup;
    private List<AuditUserEntity> mAuditUserList;
    private ClassEntity mClassEntity;
    /**
     * Stays null until the detail is found in the local store or arrives through
     * handleClassEntity. Most click paths check it before reading class name, code or logo.
     */
    private ClassEntity mClassDetailEntity;
    private ImageView mTvInviteUnread;

    /**
     * Starts this screen with the class ID put under CLASS_ID.
     */
    public static void actionLuanch(Activity activity, int classID) {
        activity.startActivity(new Intent(activity.getBaseContext(), ClassHomeActivity.class)
                .putExtra(CLASS_ID, classID));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableSystemBarTint();
        setContentView(R.layout.activity_class_home);
        // A missing extra gives -1, which is then passed to every presenter query.
        mClassID = getIntent().getIntExtra(CLASS_ID, -1);

        // init dereferences mPresenter, which is only assigned in setPresenter, so the presenter
        // must have been handed to this view by the time its construction returns.
        new ClassHomePresenter(this);
        init();
        initView();
        initData();
        // Requested after initData so that mAdapter exists when handleGetClassUserList calls
        // notifyDataSetChanged.
        mPresenter.reqClassMemberList(mClassID);

    }

    private void init() {
        mClassEntity = mPresenter.queryOne(mClassID);
        mInThisClass = mPresenter.isInThisClass(mClassID);
        mClassDetailEntity = mPresenter.queryClassDetail(mClassID);
        // With no cached detail, the detail is fetched from the server and later delivered to
        // handleClassEntity.
        if (mClassDetailEntity == null) {
            mPresenter.reqClassDetail(mClassID);
        }
        // The group lookup needs the detail's group ID, so mGroup stays null when the detail only
        // arrives later. The group row then falls back to the class name.
        if (mClassDetailEntity != null) {
            mGroup = mPresenter.getGroup(mClassDetailEntity.getClassGroupID() + "");
        }
        mAuditUserList = mPresenter.getAuditUserList(mClassID);
        mCreate = mPresenter.isCreate(mClassID);
    }

    private void initView() {
        mRlInviteTeacher = (RelativeLayout) findViewById(R.id.rl_invite_teacher);
        mInviteView = findViewById(R.id.invite_view);
        mRlAudit = (RelativeLayout) findViewById(R.id.rl_audit);
        // These rows all go through the membership check in noInClassOnClick.
        findViewById(R.id.rl_invite_patriarch).setOnClickListener(noInClassOnClick);
        findViewById(R.id.rl_class_setting).setOnClickListener(noInClassOnClick);
        findViewById(R.id.rl_my_class_info).setOnClickListener(noInClassOnClick);
        findViewById(R.id.ll_group_member).setOnClickListener(noInClassOnClick);
        findViewById(R.id.rl_group).setOnClickListener(noInClassOnClick);
        findViewById(R.id.iv_more).setOnClickListener(noInClassOnClick);
        findViewById(R.id.ivClassDissertation).setOnClickListener(noInClassOnClick);


        mRlAudit.setOnClickListener(noInClassOnClick);
        mRlInviteTeacher.setOnClickListener(noInClassOnClick);

        // Module tiles go through moudleOnClick, which also admits non-members when the class is
        // open.
        findViewById(R.id.ll_result).setOnClickListener(moudleOnClick);
        findViewById(R.id.ll_photo_album).setOnClickListener(moudleOnClick);
        findViewById(R.id.ll_homework).setOnClickListener(moudleOnClick);
        findViewById(R.id.ll_class_circle).setOnClickListener(moudleOnClick);
        findViewById(R.id.ll_affiche).setOnClickListener(moudleOnClick);
        findViewById(R.id.ll_file).setOnClickListener(moudleOnClick);


        mTvInviteUnread = (ImageView) findViewById(R.id.tv_invite_unread);
        mLlAuditView = (LinearLayout) findViewById(R.id.ll_audit_view);


        mAddClass = (Button) findViewById(R.id.add_class);
        mTvMemberCount = (TextView) findViewById(R.id.tv_member_count);


        mTvClassName = (TextView) findViewById(R.id.tv_class_name);
        mTvClassNumber = (TextView) findViewById(R.id.tv_class_number);
        mGridView = (GridView) findViewById(R.id.gridView);
        mAddClass.setOnClickListener(this);
        findViewById(R.id.iv_finsh).setOnClickListener(this);
        findViewById(R.id.ll_my_class_code).setOnClickListener(this);

        TextView tv_result_name = (TextView) findViewById(R.id.tv_result_name);
        ImageView iv_result_logo = (ImageView) findViewById(R.id.iv_result_logo);

        // In kindergarten mode the result tile is relabelled and given the growing-path icon.
        // moudleOnClick still routes ll_result to ResultListActivity.
        if (YueyunConfigs.isKindergarten()) {
            tv_result_name.setText("成长足迹");
            iv_result_logo.setImageResource(R.drawable.icon_growing_path_class_detail);
        }
    }


    /**
     * Runs once from onCreate and again from handleClassEntity. Each run recomputes visibility and
     * builds a new adapter over the same mData.
     */
    private void initData() {
        initShow();
        // The audit row and its container are shown only to the class creator.
        mRlAudit.setVisibility(mCreate ? View.VISIBLE : View.GONE);
        mLlAuditView.setVisibility(mCreate ? View.VISIBLE : View.GONE);
        mAddClass.setVisibility(mInThisClass ? View.GONE : View.VISIBLE);
        boolean pushFlag = YueyunClient.getClassSercice().getAuditPush();
        // This local list hides the field of the same name and is read fresh from the client
        // service rather than through the presenter.
        List<AuditUserEntity> mAuditUserList = YueyunClient.getClassSercice().queryAuditUser(mClassID);
        // The unread dot needs both the audit push flag and at least one pending audit user. For
        // example, the flag set with 0 pending users hides it.
        if (pushFlag && mAuditUserList.size() != 0) {
            mTvInviteUnread.setVisibility(View.VISIBLE);
        } else {
            mTvInviteUnread.setVisibility(View.GONE);
        }

        mAdapter = new HomeMemberAdapter(this);
        mAdapter.setData(mData);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * Does nothing while the detail is null. The invite-teacher row and its divider are shown only
     * when the signed-in user ID equals the class creator ID.
     */
    private void initShow() {
        if (mClassDetailEntity != null) {
            int creatId = mClassDetailEntity.getCreateID();
            mTvClassName.setText(mClassDetailEntity.getClassName());
            mTvClassNumber.setText(String.format(getString(R.string.class_code), mClassDetailEntity.getClassCode()));
            mRlInviteTeacher.setVisibility(YueyunClient.getSelfId() == creatId ? View.VISIBLE : View.GONE);
            mInviteView.setVisibility(YueyunClient.getSelfId() != creatId ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Membership is re-read on every return to the screen, so the join button disappears after
        // a join flow has completed elsewhere.
        mInThisClass = mPresenter.isInThisClass(mClassID);
        mAddClass.setVisibility(mInThisClass ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For request code 10000, the detail is re-read from the local store and only the
            // class name label is refreshed.
            case 10000:
                mClassDetailEntity = mPresenter.queryClassDetail(mClassID);
                mTvClassName.setText(mClassDetailEntity.getClassName());
                break;

            default:
                break;
        }
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(ClassHomeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void handleGetClassUserList(List<ClassMemberEntity> entityList) {
        // The count shows the full list size, but the grid only receives the first five. For
        // example, 12 members show "12" with 5 avatars.
        mTvMemberCount.setText(entityList.size() + "");
        for (int i = 0; i < entityList.size(); i++) {
            ClassMemberEntity mClassMemberEntity = entityList.get(i);
            if (i < 5) {
                mData.add(mClassMemberEntity);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter together with the screen.
        mPresenter.recycle();
    }

    private void handleShowDialog() {
        // Single-entry menu. The dissolve choice is handled in onClick under R.id.item1.
        String[] menu = {"解散班级"};
        DialogUtil.showMenuDialog(ClassHomeActivity.this, new DialogUtil.DialogParams(ClassHomeActivity.this, menu), true);
    }

    @Override
    public void handleClassDissolve() {
        ToastUtils.showMessage("班级已解散");
        finish();
    }

    @Override
    public void handleClassEntity(ClassEntity classEntityList) {
        // Stores the server-loaded detail, then initData reruns initShow so the header and the
        // creator-only invite rows are filled.
        mClassDetailEntity = classEntityList;
        initData();
    }

    @Override
    public void onClick(View v) {
        // Until the detail is loaded, every button except the join button is refused with a toast.
        if (mClassDetailEntity == null && v.getId() != R.id.add_class) {
            ToastUtils.showMessage(R.string.no_add_class);
            return;
        }
        if (v.getId() == R.id.ll_my_class_code) {
            Bundle bundle = new Bundle();
            // QR content is the add-class URL prefix followed by the numeric class ID. For
            // example, class 42 appends "42".
            bundle.putString("content", YueyunConfigs.QRCODE_ADD_CLASS_URL + mClassID);
            bundle.putString("CLASS_CODE", mClassDetailEntity.getClassCode());
            bundle.putString("CLASS_NAME", mClassDetailEntity == null ? "" : mClassDetailEntity.getClassName());
            bundle.putString("CLASS_LOGO", mClassDetailEntity == null ? "" : mClassDetailEntity.getClassLogo());
            // The target screen is resolved by class name through the router, not by a direct
            // class reference.
            ActivityRouter.jump(ClassHomeActivity.this, "com.dravivan.org.mvp.contentdetail.MyClassCodeActivity", bundle);

        } else if (v.getId() == R.id.iv_finsh) {
            finish();
        } else if (v.getId() == R.id.item1) {
            // Only the creator gets a confirmation dialog. Others get a toast and nothing is sent.
            if (mCreate) {
                DialogUtil.showTwoButtonDialog(ClassHomeActivity.this, new DialogUtil.DialogParams(null, getString(R.string.delete_class), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the confirm button triggers the dissolve request. Success comes
                        // back through handleClassDissolve, which finishes the screen.
                        if (v.getId() == R.id.dialog_sure_btn) {
                            mPresenter.reqClassDissolve(mClassID);
                        }
                    }
                }));
            } else {
                ToastUtils.showMessage("只有创建者才可以解散噢...");
            }
        } else if (v.getId() == R.id.add_class) {
            List<MyAboutUser> mList = mPresenter.getMyAboutUser();
            // With no related users on record, the first add-child flow opens. Otherwise the
            // second flow opens.
            if (mList.size() == 0) {
                AddChildActivity.actionLuanch(this, mClassID);
            } else {
                AddChildTwoActivity.actionLuanch(this, mClassID);
            }
        }
    }

    /**
     * Anonymous listener created with the activity. It reads the activity's fields at click time,
     * so it sees values updated after onCreate.
     */
    View.OnClickListener moudleOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Members always pass. Non-members pass only once the detail is loaded and ClassOpen is not 2.
            if (mInThisClass || (mClassDetailEntity != null && mClassDetailEntity.getClassOpen() != 2)) {//已经加入班级 || 班级已开放
                if (v.getId() == R.id.ll_result) {
                    ResultListActivity.actionLuanch(ClassHomeActivity.this, mClassID);
                } else if (v.getId() == R.id.ll_photo_album) {
                    PhotoAlbumListActivity.actionLuanch(ClassHomeActivity.this, mClassID, mClassDetailEntity.getClassName());
                } else if (v.getId() == R.id.ll_homework) {
                    // Homework needs the locally stored class record, which carries the user's
                    // role in the class.
                    if (mClassEntity == null) {
                        ToastUtils.showMessage("您还不是该班级成员...");
                    } else {
                        if (mClassEntity.getClassRole() != 4) {//非学生（老师、校长）进入班级
                            SelectClassStudentActivity.actionLuanch(ClassHomeActivity.this, mClassID, true, true,
                                    mClassDetailEntity == null ? "" : mClassDetailEntity.getClassName());
                        } else {
                            //学生直接进入自己的学习轨迹
                            StudentEntity mStudent = mPresenter.queryInClassStudent(mClassID);
                            // If no student record is found for this class, the click does
                            // nothing.
                            if (mStudent != null) {
                                GrowingPathActivity.actionLuanch(ClassHomeActivity.this, false, mClassID, mStudent.getStudentID(), mClassDetailEntity == null ? "" : mClassDetailEntity.getClassName());
                            }
                        }
                    }

                } else if (v.getId() == R.id.ll_class_circle) {
                    ClassCircleListActivity.actionLuanch(ClassHomeActivity.this, mClassID, mClassDetailEntity.getClassName());
                } else if (v.getId() == R.id.ll_affiche) {
                    MyAfficheListActivity.actionLuanch(ClassHomeActivity.this, mClassDetailEntity.getClassID(), mClassDetailEntity.getClassName());
                } else if (v.getId() == R.id.ll_file) {
                    FileListActivity.actionLuanch(ClassHomeActivity.this, mClassID);
                }
            } else {
                ToastUtils.showMessage("班级内容未开放...");
            }

        }
    };

    /**
     * Row actions that all require membership. Rows that read mClassDetailEntity are refused while
     * it is not loaded.
     */
    View.OnClickListener noInClassOnClick = new View.OnClickListener() {
        // A non-member gets a toast first. A member is still refused on the three rows that read
        // the detail while it is null.
        @Override
        public void onClick(View v) {
            if (!mInThisClass) {//没加入该班级
                ToastUtils.showMessage(R.string.no_add_class);
            } else if (mClassDetailEntity == null && (v.getId() == R.id.rl_invite_patriarch
                    || v.getId() == R.id.rl_class_setting || v.getId() == R.id.rl_group)) {
                ToastUtils.showMessage(R.string.no_add_class);
            } else {
                if (v.getId() == R.id.rl_my_class_info) {
                    MyClassInfoEditorActivity.actionLuanch(ClassHomeActivity.this, mClassID);
                } else if (v.getId() == R.id.rl_invite_patriarch) {//邀请家长
                    Bundle bundle = new Bundle();
                    bundle.putString("content", YueyunConfigs.QRCODE_ADD_CLASS_URL + mClassID);
                    bundle.putString("CLASS_CODE", mClassDetailEntity.getClassCode());
                    bundle.putString("CLASS_NAME", mClassDetailEntity == null ? "" : mClassDetailEntity.getClassName());
                    bundle.putString("CLASS_LOGO", mClassDetailEntity == null ? "" : mClassDetailEntity.getClassLogo());
                    ActivityRouter.jump(ClassHomeActivity.this, "com.dravivan.org.mvp.contentdetail.MyClassCodeActivity", bundle);
                } else if (v.getId() == R.id.rl_invite_teacher) {//邀请老师
                    InviteTeacherOrPatriarchActivity.actionLuanch(ClassHomeActivity.this, true, mClassID);
                } else if (v.getId() == R.id.rl_class_setting) {//班级设置
                    ClassHomeSettingActivity.actionLuanch(ClassHomeActivity.this, mClassDetailEntity.getClassID(), mClassDetailEntity.getClassName(), mClassDetailEntity.getIsAudit(), mClassDetailEntity.getClassOpen(),mClassDetailEntity.getClassLogo());
                } else if (v.getId() == R.id.ll_group_member) {//班级成员
                    ClassMemberActivity.actionLuanch(ClassHomeActivity.this, mClassID);
                } else if (v.getId() == R.id.iv_more) {//班级解散
                    handleShowDialog();
                } else if (v.getId() == R.id.rl_audit) {//班级审核
                    // Clears the audit push flag and hides the unread dot before opening the audit
                    // list, so the dot stays hidden on return.
                    mPresenter.configAuditPush(false);
                    mTvInviteUnread.setVisibility(View.GONE);
                    AuditListActivity.actionLuanch(ClassHomeActivity.this, mClassID);
                } else if (v.getId() == R.id.rl_group) {
                    // A group ID of 0 is skipped, so the tap then has no effect.
                    if (mClassDetailEntity.getClassGroupID() != 0) {
                        // Without a cached group, the chat opens with the class name as title and
                        // 0 for sponsor and type.
                        GroupChatActivity.jump(ClassHomeActivity.this, mClassDetailEntity.getClassGroupID() + "",
                                mGroup == null ? mClassDetailEntity.getClassName() : mGroup.getGroupName(),
                                mGroup == null ? 0 : mGroup.getSponsorId(),
                                mGroup == null ? 0 : mGroup.getType());
                    }
                } else if (v.getId() == R.id.ivClassDissertation) {
                    // The class name falls back to an empty string when the detail is absent.
                    ClassDissertationActivity.actionLuanch(ClassHomeActivity.this, mClassID, mClassDetailEntity == null ? "" : mClassDetailEntity.getClassName());
                }
            }

        }
    };

}
