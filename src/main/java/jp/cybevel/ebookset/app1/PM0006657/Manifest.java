/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package jp.cybevel.ebookset.app1.PM0006657;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="jp.cybevel.ebookset.app1.PM0006657.permission.C2D_MESSAGE";
    }
}
