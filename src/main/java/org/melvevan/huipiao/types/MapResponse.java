/*
 * Carries a list of PoiType points with a system message and a count.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;

public class MapResponse {
    public String system_message = null;
    public ArrayList<PoiType> data;
    public int count = 0;
}
