/*
 * Exposes one permission name as a constant, grouped under a nested class.
 */
package com.melmetor.cbnradio;

public final class Manifest {
    public static final class permission {
        /**
         * Compile-time constant, so referencing code inlines this literal.
         */
        public static final java.lang.String C2D_MESSAGE = "com.name.name.permission.C2D_MESSAGE";
    }
}
