/*
 * Holds a code and a name for one province or city entry.
 */
package org.melvevan.huipiao.types;

public class CityType {
    public String code = null;

    public String name = null;
}
