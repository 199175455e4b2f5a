package com.dravivan.sdklib.yueyunsdk.classes.entities;

/**
 * EventBus event: the class list was synced (msg true when it has classes).
 */
public class ClassInfoEvent {
    private boolean msg;

    public boolean isMsg() {
        return msg;
    }

    public void setMsg(boolean msg) {
        this.msg = msg;
    }

    public ClassInfoEvent(boolean msg) {
        this.msg = msg;
    }

    public boolean getMsg() {
        return msg;
    }

}
