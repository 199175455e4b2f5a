package com.dravivan.commonlibs.permission;

/**
 * Handed to a RationaleListener after the explanation is shown: resume asks the system for the
 * permissions, cancel reports them denied.
 */
public interface Rationale {
    void resume();

    void cancel();
}
