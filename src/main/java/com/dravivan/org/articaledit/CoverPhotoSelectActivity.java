/*
 * Lets the user pick an article cover from a photo grid, on top of a shared multi-select screen.
 * When the launching intent sets SWITCH_COVER, initParams limits the choice to one photo and
 * remembers CURRENT_COVER. In that mode loadPictures lists only the already selected items, with
 * that cover pre-checked. onPosClick keeps a single tick visible, and onRightClick puts the
 * checked paths into the result intent and closes the screen. A broadcast carrying ACTION_SUICIDE,
 * registered through addAction, also finishes it.
 */
package com.dravivan.org.articaledit;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Toast;

import com.dravivan.commonlibs.image.photochooser.MultiPhotoSelectActivity;
import com.dravivan.org.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章封面选择
 */
@Deprecated
public class CoverPhotoSelectActivity extends  MultiPhotoSelectActivity{

    public static final String ACTION_SUICIDE = CoverPhotoSelectActivity.class.getName()+".ACTION_SUICIDE";
    private String coverPath;

    @Override
    protected void addAction(IntentFilter filter) {
        super.addAction(filter);
        // Registered alongside the base actions, so doOtherAction below can match it and finish
        // the screen.
        filter.addAction(ACTION_SUICIDE);
    }

    @Override
    protected void doOtherAction(Intent intent) {
        if (ACTION_SUICIDE.equals(intent.getAction())) {
            finish();
        }
    }

    protected void initParams() {
        super.initParams();
        if(getIntent().getBooleanExtra("SWITCH_COVER",false)){
            // Set after super.initParams returns, so this single-choice limit is the value left in
            // place.
            size = 1;//单选
            coverPath = getIntent().getStringExtra("CURRENT_COVER");
        }
    }

    protected void onRightClick() {
        Intent toIntent;
        toIntent = new Intent(this, OrgPublishEditActivity.class);
        toIntent.putExtra("PUB_TYPE", 81);
        toIntent.putExtra("strWorkId", getIntent().getStringExtra("strWorkId"));
        ArrayList<String> photos = new ArrayList<>();
        //获取所有勾选的照片路径
        for (int i = 0; i < mSparseBooleanArray.size(); i++) {
            int position = mSparseBooleanArray.keyAt(i);
            photos.add(imageUrls.get(position));
        }
        toIntent.putExtra("photos", photos);
        // With nothing checked, a toast asks for a photo and the screen stays open with no result
        // set.
        if (photos.isEmpty()) {
            Toast.makeText(this, getString(R.string.please_choose_pics), Toast.LENGTH_SHORT).show();
        } else {
            toIntent.putExtra("choose_done", true);
            if (getIntent().getBooleanExtra("SWITCH_COVER",false)) {
                setResult(RESULT_OK, toIntent);
            } else {
                setResult(RESULT_OK, toIntent);
            }

            finish();
        }
    }

    @Override
    protected void onPosClick(final int pos) {
        // Clearing first leaves only the last tapped position checked, e.g. tapping 2 then 5
        // leaves only key 5.
        mSparseBooleanArray.clear();
        mSparseBooleanArray.put(pos, true);
        for(int i=0;i<selectedItems.size();i++){
            // Item views are found by their index tag; an index with no view currently in the grid
            // gives null and is left alone.
            View chooseView = gridView.findViewWithTag(i);
            if(i!=pos){
                if(chooseView!=null){
                    chooseView.setVisibility(View.GONE);
                }

            }else {
                if(chooseView!=null){
                    chooseView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected List<String> loadPictures(String s) {
        List<String> result = null;
        if(getIntent().getBooleanExtra("SWITCH_COVER",false)){//切换封面模式
            // With no preselected items this returns null rather than an empty list.
            if(selectedItems.isEmpty()){
                result = null;
            }else{
                result = selectedItems;
                for(int i=0;i<selectedItems.size();i++){
                    // Every index whose path equals the current cover is checked; no match leaves
                    // nothing checked.
                    if(selectedItems.get(i).equals(coverPath)){
                        mSparseBooleanArray.put(i,true);
                    }
                }


                if(mSparseBooleanArray.size()>0){
                    // Posted through runOnUiThread so the adapter is only touched on the UI
                    // thread; skipped when no index matched the cover.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageAdapter.notifyDataSetChanged();
                        }
                    });

                }

            }
            return result;

        }else{
            return super.loadPictures(s);
        }
    }
}
