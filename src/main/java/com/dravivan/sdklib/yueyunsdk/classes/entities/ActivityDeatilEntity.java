package com.dravivan.sdklib.yueyunsdk.classes.entities;

/**
 * An activity (event) published to a class: title, logo file id, page URL, and its times in
 * ms since the epoch (start, end, and the application deadline).
 */
public class ActivityDeatilEntity {
    private String contentID;
    private String activityTitle;
    private String activityLogo;
    private String activityUrl;
    private long startTime;
    private long finshTimel;
    private long applyTime;

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    /**
     * File id of the logo image.
     */
    public String getActivityLogo() {
        return activityLogo;
    }

    public void setActivityLogo(String activityLogo) {
        this.activityLogo = activityLogo;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * End of the activity.
     */
    public long getFinshTimel() {
        return finshTimel;
    }

    public void setFinshTimel(long finshTimel) {
        this.finshTimel = finshTimel;
    }

    /**
     * Last moment to apply.
     */
    public long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }
}
