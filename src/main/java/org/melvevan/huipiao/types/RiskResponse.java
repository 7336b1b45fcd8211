/*
 * Carries a list of Risk records with a system message and a count.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;

public class RiskResponse {
    public String system_message = null;

    public int count = 0;
    
    public ArrayList<Risk> data;
}
