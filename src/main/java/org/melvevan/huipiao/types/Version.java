/*
 * Holds version, url and upgradeinfo strings plus an isforce int defaulting to 0.
 */
package org.melvevan.huipiao.types;

public class Version {
public String version = null;
public String url = null;
public String upgradeinfo = null;
public int isforce = 0;
public Version(){

}
}
