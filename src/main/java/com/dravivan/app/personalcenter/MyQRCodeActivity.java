/*
 * Shows a QR code for a string passed in the intent, headed either by an organisation's logo and
 * name or by the signed-in user's avatar and name. The two static jump overloads start the screen
 * only when the content is non-empty, and the second one also passes the logo id and the name.
 * onCreate sets up the title bar and then runs initView to bind views before initData. initData
 * picks the header mode by whether an organisation name was given, then renders the code bitmap.
 */
package com.dravivan.app.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.newzxing.encode.CodeCreator;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

public class MyQRCodeActivity extends BaseActivity {

    private static final String TAG = MyQRCodeActivity.class.getSimpleName();

    public static final String STR_CONTENT = "content";
    public static final String STR_ORGNAME = "orgName";
    public static final String STR_ORG_LOGO_ID = "orgId";

    private ImageView imgqrcode;
    private HeadView imgHead;
    private TextView txtName;

    private TextView txtinfo;

    private ImageView orgLogo;

    // 二维码的宽
    private int QR_WIDTH = 160;
    // 二维码的高
    private int QR_HEIGHT = 160;

    private TitleModule titleModule;


    /**
     * Does nothing when content is null or empty, so neither overload opens the screen without
     * something to encode.
     */
    public static void jump(Activity activity, String content) {
        if (!TextUtils.isEmpty(content)) {
            activity.startActivity(new Intent(activity.getBaseContext(), MyQRCodeActivity.class).putExtra(STR_CONTENT, content));
        }
    }

    public static void jump(Activity activity, String logoId, String orgName, String content) {
        if (!TextUtils.isEmpty(content)) {
            activity.startActivity(new Intent(activity.getBaseContext(), MyQRCodeActivity.class).putExtra(STR_CONTENT, content).putExtra(STR_ORG_LOGO_ID, logoId).putExtra(STR_ORGNAME, orgName));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode_layout);
        // The title defaults to the personal QR code string; initData replaces it when an
        // organisation name is present.
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.str_my_qrcode));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        initData();
    }

    private void initView() {
        imgqrcode = (ImageView) findViewById(R.id.imgqrcode);
        imgHead = (HeadView) findViewById(R.id.imghead);
        txtName = (TextView) findViewById(R.id.txtname);
        orgLogo = (ImageView) findViewById(R.id.org_logo);
        txtinfo = (TextView) findViewById(R.id.txtinfo);
    }

    private void initData() {
        Intent intent = getIntent();
        QR_WIDTH = (int) getResources().getDimension(R.dimen.qrcode_w);
        QR_HEIGHT = (int) getResources().getDimension(R.dimen.qrcode_h);
        String orgLogoId = intent.getStringExtra(STR_ORG_LOGO_ID);
        String orgName = intent.getStringExtra(STR_ORGNAME);
        // A non-empty organisation name switches to organisation mode: organisation title and tip,
        // a round logo loaded by its id, and the avatar hidden. Otherwise the user's own avatar
        // and name come from the auth service.
        if (!TextUtils.isEmpty(orgName)) {
            titleModule.setActionTitle(getString(R.string.org_qrcode));
            txtinfo.setText(R.string.org_tip_qrcode);
            imgHead.setVisibility(View.GONE);
            orgLogo.setVisibility(View.VISIBLE);
            DisplayImageOptions options = new DisplayImageOptions();
            options.setShowRound(true);
            YImageLoader.getInstance().displayThumbImage(orgLogoId, orgLogo, options);
            txtName.setText(orgName);
        } else {
            imgHead.setVisibility(View.VISIBLE);
            orgLogo.setVisibility(View.GONE);
            UserEntity myInfo = YueyunClient.getAuthService()
                    .getSelfInfo();
            imgHead.displayThumbHead(myInfo.getUserId());
            txtName.setText(YueyunClient.getAuthService()
                    .getSelfName());
        }

        Bitmap qrCodeBitmap = null;
        try {
            Bitmap headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.banshou_logo);   //想要在二维码中显示的图片
            // Encodes the content at 400 by 400 with the decoded drawable passed as the centre
            // image. If WriterException is thrown, the bitmap stays null and the image view is
            // left as laid out.
            qrCodeBitmap = CodeCreator.createQRCode(intent.getStringExtra(STR_CONTENT), 400, 400, headBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (qrCodeBitmap != null) {
            imgqrcode.setImageBitmap(qrCodeBitmap);
        }
    }
}
