package com.elmelor.dyy.doctor;

/**
 * Holds the custom permission name used for JPush message delivery.
 */
public final class Manifest { 
    public static final class permission { 
        public static final String JPUSH_MESSAGE="com.elmelor.dyy.doctor.permission.JPUSH_MESSAGE";
    } 
}
