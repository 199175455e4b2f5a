/*
 * Holds one row of the past-login table; AuthService.queryLastLoginUser fills it through the
 * five-value constructor from its cursor, or returns the no-argument instance when no row matched.
 */
package com.dravivan.sdklib.yueyunsdk.auth.entities;

/**
 * A past login on this device (table login_user of login_record.db). Empty when there is none.
 */
public class LoginRecord {
    private int iid;
    /**
     * Account and name start as empty strings, not null, so an empty record's fields can be shown
     * without null checks; iid and loginTime then stay 0.
     */
    private String account = "";
    private String name = "";
    private boolean tourist;
    private long loginTime;

    public LoginRecord() {
    }

    public LoginRecord(int iid, String account, String name, boolean tourist, long loginTime) {
        this.iid = iid;
        this.account = account;
        this.name = name;
        this.tourist = tourist;
        this.loginTime = loginTime;
    }

    public int getIid() {
        return iid;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public boolean isTourist() {
        return tourist;
    }

    public long getLoginTime() {
        return loginTime;
    }

    @Override
    public String toString() {
        return "LoginRecord{iid=" + iid + ", account=" + account + ", tourist=" + tourist + "}";
    }
}
