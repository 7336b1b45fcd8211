/*
 * Holds success_message and system_message strings, both null until assigned.
 */
package org.melvevan.huipiao.types;

public class Successmsg {
	public String success_message = null;
	public String system_message = null;

	public Successmsg() {
		
	}
	
}
