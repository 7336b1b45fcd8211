/*
 * Carries error and message strings plus one UploadImgType under data, all null.
 */
package org.melvevan.huipiao.types;

public class UploadImgResponse {

	public String error = null;
	public String success_message = null;
	public String system_message = null;
	public UploadImgType data = null;
	public UploadImgResponse() {

	}
}
