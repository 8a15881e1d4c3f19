/*
 * Exposes one permission name string as a constant for use by other code.
 */
package com.belnerix.morneau.myeapallianz;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.belnerix.morneau.myeapallianz.permission.C2D_MESSAGE";
    }
}
