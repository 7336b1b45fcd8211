/*
 * Holds a list of area entries and a system message, both null until set.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;

public class AreaResponse {

    public ArrayList<AreaType> data = null;

    public String system_message = null;
}
