/*
 * Holds the server endpoint URLs as static strings. Each URL is built at class initialisation from
 * one of several bases: IP_MAIN, IP_MAP, BASE_URL and BASE_HOME_URL, plus a standalone ticket
 * address. Every base goes through host(), so setting the system property "carsystem.host" before
 * this class loads redirects the scheme and host of all of them together. Because the derived URLs
 * are joined once, in textual order, changing a non-final base later does not change URLs already
 * built from it.
 */
package com.belmedor.cash.carsystem.utils;

/**
 * 网络地址类
 */
public class NetUtils {

    /**
     * 地址设置: 系统属性 "carsystem.host" (如 http://127.0.0.1:8080) 替换下列地址的协议和主机, 未设置时用原地址
     */
    public static String host(String url) {
        // Read once per base during class initialisation; setting the property after the class has
        // loaded has no effect.
        String h = System.getProperty("carsystem.host");
        return h == null || h.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", h);
    }

    /**
     * Must stay above the URLs that concatenate it. It is not a compile-time constant, so a URL
     * declared earlier would be joined while it is still null and start with "null".
     */
    public static final String IP_MAIN = host("https://bus-service.example");
    public static final String url_getAllLines = IP_MAIN + "/WifiBusInterface/transfer/line!getAllLines.action";

    public static final String url_getLine = IP_MAIN + "/WifiBusInterface/transfer/line!getLine.action";

    /**
     * Target of the location upload in LocationUtil.
     */
    public static final String url_sendLocation = IP_MAIN + "/WifiBusInterface/ana/sendLocation.action";

    public static final String url_sendWaitAttention = IP_MAIN + "/WifiBusInterface/ana/sendWaitAttention.action";

    public static final String url_queryBusRunMsg = IP_MAIN + "/WifiBusInterface/transfer/bus!queryBusRunMsg.action";

    public static final String url_getBusWaiting = IP_MAIN + "/WifiBusInterface/transfer/bus!WaitBusLine.action";


    /**
     * Map and network-analysis base, used by the final map URLs at the end of the class.
     */
    public static String IP_MAP = host("http://203.0.113.10:10521/iserver/services");
    /**
     * Base for custom lines, charter bus, login, orders and the shake feature.
     */
    public static String BASE_URL = host("http://203.0.113.20:23484/dzgj");
    /**
     * Base for the home page, transfer queries, school bus and feedback endpoints. Most of these
     * derived fields are non-final, so other code can reassign individual URLs.
     */
    public static String BASE_HOME_URL = host("http://203.0.113.20:23484/QdnBusInterface");

    public static String HOME_BANNER_URL = BASE_HOME_URL+"/strengthen/shop/window/service!getAllShopWindowServices.php";//banner广告
    public static String HOME_JIAOTONGCHUXING_URL = BASE_HOME_URL+"/strengthen/traffic/trip!getAllTrafficTrips.php";//交通出行
    public static String HOME_BIANMINFUWU_URL = BASE_HOME_URL+"/strengthen/convenience/service!getAllConvenienceServices.php";//便民服务
    public static String HOME_WEBSHOP_URL = BASE_HOME_URL+"/strengthen/online/shop/service!getAllOnlineShopServices.php";//网上商城
    public static String GET_ALL_NEWS = BASE_HOME_URL+"/strengthen/News!getAllNews.php";//热点资讯
    public static String GET_NEWS_DETAIL = BASE_HOME_URL+"/strengthen/News!queryNewDetail.php";//热点资讯详情
    public static String GET_NOTIFICATION_DETAIL = BASE_HOME_URL+"/strengthen/notice/board/service!getAllNoticeBoardServices.php";//公告信息
    public static String GET_ACTION_MESSAGE = BASE_HOME_URL+"/strengthen/sales/promotion/service!getAllSalesPromotionServices.php";//促销活动
    public static String GET_QUERY_CITYNAME = BASE_HOME_URL+"/strengthen/city/service!queryCity.php";//获取当前定位城市名称
    public static String GET_QUERY_LINE = BASE_HOME_URL+"/strengthen/line/service!queryLine.php";//获取定位城市相关的中转线路信息

    /**
     * Transfer-analysis group under the same base, using "/transfer/" instead of "/strengthen/".
     */
    public static String GET_LINE_ALL = BASE_HOME_URL+"/transfer/line!getLineAll.php";//公交和换乘组合接口
    public static String GET_WAIT_BUS_LINE = BASE_HOME_URL+"/transfer/bus!WaitBusLine.php";//站台候车接口
    public static String GET_AWAY = BASE_HOME_URL+"/transfer/line!getAway.php";//路线分析接口
    public static String GET_COMFORT_LINE = BASE_HOME_URL+"/transfer/line!getComfortLine.php";//舒适路线接口
    public static String GET_STATION_LIKE_MORE = BASE_HOME_URL+"/transfer/station!getStationLikeMore.php";//模糊匹配站点接口
    public static String GET_BUS_COME = BASE_HOME_URL+"/transfer/bus!getBusCome.php";//直达点接口(公交车即将到达站点获取添加车辆到站提醒)
    public static String GET_NEAR_LINE = BASE_HOME_URL+"/transfer/line!getNearLine.php";//模糊匹配站点获取附近公交线路信息

    public static String GET_ALL_APPVERSION = BASE_HOME_URL+"/strengthen/app/version!getAllAppVersion.php";//app版本获取信息

    //校车相关
    public static String GET_CITY_ALL_SCHOOL = BASE_HOME_URL+"/strengthen/school!listSchool.php";//获取城市的所有学校
    public static String GET_ALL_SCHOOL_BUS = BASE_HOME_URL+"/strengthen/school/bus!listWaitSchoolBus.php";//通过学校获取学校相应路线
    public static String SEARCH_SCHOOL_BUS = BASE_HOME_URL+"/strengthen/school/bus!lineOrCarNo.php";//搜索车辆位置
    public static String GET_WAIT_SCHOOL_BUS = BASE_HOME_URL+"/strengthen/school/bus!waitSchoolBus.php";//校车候车
    //我的相关
    public static String GET_ALL_FEED = BASE_HOME_URL+"/strengthen/feed!getAllFeed.php";//得到所有意见反馈的信息
    public static String UPLOAD_PHOTO = BASE_HOME_URL+"/strengthen/uploadImg.php";//上传图片
    public static String DELETE_PHOTO = BASE_HOME_URL+"/strengthen/feed!deleteImg.php";//删除图片

    public static String SUBMIT_OPINION = BASE_HOME_URL+"/strengthen/feed!addMsg.php";//提交意见反馈
    //专线定制
    public static String url_merge = BASE_URL+"/interface/shuttleBus!merge.php";//合并推荐线路
    public static String URL_GETOPENEDLINES_TUIJIAN = BASE_URL+"/interface/shuttleBus!queryYkOpenLine.php";//获取已经开通的线路 推荐 接口
    public static String URL_GETRECRUITLINES_TUIJIAN = BASE_URL+"/interface/shuttleBus!queryZMOpenLine.php";//获取招募中的线路  推荐  接口
    public static String url_listStreet = BASE_URL+"/interface/shuttleBus!listStreet.php";//获取所有街道
    public static String url_getRecruitLines = BASE_URL+"/interface/shuttleBus!queryZMZopenLine.php";//获取招募中的线路
    public static String url_getLineDetail = BASE_URL+"/interface/shuttleBus!lxDetailList.php";//获取线路信息详情
    public static String url_order = BASE_URL+"/interface/linePay!toMobile.php";//订单提交接口
    public static String url_getOpenLines = BASE_URL+"/interface/shuttleBus!queryYKTopenLine.php";
    public static String url_getTempLines = BASE_URL+"/interface/shuttleBus!lineTempQuery.php";
    public static String url_getTempLinesDetail = BASE_URL+"/interface/shuttleBus!queryLineTempById.php";
    public static String url_announcement = BASE_URL+"/interface/notices!mobileFwzzQuery.php";//服务指南
    public static String url_notice = BASE_URL+"/interface/notices!mobileTzggQuery.php";//通知公告
    public static String url_getCharteredBus = BASE_URL+"/interface/charteredBus!getCharteredBus.php";//包车服务
    public static String url_addGrouporder = BASE_URL+"/interface/charteredBus!addGrouporder.php";//包车订单提交
    public static String url_getImgPathById = BASE_URL+"/interface/charteredBus!getImgPathById.php";//包车照片路径
    public static String url_getOrderConfig = BASE_URL+"/interface/charteredBus!listOrderConfig.php";//包车订单配置
    public static String url_getUserByUserInfo = BASE_URL+"/interface/login!queryCustomer.php";//用户信息查询
    public static String url_queryOrders = BASE_URL+"/interface/personalCenter!toOrder.php";
    public static String url_queryOrderByCorderNo = BASE_URL+"/interface/personalCenter!queryOrderByCorderNo.php";


    /**
     * Built from its own full address rather than BASE_URL, so only host() redirection affects it.
     */
    public static   String getTicket = host("http://203.0.113.30:20078/dzgj_back/interface/ticket!getTicket.php");
    public static String url_login = BASE_URL+"/interface/login!login.php";//姓名登录接口
    public static String url_getSms = BASE_URL+"/interface/login!retrieveSysYzm.php";//获取系统验证码
    public static String url_regist = BASE_URL+"/interface/login!register.php";//姓名注册接口
    public static String url_resetpsw = BASE_URL+"/interface/login!retrievePassword.php";//姓名重置密码(找回密码)接口
    //专线定制订单
    public static String url_custom_order = BASE_URL+"/interface/shuttleBus!toMobileOrder.php";
    //包车服务订单
    public static String url_chartered_bus_order = BASE_URL+"/interface/charteredBus!getGrouporderOrder.php";
    //包车服务订单详情数据
    public static String url_chartered_bus_order_detail = BASE_URL+"/interface/charteredBus!getGrouporderOrderInfo.php";
    //登录用户上传照片数据
    public static String upload_img = BASE_URL+"/interface/login!uploadImg.php";
    //城市积分排行榜数据
    public static String city_ranking_list = BASE_URL+"/interface/login!cityAbility.php";
    //用户签到积分
    public static String sign_in = BASE_URL+"/interface/login!sign.php";
    //用户签到判断
    public static String add_ability = BASE_URL+"/interface/login!addAbility.php";

    /**
     * Shake feature: get a gift, list the history and delete a history entry.
     */
    public static String shake_get_gift = BASE_URL+"/interface/shake!shake.php";
    public static String shake_gift_his = BASE_URL+"/interface/shake!listShake.php";
    public static String shake_gift_his_del = BASE_URL+"/interface/shake!delete.php";

    //底图
    public final static String url_map = IP_MAP + "/map-mongodb/rest/maps/China";

    //公交地铁换乘
    public final static String  url_excutePath = IP_MAP + "/transportationanalyst-TM430600/rest/networkanalyst/RoadNetwork@TM430600";

    //坐标到地址
    public final static String url_poitoAddress=IP_MAP+"/map-TrafficAnalystPOI/rest/maps/TrafficAnalystPOI";

    //市内交通接口
    public  final static String url_mapTraffic=IP_MAP+"/traffictransferanalyst-TM430600/restjsr/traffictransferanalyst/transferNetwork-TM430600";

    //poi查询
    public final static String url_poisearch=IP_MAP+"/map-China2014spr/rest/maps/China";
    //某一坐标点 poi
    public final static String url_getpoilike=IP_MAP+"/data-TrafficAnalystPOI/rest/data";
}
