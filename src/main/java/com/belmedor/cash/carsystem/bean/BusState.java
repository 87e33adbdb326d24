/*
 * Public-field bus record whose getSiteTime trims the site time.
 */
package com.belmedor.cash.carsystem.bean;

import android.text.TextUtils;

public class BusState {
	public int busNo;
	public int labelNo;//标签号
	public int onStation;
	public int away;
	public int fullRate;
	public String lat;
	public String lng;
	public String siteTime;
	public String getSiteTime() {
		if(TextUtils.isEmpty(siteTime)){
			return "";
		}else {
			// A 19-character value keeps its last 9. Values of ten or fewer characters come back
			// whole, and null comes back as "".
			return siteTime.length()>10?siteTime.substring(10, siteTime.length()):siteTime;
		}
	}

}
