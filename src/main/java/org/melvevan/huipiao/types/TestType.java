/*
 * Carries one title string field, null until assigned.
 */
package org.melvevan.huipiao.types;

public class TestType {
	public String title = null;
	
	public TestType() {

	}
}
