/*
 * Holds one quote row as strings and derives display values from it: a background colour from
 * bill_attr and bill_type, a status colour from trade_status, and two text lines. Each numeric
 * field is converted with MsStringUtils.str2int before comparison, so every choice depends only on
 * the converted integers.
 */
package org.melvevan.huipiao.types;

import android.graphics.Color;

import com.zalritor.utils.MsStringUtils;

public class QuoteListType {
    public String id = null;

    public String bill_attr = null;

    public String bill_type = null;

    public String accepter = null;

    public String bill_amount = null;

    public String publish_date = null;

    public String trade_city = null;

    public String left_day = null;

    public String trade_status = null;

    public String trade_status_word = null;
    
    public String bill_mode = null;
    
    /**
     * Picks one of four colours. Attr 1 with type 1, attr 1 with type 2, and attr 2 with type 1
     * each get their own colour, and every other pair, including attr 2 with type 2, shares the
     * last one. For example, attr "1" with type "2" gives rgb(241, 145, 73).
     */
    public int getModeBg(){
        int bill_attrInt = MsStringUtils.str2int(bill_attr);
        int bill_typeInt = MsStringUtils.str2int(bill_type);
        
        if(bill_attrInt==1 && bill_typeInt==1){
            return Color.rgb(1, 133, 207);
        }        
        if(bill_attrInt==1 && bill_typeInt==2){
            return Color.rgb(241, 145, 73);
        }
        if(bill_attrInt==2 && bill_typeInt==1){
            return Color.rgb(19, 181, 177);
        }
        
        return Color.rgb(234, 104, 162);
    }
    
    // 是否已经交易了
    public int getStatusColor() {
        // Any positive status gives grey; zero or a negative status gives green.
        if (MsStringUtils.str2int(trade_status) > 0) {
            return Color.rgb(112, 112, 112);
        }
        return Color.rgb(50, 177, 108);
    }

    /**
     * For example, amount "50" with left_day "12" gives "   50万元   12天到期"; a left_day of 0 or less
     * gives the expired wording and drops the day count.
     */
    public String getline1() {
        if (MsStringUtils.str2int(left_day) > 0) {
            return  "   "+bill_amount+"万元   "+ left_day+"天到期";
        } else {
            return  "   "+bill_amount+"万元   " + "己到期";
        }
    }

    /**
     * A null date or city prints as "null" in the joined line.
     */
    public String getline2() {
        return publish_date + "  " + trade_city;
    }
}
