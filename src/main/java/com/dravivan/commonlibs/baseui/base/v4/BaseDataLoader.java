package com.dravivan.commonlibs.baseui.base.v4;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that runs {@link #loadInBackground} off the UI thread and keeps the last result: a
 * restart of the screen gets it at once, a content change (or restartLoader) loads again.
 */
public abstract class BaseDataLoader<D> extends AsyncTaskLoader<D> {
    private D mData;

    public BaseDataLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
    }
}
