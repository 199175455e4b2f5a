/*
 * Declares one custom permission name, MIPUSH_RECEIVE, inside a nested permission class.
 */
package com.dravivan.app;

public final class Manifest {
    public static final class permission {
        /**
        * 小米推送
        */
        public static final java.lang.String MIPUSH_RECEIVE="com.letshine.banshou.permission.MIPUSH_RECEIVE";
    }
}
