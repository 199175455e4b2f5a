/*
 * Friends screen: hosts the contact list fragment declared in the layout and a top-right menu
 * button that toggles a dropdown popup. The popup is built on first open and reused; closing it
 * through the button drops it, so the next open builds a new one. Its entries start group
 * creation, the QR scanner, organisation search and adding a friend. The scanner's result returns
 * through onActivityResult under request code 201 and is passed to QRCodeResultHelper.
 */
package com.dravivan.app.personalcenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.newzxing.android.CaptureActivity;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.permission.Rationale;
import com.dravivan.commonlibs.permission.RationaleListener;
import com.dravivan.commonlibs.utils.UIUtils;
import com.dravivan.commonlibs.zbar.scan.QRCodeResultHelper;
import com.dravivan.im.chat.groupchat.creategroup.CreateGroupActivity;
import com.dravivan.im.contact.ContactListFragment;
import com.dravivan.im.contact.addfriend.AddFriendActivity;
import com.dravivan.org.mvp.searchorg.SearchOrgActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;

public class MyFriendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Code for the camera permission request only; the scanner activity itself is started with
     * request code 201.
     */
    private static final int REQ_CODE_PERMISSION_CAMERA = 100;
    private ImageButton mMenu;
    private PopupWindow mPopupWindow;

    public static void jump(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(), MyFriendActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend);

        // From KitKat on, the root is padded by the status bar height so the content begins below
        // the status bar.
        if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.root_layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
        }
        ContactListFragment mContactListFragment = (ContactListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_friend_phonebook);

        (findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMenu = (ImageButton) findViewById(R.id.ibtn_menu);
        mMenu.setOnClickListener(this);
        // The green UI variant swaps in its own add icon; otherwise the icon from the layout
        // stays.
        if (ProductConfig.isGreenUI()) {
            mMenu.setImageResource(R.drawable.ban_shou_icon_class_head_title_add);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_menu:
                showMenu();
                break;

        }
    }

    private void showMenu() {
        // Acts as a toggle: a showing popup is dismissed and released, and otherwise the popup is
        // built if needed and shown under the menu button.
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        } else {
            if (null == mPopupWindow) {
                initPopuptWindow();
            }
            mPopupWindow.showAsDropDown(mMenu);
        }
    }


    @SuppressLint("InflateParams")
    private void initPopuptWindow() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        // Inflated with no parent because the view becomes the content of a PopupWindow rather
        // than part of this activity's hierarchy.
        View popupWindow = layoutInflater.inflate(R.layout.search_add_windown_layout, null, false);
        // After these lines textView1 ends visible, while relayout4, textView4 and textView3 end
        // hidden.
        popupWindow.findViewById(R.id.textView1).setVisibility(View.GONE);
        popupWindow.findViewById(R.id.relayout4).setVisibility(View.GONE);
        popupWindow.findViewById(R.id.textView4).setVisibility(View.GONE);
        popupWindow.findViewById(R.id.textView3).setVisibility(View.GONE);
        popupWindow.findViewById(R.id.textView1).setVisibility(View.VISIBLE);

        popupWindow.findViewById(R.id.relayout2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CreateGroupActivity.actionLuanch(MyFriendActivity.this, 0);
                mPopupWindow.dismiss();
            }
        });

        popupWindow.findViewById(R.id.relayout3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With camera permission the scanner opens for a result under 201; without it only
                // the permission request is made and the popup stays open.
                if (AndPermission.hasPermission(MyFriendActivity.this, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(MyFriendActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 201);
                } else {
                    reqCameraPermission();
                }


            }
        });
        popupWindow.findViewById(R.id.relayout4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchOrgActivity.actionLuanch(MyFriendActivity.this);
                mPopupWindow.dismiss();

            }
        });
        popupWindow.findViewById(R.id.relayout1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddFriendActivity.jump(MyFriendActivity.this);
            }
        });


        // Sized to wrap its content. The background drawable lets outside touches close the popup,
        // and because it is not focusable, the activity keeps its focus while it is shown.
        mPopupWindow = new PopupWindow(popupWindow);
        mPopupWindow.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner (request 201) hands back what it read.
        if (requestCode == 201 && data != null) {
            QRCodeResultHelper.onQRCodeResult(this, data);
        }
    }

    /**
     * 申请相机权限
     */
    private void reqCameraPermission() {
        // Asks for the camera only; when a rationale is due, AndPermission's rationale dialog is
        // shown with it.
        AndPermission.with(this).requestCode(REQ_CODE_PERMISSION_CAMERA)
                .permission(Manifest.permission.CAMERA)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode,
                                                               Rationale rationale) {
                        AndPermission.rationaleDialog(MyFriendActivity.this, rationale).show();
                    }
                }).send();
    }
}
