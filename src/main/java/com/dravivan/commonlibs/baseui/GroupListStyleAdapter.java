package com.dravivan.commonlibs.baseui;

import android.content.Context;
import android.util.Pair;
import android.widget.BaseAdapter;

import com.dravivan.sdklib.yueyunsdk.friend.entities.HavePinEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A list sorted by the first letter of each item's pinyin and grouped under letter labels, with
 * optional title rows ahead of the data (getTitleCount, 0 here). Subclasses draw the rows.
 * <p>
 * mStartIndexList holds, per letter, the data index of its first item, and ends with a closing
 * entry ('~', size), so entry i+1 minus entry i is the size of group i.
 * Its type is a plain (non-generic) class so that subclasses that extend this adapter raw still
 * see Pair elements.
 */
public abstract class GroupListStyleAdapter<T extends HavePinEntry> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mListData = new ArrayList<>();
    protected StartIndexList mStartIndexList = new StartIndexList();
    private int mType;
    private Comparator<HavePinEntry> mCompare = new Comparator<HavePinEntry>() {
        @Override
        public int compare(HavePinEntry a, HavePinEntry b) {
            char ca = getFirstChar(a.getPinyin()), cb = getFirstChar(b.getPinyin());
            if (ca != cb) {
                return ca == '#' ? 1 : cb == '#' ? -1 : Character.compare(ca, cb);
            }
            return safe(a.getPinyin()).compareTo(safe(b.getPinyin()));
        }
    };

    public GroupListStyleAdapter(Context context, int type) {
        mContext = context;
        mType = type;
    }

    private static String safe(String s) {
        return s == null ? "" : s.toUpperCase(Locale.US);
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /** The order of the items (by first letter, '#' last, then by whole pinyin by default). */
    public void setCompare(Comparator<HavePinEntry> compare) {
        if (compare != null) {
            mCompare = compare;
        }
    }

    /** The upper-case first letter of a pinyin, '#' when it does not start with A to Z. */
    public char getFirstChar(String pinyin) {
        if (pinyin == null || pinyin.isEmpty()) {
            return '#';
        }
        char c = Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    /** Replaces the items (a copy, sorted) and redraws. */
    @SuppressWarnings("unchecked")
    public void setData(List<? extends HavePinEntry> data) {
        mListData = new ArrayList<>();
        if (data != null) {
            for (HavePinEntry e : data) {
                mListData.add((T) e);
            }
        }
        Collections.sort(mListData, mCompare);
        mStartIndexList = new StartIndexList();
        for (int i = 0; i < mListData.size(); i++) {
            char c = getFirstChar(mListData.get(i).getPinyin());
            if (mStartIndexList.isEmpty() || mStartIndexList.get(mStartIndexList.size() - 1).first != c) {
                mStartIndexList.add(new Pair<>(c, i));
            }
        }
        mStartIndexList.add(new Pair<>('~', mListData.size()));
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mListData;
    }

    /** Rows ahead of the data (a creator, an invite row...). */
    public int getTitleCount() {
        return 0;
    }

    /** The group of a letter in mStartIndexList, or -1. */
    public int getStartIndex(char c) {
        char k = Character.toUpperCase(c);
        if (k < 'A' || k > 'Z') {
            k = '#';
        }
        for (int i = 0; i < mStartIndexList.size() - 1; i++) {
            if (mStartIndexList.get(i).first == k) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the row at position (titles counted) is the first of its letter. */
    public boolean isShowTitle(HavePinEntry entry, int position) {
        int index = getStartIndex(getFirstChar(entry.getPinyin()));
        return index >= 0 && mStartIndexList.get(index).second == position - getTitleCount();
    }

    /** Whether the row at position is followed by a row of the same letter (draw a divider). */
    public boolean showLine(int position) {
        int i = position - getTitleCount();
        if (i < 0 || i + 1 >= mListData.size()) {
            return false;
        }
        return getFirstChar(mListData.get(i).getPinyin()) == getFirstChar(mListData.get(i + 1).getPinyin());
    }

    @Override
    public int getCount() {
        return mListData.size() + getTitleCount();
    }

    @Override
    public Object getItem(int position) {
        int i = position - getTitleCount();
        return i >= 0 && i < mListData.size() ? mListData.get(i) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Per letter, (the letter, the data index of its first item); see the class comment. */
    public static class StartIndexList extends ArrayList<Pair<Character, Integer>> {
        private static final long serialVersionUID = 1L;
    }
}
