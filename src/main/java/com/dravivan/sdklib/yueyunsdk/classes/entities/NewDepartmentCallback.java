/*
 * Wraps the result of a department request: an error code and a list of department entries.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

import java.util.ArrayList;
import java.util.List;

public class NewDepartmentCallback {


    private int errorCode;

    /**
     * 用途
     * 添加或者换一批数据，或者加载更多时的数据
     */
    private List<NewDepartmentEntity> contents = new ArrayList<>();

    public NewDepartmentCallback(int errorCode, List<NewDepartmentEntity> contents) {
        this.errorCode = errorCode;
        this.contents = contents;
    }

    /**
     * Leaves errorCode at 0 and contents as an empty list. The two-argument constructor instead
     * stores the given list itself, which may be null.
     */
    public NewDepartmentCallback() {
    }



    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<NewDepartmentEntity> getContents() {
        return contents;
    }

    public void setContents(List<NewDepartmentEntity> contents) {
        this.contents = contents;
    }

    @Override
    public String toString() {
        return "ContentArticalListCallback{" +
                "errorCode=" + errorCode +
                ", contents=" + contents +
                '}';
    }
}
