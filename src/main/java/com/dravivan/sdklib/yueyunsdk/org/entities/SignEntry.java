/*
 * Holds one sign-in record and compares records only by the local string, so user id, time and
 * address play no part in equality or hashing.
 */
package com.dravivan.sdklib.yueyunsdk.org.entities;

public class SignEntry {

    int uId;

    long time;

    String local;

    String address;

    @Override
    public boolean equals(Object o) {

        if(this == o){
            return true;
        }

        if(o == null || getClass() != o.getClass()){
            return false;
        }

        SignEntry signEntry = (SignEntry)o;
        // A null local on either side makes the records unequal, so two distinct instances that
        // both lack local never match, though hashCode gives both 0.
        if(this.local == null || signEntry.local == null){
            return false;
        }

        return this.local.equals(signEntry.local);
    }

    @Override
    public int hashCode() {
        return local == null ? 0 : local.hashCode();
    }

    public String getAddress() {
        return address;
    }

    public String getLocal() {
        return local;
    }

    public long getTime() {
        return time;
    }

    public int getuId() {
        return uId;
    }


    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setuId(int uId) {
        this.uId = uId;
    }
}
