package com.sc.taxishark;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission that gates delivery of GCM messages to this package.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.sc.taxishark.permission.C2D_MESSAGE";
    }
}
