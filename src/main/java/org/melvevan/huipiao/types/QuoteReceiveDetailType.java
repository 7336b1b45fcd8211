/*
 * Holds one received quote: contact organisation, user and phone, publish date, credit, rate and
 * remark, all as strings.
 */
package org.melvevan.huipiao.types;

public class QuoteReceiveDetailType {
    public String contact_org = null;
    
    public String contact_user = null;
    
    public String contact_tel = null;
    
    public String publish_date = null;
    
    public String credit = null;
    
    public String rate = null;
    
    public String remark = null;
}
