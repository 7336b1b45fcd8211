/*
 * Carries a list of Draft records with system and query messages, a bill code, an anti-fake URL
 * and a count.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;

public class DataResponse {
	public ArrayList<Draft> data = null;
	
	public String system_message = null;
	
	public String query_message = null;
	
	public String bill_code = null;
	
	public String antifake_url = null;
	
    public int count = 0;
}
