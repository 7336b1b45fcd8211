/*
 * Holds a bank's code, name, address and phone; getInfo joins name, code and address over three
 * lines, printing null fields as "null".
 */
package org.melvevan.huipiao.types;

public class BankNoType {

    public String bank_code = null;

    public String bank_name = null;

    public String bank_addr = null;

    public String tel = null;

    public String getInfo() {
        return bank_name + "\n支付联行号：" + bank_code + "\n地址：" + bank_addr;
    }

}
