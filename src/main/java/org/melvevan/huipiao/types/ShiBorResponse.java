/*
 * Bundles a ShiBorData list with date and system_message strings, all starting null.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;

public class ShiBorResponse {
	public ArrayList<ShiBorData> data = null;
	public String date = null;
	public String system_message = null;
	public ShiBorResponse(){

	}
}
