/*
 * Holds the detail of one collect entry as strings, plus an integer show_btn_delete flag and an
 * optional share link with its text.
 */
package org.melvevan.huipiao.types;

public class CollectViewType {
    public String bill_type = null;

    public String accepter_type = null;

    public String contact_org = null;

    public String credit = null;

    public String contact_user = null;

    public String contact_tel = null;

    public String rate_expect = null;

    public String trade_city = null;

    public String publish_date = null;

    public String remark = null;

    public int show_btn_delete = 0;

    public ShareType share = null;

    /**
     * Non-static inner class: creating one outside a parser needs an enclosing CollectViewType
     * instance.
     */
    public class ShareType {
        public String link = null;

        public String words = null;
    }
}
