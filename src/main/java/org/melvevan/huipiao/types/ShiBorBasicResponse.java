/*
 * Carries a list of ShiboBasicType rows, a date, a system message and, through an inner class,
 * three FilterType option lists named orgname, term and quotetype.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;

public class ShiBorBasicResponse {

	public ArrayList<ShiboBasicType> data = null;

	public SirBorBasicFilter filter = null;

	public String date = null;

	public String system_message = null;

	public class SirBorBasicFilter {

		public ArrayList<FilterType> orgname = null;

		public ArrayList<FilterType> term = null;

		public ArrayList<FilterType> quotetype = null;

	}
}
