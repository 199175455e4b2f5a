/*
 * Describes one related user by id and property code, with a selection flag that the record itself
 * holds.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

public class MyAboutUser {

    /**
     * 家长的家长是否属于范围
     */
    private int userProperty;
    private int userIDD;
    /**
     * Starts false, as Java defaults a boolean field, until setSelect changes it.
     */
    private boolean isSelect;

    public int getUserProperty() {
        return userProperty;
    }

    public int getUserIDD() {
        return userIDD;
    }

    public void setUserProperty(int userProperty) {
        this.userProperty = userProperty;
    }

    public void setUserIDD(int userIDD) {
        this.userIDD = userIDD;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public String toString() {
        return "MyAboutUser{" +
                "userIDD=" + userIDD +
                ", userProperty=" + userProperty +
                ", isSelect=" + isSelect +
                '}';
    }
}
