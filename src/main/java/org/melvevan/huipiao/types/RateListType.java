/*
 * Holds one rate row: contact organisation, user and phone, paper state, trade city, date, publish
 * date and remark, all as strings.
 */
package org.melvevan.huipiao.types;

public class RateListType {
    public String contact_org = null;

    public String paper_state = null;

    public String trade_city = null;

    public String date = null;

    public String remark = null;

    public String contact_user = null;

    public String publish_date = null;

    public String contact_tel = null;

}
