/*
 * Holds permission name strings as constants in a nested permission class.
 */
package co.solvalor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = ".gcm.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = ".permission.MAPS_RECEIVE";
    }
}
