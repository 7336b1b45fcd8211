/*
 * Holds term, bp, shibor and url strings; getBP shows the size of bp and isDown its sign, so the
 * two are displayed separately.
 */
package org.melvevan.huipiao.types;

import com.zalritor.utils.MsStringUtils;

import java.text.DecimalFormat;

public class ShiBorData {

	public String term = null;

	public String bp = null;

	public String shibor = null;
	
	public String url = null;
	
	/**
	 * The pattern keeps two decimals and at least one integer digit; for example, bp "-1.5" gives
	 * "1.50" with isDown true, and "0.3" gives "0.30".
	 */
	public String getBP(){
	    double myBP = Math.abs(MsStringUtils.str2double(bp));
        DecimalFormat myFormatter = new DecimalFormat("##0.00");
        
        return myFormatter.format(myBP);
	}

	// 方向
	public boolean isDown(){
	    return MsStringUtils.str2double(bp)<0;
	}
}
