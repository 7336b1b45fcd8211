/*
 * Describes one menu entry by its id, name, ico, type, data and share flag; isShare is true only
 * when share equals 1, and toString shows the name.
 */
package org.melvevan.huipiao.types;

public class IconSetting {

    public int id = 0;

    public String name = null;

    public String ico = null;

    public String type = null;

    public String data = null;

    public int share = 0;

    public boolean isShare() {
        return 1 == share;
    }

    @Override
    public String toString() {
        return name;
    }

}
