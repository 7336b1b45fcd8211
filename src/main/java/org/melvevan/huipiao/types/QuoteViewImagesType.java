/*
 * Holds one image entry's id, image and thumb strings.
 */
package org.melvevan.huipiao.types;

public class QuoteViewImagesType {
    public String id = null;

    public String image = null;
    
    public String thumb = null;
}
