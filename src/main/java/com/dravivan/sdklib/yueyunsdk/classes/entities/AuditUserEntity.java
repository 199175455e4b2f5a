/*
 * Holds one join request as a mutable bean. The applicant is stored once, in parentIID, and read
 * through two getters that always return the same value. Status and type are plain ints whose
 * values the setters do not check.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

/**
 * A request to join a class that waits for the creator's approval. id is the request (notify) id; parentIID the applying user; status 0 waiting, 1 accepted, 2 refused.
 */
public class AuditUserEntity {
    private String id;
    private int classID;
    private int parentIID;
    private String parentRole;
    private String studentName;
    private int studentID;
    private int type;
    private int status;
    private long applyTime;

    /**
     * Leaves id, parentRole and studentName null and every number 0, which reads as status 0
     * (waiting) until setStatus is called.
     */
    public AuditUserEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getClassID() {
        return classID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public int getParentIID() {
        return parentIID;
    }

    public void setParentIID(int parentIID) {
        this.parentIID = parentIID;
    }

    public String getParentRole() {
        return parentRole;
    }

    public void setParentRole(String parentRole) {
        this.parentRole = parentRole;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getStudentID() {
        return studentID;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    /** The applying user (same as getParentIID). */
    public int getUserID() {
        // There is no separate user id field, so setParentIID is the only way to change what this
        // returns.
        return parentIID;
    }

}
