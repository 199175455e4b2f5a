package com.dravivan.sdklib.yueyunsdk.ent.entities;

import java.io.Serializable;

/**
 * One person's attendance in one month (yearAndMonth yyyyMM) at an enterprise; also the request
 * for a page of them (userId 0: everyone, 20 a page, page from 1). attendanceCount: days with a
 * punch; normalWorkCount: of those, days neither late nor left early; workLateCount: days late;
 * leaveEarlyCount: days left early.
 */
public class AttendanceSummaryEntry implements Serializable {
    private String enterPriseId;
    private int userId;
    private int yearAndMonth;
    private int page;
    private int attendanceCount;
    private int normalWorkCount;
    private int workLateCount;
    private int leaveEarlyCount;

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

    public int getYearAndMonth() {
        return yearAndMonth;
    }

    public void setYearAndMonth(int yearAndMonth) {
        this.yearAndMonth = yearAndMonth;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getAttendanceCount() {
        return attendanceCount;
    }

    public void setAttendanceCount(int attendanceCount) {
        this.attendanceCount = attendanceCount;
    }

    public int getNormalWorkCount() {
        return normalWorkCount;
    }

    public void setNormalWorkCount(int normalWorkCount) {
        this.normalWorkCount = normalWorkCount;
    }

    public int getWorkLateCount() {
        return workLateCount;
    }

    public void setWorkLateCount(int workLateCount) {
        this.workLateCount = workLateCount;
    }

    public int getLeaveEarlyCount() {
        return leaveEarlyCount;
    }

    public void setLeaveEarlyCount(int leaveEarlyCount) {
        this.leaveEarlyCount = leaveEarlyCount;
    }
}
