/*
 * Holds app-wide constants: key names for user fields, broadcast action strings, screen size
 * fields, and a static map from POI category names to layer identifiers that is filled once when
 * the class loads. Every member is static, so each value is shared by all code that uses the
 * class. The fields not marked final, such as the broadcast strings, the screen size and the map
 * itself, can be reassigned or changed at runtime by any caller.
 */
package com.belmedor.cash.carsystem.utils;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	public static final int REQUEST_API = 10000;

	public static final int RESULT_LOGIN = 10001;

	/**
	 * Key names for user fields; changing one of these strings changes which entry is looked up,
	 * so anything stored under the old name would no longer match.
	 */
	public static final String UID = "uid";

	public static final String REALNAME="realName";
	public static final String USERNAME = "userName";
	public static final String CITYNAME = "cityName";
	public static final String CITYNO="cityNo";
	public static final String CITYID="cityId";
	public static final String LOGIN_TYPE = "loginType";
	public static final String TEL="";
	public static final String ABILITY = "ability";
	public static final String USER_HEAD_IMG = "userHeadImg";
	public static final String SIGNNUM="signnum";
	public static final String QQ_APP_ID="";
	public static final String WX_APP_ID="";
	public static final String WX_APP_SECRET="";
	
	/**
	 * Broadcast action strings are not final, so they can be reassigned; a sender and a receiver
	 * only match if they read the same value.
	 */
	public static String locationBroadcast = "broadcast_locationbroadcast";
	
	public static String updateBroadcast = "broadcast_update_broadcast";
	
	//设置常用地址
	public static String setCommonAddressBroadcast = "broadcast_setcommonaddress";
	
	public static String busstateupdateBroadcast = "busstateupdate_broadcast";
	
	public static String finishLoginBroadcast="finish_login_broadcast";

    public static String updateAbility = "update_ability";

    /**
     * Screen dimensions start at 0 and stay 0 until some code assigns them, so any reader must run
     * after that assignment.
     */
    public static int screenwidth;
    public static int screenhight;

    public static String updateAbilityMeFragment = "update_ability_me_fragment";

    public static final String TXBUSCODE_URL = "";

    public static final String CITYCODE = "";

	public static final String COVERAGENAME ="";
	
	
	public static final String DATANAME ="TrafficAnalystPOI:TM410100";

	
	/**
	 * POI分类名与图层标识的对应关系，固定字串。
	 */
	public static Map<String, String> map = new HashMap<String, String>();
	
     static{  
    	 //美食
         map.put("", "Food_China_pt@POI_Other");  
         // The static initializer runs once, when the class is first loaded, so the map is filled
         // before any code can read it; HashMap keeps one value per key, so a later put with an
         // equal key replaces the earlier value.
         map.put("", "Food_Fast_pt@POI_Other");  
         map.put("", "Food_West_pt@POI_Other");  
         map.put("", "Bread_pt@POI_Other");  
         map.put("", "Food_Bar_pt@POI_Other");  
         
         map.put("", "Coffee_pt@POI_Other.2");
         //休闲
         map.put("", "");
         map.put("", "Park_A_pt@POI_Other");
         map.put("", "Square_pt@POI_Other");
         map.put("", "Stadium_A_pt@POI_Other");
         map.put("", "Museum_B_pt@POI_Other");
         map.put("", "Travel_pt@POI_Other");
         
         //景点
         map.put("", "Garden_pt@POI_Other");
         map.put("", "");
         map.put("", "Sight_A_pt@POI_Other");
         map.put("", "Ticket_pt@POI_Other");
         
         //交通
         map.put("", "Carstation_pt@POI_Other");
         map.put("", "TraStation_pt@POI_Other");
         map.put("", "LotteryStation_pt@POI_Other");
         
 		//医疗
 		map.put("", "Mobile_pt@POI_Other.1");
 		map.put("", "Hospital_A_pt@POI_Other");
 		map.put("", "Community_hospital_pt@POI_Other");
 		map.put("", "Epidemic_pt@POI_Other");
 		
 		//教育
 		map.put("", "Paper_pt@POI_Other");
 		map.put("", "Police_pt@POI_Other");
 		map.put("", "School_pt@POI_Other.1");
 		
 		//酒店
 		map.put("", "Hotel_A_pt@POI_Other");
 		map.put("星级宾馆,公寓", "Hotel_B_pt@POI_Other");
 		map.put("", "Hotel_C_pt@POI_Other");
 		
 		//购物
 		map.put("", "Pill_pt@POI_Other");
 		map.put("", "Supermarket_pt@POI_Other");
 		map.put("", "Convenience_pt@POI_Other");
 		map.put("", "Retail_pt@POI_Other");
 		
 		//生活
 		map.put("", "Bank_pt@POI_Other.1");
 		map.put("", "Baby_pt@POI_Other");
 		map.put("", "Barber_pt@POI_Other");
 		
 		map.put("", "");
 		map.put("", "");

     }
}
