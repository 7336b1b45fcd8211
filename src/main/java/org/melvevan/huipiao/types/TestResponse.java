/*
 * Wraps a TestType list under data, null until assigned.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;

public class TestResponse {
	public ArrayList<TestType> data = null;
	public TestResponse() {
		
	}
}
