/*
 * Offers the same about screen with a different type-0 layout. The "type" extra, default 0,
 * chooses between that layout and a second page, and the title bar back button finishes the
 * activity. For type 0 the operator line is shown when its string resource has text, and fixed
 * text is appended to the version view; no version name is added here. Five taps on the icon view
 * open a one-button dialog. The static helpers read the installed package info of the given
 * context.
 */
package com.dravivan.app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

public class AboutActivityGreen extends BaseActivity {

    /**
     * QR_WIDTH and QR_HEIGHT are never read in this class.
     */
    private static final int QR_WIDTH = 250;
    private static final int QR_HEIGHT = 250;

    /**
     * Passes type as an int extra; onCreate reads it back with 0 as the default.
     */
    public static void actionLuanch(Activity activity, int type) {
        activity.startActivity(new Intent(activity.getBaseContext(),
                AboutActivityGreen.class).putExtra("type",type));
    }

    /**
     * Held as a field here, but it is only used inside onCreate.
     */
    private TitleModule titleModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type=getIntent().getIntExtra("type",0);
        // Any value other than 0 shows the second page, so 1 and 7 behave the same.
        if(type==0){
            setContentView(R.layout.activity_about_green);
            titleModule = new TitleModule(findViewById(R.id.title_container));
            titleModule.setActionTitle(getString(R.string.str_about_info));
            // The operator line stays hidden unless the operate_cp string resource has text.
            if(!TextUtils.isEmpty(getString(R.string.operate_cp))){
                findViewById(R.id.product_operate_line).setVisibility(View.VISIBLE);
            }
        }else{
            setContentView(R.layout.activity_make_app);
            titleModule = new TitleModule(findViewById(R.id.title_container));
            titleModule.setActionTitle(getString(R.string.create_person_app));
        }
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        openMultiTouchTip();
        // The version view is looked up for both types but only written to for type 0.
        TextView text=ResourceUtil.findViewById(this,R.id.product_version);
        if(type==0){
            text.append("2018-11-09");
        }
    }


    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Reads the package info of the context's own package; if the lookup throws, the exception is
     * logged and null is returned.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            YLog.e(e);
        }
        return pi;
    }

    /**
     * The counter lives in this one listener: the fifth tap shows the dialog and resets it, so the
     * tenth tap shows it again. Nothing is attached when the layout has no imageView1.
     */
    private void openMultiTouchTip(){
        View iconView=findViewById(R.id.imageView1);
        if(iconView!=null){
            iconView.setOnClickListener(new View.OnClickListener() {
                int i=0;
                @Override
                public void onClick(View v) {
                    i++;
                    if(i==5){
                        i=0;
                        DialogUtil.showOneButtonDialog(AboutActivityGreen.this,new DialogUtil.DialogParams(null,"relese_time:ver_relese_time",null));
                    }
                }
            });
        }
    }

}
