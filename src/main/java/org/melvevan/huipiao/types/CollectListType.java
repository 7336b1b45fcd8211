/*
 * Holds one list row: its id, contact organisation, expected rate, publish date and trade city.
 */
package org.melvevan.huipiao.types;

public class CollectListType {
    public String id = null;

    public String contact_org = null;

    public String rate_expect = null;

    public String publish_date = null;

    public String trade_city = null;
}
