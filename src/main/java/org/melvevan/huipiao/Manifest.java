/*
 * Holds the app's custom push-receive permission name as a constant.
 */
package org.melvevan.huipiao;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MIPUSH_RECEIVE="org.melvevan.huipiao.permission.MIPUSH_RECEIVE";
    }
}
