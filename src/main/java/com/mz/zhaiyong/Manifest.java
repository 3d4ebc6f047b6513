/*
 * Holds one app-specific permission name as a string constant.
 */
package com.mz.zhaiyong;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.mz.zhaiyong.permission.JPUSH_MESSAGE";
    }
}
