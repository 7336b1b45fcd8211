/*
 * Holds a bank id, name and code; toString returns the name, so list widgets show it.
 */
package org.melvevan.huipiao.types;

public class BankType {

    public String id = null;

    public String bank_name = null;

    public String bank_code = null;

    @Override
    public String toString() {
        return bank_name;
    }

}
