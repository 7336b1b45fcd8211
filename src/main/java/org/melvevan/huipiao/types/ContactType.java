/*
 * Pairs a contact name with its list of phone numbers; the constructor stores both exactly as
 * passed.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;

public class ContactType {

    public String name = null;

    public ArrayList<String> phone = null;

    public ContactType(String name, ArrayList<String> phone) {
        this.name = name;
        this.phone = phone;
    }

}
