/*
 * Holds data and action strings; toString prints both as "PushDat [data=..., action=...]".
 */
package org.melvevan.huipiao.types;

public class PushDat {

    public String data;

    public String action;
    
    @Override
    public String toString() {
        return "PushDat [data=" + data + ", action=" + action + "]";
    }

}
