/*
 * Bundles a ShiboTranType list with date and system_message strings, all starting null.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;

public class ShiBorTranResponse {
	public ArrayList<ShiboTranType> data = null;
	public String date = null;
	public String system_message = null;
	public ShiBorTranResponse(){

	}
}
