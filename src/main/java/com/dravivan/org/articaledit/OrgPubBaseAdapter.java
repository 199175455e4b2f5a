/*
 * Base adapter for publish lists; beyond BaseAdapter, subclasses must support adding one FileParam
 * and replacing the whole list.
 */
package com.dravivan.org.articaledit;

import android.widget.BaseAdapter;

import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import java.util.List;

public abstract class OrgPubBaseAdapter extends BaseAdapter {

    public abstract void  addData(FileParam  data);

    public abstract void updateData(List<FileParam> data);
}
