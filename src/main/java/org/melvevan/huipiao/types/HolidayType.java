/*
 * Holds three string fields named p, e and i.
 */
package org.melvevan.huipiao.types;

public class HolidayType {

    public String p = null;

    public String e = null;

    public String i = null;

}
