/*
 * Groups one province entry with the list of its city entries.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;

public class CityResponse {
    public CityType province = null;

    public ArrayList<CityType> city = null;

}
