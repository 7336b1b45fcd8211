/*
 * Collects app-wide constants in nested static classes: string keys under LOCAL, int request codes
 * under REQUEST_CODE, intent extra keys, and broadcast action strings. Code refers to these by
 * name so that the writer and the reader of each value agree. FILE, INTENT_ACTION and INTENT_VALUE
 * declare no members.
 */
package org.melvevan.huipiao.utils;

public class Preferences {
  /**
   * Declared as a boxed Boolean, so it is unboxed wherever a condition uses it.
   */
  public static final Boolean DEBUG = true;
  /**
   * Each value is a distinct dotted string. Keep new keys unique, since two constants with the
   * same string would read and overwrite the same stored entry.
   */
  public static class LOCAL {
    public static final String VERSION = "local.version";
    public static final String URL = "local.url";
    public static final String TOKEN = "local.token";
    public static final String ICONS = "local.home.icon";
    public static final String SETTING = "local.home.setting";
    public static final String UID = "local.uid";
    public static final String IMEI = "local.imei";
    public static final String HISTORY = "local.history";
    public static final String FIRSTRUN = "local.first.run";
    //通讯录
    public static final String CONTACTS_VERSION = "local.contact.version";
    public static final String CHECK5_TIP = "local.check5.tip";
    //用户协议
    public static final String PRIVACY_SHOW = "local.privacy.show";
    public static final String GUIDE_SHOW_VERSION = "local.guide.show.version";
    //用于确认是否要显示公告
    public static final String BANNER = "local.banner";
    //菜单频道
    public static final String MENU_VERSION = "local.menu.version";

	public static final String CONTACTS_SHOW = "local.contacts.show"; 
  }

  public static class FILE {
  }

  /** track request code */
  public static class REQUEST_CODE {
    /** Bitmap 裁剪 */
    public static final int BMP_CROP_REQUEST = 1010;
    /** 联入的过滤器*/
    public static final int FILTER_BILL_TYPE = 1020;
    /**
     * Filter codes run from 1020 through 1028, one apart, and are distinct ints so each filter
     * screen's result can be told apart.
     */
    public static final int FILTER_ACCEPTER_TYPE = 1021;
    public static final int FILTER_CITY = 1022;
    public static final int FILTER_ACCEPTER = 1023;
    public static final int FILTER_ENDDAY = 1024;
    public static final int FILTER_AMOUNT = 1025;
    public static final int FILTER_ORG = 1026;
    public static final int FILTER_QUOTE_TYPE = 1027;
    public static final int FILTER_TERM = 1028;
    // 各产品列表tab
    public static final int PAGE_DISCOUNT_ADD = 1100;
    public static final int PAGE_COLLECT_ADD = 1101;
    public static final int PAGE_RATE_ADD = 1102;
    public static final int PAGE_TAB_QUOTE_DISCOUNT = 1103;
    public static final int PAGE_TAB_QUOTE_COLLECT = 1104;

    public static final int PAGE_SHIBOR_TRAN = 1103;
    public static final int PAGE_TAB_QUOTE_RATE = 1105;
    public static final int PAGE_SHIBOR_BASIC = 1104;

  }

  /** track Intent.putExtra */
  public static class INTENT_EXTRA {
    /**
     * Extra keys are namespaced strings. Sender and receiver must use the same constant, or the
     * receiving side finds no value under the key.
     */
    public static final String THIRD_APP_VALUE = "intent.melvevan.thirdapp.value";
    public static final String PUSH_CHANNEL_ID = "intent.push.channel_id";
    public static final String PUSH_USER_ID = "intent.push.user_id";
    public static final String PUSH_MIREG_ID = "intent.push.mi_reg_id"; // mi_reg_id
    public static final String PUSH_DEVICE_TOKEN = "intent.push.device_token";
    public static final String ID = "intent.item.id";
    public static final String QUOTEDISCOUNT	= "intent.item.quote.discount";
    public static final String QUOTEDISCOUNTID	= "intent.item.quote.discount.id";
    /* 选择Bank站点 */
    public static final String BANK_CODE = "intent.bank.code";
    public static final String BANK_AREA = "intent.bank.area";
    public static final String BANK_KEYWORD = "intent.bank.keyword";
    //过滤器的关键字
    public static final String STORE_STOCK_EDIT = "intent.stock.edit";
    /**
     * Keys sharing the intent.melvevan.filter prefix, one for each piece of filter data passed
     * along with an intent.
     */
    public static final String ACTION = "intent.melvevan.filter.action";
    public static final String CUSTOMVALUE = "intent.melvevan.filter.custom.value";
    public static final String FILTERS = "intent.melvevan.filter.customarray";
    public static final String BILL_TYPE = "intent.melvevan.filter.billtype";
    public static final String BILL_ATTR = "intent.melvevan.filter.billattr";
    public static final String CITY_KEYS = "intent.melvevan.filter.citykeys";
    public static final String CITY_VALUES = "intent.melvevan.filter.cityvalues";
    public static final String PAGE = "intent.melvevan.filter.page";
    public static final String ISMULTIPLE = "intent.melvevan.filter.ismultiple";

    public static final String TOKEN = "intent.token";
  }

  public static class INTENT_ACTION {
  }

  public static class INTENT_VALUE {
  }

  /**
   * A receiver's IntentFilter must name the same action string to get the broadcast.
   */
  public static class BROADCAST_ACTION {
    public static final String BINDPUSH = "broadcast.bindpush";
    public static final String UNBINDPUSH = "broadcast.unbindpush";
    public static final String ONBIND = "broadcast.onbindpush";

    public static final String FILTER = "broadcast.smartbarm.filter";
  }
}
