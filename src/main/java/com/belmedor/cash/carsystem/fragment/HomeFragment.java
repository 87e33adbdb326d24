/*
 * Builds a home screen of a banner carousel and three icon grids (traffic travel, convenience
 * services, web shops), all loaded for the city chosen or located by the user. The city id is
 * resolved first, either by looking up the located city name or by reading the saved value, and
 * then getData fires four independent HTTP requests. Each callback stores its parsed result in a
 * field or in the message object and posts a what-code to the handler, which rebuilds the
 * adapter-backed lists on the handler's thread. Grid taps route through per-grid listeners to web
 * pages, child-service screens or a "more" screen. Picking a new city in SelectCityActivity comes
 * back through onActivityResult, which persists it, reloads the content and restarts the alarm
 * services.
 */
package com.belmedor.cash.carsystem.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belmedor.cash.carsystem.MainActivity;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.activity.ChildServiceActivity;
import com.belmedor.cash.carsystem.activity.CustomBusActivity;
import com.belmedor.cash.carsystem.activity.MoreServiceActivity;
import com.belmedor.cash.carsystem.activity.SchoolBusServiceActivity;
import com.belmedor.cash.carsystem.activity.SearchActivity;
import com.belmedor.cash.carsystem.activity.SelectCityActivity;
import com.belmedor.cash.carsystem.activity.TransferActivity;
import com.belmedor.cash.carsystem.activity.WebActivity;
import com.belmedor.cash.carsystem.adapter.HomeBmfwAdapter;
import com.belmedor.cash.carsystem.adapter.HomeJtcxAdapter;
import com.belmedor.cash.carsystem.adapter.HomeWebShopAdapter;
import com.belmedor.cash.carsystem.bean.AlarmGetoffInfo;
import com.belmedor.cash.carsystem.bean.AllCityBean;
import com.belmedor.cash.carsystem.bean.AllLineInfo;
import com.belmedor.cash.carsystem.bean.BianMinFuWuBean;
import com.belmedor.cash.carsystem.bean.HomeBannerBean;
import com.belmedor.cash.carsystem.bean.HomeJiaotongchuxingBean;
import com.belmedor.cash.carsystem.bean.HomeWebShopBean;
import com.belmedor.cash.carsystem.service.AlarmGetoff;
import com.belmedor.cash.carsystem.service.AlarmGeton;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.JpushUtils;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.PicassoImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalDb;

/**
 * Each section's data arrives asynchronously, so any field read in the handler or click listeners
 * may still be null or empty until its request succeeds.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, OnBannerListener {

    @BindView(R.id.rcv_jtcx)
    RecyclerView rcvJtcx;
    @BindView(R.id.rcv_bmfw)
    RecyclerView rcvBmfw;
    @BindView(R.id.rcv_webshop)
    RecyclerView rcvWebShop;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.tv_select_city)
    TextView tv_select_city;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * URLs fed to the banner; they are kept in the same order as bannerResult.
     */
    private List<String> bannerImageUrls = new ArrayList<>();
    /**
     * Last successful banner result, replaced as a whole on each response; OnBannerClick indexes
     * into it by carousel position.
     */
    private List<HomeBannerBean.DataBean.ResultBean> bannerResult;
    /**
     * Backing list of homeJtcxAdapter, mutated in place and followed by notifyDataSetChanged, so
     * it must never be reassigned.
     */
    private List<HomeJiaotongchuxingBean.DataBean.ResultBean> homeJtcxList = new ArrayList<>();
    /**
     * Receives the traffic travel entries from index 4 onward when there are more than five in
     * all.
     */
    private List<HomeJiaotongchuxingBean.DataBean.ResultBean> homeJtcxMoreList = new ArrayList<>();
    /**
     * Backing list of homeBmfwAdapter, mutated in place like homeJtcxList.
     */
    private List<BianMinFuWuBean.DataBean.ResultBean> homeBmfwList = new ArrayList<>();
    /**
     * Receives convenience service entries from index 9 onward when there are more than ten in
     * all.
     */
    private List<BianMinFuWuBean.DataBean.ResultBean> homeBmfwMoreList = new ArrayList<>();
    /**
     * Backing list of homeWebShopAdapter, filled straight from the GET_WEBSHOP message with no
     * truncation.
     */
    private List<HomeWebShopBean.DataBean.ResultBean> webShopBeanList = new ArrayList<>();
    private HomeJtcxAdapter homeJtcxAdapter;
    private HomeBmfwAdapter homeBmfwAdapter;
    private HomeWebShopAdapter homeWebShopAdapter;
    private Context ctx;
    private String cityName;
    /**
     * "0" is the value used when no city matched; it is sent as the cityId query parameter and
     * stored as the push tag.
     */
    private String cityId = "0";
    private String cityNo;
    public FinalDb finalDb;
    @BindView(R.id.ll_chengchema)
    LinearLayout llChengCheMa;
    @BindView(R.id.ll_busquery)
    LinearLayout llBusquery;
    @BindView(R.id.tv_busline_search)
    TextView tv_busline_search;
    /**
     * Full server list of convenience services, kept apart from the displayed list so the click
     * listener can compare its size and pass it to the more screen.
     */
    private List<BianMinFuWuBean.DataBean.ResultBean> bianMinFuWuBeanList;
    /**
     * Push tags for JpushUtils.setTags; the lookup path adds to it, while a city change clears it
     * first so it holds only the new cityId.
     */
    private Set<String> tags = new HashSet<>();
    /**
     * Constant "0" sent as parentId with the three grid requests.
     */
    private String parentId = "0";

    /**
     * Uses the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the fragment; every list and view update here therefore runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message that arrives after the fragment is detached is dropped.
            if (!isAdded()) return;
            // Any handled message clears the refresh spinner, so the first of the four responses
            // to arrive ends it, not the last.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            switch (msg.what) {
                case GET_BANNER:
                    if (!bannerImageUrls.isEmpty()) {
                        bannerImageUrls.clear();
                    }
                    // bannerImageUrls is rebuilt in bannerResult order, so a banner click position
                    // indexes bannerResult directly.
                    for (HomeBannerBean.DataBean.ResultBean resultBean : bannerResult) {
                        bannerImageUrls.add(resultBean.getShopwindowLogo());
                    }
                    banner.setImages(bannerImageUrls);
                    banner.setBannerAnimation(Transformer.Accordion);
                    banner.start();
                    break;
                case GET_JIAOTONGCHUXING:
                    if (!homeJtcxList.isEmpty()) {
                        homeJtcxList.clear();
                    }
                    if (!homeJtcxMoreList.isEmpty()) {
                        homeJtcxMoreList.clear();
                    }
                    //如果大于5个就只显示5个
                    if (jtcxBeanList.size() > 5) {
                        // With seven entries, indices 0 to 3 go to homeJtcxList and 4 to 6 to
                        // homeJtcxMoreList, then the "更多" tile lands at position 4, giving five
                        // tiles that fill one row of the 5-column grid.
                        for (int i = 0; i < jtcxBeanList.size(); i++) {
                            if (i < 4) {
                                homeJtcxList.add(jtcxBeanList.get(i));
                            } else {
                                //把后面的放在更多中
                                homeJtcxMoreList.add(jtcxBeanList.get(i));
                            }
                        }
                        // The synthetic tile carries a drawable resource id turned into a string
                        // as its logo and has no URL; the click listener recognises it only by
                        // position 4.
                        HomeJiaotongchuxingBean.DataBean.ResultBean resultBean = new HomeJiaotongchuxingBean.DataBean.ResultBean();
                        resultBean.setTraffictripTitle("更多");
                        resultBean.setTraffictripLogo(R.mipmap.icon_big_moreservice + "");
                        homeJtcxList.add(resultBean);
                    } else {
                        // Five entries or fewer are all shown, so exactly five still gives five
                        // real tiles with no "more" tile.
                        homeJtcxList.addAll(jtcxBeanList);
                    }
                    homeJtcxAdapter.notifyDataSetChanged();
                    break;
                case GET_BIANMINFUWU:
                    if (!homeBmfwList.isEmpty()) {
                        homeBmfwList.clear();
                    }
                    if (!homeBmfwMoreList.isEmpty()) {
                        homeBmfwMoreList.clear();
                    }
                    // With twelve entries, indices 0 to 8 are shown and 9 to 11 go to the more
                    // list, then the "更多" tile at position 9 makes ten tiles, two full rows of
                    // five.
                    if (bianMinFuWuBeanList.size() > 10) {
                        for (int i = 0; i < bianMinFuWuBeanList.size(); i++) {
                            if (i < 9) {
                                homeBmfwList.add(bianMinFuWuBeanList.get(i));
                            } else {
                                //把后面的放在更多中
                                homeBmfwMoreList.add(bianMinFuWuBeanList.get(i));
                            }
                        }
                        BianMinFuWuBean.DataBean.ResultBean bmfwBean = new BianMinFuWuBean.DataBean.ResultBean();
                        bmfwBean.setThirdpartyTitle("更多");
                        bmfwBean.setThirdpartyLogo(R.mipmap.icon_mix_moreservice + "");

                        homeBmfwList.add(bmfwBean);
                    } else {
                        homeBmfwList.addAll(bianMinFuWuBeanList);
                    }
                    homeBmfwAdapter.notifyDataSetChanged();
                    break;
                case GET_WEBSHOP:
                    if (!webShopBeanList.isEmpty()) {
                        webShopBeanList.clear();
                    }
                    // Unlike the other sections, the web shop list travels in msg.obj instead of
                    // through a field.
                    webShopBeanList.addAll((List<HomeWebShopBean.DataBean.ResultBean>) msg.obj);
                    homeWebShopAdapter.notifyDataSetChanged();
                    break;
                case GET_CITYID:
                    // Result of the city name lookup; an empty list also arrives here from the
                    // lookup's failure callback.
                    List<AllCityBean.DataBean.ResultBean> result = (List<AllCityBean.DataBean.ResultBean>) msg.obj;
                    if (result.size() != 0) {
                        // Only the first match is used, and its cityNo is saved alongside the id
                        // for other screens that read the store.
                        cityId = result.get(0).getCityId() + "";
                        rms.saveData("cityId", cityId);
                        rms.saveData("cityNo", result.get(0).getCityNo());
                        tags.add(cityId);
                    } else {
                        // With no match the fragment falls back to the "0" city, and the label is
                        // overwritten with "全国服务" instead of the located name set in initView.
                        cityId = "0";
                        rms.saveData("cityId", "0");
                        rms.saveData("cityNo", "0");
                        tags.add("0");
                        tv_select_city.setText("全国服务");
                    }
                    // Tags are registered before the content requests, and getData runs only after
                    // cityId is set, so every request carries the resolved id.
                    JpushUtils.setTags(ctx, tags);
                    getData();
                    AllLineInfo.getAllLines(cityId);
                    startAlarm();
                    break;
            }
        }
    };

    /**
     * What-codes shared by the request callbacks and the handler switch; each section has its own
     * code, so responses may arrive in any order.
     */
    public static final int GET_BANNER = 0x01;
    public static final int GET_JIAOTONGCHUXING = 0x02;
    public static final int GET_BIANMINFUWU = 0x03;
    public static final int GET_WEBSHOP = 0x04;
    public static final int GET_CITYID = 0x05;
    /**
     * One Intent reused by goToActivity and the city picker; setClass replaces its target each
     * time, and no extras are ever put on it.
     */
    private Intent intent = null;

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(View view) {
        // Cached activity context used by adapters, requests, FinalDb and service starts;
        // initRecycleView also reads it, so it must be set before the grids are built.
        ctx = getActivity();

        banner.setImageLoader(new PicassoImageLoader());
        swipeRefreshLayout.setColorSchemeResources(R.color.orange);
        // The cast assumes this fragment is hosted only by MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        String flag = activity.getFlag();
        // A located city name triggers a server lookup unless the host's flag is "welcome", in
        // which case the saved city from an earlier session is reused and no lookup is made.
        if (!TextUtils.isEmpty(LocationUtil.cityName) && !"welcome".equals(flag)) {
            cityName = LocationUtil.cityName;
            rms.saveData("cityName", cityName);
            getAllCityNameRequest(cityName);
        } else {
            // Restores city name and id from the store and loads content at once, skipping the
            // lookup and tag registration.
            cityName = rms.loadData("cityName");
            cityId = rms.loadData("cityId");
            getData();
            AllLineInfo.getAllLines(cityId);
            startAlarm();
        }
        // Runs before any lookup returns, so on the lookup path the label shows the located name
        // until GET_CITYID possibly replaces it.
        tv_select_city.setText(cityName);

    }

    /**
     * Opens the boarding alarms and starts the AlarmGetoff service only when at least one stored
     * get-off alarm is switched on; FinalDb is created on first use and kept in finalDb.
     */
    private void startAlarm() {
        if (finalDb == null) {
            finalDb = FinalDb.create(ctx);
        }
        AlarmGeton.getAlarmManager(ctx).openAlarms();
        // alarmSwitch is stored as the text 'true', so the query compares against that string, not
        // a boolean.
        List<AlarmGetoffInfo> alarms = finalDb.findAllByWhere(AlarmGetoffInfo.class, "alarmSwitch = 'true'");
        if (alarms.size() > 0) {//如果开关是打开的，就开启服务否则的话，不开启！
            ctx.startService(new Intent(ctx, AlarmGetoff.class));
        }
    }

    /**
     * Same alarm start-up as startAlarm, but first stops services already running so alarms set
     * for the previous city do not keep going after a city switch.
     */
    private void updatePageContent() {
        if (finalDb == null) {
            finalDb = FinalDb.create(ctx);
        }
        //切换城市后先停止正在运行的服务
        ActivityStackControlUtil.getActivityStackControlUtil().stopServiceRunning(ctx);
        AlarmGeton.getAlarmManager(ctx).openAlarms();
        List<AlarmGetoffInfo> alarms = finalDb.findAllByWhere(AlarmGetoffInfo.class, "alarmSwitch = 'true'");
        if (alarms.size() > 0) {//如果开关是打开的，就开启服务否则的话，不开启！
            ctx.startService(new Intent(ctx, AlarmGetoff.class));
        }
    }


    @Override
    public void initListener() {
        // Needs the adapters from initRecycleView to exist already, or these
        // setOnItemClickListener calls fail.
        banner.setOnBannerListener(this);
        homeJtcxAdapter.setOnItemClickListener(jtcxOnItemClickListener);
        homeBmfwAdapter.setOnItemClickListener(bmfwOnItemClickListener);
        homeWebShopAdapter.setOnItemClickListener(webShopOnItemClickListener);
        // Pull-to-refresh reloads all four sections for the current cityId without repeating the
        // city lookup.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

    }

    @Override
    public void initData() {
    }

    /**
     * Fires four requests that run independently; each response updates only its own section, and
     * a failed grid request leaves that section unchanged.
     */
    private void getData() {
        getJiaotongChuxingRequest();
        getBianMinFuWuRequest();
        getWebShopRequest();
        getBannerRequest();
    }

    @Override
    public void initRecycleView() {
        // Five columns match the five-tile cap for traffic travel and the ten-tile cap for
        // convenience services; web shops use four columns and no cap.
        rcvJtcx.setLayoutManager(new GridLayoutManager(ctx, 5));
        homeJtcxAdapter = new HomeJtcxAdapter(R.layout.rcv_item_jtcx, homeJtcxList, ctx);
        rcvJtcx.setAdapter(homeJtcxAdapter);

        rcvBmfw.setLayoutManager(new GridLayoutManager(ctx, 5));
        homeBmfwAdapter = new HomeBmfwAdapter(R.layout.rcv_item_bmfw, homeBmfwList, ctx);
        rcvBmfw.setAdapter(homeBmfwAdapter);

        rcvWebShop.setLayoutManager(new GridLayoutManager(ctx, 4));
        homeWebShopAdapter = new HomeWebShopAdapter(R.layout.rcv_item_webshop, webShopBeanList, ctx);
        rcvWebShop.setAdapter(homeWebShopAdapter);
    }

    /**
     * Looks up the server's city record for a located name; a "true" response posts the match list
     * as GET_CITYID, whose handler branch finishes the start-up sequence.
     */
    private void getAllCityNameRequest(String nameAlphabet) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("nameAlphabet", nameAlphabet);
        HttpUtil.get(NetUtils.GET_QUERY_CITYNAME, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                AllCityBean allCityBean = gson.fromJson(responseInfo.result, AllCityBean.class);
                // Only a "true" state posts GET_CITYID; any other state sends nothing, so getData
                // and startAlarm are not reached from this path. A failure falls back as no match does.
                if ("true".equals(allCityBean.getState())) {
                    List<AllCityBean.DataBean.ResultBean> result = allCityBean.getData().getResult();
                    Message message = new Message();
                    message.obj = result;
                    message.what = GET_CITYID;
                    handler.sendMessage(message);

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (!isAdded()) return;
                toast(getString(R.string.net_error));
                // Posting an empty list on failure sends start-up down the no-match branch, so
                // content still loads for city "0".
                handler.sendMessage(handler.obtainMessage(GET_CITYID, new ArrayList<AllCityBean.DataBean.ResultBean>()));
            }
        });
    }

    /**
     * Fetches the web shop entries for cityId; a failure or a non-"true" state leaves the current
     * list untouched.
     */
    private void getWebShopRequest() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId", cityId);
        params.addQueryStringParameter("parentId", parentId);
        HttpUtil.get(NetUtils.HOME_WEBSHOP_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                HomeWebShopBean homeWebShopBean = gson.fromJson(responseInfo.result, HomeWebShopBean.class);
                if ("true".equals(homeWebShopBean.getState())) {
                    Message message = new Message();
                    // The result list is passed by reference and copied into webShopBeanList by
                    // addAll in the handler.
                    message.obj = homeWebShopBean.getData().getResult();
                    message.what = GET_WEBSHOP;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * Stores the full convenience service list in bianMinFuWuBeanList before posting, since the
     * handler and click listener both read that field.
     */
    private void getBianMinFuWuRequest() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId", cityId);
        params.addQueryStringParameter("parentId", parentId);
        HttpUtil.get(NetUtils.HOME_BIANMINFUWU_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                BianMinFuWuBean bianMinFuWuBean = gson.fromJson(responseInfo.result, BianMinFuWuBean.class);
                if ("true".equals(bianMinFuWuBean.getState())) {
                    // Replaced here on a background response, so the click listener sees the new
                    // list even before the handler rebuilds homeBmfwList.
                    bianMinFuWuBeanList = bianMinFuWuBean.getData().getResult();
                    Message message = new Message();
                    message.what = GET_BIANMINFUWU;
                    handler.sendMessage(message);

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * Full traffic travel list from the last successful response; the handler splits it and the
     * click listener checks its size.
     */
    private List<HomeJiaotongchuxingBean.DataBean.ResultBean> jtcxBeanList;

    private void getJiaotongChuxingRequest() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId", cityId);
        params.addQueryStringParameter("parentId", parentId);
        HttpUtil.get(NetUtils.HOME_JIAOTONGCHUXING_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                HomeJiaotongchuxingBean homeJiaotongchuxingBean = gson.fromJson(responseInfo.result, HomeJiaotongchuxingBean.class);
                if ("true".equals(homeJiaotongchuxingBean.getState())) {
                    jtcxBeanList = homeJiaotongchuxingBean.getData().getResult();
                    Message message = new Message();
                    message.what = GET_JIAOTONGCHUXING;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * Only the banner request drives the spinner: onStart turns it on and a failure turns it off
     * with a toast.
     */
    private void getBannerRequest() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId", cityId);
        HttpUtil.get(NetUtils.HOME_BANNER_URL, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The null check covers callbacks that arrive before the views are bound or after
                // they are released.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                HomeBannerBean homeBannerBean = gson.fromJson(responseInfo.result, HomeBannerBean.class);
                if ("true".equals(homeBannerBean.getState())) {
                    bannerResult = homeBannerBean.getData().getResult();
                    Message message = new Message();
                    message.what = GET_BANNER;
                    handler.sendMessage(message);

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Clears the spinner directly because no handler message is posted on failure.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (isAdded()) toast(getString(R.string.net_error));
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Autoplay runs only while the fragment is started and is paused in onStop.
        banner.startAutoPlay();

    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    @OnClick({R.id.ll_busquery, R.id.tv_select_city, R.id.tv_busline_search, R.id.ll_chengchema})
    public void onClick(View v) {
        // Bound by ButterKnife to the four ids listed above, each id maps to one action.
        switch (v.getId()) {
            case R.id.ll_busquery:
                showPopuWindow();
                break;
            case R.id.tv_busline_search:
                goToActivity(SearchActivity.class);
                break;
            case R.id.tv_select_city:
                // Request code 200 is sent, but onActivityResult switches only on resultCode, so
                // the selected city is read whatever code comes back.
                if (intent == null) {
                    intent = new Intent();
                }
                intent.setClass(ctx, SelectCityActivity.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.ll_chengchema:
                //跳转小程序
                String appId = "YOUR_WECHAT_APP_ID"; // 填应用AppId
                String userName = "YOUR_MINI_PROGRAM_ID";
                String path = "pages/auth?page=2&CityCode=4140&CityName=岳阳公交";

                // The mini program launch needs the WeChat app; without it only a toast is shown.
                IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), appId);
                if (!api.isWXAppInstalled()) {
                    toast("您还未安装微信客户端，无法使用乘车码小程序。");
                } else {
                    // 微信已安装，跳转小程序
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = userName; // 填小程序原始id
                    req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    // Requests the release build of the mini program instead of a development or
                    // trial build.
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                    api.sendReq(req);
                }
                break;
        }
    }

    /**
     * Starts the given activity with the shared intent, so any earlier target is replaced by
     * clasz.
     */
    private void goToActivity(Class clasz) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(ctx, clasz);
        startActivity(intent);
    }

    private void goWebActivity(String title, String uri) {
        WebActivity.goWebActivity(ctx, title, uri);
    }

    @Override
    public void OnBannerClick(int position) {
        // Title and URL come from bannerResult at the same index, which holds because
        // bannerImageUrls was built in bannerResult order.
        goWebActivity(bannerResult.get(position).getShopwindowTitle(), bannerResult.get(position).getShopwindowUrl());
    }


    /**
     * Tile positions are read against jtcxBeanList.size() so the synthetic "more" tile is told
     * apart from real entries.
     */
    BaseQuickAdapter.OnItemClickListener jtcxOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            //判断是否有子项存在
            HomeJiaotongchuxingBean.DataBean.ResultBean bean = (HomeJiaotongchuxingBean.DataBean.ResultBean) adapter.getItem(position);
            if (bean != null) {
                int traffictripHasChild = bean.getTraffictripHasChild();
                // Above five entries the grid holds four real tiles at positions 0 to 3 and the
                // "more" tile at 4, so no other position can occur.
                if (jtcxBeanList.size() > 5) {
                    //数据大于5个就只显示5个
                    if (position < 4) {
                        // The schoolbusservice module sign is checked before the child flag, so
                        // that entry always opens SchoolBusServiceActivity; a child flag other
                        // than 0 or 1 does nothing.
                        if ("schoolbusservice".equals(bean.getTraffictripModuleSign())) {
                            goToActivity(SchoolBusServiceActivity.class);
                        } else if (traffictripHasChild == 0) {
                            goWebActivity(homeJtcxList.get(position).getTraffictripTitle(), homeJtcxList.get(position).getTraffictripUrl());
                        } else if (traffictripHasChild == 1) {
                            ChildServiceActivity.goChildServiceActivity(ctx, bean.getTraffictripTitle(), bean.getTraffictripId(), "jtcx");
                        }
                    } else if (position == 4) {
                        //查看更多，交通出行
                        Intent intent = new Intent(ctx, MoreServiceActivity.class);
                        // flag 1 tells MoreServiceActivity the data is traffic travel; the full
                        // list is sent, not only homeJtcxMoreList.
                        intent.putExtra("flag", 1);
                        intent.putExtra("data", (Serializable) jtcxBeanList);
                        startActivity(intent);
                    }
                } else {
                    //小于5个全部显示
                    if ("schoolbusservice".equals(bean.getTraffictripModuleSign())) {
                        goToActivity(SchoolBusServiceActivity.class);
                    } else if (traffictripHasChild == 0) {
                        goWebActivity(homeJtcxList.get(position).getTraffictripTitle(), homeJtcxList.get(position).getTraffictripUrl());
                    } else if (traffictripHasChild == 1) {
                        ChildServiceActivity.goChildServiceActivity(ctx, bean.getTraffictripTitle(), bean.getTraffictripId(), "jtcx");
                    }
                }
            }
        }
    };
    /**
     * Same split as the traffic grid but at ten: above ten entries, positions 0 to 8 are real and
     * 9 is the "more" tile.
     */
    BaseQuickAdapter.OnItemClickListener bmfwOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            //判断是否有子项存在
            int size = bianMinFuWuBeanList.size();
            BianMinFuWuBean.DataBean.ResultBean resultBean = (BianMinFuWuBean.DataBean.ResultBean) adapter.getItem(position);
            if (resultBean != null) {
                int thirdpartyHasChild = resultBean.getThirdpartyHasChild();
                // size comes from the full list, so it decides whether position 9 is the "more"
                // tile even if the displayed list has not been rebuilt yet.
                if (size > 10) {
                    if (position < 9) {
                        if (thirdpartyHasChild == 0) {
                            goWebActivity(homeBmfwList.get(position).getThirdpartyTitle(), homeBmfwList.get(position).getThirdpartyUrl());
                        } else if (thirdpartyHasChild == 1) {
                            ChildServiceActivity.goChildServiceActivity(ctx, resultBean.getThirdpartyTitle(), resultBean.getThirdpartyId(), "bmfw");
                        }
                    } else if (position == 9) {
                        //跳转更多
                        Intent intent = new Intent(ctx, MoreServiceActivity.class);
                        // flag 2 marks convenience services for MoreServiceActivity, again with
                        // the full list.
                        intent.putExtra("flag", 2);
                        intent.putExtra("data", (Serializable) bianMinFuWuBeanList);
                        startActivity(intent);
                    }

                } else {
                    if (thirdpartyHasChild == 0) {
                        // Without truncation the displayed list equals bianMinFuWuBeanList, so the
                        // same position indexes both.
                        goWebActivity(bianMinFuWuBeanList.get(position).getThirdpartyTitle(), bianMinFuWuBeanList.get(position).getThirdpartyUrl());
                    } else if (thirdpartyHasChild == 1) {
                        ChildServiceActivity.goChildServiceActivity(ctx, resultBean.getThirdpartyTitle(), resultBean.getThirdpartyId(), "bmfw");
                    }
                }
            }
        }
    };
    /**
     * Web shops have no cap or "more" tile; a child flag of 0 opens the URL, 1 opens the child
     * list, and any other value does nothing.
     */
    BaseQuickAdapter.OnItemClickListener webShopOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            //判断是否有子项存在
            HomeWebShopBean.DataBean.ResultBean bean = (HomeWebShopBean.DataBean.ResultBean) adapter.getItem(position);
            int onlineshopHasChild = bean.getOnlineshopHasChild();
            if (onlineshopHasChild == 0) {
                goWebActivity(webShopBeanList.get(position).getOnlineshopTitle(), webShopBeanList.get(position).getOnlineshopUrl());
            } else if (onlineshopHasChild == 1) {
                ChildServiceActivity.goChildServiceActivity(ctx, bean.getOnlineshopTitle(), bean.getOnlineshopId(), "webshop");
            }
        }
    };

    /**
     * Handles the city chosen in SelectCityActivity, sent back with result code 100 and name,
     * cityId and cityNo extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 100:
                String name = data.getStringExtra("name");
                cityId = data.getStringExtra("cityId");
                cityNo = data.getStringExtra("cityNo");
                // Choosing the city already on the label changes nothing: no save, no reload and
                // no tag update.
                if (!tv_select_city.getText().toString().equals(name)) {
                    //如果地址不同就更换，并且去查询服务
                    rms.saveData("cityName", name);
                    rms.saveData("cityId", cityId);
                    rms.saveData("cityNo", cityNo);
                    tv_select_city.setText(name);
                    getData();
                    AllLineInfo.getAllLines(cityId);
                    // Tags are cleared before adding, so after a switch the push service holds
                    // only the new city's tag.
                    tags.clear();
                    tags.add(cityId);
                    JpushUtils.setTags(ctx, tags);
                    updatePageContent();
                }
                break;

        }
    }

    /**
     * Shows a full-screen focusable popup of bus options; the third constructor argument makes it
     * focusable so taps outside reach it first.
     */
    private void showPopuWindow() {
        View contentView = View.inflate(ctx, R.layout.pop_bus_service, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        //输入方式
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initContentView(contentView, popupWindow);
        // Gravity.NO_GRAVITY with offset 0,0 places the popup at the window's top-left; llBusquery
        // only supplies the window token.
        popupWindow.showAtLocation(llBusquery, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Each option opens its screen and then dismisses the popup; the back icon only dismisses it.
     */
    private void initContentView(View view, final PopupWindow popupWindow) {
        TextView tv_bus_search = (TextView) view.findViewById(R.id.tv_bus_search);
        TextView tv_bus_transfer = (TextView) view.findViewById(R.id.tv_bus_transfer);
        TextView tv_bus_custom = (TextView) view.findViewById(R.id.tv_bus_custom);
        ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
        tv_bus_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToActivity(SearchActivity.class);
                popupWindow.dismiss();
            }
        });
        tv_bus_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToActivity(TransferActivity.class);
                popupWindow.dismiss();
            }
        });
        tv_bus_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToActivity(CustomBusActivity.class);
                popupWindow.dismiss();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
}
