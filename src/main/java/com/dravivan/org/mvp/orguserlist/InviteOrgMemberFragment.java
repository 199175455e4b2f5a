/*
 * Shows the user's friends who are not yet members of an org and sends an org invitation for a
 * tapped friend once the user confirms. onCreateView runs setup in a fixed order: building the
 * presenter attaches it through setPresenter, loadOrgData reads the org id and entity, doLoad
 * filters out friends who are already members, and setCreator tells the adapter who created the
 * org. The filtered list, without the creator, is shown by a PinYingBaseFragment.
 */
package com.dravivan.org.mvp.orguserlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.baseui.PinYingBaseFragment;
import com.dravivan.commonlibs.baseui.SelectedUserAdapter;
import com.dravivan.commonlibs.widget.SelectedUserLayout;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.org.R;
import com.dravivan.org.orgusers.FilterUserAdapter;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.ArrayList;
import java.util.List;

public class InviteOrgMemberFragment extends BaseFragment implements InviteOrgMemberContract.View{
    protected TextView tvTip;
    protected HorizontalScrollView mHorizontalScrollView;
    protected SelectedUserLayout mGallery;
    protected OrgEntity mEntry;
    protected static final String TAG = InviteOrgMemberFragment.class.getSimpleName();
    protected int type = 0;
    protected FilterUserAdapter mGroupMemberAdapter;
    protected PullToRefreshListView eListView;
    protected String orgId;
    protected List<UserEntity> mFriends = new ArrayList<UserEntity>();
    protected List<Integer> mMembers = new ArrayList<Integer>();
    protected PinYingBaseFragment mPinyingFragment;
    private SelectedUserAdapter mSelectedAdapter;
    private InviteOrgMemberContract.Presenter presenter;
    /**
     * Tapping a chip in the selected-user strip unselects that user and removes it from the strip.
     * It hides the strip if nothing is left, then redraws the main list so its selection marks
     * match.
     */
    AdapterView.OnItemClickListener mOnSelectedItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            UserEntity u = mSelectedAdapter.getItem(position);
            u.setSelected(false);
            mSelectedAdapter.removeObject(u);
            setSeletedUserVisiable();
            mGroupMemberAdapter.notifyDataSetChanged();
        }
    };
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            final UserEntity u = (UserEntity) mGroupMemberAdapter.getItem(position);

            // A row for the org creator does nothing. Any other row opens a confirmation alert
            // naming the user: confirm starts the invitation, and cancel only closes the alert.
            if (u.getUserId() != getCreater()) {
                mDialogHelper.showAlertTip(getContext(),
                        "确定邀请" + u.getUserName() + "用户加入吗?",
                        new DialogListener() {
                            @Override
                            public void onDialogClick(View dialogView) {
                                inviteUser(u.getUserId());
                            }
                        }, new DialogListener() {
                            @Override
                            public void onDialogClick(View dialogView) {

                            }
                        }, true);
            }

        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        }
    };

    /**
     * Rebuilds the list from local data by reloading friends, reading the member ids for orgId,
     * dropping members and showing the rest. It needs orgId and mEntry, which loadOrgData sets
     * first.
     */
    protected void doLoad() {
        tvTip.setVisibility(View.GONE);
        loadFirend();
        loadMemberFromDB(orgId);
        removeMember();
        notifyShow(mFriends);
        tvTip.setText(R.string.friend_member_same);
    }


    @Override
    public void onDestroy() {
        // recycle has to run while presenter is still set. It unregisters the friend notifier and
        // clears the presenter's view, so later callbacks are ignored.
        presenter.recycle();
        setPresenter(null);
        super.onDestroy();
    }

    private void inviteUser(int userId) {
        // The presenter's callback dismisses this progress dialog on both success and error.
        showProgress(getString(R.string.invite_group_member_ing));
        presenter.reqInviteUser(orgId, mEntry.getOrgName(), mEntry.getLogoId(), userId);
    }

    private void setSeletedUserVisiable() {
        if (mSelectedAdapter.getCount() > 0) {
            mHorizontalScrollView.setVisibility(View.VISIBLE);
        } else {
            mHorizontalScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the entity the adapter marks as creator. Id 0 gets only the admin label as its name,
     * and the user's own id uses the self profile as is. Any other id uses the friend service's
     * user info when one comes back, otherwise a bare entity holding just the id, and its name is
     * then set to that user's nick.
     */
    protected void setCreator(int creator) {
        UserEntity entry = new UserEntity();
        entry.setUserId(creator);
        if (creator == 0) {
            entry.setUserName(getActivity().getString(R.string.str_admin));
        } else {
            if (presenter.getSelfId() == creator) {
                entry = presenter.getSelfInfo();
            } else {
                UserEntity tmp = presenter.getUserInfo(creator);
                if (null != tmp) {
                    entry = tmp;
                }

                entry.setUserName(presenter.getUserNick(creator));
            }
        }
        mGroupMemberAdapter.setCreator(entry);
    }


    public void doDone() {
        doInvite();
    }

    // drops friends that are already members of the org
    private void removeMember() {
        int i = 0;
        while (i < mFriends.size()) {
            if (mMembers.contains(mFriends.get(i).getUserId())) {
                mFriends.remove(i);
                // The index is not advanced after a removal, because the next friend has shifted
                // into slot i. Example with friend ids 5, 7, 9 and member 7: i=0 keeps 5, i=1
                // removes 7, i stays 1 and checks 9, which is kept.
                continue;
            }
            i++;
        }
    }

    private void handleResult(List<Integer> result) {
        mMembers.clear();
        mMembers.addAll(result);
        loadFirend();
        removeMember();
        notifyShow(mFriends);
    }

    private void doInvite() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(),container,false);
        // The constructor sets itself as this view's presenter, so it must run before any line
        // below that uses presenter.
        new InviteOrgMemberPresenter(this);
        initTitleView(view);
        initViews(view);
        // loadOrgData must come before doLoad and setCreator, because both read orgId and mEntry
        // through getCreater.
        loadOrgData();
        doLoad();
        setCreator(getCreater());
        return view;
    }

    private void initViews(View view) {
        // Looks for the list fragment in the activity's fragment manager first, then among this
        // fragment's children. Either result is cast to PinYingBaseFragment.
        mPinyingFragment = (PinYingBaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_group_style_list);
        if (mPinyingFragment == null) {
            mPinyingFragment = (PinYingBaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_group_style_list);
        }
        mGallery = view.findViewById(R.id.selected_use_gallery);
        mHorizontalScrollView = view.findViewById(R.id.selected_user);
        mPinyingFragment.setTipText(R.string.load_org_member_wait);
        tvTip = view.findViewById(R.id.tv_tip);
        tvTip.setText(R.string.load_org_member_wait);
        tvTip.setOnClickListener(mOnClickListener);
        eListView = (PullToRefreshListView) view.findViewById(R.id.list);
        mPinyingFragment.setOnItemClickListener(mOnItemClickListener);
        mGroupMemberAdapter = new FilterUserAdapter(getActivity(),
                101);
        mPinyingFragment.setPinyingAdapter(mGroupMemberAdapter);
        mHorizontalScrollView
                .setVisibility(View.GONE);

        mSelectedAdapter = new SelectedUserAdapter(
                getActivity());
        mGallery.setAdapter(mSelectedAdapter);
        mPinyingFragment.setOnItemClickListener(mOnItemClickListener);
        mSelectedAdapter.setOnItemClickListener(mOnSelectedItemClickListener);
        eListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }
    /**
     * A subclass can override this to use another layout, but that layout must keep the view ids
     * that initViews looks up.
     */
    protected int getLayout(){
        return R.layout.fragment_org_member;
    }
    /**
     * Needs mEntry to be set by loadOrgData.
     */
    protected int getCreater(){
        return mEntry.getCreater();
    }

    private void initTitleView(View view) {
        final TitleModule titleSecond = new TitleModule(view.findViewById(R.id.title_container));
        titleSecond.setActionLeftIcon(R.drawable.icon_back);
        titleSecond.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        titleSecond.setActionTitle(getString(R.string.invate_org_member));
    }

    protected void loadFirend() {
        // Clears the old list, then replaces the field with the list the friend service returns.
        // removeMember and notifyShow later change that returned list in place.
        mFriends.clear();
        mFriends = presenter.queryAllFriendsFromDb();
    }

    private void loadOrgData() {
        tvTip.setText(R.string.load_org_member_wait);
        orgId = getActivity().getIntent().getStringExtra("ORG_ID");
        mEntry = presenter.getOrgDetailAutoReq(orgId);
    }

    protected void notifyShow(List<UserEntity> list){
        // Removes only the first entry with the creator's id, and it does so in the caller's list
        // before handing that list to the list fragment.
        int i = findCreater(list,getCreater());
        if(-1!=i){
            list.remove(i);
        }
        mPinyingFragment.setData(list);
    }

    /**
     * Scans in order and returns the first index whose user id equals creater. Returns -1 when no
     * entry matches or the list is empty.
     */
    private int findCreater(List<UserEntity> list,int creater) {
        int i =0;
        for(;i<list.size();i++){
            if(creater == list.get(i).getUserId()){
                return i;
            }
        }
        return -1;
    }

    protected void loadMemberFromDB(String orgId){
        // The ids come back only through mMembers, which is passed in rather than returned.
        presenter.queryOrgUserIds(orgId,mMembers);
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(InviteOrgMemberContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleInviteUser() {
        // Runs after a successful invite: it shows a success tip and closes the host activity.
        showTip(getString(R.string.invite_org_member_success));
        getActivity().finish();
    }

    @Override
    public void handleUserChange() {
        // Redraws the rows with the adapter's current data when the presenter passes on a
        // user-changed notice.
        mGroupMemberAdapter.notifyDataSetChanged();
    }
}
