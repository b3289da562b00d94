package com.melvono.WordTwistLite;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name carries this app's package name, not the core one.
         */
        public static final String C2D_MESSAGE = "com.melvono.WordTwistLite.permission.C2D_MESSAGE";
    }
}
