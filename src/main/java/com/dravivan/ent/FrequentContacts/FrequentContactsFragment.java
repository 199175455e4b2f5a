/*
 * Shows the frequent contacts list and keeps it current. onCreateView builds the view, registers
 * this fragment with the ent service's notifier, makes an empty adapter and starts the loader,
 * whose background query fills the adapter in onLoadFinished. When a notify event arrives, its
 * contact is appended and the loader is restarted, which queries the ent service again. onDestroy
 * removes the registration made in onCreateView.
 */
package com.dravivan.ent.FrequentContacts;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.baseui.base.v4.BaseDataLoader;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.ent.R;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntUserInfo;

import java.util.ArrayList;
import java.util.List;

public class FrequentContactsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<EntUserInfo>> ,INotifyCallBack {

    private static final int LOADER_ID = 0;
    /**
     * Assigned by initView and handed to the adapter, so initView must run before the adapter is
     * built.
     */
    private ListView mListview;
    private FrequentContactsAdapter mFrequentContactsAdapter;
    /**
     * Refers to the list last delivered by the loader; it starts as an empty list until the first
     * load finishes.
     */
    private List<EntUserInfo> mEntUserInfos = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = initView(inflater);

        YueyunClient.getEntService().registNotifier(855638021,this);
        // The adapter starts with null data and only receives rows when onLoadFinished calls
        // setData.
        mFrequentContactsAdapter = new FrequentContactsAdapter(mListview,null);
        // Loader callbacks go to this fragment: onCreateLoader supplies the loader and
        // onLoadFinished receives its list.
        getLoaderManager().initLoader(LOADER_ID,null, this);


        return view;
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_frequent_contacts, null);
        TitleModule titlemodule = new TitleModule(view.findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.frequent_contacts));
        mListview = (ListView) view.findViewById(R.id.lv_frequent_contacts);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notifier registered in onCreateView with the same id and callback.
        YueyunClient.getEntService().unRegistNotifier(855638021,this);
    }

    @Override
    public Loader<List<EntUserInfo>> onCreateLoader(int id, Bundle args) {
        return new FrequentContactsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<EntUserInfo>> loader, List<EntUserInfo> data) {
        mEntUserInfos = data;
        mFrequentContactsAdapter.setData(mEntUserInfos);
    }

    @Override
    public void onLoaderReset(Loader<List<EntUserInfo>> loader) {
        // Empties the list the field currently refers to.
        mEntUserInfos.clear();
    }

    @Override
    public void notifyCallBack(Object param) {
        // Events are ignored once isInvalid reports true.
        if(isInvalid()){
            return;
        }
        UIData uiData = (UIData) param;
        switch (uiData.getFuncId()){
            case 855638021:
                EntUserInfo entUserInfo = (EntUserInfo) uiData.getData();
                mEntUserInfos.add(entUserInfo);
                // Restarting runs queryFrequentContacts again, and its result replaces
                // mEntUserInfos in onLoadFinished.
                getLoaderManager().restartLoader(LOADER_ID, null, this);
                break;
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it gets only the activity as its context.
     */
    private static class FrequentContactsLoader extends BaseDataLoader<List<EntUserInfo>> {
        public FrequentContactsLoader(Context context) {
            super(context);
        }

        @Override
        public List<EntUserInfo> loadInBackground() {
            return YueyunClient.getEntService().queryFrequentContacts();
        }
    }
}
