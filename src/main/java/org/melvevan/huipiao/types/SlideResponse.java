/*
 * Wraps a list of SlideData under data, null until assigned.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;

public class SlideResponse {
	public ArrayList<SlideData> data = null;

	public SlideResponse() {

	}
}
