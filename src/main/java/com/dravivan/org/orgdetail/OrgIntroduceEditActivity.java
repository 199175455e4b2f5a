/*
 * Edit screen for an organization's introduction, capped at 300 characters with a live
 * remaining-character counter. actionLuanch passes the org id and current text as extras, and
 * onCreate sets up the title bar, the text watcher and the prefilled text, in that order. The
 * right title button checks the length and sends the update through the org service. The service
 * callback then shows a success or failure toast and closes the screen on success.
 */
package com.dravivan.org.orgdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;

public class OrgIntroduceEditActivity extends BaseActivity implements View.OnClickListener{

    /**
     * actionLuanch writes these extra keys and initData reads them, so both sides must use these
     * constants.
     */
    private static final String ORG_ID = "ord_id";
    private static final String ORG_INTRO = "org_intro";
    /**
     * The text watcher and editBasicInfo both enforce this limit, and the counter uses it as the
     * denominator.
     */
    private static final int MAX_SIGNATURE_LEN = 300;

    private TitleModule titleModule;
    private EditText detailText;
    private TextView fontNumText;

    private String orgId;
    private String orgIntro;

    public static void actionLuanch(Activity activity, String orgId, String orgIntro){
        Intent intent = new Intent(activity.getBaseContext(), OrgIntroduceEditActivity.class);
        intent.putExtra(ORG_ID, orgId);
        intent.putExtra(ORG_INTRO, orgIntro);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_subject_edit);

        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.str_org_introduce));
        titleModule.setActionRightText(getString(R.string.app_comple));
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right-hand "complete" button submits the edited text.
        titleModule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editBasicInfo();
            }
        });
        initCompenent();
        initData();
    }

    private void initCompenent(){
        detailText = (EditText) findViewById(R.id.info_detail_edit);
        fontNumText = (TextView)findViewById(R.id.fontNum);

        detailText.addTextChangedListener(new TextWatcher() {
            // onTextChanged stores the latest text here so that afterTextChanged can check its
            // length.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }  @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the characters left, so 280 typed characters give "20/300".
                int number = MAX_SIGNATURE_LEN - s.length();
                fontNumText.setText(number + "/" + MAX_SIGNATURE_LEN);
                selectionStart = detailText.getSelectionStart();
                selectionEnd = detailText.getSelectionEnd();
                // Over the limit: drop the character just typed and restore the cursor
                if (temp.length() > MAX_SIGNATURE_LEN) {
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText below re-enters this watcher, which overwrites the selectionStart
                    // and selectionEnd fields, so the end position is copied into a local first.
                    int tempSelection = selectionEnd;
                    detailText.setText(s);
                    detailText.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * Fills the editor from the intent extras. With no intro, the hint is shown and the counter
     * reads "300/300". With a 120-character intro, the text is prefilled, the cursor goes to the
     * end and the counter reads "180/300".
     */
    private synchronized void initData(){
        Intent i = getIntent();
        orgId = i.getStringExtra(ORG_ID);
        orgIntro = i.getStringExtra(ORG_INTRO);

        int siglen = 0;
        if (TextUtils.isEmpty(orgIntro)) {
            detailText.setHint(getResources().getString(R.string.create_org_content));
        }else{
            siglen = orgIntro.length();
            detailText.setText(orgIntro);
            detailText.setSelection(detailText.length());
        }
        fontNumText.setText(MAX_SIGNATURE_LEN - siglen + "/" + MAX_SIGNATURE_LEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Receives the org service's reply. Only replies with this function id are handled, and their
     * error code decides the outcome.
     */
    private INotifyCallBack mCallback = new INotifyCallBack() {

        @Override
        public void notifyCallBack(Object uiData) {

            UIData data = (UIData) uiData;
            int funcId = data.getFuncId();
            int errorCode = data.getErrorCode();
            if(funcId == 369098847){
                handleEditResult(errorCode);
            }
        }
    };

    private void handleEditResult(int errorMsg){
        // Zero means success, so the screen shows a toast and closes. Any other code keeps the
        // screen open with the typed text, so the user can submit again.
        if (errorMsg != 0) {
            Toast.makeText(getBaseContext(), R.string.str_edit_org_intro_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getBaseContext(), R.string.str_edit_org_intro_success, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Takes the same submit path as the right title button.
     */
    public void onTitleRightClick(View v) {
        editBasicInfo();
    }

    private void editBasicInfo() {
        orgIntro = detailText.getText().toString();
        // Text shorter than 2 or longer than 300 characters triggers a hint toast and sends no
        // request. A single character is rejected, for example.
        if(orgIntro.length() < 2 || orgIntro.length() > MAX_SIGNATURE_LEN){
            Toast.makeText(getBaseContext(), R.string.create_org_content, Toast.LENGTH_SHORT).show();
            return;
        }

        // Uses the org id from the launching intent; the result comes back through mCallback.
        YueyunClient.getOrgService().reqUpdateOrgSubject(orgId, orgIntro, mCallback);
    }

    @Override
    public void onClick(View v) {

    }
}
