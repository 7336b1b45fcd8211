/*
 * Pairs a list of bank entries with a system message, which is reachable both as a public field
 * and through its getter and setter.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;

public class BankResponse {

    public ArrayList<BankType> data = null;

    public String system_message = null;

    public String getSystem_message() {
        return system_message;
    }

    public void setSystem_message(String system_message) {
        this.system_message = system_message;
    }
}
