/*
 * Home-page fragment that decides what to show under its title bar from the organizations the org
 * service reports as valid. updateView keeps those with a non-empty name. With exactly one, it
 * shows that org's head image and embeds its content-list fragment; otherwise it shows the generic
 * logo and embeds an org-list fragment. A notifier registered when the view is created and removed
 * in onDestroy reruns updateView on matching callbacks, and the fragment field makes reruns swap
 * the child only when its kind must change.
 */
package com.dravivan.org.orgcontentlist;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentlist.OrgContentListOfficialFragment;
import com.dravivan.org.mvp.createorg.CreateOrgActivity;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.mvp.orglist.OrgListFragment;
import com.dravivan.org.orglist.OrgListUI;
import com.dravivan.org.search.SearchMainActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description :订阅页面
 */
@Deprecated
public class SubscribeFragment extends BaseFragment {

    TitleModule module;
    /**
     * Holds the child currently placed in org_content_container; its type decides whether
     * updateView or viewContentList replace it.
     */
    BaseFragment fragment;
    HeadView orgHead;
    ImageView imgLogo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_subscribe, container, false);
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and above, the root is padded at the top by the status bar height.
            view.findViewById(R.id.root_layout).setPadding(0, getStatusBarHeight(), 0, 0);
        }
        module = new TitleModule(view.findViewById(R.id.title_container));
        module.setActionTitle(getString(R.string.home_page));
        module.setActionRightIcon(R.drawable.ic_search_menu);
        registNotify();
        imgLogo = (ImageView) view.findViewById(R.id.img_home_logo);
        orgHead = (HeadView) view.findViewById(R.id.org_head);
        view.findViewById(R.id.my_org_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrgListUI.actionLaunch(getActivity());
            }
        });
        view.findViewById(R.id.create_org_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateOrgActivity.actionLuanch(getActivity());
            }
        });
        // Must run after module, imgLogo and orgHead are assigned, since updateView uses all
        // three.
        updateView();
        return view;
    }

    private void registNotify() {
        // The same function id is used in registration, unregistration and the callback switch, so
        // all three must stay in step.
        YueyunClient.getOrgService().registNotifier(369125376, mNotify);
    }

    @Override
    public void onDestroy() {
        unRegistNotify();
        super.onDestroy();
    }

    private void unRegistNotify() {
        YueyunClient.getOrgService().unRegistNotifier(369125376, mNotify);
    }

    private INotifyCallBack mNotify = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object param) {
            // Returns before any view is touched when isInvalid() reports true.
            if (isInvalid()) {
                return;
            }
            // The parameter is cast to UIData, and only the registered function id leads to a
            // refresh; other ids fall through silently.
            UIData uiData = (UIData) param;
            switch (uiData.getFuncId()) {
                case 369125376:
                    updateView();
                    break;
            }
        }
    };

    private void updateView() {
        List<OrgEntity> list = YueyunClient.getOrgService().getALLValidateOrgs();
        List<OrgEntity> subList = new ArrayList<>();
        // Organizations with empty names are skipped. For example, 3 valid orgs with one unnamed
        // leave 2, which takes the list branch.
        for (OrgEntity entry : list) {
            if (!TextUtils.isEmpty(entry.getOrgName())) {
                subList.add(entry);
            }
        }

        // Set on every run, each time replacing the previous search listener.
        module.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMainActivity.actionLuanch(getActivity());
            }
        });
        // Exactly one named organization gives the single-org view; zero or two or more give the
        // list view.
        if (subList.size() == 1) {//如果订阅的群的数量为1
            orgHead.setVisibility(View.VISIBLE);
            imgLogo.setVisibility(View.GONE);
            OrgEntity org = subList.get(0);
            orgHead.displayThumbHead(org.getLogoId());
            orgHead.setClickable(true);
            // The org id travels as the view tag and is read back in the click handler.
            orgHead.setTag(org.getOrgId());
            orgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String orgId = (String) view.getTag();
                    OrgDetailActivity.actionLuanch(getActivity(), orgId);
                }
            });
            // The content fragment replaces only the list or an empty slot; a content fragment
            // already embedded is kept, even if the single org is now a different one.
            viewContentList(subList.get(0));
        } else {
            orgHead.setVisibility(View.GONE);
            imgLogo.setVisibility(View.VISIBLE);
            // The list fragment is created once and kept until a switch to the single-org view.
            if (!(fragment instanceof OrgListFragment)) {
                OrgListFragment frg = new OrgListFragment();
                frg.addLogoHead();
                fragment = frg;
                ((OrgListFragment) fragment).setListType(1);
                // commitAllowingStateLoss lets the replace run even after the activity's state is
                // saved, at the risk of the change being lost on restore.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.org_content_container, fragment).commitAllowingStateLoss();
            }
        }

    }

    private void viewContentList(OrgEntity entry) {
        //只显示一次，判断当前fragment是否是群列表
        if (fragment == null || fragment instanceof OrgListFragment) {
            OrgContentListOfficialFragment contentFragment = new OrgContentListOfficialFragment();
            contentFragment.setOrgParams(entry.getOrgId(), entry.getType(),entry.getOrgName(),false);
            fragment = contentFragment;
            if (fragment == null) {
                showTip(("orgtype " + entry + " is not supported"));
                return;
            }
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.org_content_container, fragment).commitAllowingStateLoss();
        }
    }

}
