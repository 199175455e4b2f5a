package com.dravivan.org.mvp.orgdetail.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the nav bars of one page alike (the one fixed at the top and the one in the list's
 * header): the tabs they show and the tab selected.
 */
public class StickNavHostSubject {
    private final List<StickyNavHost> observers = new ArrayList<>();

    public void attachObserver(StickyNavHost host) {
        if (!observers.contains(host)) {
            observers.add(host);
        }
    }

    public void detachObserver(StickyNavHost host) {
        observers.remove(host);
    }

    /** Every bar shows one tab a nav, in this order. */
    public void initTabData(NavBean[] navs) {
        for (StickyNavHost host : observers) {
            host.initTabData(navs);
        }
    }

    public void setSelectedType(int type) {
        for (StickyNavHost host : observers) {
            host.setSelectedType(type);
        }
    }
}
