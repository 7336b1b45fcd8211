/*
 * Holds eleven public String fields, from id and orgName through the buy and sell point and
 * reference values to quoteDate, each null until assigned.
 */
package org.melvevan.huipiao.types;

public class ShiboBasicType {
 public String id = null;
 public String sid = null;
 public String orgName = null;
 public String quoteType = null;
 public String term = null;
 public String latestShibor = null;
 public String buy_addPoint = null;
 public String buy_referValue = null;
 public String sell_addpoint = null;
 public String sell_referValue = null;
 public String quoteDate = null;
 public ShiboBasicType() {

 }
}
