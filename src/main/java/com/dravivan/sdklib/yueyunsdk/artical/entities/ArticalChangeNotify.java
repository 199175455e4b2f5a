/*
 * Carries a list of changed articles, built either from one article or from a list the caller
 * supplies.
 */
package com.dravivan.sdklib.yueyunsdk.artical.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 变更通知
 *
 */
public class ArticalChangeNotify {
    List<Artical> changedArticals;

    /**
     * Wraps a single article in a new one-element list.
     */
    public ArticalChangeNotify(Artical artical) {
        changedArticals = new ArrayList<>();
        changedArticals.add(artical);
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through
     * getChangedArticals.
     */
    public ArticalChangeNotify(List<Artical> changedArticals) {
        this.changedArticals = changedArticals;
    }

    public List<Artical> getChangedArticals() {
        return changedArticals;
    }
}
