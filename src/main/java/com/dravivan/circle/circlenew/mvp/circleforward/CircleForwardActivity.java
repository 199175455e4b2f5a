/*
 * Lets the user add their own text to a shared link and forward it to the circle. onCreate builds
 * the presenter and the title bar, reads the title, logo, link URL and article ID from the
 * launching intent, and shows the logo and title as a preview. The right title action sends the
 * typed text and those four values through the presenter. The presenter's callback hides the
 * loading dialog and then either shows the error or reaches circleForward, which shows a success
 * message and closes the screen. Cancel and Back share one path, and it asks for confirmation only
 * when text has been typed.
 */
package com.dravivan.circle.circlenew.mvp.circleforward;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.circle.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;

public class CircleForwardActivity extends BaseActivity implements CircleForwardContract.View {

    protected static final String TAG = CircleForwardActivity.class.getSimpleName();

    private CircleForwardContract.Presenter presenter;

    private TitleModule titleModule;
    private EditText editView;

    private ImageView logoView;
    private TextView linkContent;

    protected String title;
    protected String logo;
    protected String linkUrl;
    private String articleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_forward);
        // The presenter is created before the title bar is set up, so the send action always has a
        // presenter to call.
        presenter = new CircleForwardPresenter(this);
        initTitle();
        editView = (EditText) findViewById(R.id.content);
        logoView = (ImageView) findViewById(R.id.logo_img);
        linkContent = (TextView) findViewById(R.id.link_content);
        // These are read after the views are bound and before showLinkContent, which reads these
        // fields. Any missing extra stays null and is passed on to the forward request as null.
        title = getIntent().getStringExtra("CIRCLE_FORWARD_TITLE");
        logo = getIntent().getStringExtra("CIRCLE_FORWARD_LOGO");
        linkUrl = getIntent().getStringExtra("CIRCLE_FORWARD_LINK_URL");
        articleId = getIntent().getStringExtra("CIRCLE_FORWARD_ARTICLE_ID");

        showLinkContent();
    }

    private void initTitle() {
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionLeftText(getString(R.string.cancel));
        titleModule.setActionRightText(getString(R.string.app_write));
        titleModule.setEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped title layout is told apart by its view id, and any other id is
                // ignored.
                if (v.getId() == R.id.right_txt_event_layout) {
                    forwardContent();
                } else if (v.getId() == R.id.left_txt_event_layout) {
                    onTitleLeftClick();
                }
            }
        });
    }

    private void showLinkContent() {
        // With no logo the image view keeps what the layout gives it. An empty or null title
        // likewise leaves the text view unchanged.
        if (logo != null) {
            YImageLoader.getInstance().displayThumbImage(logo, logoView);
        }
        if (!TextUtils.isEmpty(title)) {
            linkContent.setText(title);
        }
    }

    private void forwardContent() {
        String selfTitle = editView.getText().toString();
        // The loading dialog stays up until the presenter callback calls hideLoading, which it
        // does on both success and error.
        showLoading(getString(R.string.pub_wait));
        presenter.reqForwardShare(selfTitle, title, logo, linkUrl, articleId);
    }

    public void onTitleLeftClick() {
        String content = editView.getText().toString();
        // Only a non-empty draft brings up the confirmation. In that dialog just the sure button
        // finishes the screen, and any other button leaves it open.
        if (!TextUtils.isEmpty(content)) {
            DialogUtil.showTwoButtonDialog(this, new DialogUtil.DialogParams(
                    null,
                    getString(R.string.publish_exit_confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.dialog_sure_btn) {
                                finish();
                            }
                        }
                    }
            ));
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the cancel path, so a typed draft is not dropped without confirmation.
        onTitleLeftClick();
    }

    @Override
    public void showLoading(String msg) {
        showProgress(msg);
    }

    @Override
    public void hideLoading() {
        dismissProgress();
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void showMsg(String msg) {
        showTip(msg);
    }

    @Override
    public void circleForward() {
        showMsg(getString(R.string.str_share_forward_ok));
        finish();
    }

}
