/*
 * Carries a single bill_no string field, null until assigned.
 */
package org.melvevan.huipiao.types;

public class SimpleType {
	public String bill_no = null;
	
	public SimpleType() {

	}

	
}
