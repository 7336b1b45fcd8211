/*
 * Holds a user's profile fields as strings plus two binding flags, and derives an image name and a
 * boolean from the text.
 */
package org.melvevan.huipiao.types;

import com.zalritor.utils.MsStringUtils;

public class UserDataResponse {
public String uid = null;
public String username = null;
public String email = null;
public String tel = null;
public String mark = null;
public String expire = null;
public String tel_valid = null;
public boolean wx_bind = false;
public boolean qq_bind = false;
public String org = null;
public String level = null;
public String credit = null;
public String promocode = null;
public String share_url = null;

public UserDataResponse(){

}
public String getCreditImg(){
	// For example, credit "2.3" rounds up to 3 and gives "credit_rating_3", while "7" is outside
	// 0..5 and gives "credit_rating_0".
	int npic = (int)Math.ceil(MsStringUtils.str2double(credit));
	return "credit_rating_"+((npic<0||npic>5)?0:npic);
}
public boolean isTelValid(){
	return MsStringUtils.str2int(tel_valid)==1;
}
}
