/*
 * Carries a single integer vip field, zero unless set.
 */
package org.melvevan.huipiao.types;

public class PermissionResponse {
    public int vip = 0;
}
