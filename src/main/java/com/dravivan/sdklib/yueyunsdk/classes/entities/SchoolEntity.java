/*
 * Pairs a school's numeric identifier with its name; implementing Serializable lets an instance
 * pass through Java object serialization, and toString prints both fields.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

import java.io.Serializable;

public class SchoolEntity implements Serializable {
    private String schoolName;
    /**
     * Defaults to 0 until set.
     */
    private int schoolID;

    public int getSchoolID() { return schoolID; }

    public String getSchoolName() { return schoolName; }

    public void setSchoolID(int schoolID) { this.schoolID = schoolID; }

    public void setSchoolName(String schoolName) { this.schoolName = schoolName; }

    @Override
    public String toString() {
        return "SchoolEntity{" +
                "schoolName='" + schoolName + '\'' +
                ", schoolID=" + schoolID +
                '}';
    }

}
