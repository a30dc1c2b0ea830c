/*
 * Exposes a single permission-name string constant, matching the value used by the other packages.
 */
package com.wellatix.unity.plugin;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.cookapps106.mg021.permission.C2D_MESSAGE";
    }
}
