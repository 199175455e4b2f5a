/*
 * Holds one recommended class: its identifier, name, label and logo as strings, plus a numeric
 * class type and a page number, set and read only through plain accessors.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

/**
 * 推荐班级
 */

public class RecommendClassEntity {
    private String classID, className, label, classLogo;
    /**
     * Both default to 0 until set.
     */
    private int classType, page;

    public String getClassID() { return classID; }

    public String getClassLogo() { return classLogo; }

    public String getClassName() { return className; }

    public int getClassType() { return classType; }

    public String getLabel() { return label; }

    public int getPage() { return page; }

    public void setClassID(String classID) { this.classID = classID; }

    public void setClassLogo(String classLogo) { this.classLogo = classLogo; }

    public void setClassName(String className) { this.className = className; }

    public void setClassType(int classType) { this.classType = classType; }

    public void setLabel(String label) { this.label = label; }

    public void setPage(int page) { this.page = page; }

    @Override
    public String toString() {
        // The page field is left out, so two entries that differ only in page print the same.
        return "RecommendClassEntity{" +
                "classID='" + classID + '\'' +
                ", className='" + className + '\'' +
                ", classType=" + classType +
                ", label='" + label + '\'' +
                ", classLogo='" + classLogo + '\'' +
                '}';
    }

}
