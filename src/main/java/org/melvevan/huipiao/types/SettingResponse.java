/*
 * Holds app settings: several URL strings, a salt, string and integer feature flags, a versioned
 * menu of IconSetting entries and a map of HolidayType entries keyed by date string. hasDate looks
 * up a date key in calc_holiday and returns its entry. It returns null when the map is absent or
 * has no entry for that key.
 */
package org.melvevan.huipiao.types;

import java.util.ArrayList;
import java.util.Map;

public class SettingResponse {
    public String android_latest_version = null;

    public String android_share_url = null;

    public String pay_web_url = null;
    
    public String legal_web_url = null;

    public String agent_map_update_url = null;

    public String discount_calendar_url = null;

    public String quote_market_url = null;
    
    public String knowledage_url = null;
    
    public String feedback_url = null;
    
    public String news_url = null;
    
    public String agreement_web_url = null;
    
    public String salt = null;
    
    public String enable_anti_fake_search = null;
    
    public String corp_info_url = null;
    
    public String logout_url = null;

    public String forgot_password_url = null;
    
    public String menu_version = null;
    
    public ArrayList<IconSetting> menu = null;
    
    public Map<String, HolidayType> calc_holiday = null;
    
    public int enable_calc_vip = 0;
    
    public int enable_addressbook = 0;
    
    /**
     * Does two lookups on the same key; a key mapped to null and an absent key both give null, and
     * a null map never throws.
     */
    public HolidayType hasDate(String date){
        if(calc_holiday!=null && calc_holiday.get(date)!=null){
            return calc_holiday.get(date);
        }
        return null;
    }
    

    
    
}
