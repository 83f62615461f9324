package com.lanrotor.monsterbbc;

/**
 *  Class representing the manifest declare permissions.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Package-scoped permission name, matching the permission declared in the app manifest.
         */
        public static final String C2D_MESSAGE = "com.lanrotor.monsterbbc.permission.C2D_MESSAGE";
    }
}
