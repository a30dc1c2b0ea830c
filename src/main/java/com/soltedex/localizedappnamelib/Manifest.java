/*
 * Holds one constant naming an app-specific message permission, identical to the other packages.
 */
package com.soltedex.localizedappnamelib;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.cookapps106.mg021.permission.C2D_MESSAGE";
    }
}
