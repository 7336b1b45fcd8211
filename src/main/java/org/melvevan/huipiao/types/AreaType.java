/*
 * Holds an area id, province and city; toString prefers a non-empty province, falls back to the
 * city, and returns null when both are empty.
 */
package org.melvevan.huipiao.types;

import android.text.TextUtils;

public class AreaType {

    public String id = null;

    public String province = null;

    public String city = null;

    @Override
    public String toString() {
        if (!TextUtils.isEmpty(province)) {
            return province;
        }
        if (!TextUtils.isEmpty(city)) {
            return city;
        }
        return null;
    }
}
