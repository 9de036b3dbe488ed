package com.rennenor.link51;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the application package plus ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE="com.rennenor.link51.permission.C2D_MESSAGE";
    }
}
