package com.dravivan.sdklib.yueyunsdk.property.entities;

import java.util.ArrayList;

/**
 * A page of my assets: my gold, silver and copper coins now, and up to
 * {@link #PAGE_SIZE} records, newest first.
 */
public class PropertyEntity {
    public static final int PAGE_SIZE = 20;

    private int goldCount;
    private int sceatCount;
    private int klenieMuenzeCount;
    private ArrayList<PropertyInfo> infoArrayList = new ArrayList<>();

    /** Gold coins. */
    public int getGoldCount() { return goldCount; }
    public void setGoldCount(int goldCount) { this.goldCount = goldCount; }
    /** Silver coins. */
    public int getSceatCount() { return sceatCount; }
    public void setSceatCount(int sceatCount) { this.sceatCount = sceatCount; }
    /** Copper coins. */
    public int getKlenieMuenzeCount() { return klenieMuenzeCount; }
    public void setKlenieMuenzeCount(int klenieMuenzeCount) { this.klenieMuenzeCount = klenieMuenzeCount; }
    public ArrayList<PropertyInfo> getInfoArrayList() { return infoArrayList; }
    public void setInfoArrayList(ArrayList<PropertyInfo> infoArrayList) {
        this.infoArrayList = infoArrayList == null ? new ArrayList<PropertyInfo>() : infoArrayList;
    }
}
