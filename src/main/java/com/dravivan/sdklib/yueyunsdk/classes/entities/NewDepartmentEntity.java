/*
 * Plain record for one department entry with get and set pairs for every field. It holds the
 * department id and name, the related class id, an assignment flag, a creation time and a
 * department type code. No field is checked or converted on the way in or out.
 * NewDepartmentCallback collects these records into the list it returns.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

public class NewDepartmentEntity {

    /**
     * 部门id
     */
    private int departmentID;

    /**
     * 班级id
     */
    private int groupID;

    /**
     *指定状态 1已指定 0未指定
     */
    private int role;

    /**
     * 创建时间
     */
    private long createTime;

    /**
     * 部门类型
     */
    private int departmentType;

    /**
     *部门名称
     */
    private String departmentName;

    public int getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(int departmentID) {
        this.departmentID = departmentID;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDepartmentType() {
        return departmentType;
    }

    public void setDepartmentType(int departmentType) {
        this.departmentType = departmentType;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    /**
     * Prints all six fields, with groupID placed last even though it is declared second.
     */
    @Override
    public String toString() {
        return "NewDepartmentEntity{" +
                "departmentID=" + departmentID +
                ", role=" + role +
                ", createTime=" + createTime +
                ", departmentType=" + departmentType +
                ", departmentName='" + departmentName + '\'' +
                ", groupID=" + groupID +
                '}';
    }
}
