/*
 * Holds one point's id, agent name, integer type and trust, and float lat and lng.
 */
package org.melvevan.huipiao.types;

public class PoiType {
    public int id = 0;

    public String agent_name = null;
    
    public int type = 0;

    public int trust = 0;

    public float lat = 0;
    public float lng = 0;
}
