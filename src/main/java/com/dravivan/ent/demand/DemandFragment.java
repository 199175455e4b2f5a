/*
 * Collects a demand for the enterprise (approver, optional amount, text) and sends it as a
 * DemandLaunchEntry. The type comes from the hosting DemandActivity, and only type 3 shows the
 * amount field; that visibility also decides whether doSend includes the amount. The enterprise id
 * comes from the host intent in setViewVisiable unless send(String) has already set it.
 * isContentValidate requires an approver and non-blank text before doSend. The reply reaches
 * callBackInUiImpl, which is filtered to the ent service and then to the launch function.
 */
package com.dravivan.ent.demand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.commonlibs.baseui.PublishBaseFragment;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.ent.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.ent.EntDefine;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DemandLaunchEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartmentEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The compose form of {@link DemandActivity} for a leave (1), use (2), repay (3), request (4),
 * travel (5) or report (6) request: the approver (chosen from the enterprise's employees), the
 * amount (repay only), the text and the attachments of the publish form. The host's sure button
 * calls {@link #send(String)}: attachments are uploaded, then the request goes out with
 * EntService.reqLaunchDemand (855638028); on success the screen closes.
 */
public class DemandFragment extends PublishBaseFragment {
    /**
     * Used both as the typing limit and as the content count, so the full text fits in the
     * request.
     */
    private static final int CONTENT_MAX = 500;

    private String mEnterpriseId;
    private int mHandlerId;
    private TextView mHandler;
    private EditText mAmount;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_demand_ent19;
    }

    @Override
    protected void initViews(View root) {
        mHandler = (TextView) root.findViewById(R.id.demand_handler_ent19);
        mAmount = (EditText) root.findViewById(R.id.demand_amount_ent19);
        mHandler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseHandler();
            }
        });
    }

    @Override
    protected void setViewVisiable() {
        if (mTitle != null) {
            mTitle.setVisibility(View.GONE);
        }
        if (mChooseClass != null) {
            mChooseClass.setVisibility(View.GONE);
        }
        if (mChooseSubject != null) {
            mChooseSubject.setVisibility(View.GONE);
        }
        // Only repay (type 3) shows the amount; doSend reads this visibility to decide whether to
        // send it.
        mAmount.setVisibility(getDemandType() == 3 ? View.VISIBLE : View.GONE);
        // Filled only when still null, so an id already set by send(String) is kept.
        if (mEnterpriseId == null && getActivity() != null) {
            mEnterpriseId = getActivity().getIntent().getStringExtra(DemandActivity.ENTERPRISE_ID);
        }
    }

    private int getDemandType() {
        // Returns 0 when the fragment is not hosted by DemandActivity, including when
        // getActivity() is null.
        return getActivity() instanceof DemandActivity ? ((DemandActivity) getActivity()).getDemandType() : 0;
    }

    @Override
    public int getContentMaxInputLength() {
        return CONTENT_MAX;
    }

    @Override
    protected int getMaxConentCount() {
        // The whole text goes in the request; no text file.
        return CONTENT_MAX;
    }

    /** Sends the form for the enterprise. */
    public void send(String enterpriseId) {
        // Stored before the inherited send() so doSend puts this enterprise in the entry.
        mEnterpriseId = enterpriseId;
        send();
    }

    @Override
    public boolean isHaveData() {
        // Counts as having data when the base form has any, an approver is picked, or the amount
        // holds non-blank text.
        return super.isHaveData() || mHandlerId != 0
                || (mAmount != null && !TextUtils.isEmpty(mAmount.getText().toString().trim()));
    }

    /** The employees of every department of the enterprise but me, to pick the approver. */
    private void chooseHandler() {
        List<DepartmentEntity> depts = new ArrayList<>();
        YueyunClient.getEntService().queryDepartments(depts, mEnterpriseId);
        // The current user is left out so a request cannot name its sender as approver.
        int self = YueyunClient.getAuthService().getSelfId();
        final Map<Integer, String> people = new LinkedHashMap<>();
        for (DepartmentEntity dept : depts) {
            List<UserEntity> users = new ArrayList<>();
            // Each department's employees are read into users; a person in several departments
            // keeps one entry under the same id.
            YueyunClient.getEntService().queryEmployees(users, mEnterpriseId, dept.getDepartmentId());
            for (UserEntity user : users) {
                if (user.getUserId() != self) {
                    people.put(user.getUserId(), user.getUserNameOrIid());
                }
            }
        }
        if (people.isEmpty()) {
            // Shown when the enterprise has no employee other than the current user.
            showAlertConfirmTip(getString(R.string.demand_no_handler_ent19), null);
            return;
        }
        final Integer[] ids = people.keySet().toArray(new Integer[0]);
        final String[] names = people.values().toArray(new String[0]);
        new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ids and names share order, so index which picks the matching pair.
                mHandlerId = ids[which];
                mHandler.setText(names[which]);
            }
        }).show();
    }

    @Override
    protected boolean isContentValidate() {
        // 0 means no approver picked yet.
        if (mHandlerId == 0) {
            showAlertConfirmTip(getString(R.string.demand_select_handler), null);
            return false;
        }
        // Whitespace-only text counts as empty, matching the trim in doSend.
        if (TextUtils.isEmpty(mContant.getText().toString().trim())) {
            showAlertConfirmTip(getString(R.string.demand_content_empty), null);
            return false;
        }
        return true;
    }

    @Override
    public void doSend() {
        DemandLaunchEntry entry = new DemandLaunchEntry();
        entry.setEnterPriseId(mEnterpriseId);
        entry.setDemandType(getDemandType());
        entry.setDesc(mContant.getText().toString().trim());
        entry.setHandlerId(mHandlerId);
        // When the amount is hidden (every type but 3), the entry's amount is left unset.
        if (mAmount.getVisibility() == View.VISIBLE) {
            entry.setAmount(mAmount.getText().toString().trim());
        }
        // A copy of mSendTempFileList at this moment goes in the entry.
        entry.setFiles(new ArrayList<>(mSendTempFileList));
        YueyunClient.getEntService().reqLaunchDemand(entry, mCallBack);
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        // ent service
        return serviceId == EntDefine.MID_ENT;
    }

    @Override
    protected void callBackInUiImpl(Object data, int serviceId, int funcId, int errorCode) {
        // Only the launch reply is handled; other ent-service function ids return here untouched.
        if (funcId != 855638028) {
            return;
        }
        dismissProgress();
        if (errorCode == 0) {
            Toast.makeText(getActivity(), R.string.demand_send_success, Toast.LENGTH_SHORT).show();
            // On success the whole host screen closes, not only the form.
            getActivity().finish();
        } else {
            showAlertConfirmTip(ResourceUtil.getErrorString(errorCode), null);
        }
    }
}
