/*
 * Shows a web preview of content and lets the user restyle it with one of six templates. onCreate
 * wires the title bar and template buttons, sets up the WebView through initWebParams, then loads
 * the "url" extra. Picking a template stores its number in templateStyle and reloads a local
 * preview HTML file with that number as a query parameter. When launched with "from" set to
 * FROM_PUBLISH_EDIT or FROM_PUBLISH_EDIT_DRAFTS, the right title action finishes with RESULT_OK
 * and returns the chosen style. The drafts case also returns the caller's "position".
 */
package com.dravivan.org.mvp.newcontentpub;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class PreviewWithTemplateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key of the int result extra that carries the chosen style, one of 0 to 5.
     */
    public static final String EXTRA_TEMPLATE_STYLE = "template_style";
    private TitleModule titlemodule;
    private WebView xWalkView;
    private View switchTemplate;
    private ProgressBar webProgress;
    private View chooseTemplateLayout;
    private View templateNone;
    private View templateCartoon;
    private View templateBlue;
    private View templateBlack;
    private View templateOld;
    private View templateFest;
    /**
     * Only switchTemplate changes this, so if the user never picks a template the result carries
     * 0.
     */
    private int templateStyle = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_with_template);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webProgress = (ProgressBar) findViewById(R.id.web_progress);

        chooseTemplateLayout = findViewById(R.id.choose_template_layout);
        templateNone = findViewById(R.id.template_none);
        templateCartoon = findViewById(R.id.template_cartoon);
        templateBlue = findViewById(R.id.template_blue);
        templateBlack = findViewById(R.id.template_black);
        templateOld = findViewById(R.id.template_old);
        templateFest = findViewById(R.id.template_fest);
        switchTemplate = findViewById(R.id.switch_template);

        // The panel itself gets this listener, but onClick has no branch for its id, so a tap on
        // it does nothing.
        chooseTemplateLayout.setOnClickListener(this);
        templateNone.setOnClickListener(this);
        templateCartoon.setOnClickListener(this);
        templateBlue.setOnClickListener(this);
        templateBlack.setOnClickListener(this);
        templateOld.setOnClickListener(this);
        templateFest.setOnClickListener(this);
        switchTemplate.setOnClickListener(this);

        titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setActionTitle(getIntent().getStringExtra("title"));
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // "from" decides which right-hand action, if any, is set up; when it is null or has any
        // other value, the right action is never configured here.
        String from = getIntent().getStringExtra("from");
        if (from != null) {
            if (from.equals("FROM_PUBLISH_EDIT")) {
                titlemodule.showActionRightText(true);
                titlemodule.setActionRightText(getString(R.string.publish));
                titlemodule.setRightEvent(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_TEMPLATE_STYLE, templateStyle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
            // The two checks are independent, but the strings differ, so at most one branch sets
            // the right action.
            if (from.equals("FROM_PUBLISH_EDIT_DRAFTS")) {
                titlemodule.showActionRightText(true);
                titlemodule.setActionRightText(getString(R.string.edit));
                titlemodule.setRightEvent(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Echoes back the position the caller passed in, or -1 when none was
                        // given, so the caller can match the result to its draft.
                        intent.putExtra("position", getIntent().getIntExtra("position", -1));
                        intent.putExtra(EXTRA_TEMPLATE_STYLE, templateStyle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }

        // Must run before the next line, because initWebParams is what assigns xWalkView; loading
        // first would dereference a null field.
        initWebParams();
        // The null second argument means no extra HTTP headers are sent.
        xWalkView.loadUrl(getIntent().getStringExtra("url"),null);
    }

    private void initWebParams() {
        xWalkView = (WebView) findViewById(R.id.xwalk_view);
        WebSettings settings = xWalkView.getSettings();
        xWalkView.setDrawingCacheEnabled(true);
        settings.setJavaScriptEnabled(true);//设置WebView属性，运行执行js脚本
        settings.setSupportZoom(false);//不支持变焦
        settings.setBuiltInZoomControls(true);//设置具有放大缩小功能的按钮
        xWalkView.setWebChromeClient(mWebChromeClient);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before initWebParams assigned the view;
        // destroy releases the WebView's resources.
        if (xWalkView != null) {
            xWalkView.destroy();
        }
    }

    /**
     * Progress only updates the bar while it is visible. At 100 the bar is hidden, and nothing
     * here shows it again, so later template reloads show no progress.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int progressInPercent) {
            if (webProgress.getVisibility() == View.VISIBLE) {

                webProgress.setProgress(progressInPercent);
                if (progressInPercent == 100) {
                    webProgress.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The switch button toggles the template panel between shown and gone.
        if (id == R.id.switch_template) {
            if (chooseTemplateLayout.getVisibility() == View.VISIBLE) {
                chooseTemplateLayout.setVisibility(View.GONE);
            } else {
                chooseTemplateLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.template_none) {
            switchTemplate(0);
        } else if (id == R.id.template_cartoon) {
            switchTemplate(1);
        } else if (id == R.id.template_blue) {
            switchTemplate(2);
        } else if (id == R.id.template_black) {
            switchTemplate(3);
        } else if (id == R.id.template_old) {
            switchTemplate(4);
        } else if (id == R.id.template_fest) {
            switchTemplate(5);
        }
    }

    private void switchTemplate(int templateStyle) {
        // The field is stored before reloading, so the publish or edit action always returns the
        // style last picked.
        this.templateStyle = templateStyle;
        String url = "file://" + YFileHelper.getUserDir() + "/OrgContentPub_preview.html?template=" + templateStyle;
        xWalkView.loadUrl(url, null);
        // The panel closes after every pick, so one tap both applies the template and hides the
        // choices.
        chooseTemplateLayout.setVisibility(View.GONE);
    }
}
