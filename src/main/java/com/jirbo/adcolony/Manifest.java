/*
 * Holds one constant naming an app-specific message permission for this package.
 */
package com.jirbo.adcolony;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.cookapps106.mg021.permission.C2D_MESSAGE";
    }
}
