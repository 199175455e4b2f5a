package com.dravivan.sdklib.yueyunsdk.auth.entities;

/**
 * A user as the SDK knows it.
 */
public class UserEntity {
    private int userId;
    private String userName;
    private String cellPhone;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    /** The name, or the id when the user has no name. */
    public String getUserNameOrIid() {
        return userName == null || userName.isEmpty() ? String.valueOf(userId) : userName;
    }
}
