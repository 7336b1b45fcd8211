/*
 * Carries one page of QuoteListType rows with a system message and the integer paging fields
 * total, count and page, each zero until set; the message also has a getter and setter.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;

public class QuoteResponse {

    public ArrayList<QuoteListType> data = null;

    public String system_message = null;
    
    public int total = 0;

    public int count = 0;

    public int page = 0;

    public String getSystem_message() {
        return system_message;
    }

    public void setSystem_message(String system_message) {
        this.system_message = system_message;
    }
}
