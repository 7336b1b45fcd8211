/*
 * Holds id, text, image and url strings, each starting as null.
 */
package org.melvevan.huipiao.types;

public class SlideData {
	public String id = null;
	public String text = null;
	public String image = null;
	public String url = null;

	public SlideData() {

	}

}
