/*
 * Holds id, image and thumb strings, each null until assigned.
 */
package org.melvevan.huipiao.types;

public class UploadImgType {
 public String id = null;
 public String image = null;
 public String thumb = null;
 public UploadImgType() {
	
 }
}
