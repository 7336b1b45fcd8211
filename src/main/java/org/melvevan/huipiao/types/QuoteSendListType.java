/*
 * Holds one row of a sent quote, with its bill details and a bidder's contact, rate and remark,
 * and builds display strings from it. getline1 joins a one-character marker for bill_attr, a
 * one-character marker for bill_type, the amount and the remaining days. getline3 and getline4
 * turn bid_num into a count phrase with slightly different wording. Every numeric check first
 * converts the string field with MsStringUtils.str2int.
 */
package org.melvevan.huipiao.types;

import com.zalritor.utils.MsStringUtils;

public class QuoteSendListType {
    public String discount_id  = null;
    public String id  = null;
    public String bill_attr  = null;
    public String bill_type  = null;
    public String accepter  = null;
    public String bill_amount  = null;
    public String end_date  = null;
    public String bid_num  = null;
    public String left_day  = null;
    public String trade_status  = null;
    
    public String rate = null;
    
    public String remark = null;
    
    public String contact_org = null;
    
    public String contact_user = null;
    
    public String contact_tel = null;
    
    public boolean isTraded(){
        // True only when trade_status converts to exactly 1; values such as 2 count as not traded.
        return MsStringUtils.str2int(trade_status) == 1;
    }
    
    public String getline1(){
        
        int bill_attrInt = MsStringUtils.str2int(bill_attr);
        int bill_typeInt = MsStringUtils.str2int(bill_type);
        
        String line1 = "";
        
        // Attr and type values other than 1 or 2 add no marker, so the line can begin directly
        // with the padded amount.
        if(bill_attrInt ==1){
            line1+="纸";
        }else if(bill_attrInt ==2){
            line1+="电";
        }
        
        if(bill_typeInt ==1){
            line1+="银";
        }else if(bill_typeInt ==2){
            line1+="商";
        }
        
        
        // For example, attr 2, type 1, amount "100" and left_day "30" give "电银   100万元   (余30天)".
        if (MsStringUtils.str2int(left_day) > 0) {
            line1+= "   "+bill_amount+"万元   "+"(余"+ left_day+"天)";
        } else {
            line1+= "   "+bill_amount+"万元   " + "(己到期)";
        }
        
        return line1;
    }
    
    public String getline2(){
        // A null rate or remark prints as "null" in the line.
        return  "利率报价: " + rate+"  "+ remark;
    }
    
    public String getline3(){
        // For example, bid_num "3" gives "3 家报价"; zero or a negative count gives "暂无报价".
        int bid_numInt = MsStringUtils.str2int(bid_num);
        if(bid_numInt >0){
            return bid_numInt+" 家报价";
        }else{
            return "暂无报价";
        }
    }
    
    public String getline4 (){
        // Same count rule as getline3, but with the "己有" prefix, so "3" gives "己有3 家报价".
        int bid_numInt = MsStringUtils.str2int(bid_num);
        
        if(bid_numInt >0){
            return "己有"+bid_numInt+" 家报价";
        }else{
            return "暂无报价";
        }
    }
}
