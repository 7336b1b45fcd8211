/*
 * Holds a record id, a bill code and an integer status.
 */
package org.melvevan.huipiao.types;

public class Risk {
    
    public String id = null;
    
    public String bill_code = null;
    
    public int status = 0;

}
