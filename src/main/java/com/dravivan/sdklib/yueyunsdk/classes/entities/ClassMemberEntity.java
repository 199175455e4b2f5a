/*
 * Holds one class member's ids, name, role, phone and join time. It gives members a total order,
 * so a sorted list puts teachers before the others and earlier joiners first within each group.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

/**
 * A member of a class. type is the role in the class: 2 teacher, 3 headmaster, 4 parent or student.
 */
public class ClassMemberEntity implements Comparable<ClassMemberEntity> {
    private int classID;
    private int userIID;
    private String userName;
    private int type;
    private String phone;
    private long joinTime;

    public ClassMemberEntity() {
    }

    public int getClassID() {
        return classID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public int getUserIID() {
        return userIID;
    }

    public void setUserIID(int userIID) {
        this.userIID = userIID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    /** The user id (same as getUserIID). */
    public int getUserID() {
        return userIID;
    }

    /**
     * Treats both role 2 and role 3 as teachers.
     */
    public boolean isTeacher() {
        return type == 2 || type == 3;
    }

    /** Teachers first, then in join order. */
    @Override
    public int compareTo(ClassMemberEntity another) {
        // Role decides first, so a teacher who joined at 500 sorts before a parent who joined at
        // 100. Two parents who joined at 100 and 200 sort the 100 one first. Equal join times fall
        // back to ascending userIID, so members with different userIID never compare as 0.
        if (isTeacher() != another.isTeacher()) {
            return isTeacher() ? -1 : 1;
        }
        if (joinTime != another.joinTime) {
            return joinTime < another.joinTime ? -1 : 1;
        }
        return Integer.compare(userIID, another.userIID);
    }

}
