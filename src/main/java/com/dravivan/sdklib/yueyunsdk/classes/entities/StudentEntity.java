/*
 * Describes a student in a class and sorts students by pinyin. The stored pinying value is used
 * when present; otherwise the pinyin is derived from the student name on each call, and compareTo
 * relies on that same getter.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

import android.text.TextUtils;

import com.dravivan.sdklib.util.PinyinUtil;
import com.dravivan.sdklib.yueyunsdk.friend.entities.HavePinEntry;

/**
 * 学生实体
 */

public class StudentEntity implements HavePinEntry, Comparable<StudentEntity> {
    private int studentID, classID;
    private String inClassName, studentName, pinying;
    /**
     * Kept as a raw long; toString prints it unformatted.
     */
    private long create;

    @Override
    public int compareTo(StudentEntity another) {
        // Case is ignored, so "li" and "LI" compare equal and "Li" sorts before "wang".
        return this.getPinyin().compareToIgnoreCase(another.getPinyin());
    }

    public int getClassID() { return classID; }

    public long getCreate() { return create; }

    public String getInClassName() { return inClassName; }

    @Override
    public String getPinyin() { return TextUtils.isEmpty(pinying) ? PinyinUtil.toPinyin(studentName) : pinying; }

    public int getStudentID() { return studentID; }

    public String getStudentName() { return studentName; }

    public void setClassID(int classID) { this.classID = classID; }

    public void setCreate(long create) { this.create = create; }

    public void setInClassName(String inClassName) { this.inClassName = inClassName; }

    public void setPinying(String pinying) { this.pinying = pinying; }

    public void setStudentID(int studentID) { this.studentID = studentID; }

    public void setStudentName(String studentName) { this.studentName = studentName; }

    @Override
    public String toString() {
        return "StudentEntity{" +
                "studentID=" + studentID +
                ", classID=" + classID +
                ", inClassName='" + inClassName + '\'' +
                ", create=" + create +
                ", studentName='" + studentName + '\'' +
                ", pinying='" + pinying + '\'' +
                '}';
    }

}
