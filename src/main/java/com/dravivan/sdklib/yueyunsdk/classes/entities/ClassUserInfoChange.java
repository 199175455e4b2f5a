package com.dravivan.sdklib.yueyunsdk.classes.entities;

/**
 * A pushed change of a class's members. type: 1 a user left or was removed, 2 a user joined, 3 a member changed, 4 the class changed, 5 the class was dissolved.
 */
public class ClassUserInfoChange {
    private int classID;
    private int userID;
    private int type;
    private String userName;

    public ClassUserInfoChange() {
    }

    public int getClassID() {
        return classID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
