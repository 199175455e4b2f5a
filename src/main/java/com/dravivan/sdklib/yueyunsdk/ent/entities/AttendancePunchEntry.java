package com.dravivan.sdklib.yueyunsdk.ent.entities;

import java.io.Serializable;

/**
 * A punch in (punchType 1) or out (2) at an enterprise, where the device is. The reply has the
 * server's time, day (yyyyMMdd) and month ("MM") and punchStatus: 0 normal, 1 late (a punch in
 * after the enterprise's working start), 2 leaving early (a punch out before its working end).
 */
public class AttendancePunchEntry implements Serializable {
    public static final int TYPE_ON_WORK = 1, TYPE_OFF_WORK = 2;
    public static final int STATUS_NORMAL = 0, STATUS_LATE = 1, STATUS_LEAVE_EARLY = 2;

    private String enterPriseId;
    private int userId;
    private int punchType;
    private float latitude;
    private float longitude;
    private String deviceId;
    private long time;
    private int day;
    private String month;
    private int punchStatus;

    public String getEnterPriseId() {
        return enterPriseId;
    }

    public void setEnterPriseId(String enterPriseId) {
        this.enterPriseId = enterPriseId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getPunchType() {
        return punchType;
    }

    public void setPunchType(int punchType) {
        this.punchType = punchType;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public int getPunchStatus() {
        return punchStatus;
    }

    public void setPunchStatus(int punchStatus) {
        this.punchStatus = punchStatus;
    }
}
