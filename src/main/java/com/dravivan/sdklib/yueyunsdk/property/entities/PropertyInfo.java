package com.dravivan.sdklib.yueyunsdk.property.entities;

/**
 * One record of my assets: how many coins of which kind came or went, why, and when.
 */
public class PropertyInfo {
    public static final int TYPE_GOLD = 1, TYPE_SILVER = 2, TYPE_COPPER = 3;

    private String id;
    private int type;
    /** Positive for coins gained, negative for coins spent. */
    private int count;
    private String desc;
    private long time;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    /** {@link #TYPE_GOLD}, {@link #TYPE_SILVER} or {@link #TYPE_COPPER}. */
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    /** When it happened (ms); pages of records are asked for by the time of the last one. */
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
