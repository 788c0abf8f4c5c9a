/*
 * Holds the permission name used for cloud-to-device messages to this package.
 */
package com.melteza.android.oceanking;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.melteza.android.oceanking.permission.C2D_MESSAGE";
    }
}
