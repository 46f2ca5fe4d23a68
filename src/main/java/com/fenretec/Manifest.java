/*
 * Holds permission name strings as constants so code can refer to them by field name.
 */
package com.fenretec;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenretec.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.example.sampleuser.mylocation.permission.MAPS_RECEIVE";
    }
}
