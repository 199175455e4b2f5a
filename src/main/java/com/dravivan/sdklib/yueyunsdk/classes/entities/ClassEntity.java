package com.dravivan.sdklib.yueyunsdk.classes.entities;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;

/**
 * 班级实例
 * 可以搜索出很多这样的实例
 * 其中包括当前用户参与的班级和未参与的班级
 * 就是有些字段可能不全
 */
public class ClassEntity implements Comparable<ClassEntity>{
    /**
     * Unset int fields read as 0, and for several of them 0 is a real value in the legend. An
     * unfilled entity therefore looks like a teacher role, no verification, not searchable, and
     * updateFrom "initial". String fields stay null when not filled, which the class note says
     * happens for some search results.
     */
    private int classID; // 班级id
    private int classRole; // 角色(0-教师，1-家长)

    private long createTime; // 创建时间

    private int schoolID;
    private int createID; // 创建人ID

    private String createName; // 创建人姓名
    private String year; // 留级年份
    private String className; // 班级名称
    private String gradleName; // 年级名称 	

    private int isAudit; // 需要验证标志 0-不需要，1－需要验证
    private int classOpen; // 班级开放标志 0-不允许查找，1－允许查找	

    private String userName; // 用户姓名
    private String classCode; // 班级邀请码

    private int classGroupID; // 关联班级ID

    private int updateFrom; // 更新标志(0:初始，1:表示同步新建，2:表示同步已删, 3:更新)
    private String classPhoto; // 班级照片 

    private String schoolName; // 学校名称
    private String classLogo; // 班级头像

    /**
     * Classes not created by YueyunClient.getSelfId() sort before those created by it. Two
     * entities in the same group compare as 0.
     */
    @Override
    public int compareTo(ClassEntity classEntity) {
        boolean mine = this.createID == YueyunClient.getSelfId();
        boolean theirs = classEntity.createID == YueyunClient.getSelfId();
        return Boolean.compare(mine, theirs);
    }

    /**
     * @return the classCode
     */
    public String getClassCode() {
        return classCode;
    }

    /**
     * @return the classGroupID
     */
    public int getClassGroupID() {
        return classGroupID;
    }

    /**
     * @return the classID
     */
    public int getClassID() {
        return classID;
    }

    /**
     * @return the classLogo
     */
    public String getClassLogo() {
        return classLogo;
    }

    /**
     * @return the className
     */
    public String getClassName() {
        return className;
    }

    /**
     * @return the classOpen
     */
    public int getClassOpen() {
        return classOpen;
    }

    /**
     * @return the classPhoto
     */
    public String getClassPhoto() {
        return classPhoto;
    }

    /**
     * @return the classRole
     */
    public int getClassRole() {
        return classRole;
    }

    /**
     * @return the createID
     */
    public int getCreateID() {
        return createID;
    }

    /**
     * @return the createName
     */
    public String getCreateName() {
        return createName;
    }

    /**
     * @return the createTime
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * @return the gradleName
     */
    public String getGradleName() {
        return gradleName;
    }

    /**
     * @return the isAudit
     */
    public int getIsAudit() {
        return isAudit;
    }

    /**
     * @return the schoolID
     */
    public int getSchoolID() {
        return schoolID;
    }

    /**
     * @return the schoolName
     */
    public String getSchoolName() {
        return schoolName;
    }

    /**
     * @return the updateFrom
     */
    public int getUpdateFrom() {
        return updateFrom;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @return the year
     */
    public String getYear() {
        return year;
    }

    /**
     * @param classCode the classCode to set
     */
    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    /**
     * @param classGroupID the classGroupID to set
     */
    public void setClassGroupID(int classGroupID) {
        this.classGroupID = classGroupID;

    }

    /**
     * @param classID the classID to set
     */
    public void setClassID(int classID) {
        this.classID = classID;
    }

    /**
     * @param classLogo the classLogo to set
     */
    public void setClassLogo(String classLogo) {
        this.classLogo = classLogo;
    }

    /**
     * @param className the className to set
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * @param classOpen the classOpen to set
     */
    public void setClassOpen(int classOpen) {
        this.classOpen = classOpen;
    }

    /**
     * @param classPhoto the classPhoto to set
     */
    public void setClassPhoto(String classPhoto) {
        this.classPhoto = classPhoto;
    }

    /**
     * @param classRole the classRole to set
     */
    public void setClassRole(int classRole) {
        this.classRole = classRole;
    }

    /**
     * @param createID the createID to set
     */
    public void setCreateID(int createID) {
        this.createID = createID;
    }

    /**
     * @param createName the createName to set
     */
    public void setCreateName(String createName) {
        this.createName = createName;
    }

    /**
     * @param createTime the createTime to set
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * @param gradleName the gradleName to set
     */
    public void setGradleName(String gradleName) {
        this.gradleName = gradleName;
    }

    /**
     * @param isAudit the isAudit to set
     */
    public void setIsAudit(int isAudit) {
        this.isAudit = isAudit;
    }

    /**
     * @param schoolID the schoolID to set
     */
    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }

    /**
     * @param schoolName the schoolName to set
     */
    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * @param updateFrom the updateFrom to set
     */
    public void setUpdateFrom(int updateFrom) {
        this.updateFrom = updateFrom;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @param year the year to set
     */
    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Lists every field, including null strings, which print as "null".
     */
    @Override
    public String toString() {
        return "ClassEntity{" +
                "classID=" + classID +
                ", classRole=" + classRole +
                ", createTime=" + createTime +
                ", schoolID=" + schoolID +
                ", createID=" + createID +
                ", createName='" + createName + '\'' +
                ", year='" + year + '\'' +
                ", className='" + className + '\'' +
                ", gradleName='" + gradleName + '\'' +
                ", isAudit=" + isAudit +
                ", classOpen=" + classOpen +
                ", userName='" + userName + '\'' +
                ", classCode='" + classCode + '\'' +
                ", classGroupID=" + classGroupID +
                ", updateFrom=" + updateFrom +
                ", classPhoto='" + classPhoto + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", classLogo='" + classLogo + '\'' +
                '}';
    }
}
