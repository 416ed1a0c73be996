/*
 * Holds permission name strings as constants, for code that refers to them by field.
 */
package com.ixlelio.woldshaking;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.xeeoo.bang.permission.C2D_MESSAGE";
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
