/*
 * Shows a public-transit transfer plan on a SuperMap map and, in auto mode, guides the rider
 * through it leg by leg. onCreate and initEvent read the legs from the launching intent, build one
 * swipeable card per leg and post a message that draws the route, while getAllLines loads a line
 * name-to-number table in the background for live bus queries. In auto mode, a fence is added at
 * each riding leg's end stop and detailPathRemind starts at leg 0. Each leg advances when its
 * fence fires in myhander or when walking navigation returns. currIndexInTransferPaths and
 * arrivedIndex hold the shared progress, and speech, toasts and dialogs report each step.
 */
package com.belmedor.cash.carsystem.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.navi.model.NaviLatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.supermap.android.maps.DefaultItemizedOverlay;
import com.supermap.android.maps.ItemizedOverlay;
import com.supermap.android.maps.LayerView;
import com.supermap.android.maps.LineOverlay;
import com.supermap.android.maps.MapView;
import com.supermap.android.maps.OverlayItem;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.PointOverlay;
import com.supermap.android.maps.Util;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.application.MyApplication;
import com.belmedor.cash.carsystem.base.BaseDialog;
import com.belmedor.cash.carsystem.bean.BusState;
import com.belmedor.cash.carsystem.bean.QueryLineBean;
import com.belmedor.cash.carsystem.gaode.GaoDeBasicWalkNaviActivity;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;
import com.belmedor.cash.carsystem.utils.AppUtil;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.TrafficTransferUtil;
import com.belmedor.cash.carsystem.utils.TrafficTransferUtil.SinglePath;
import com.belmedor.cash.carsystem.view.AbSlidingPlayView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 该类为汽车导航类，包含语音播报，自动添加地理围栏，当用户将
 * 要到达时播报下车提醒
 */
public class MapDisplayFromTransferSolutionDetailActivity extends Base2Activity implements View.OnClickListener {
    private LayerView baseLayerView;
    private ImageButton btnBack;
    private TextView tvTitle;
    /**
     * Marker for the current position, created once. It is added to the map only when missing, so
     * location broadcasts move one marker instead of stacking copies.
     */
    private PointOverlay locationOverlay = new PointOverlay();
    /**
     * Holds the station markers and the start and end bubbles. Tapping one shows its title as a
     * toast.
     */
    private DefaultItemizedOverlay defaultItemizedOverlay;
    private Intent intent;
    /**
     * Stays null until getViews finds it. The handler and the location receiver check it before
     * touching the map.
     */
    private MapView mapView = null;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the closing screen.
     */
    private static MapDisplayFromTransferSolutionDetailActivity instance;

    /**
     * The open instance of this screen (null when none), which the walking navigation closes.
     */
    public static MapDisplayFromTransferSolutionDetailActivity getInstance() {
        return instance;
    }
    /**
     * Obtained from LocationUtil in addRidingBusGeoFence, so it is set only in auto mode.
     * onDestroy removes fences only when both it and mPendingIntent exist.
     */
    private AMapLocationClient mLocationClient;
    /**
     * One broadcast PendingIntent shared by every fence. It fires GEOFENCE_BROADCAST_ACTION to
     * mGeoFenceReceiver and is also the handle onDestroy uses to remove the fences.
     */
    private PendingIntent mPendingIntent;
    private LinearLayout view_layout;
    private AjaxParams params;
    /**
     * Speech engine held by the application object. This screen only starts and stops speaking
     * with it.
     */
    private SpeechSynthesizer mTts;
    /**
     * Starts true. When false, end-of-route and error notices become toasts, and the waiting and
     * arrival notices appear only in dialogs. The get-off reminder toggle flips it.
     */
    private boolean isOpenSpeech = true;
    private LinearLayout ll_remind_get_off;
    private TextView tv_remind_get_off;
    private ImageView iv_remind_get_off_sep, iv_remind_get_off_icon;

    /**
     * Message codes for myhander. Entry messages carry the fence id in obj. Exit messages are sent
     * but fall to the default branch, which does nothing.
     */
    final int GEOFENCE_INTO = 1111, GEOFENCE_LEAVE = 2222;

    /**
     * Created only in auto mode. detailPathRemind and the GEOFENCE_INTO branch show and dismiss
     * them, so those paths must run only when isAutoTransfer is true.
     */
    private BaseDialog ridingBusWaitTipDialog, ridingBusArrivedTipDialog;
    /**
     * Legs in ride order, read from the "paths" intent extra. Each leg has start and end points in
     * Mercator, a walk flag, line data and a text description.
     */
    private ArrayList<TrafficTransferUtil.SinglePath> paths;


    private AbSlidingPlayView mSlidingPlayView;
    /**
     * Read from the "isAutoTransfer" intent extra. It decides whether the fence receiver, the
     * dialogs, the fences and the timed guidance are set up.
     */
    private boolean isAutoTransfer = false;//是否是自动提示导航模式

    private static final long ridingBusTipDelayMillis = 8 * 1000;

    /**
     * Index of the leg being guided. It is -1 until the first reminder. The posted advance steps
     * pre-increment it, so after the last leg it equals paths.size().
     */
    public int currIndexInTransferPaths = -1;

    /**
     * The leg whose arrival fence has been announced, so a repeated entry does not advance again.
     */
    private int arrivedIndex = -1;

    /**
     * Maps line name to line number and is filled by getAllLines. detailPathRemind looks up a bus
     * leg's number by its lineName and gets null while the table is not loaded.
     */
    Map<String, String> alllines = new HashMap<String, String>();

    /**
     * Every message is ignored unless this screen is on top of the app's activity stack and the
     * map exists. Fence entries that arrive while walking navigation is in front are therefore not
     * acted on.
     */
    Handler myhander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ActivityStackControlUtil.getActivityStackControlUtil().currentActivity() == MapDisplayFromTransferSolutionDetailActivity.this && mapView != null) {
                switch (msg.what) {
                    // Sent 500 ms after setup by initEvent, and draws every leg once.
                    case 3:
                        drawtransitOnMap(paths);
                        break;
                    case GEOFENCE_INTO://进了地理围栏后，需要提醒用户下车
                        // Only the fence of the leg being ridden counts, and once: an entry before
                        // the first reminder (index -1), after the last leg, into another leg's
                        // fence or again into the same one is ignored.
                        if (currIndexInTransferPaths < 0 || currIndexInTransferPaths >= paths.size()
                                || currIndexInTransferPaths == arrivedIndex
                                || !("fenceId" + paths.get(currIndexInTransferPaths).lineName).equals(msg.obj)) {
                            break;
                        }
                        // Recorded before speaking, so a repeated entry during the delay below
                        // cannot announce or advance a second time.
                        arrivedIndex = currIndexInTransferPaths;
                        final SinglePath mSinglePath = paths.get(currIndexInTransferPaths);
                        // The announcement names the line and the end stop of the current leg.
                        final String busArrivedMsg = mSinglePath.lineName + "即将到达" + mSinglePath.endStopName + "请做好下车准备";
                        if (isOpenSpeech) {
                            mTts.startSpeaking(busArrivedMsg, new SynthesizerListener() {
                                @Override
                                public void onSpeakResumed() {

                                }

                                @Override
                                public void onSpeakProgress(int arg0, int arg1, int arg2) {

                                }

                                @Override
                                public void onSpeakPaused() {

                                }

                                @Override
                                public void onSpeakBegin() {

                                }

                                @Override
                                public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
                                }

                                @Override
                                public void onCompleted(SpeechError error) {
                                    // The next leg starts 10 s after speech completes. The ++
                                    // updates currIndexInTransferPaths before detailPathRemind
                                    // reads it; for example, 1 becomes 2 and leg 2 is guided.
                                    myhander.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            detailPathRemind(null, ++currIndexInTransferPaths);
                                        }
                                    }, 10000L);
                                }

                                @Override
                                public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
                                }
                            });
                        } else {
                            // With speech off, the same 10 s step is timed from the fence entry
                            // itself.
                            myhander.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    detailPathRemind(null, ++currIndexInTransferPaths);
                                }
                            }, 10000L);
                        }

                        // The waiting dialog for this leg gives way to the arrival dialog.
                        // detailPathRemind dismisses the arrival dialog when the next leg starts.
                        ridingBusWaitTipDialog.dismiss();
                        ridingBusArrivedTipDialog.show();
                        ridingBusArrivedTipDialog.setTitle("到站提醒");
                        ridingBusArrivedTipDialog.setMessage(busArrivedMsg);
                        break;

                    default:
                        break;
                }
            }
        }

        ;
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ActivityStackControlUtil.setMyTheme(this);
        View rootView = getLayoutInflater().inflate(
                R.layout.activity_map_display_from_transfer_solution_detail, null);
        setContentView(rootView);
        getViews();
        // Fetched after getViews has already started the line request. Its first use is the
        // delayed auto reminder.
        mTts = ((MyApplication) getApplicationContext()).mTts;
        // This only warns; setup goes on and getAllLines keeps retrying on its own.
        if (!AppUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT)
                    .show();
        }

        // Location and bus-state broadcasts are received in every mode. onDestroy unregisters this
        // receiver without a condition.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.busstateupdateBroadcast);
        filter.addAction(Constants.locationBroadcast);
        registerReceiver(receiver, filter);
        isAutoTransfer = getIntent().getBooleanExtra("isAutoTransfer", false);
        if (isAutoTransfer) {
            // Also listens for connectivity changes, which its onReceive skips. It is registered
            // only in auto mode, matching the guarded unregister in onDestroy.
            IntentFilter geoFenceFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            geoFenceFilter.addAction(GEOFENCE_BROADCAST_ACTION);
            registerReceiver(mGeoFenceReceiver, geoFenceFilter);

            // Both dialogs are built hidden and non-cancellable, so only their button closes them.
            // Their title and message are set each time they are shown.
            ridingBusWaitTipDialog = BaseDialog.getDialog(this, "", "", "确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ridingBusWaitTipDialog.dismiss();

                }
            });
            ridingBusWaitTipDialog.setCancelable(false);
            ridingBusWaitTipDialog.setCanceledOnTouchOutside(false);
            ridingBusWaitTipDialog.dismiss();

            ridingBusArrivedTipDialog = BaseDialog.getDialog(this, "", "", "确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ridingBusArrivedTipDialog.dismiss();

                }
            });
            ridingBusArrivedTipDialog.setCancelable(false);
            ridingBusArrivedTipDialog.setCanceledOnTouchOutside(false);
            ridingBusArrivedTipDialog.dismiss();
        }
        // Must come after the dialogs are created, because initEvent schedules the first reminder,
        // which uses them.
        initEvent();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer screen may already have replaced the static reference, so it is cleared only
        // while it still points here.
        if (instance == this) {
            instance = null;
        }
        if (mapView != null) {
            mapView.destroy();
        }
        unregisterReceiver(receiver);
        // Fences exist only if addRidingBusGeoFence ran. Removing by the shared PendingIntent
        // removes all of them at once.
        if (mLocationClient != null && mPendingIntent != null) {
            mLocationClient.removeGeoFenceAlert(mPendingIntent);
        }
        if (isAutoTransfer) {
            unregisterReceiver(mGeoFenceReceiver);
        }
        if (mTts != null) {
            mTts.stopSpeaking();
        }
        // The posted reminder steps bypass the handler's current-screen check, so they are removed
        // with the screen.
        myhander.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isIntercepter = false;
        // In auto mode, Back opens a confirmation and the key is consumed; the screen finishes
        // only from the confirm button. In other modes the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && isAutoTransfer) {
            BaseDialog dialog = BaseDialog.getDialog(this, "导航", "确定退出自动导航?", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            isIntercepter = true;
        } else {
            isIntercepter = super.onKeyDown(keyCode, event);
        }
        return isIntercepter;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";

    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity broadcasts also arrive here and are skipped by this action check.
            if (intent.getAction().equals(GEOFENCE_BROADCAST_ACTION)) {
                Bundle bundle = intent.getExtras();
                // Event 1 is an entry and 2 an exit. The fence id is forwarded so the handler can
                // match it against the current leg.
                int status = bundle.getInt("event");
                String customId = bundle.getString("fenceid");

                if (status == 1) {//进地理围栏
                    myhander.sendMessage(myhander.obtainMessage(GEOFENCE_INTO, customId));
                } else if (status == 2) {//出地理围栏
                    myhander.sendEmptyMessage(GEOFENCE_LEAVE);
                }


            }
        }


    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each location broadcast moves the marker to LocationUtil's latest GCJ-02 point,
            // converted to Mercator for the map. Every other action, including bus-state updates,
            // is only logged.
            if (action.equals(Constants.locationBroadcast) && mapView != null) {

                Log.i("MSG", "MapDisplayFromTransferSolutionDetailActivity 更新地图位置");
                locationOverlay
                        .setData(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x,
                                LocationUtil.geoPointGCJ02.y));
                // 设置定位图层的图标，并添加到地图上
                locationOverlay.setBitmap(BitmapFactory.decodeResource(
                        context.getResources(), R.mipmap.icon_geo));
                // Re-adds the marker only if something removed it, keeping one marker across
                // repeated broadcasts.
                if (!mapView.getOverlays().contains(locationOverlay)) {
                    mapView.getOverlays().add(locationOverlay);
                }
                mapView.invalidate();
            } else {
                Log.i("MSG", "MapDisplayFromTransferSolutionDetailActivity 更新车辆位置");

            }
        }
    };

    /**
     * Finds the views, prepares the station overlay and starts loading the line table. It must run
     * before initEvent, which uses mapView and defaultItemizedOverlay.
     */
    private void getViews() {
        btnBack = (ImageButton) this.findViewById(R.id.btn_back);
        tvTitle = (TextView) this.findViewById(R.id.tv_title);
        Drawable drawableBlue = getResources()
                .getDrawable(R.mipmap.station_poi);// 站点图片
        defaultItemizedOverlay = new DefaultItemizedOverlay(drawableBlue);
        mapView = (MapView) findViewById(R.id.mapview);
        view_layout = (LinearLayout) findViewById(R.id.view_layout);
        getAllLines(context, crm.loadData("cityId"));
    }

    /**
     * Loads every line of the saved city into alllines, keyed by name, using an empty nameNo
     * filter. A repeated name keeps the last number read. A failure or an empty table retries
     * every 3 s, so the table may still be empty when the first bus reminder runs.
     */
    public void getAllLines(final Context context, final String cityId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId", cityId);
        params.addQueryStringParameter("nameNo", "");
        HttpUtil.get(NetUtils.GET_QUERY_LINE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                QueryLineBean queryLineBean = gson.fromJson(responseInfo.result, QueryLineBean.class);
                List<QueryLineBean.DataBean.ResultBean> result = queryLineBean.getData().getResult();
                for (int i = 0; i < result.size(); i++) {
                    String name = result.get(i).getLineName();
                    String no = result.get(i).getLineNo();
                    alllines.put(name, no);
                }
                // An empty result is retried every 3 s, like a failure, until the screen is closed.
                if (alllines.size() < 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The retry chain ends once the activity is destroyed.
                            if (!isDestroyed()) {
                                getAllLines(context, cityId);
                            }
                        }
                    }, 3000);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            getAllLines(context, cityId);
                        }
                    }
                }, 3000);
            }
        });
    }

    /**
     * 初始化
     */
    @SuppressLint("NewApi")
    private void initEvent() {
        // Tapping a marker toasts its title, which is a leg's description or the end label.
        // drawtransitOnMap sets the same handler again.
        defaultItemizedOverlay.setOnClickListener(new ItemizedOverlay.OnClickListener() {
            public void onClicked(ItemizedOverlay overlay, OverlayItem item) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    showShortToast(item.getTitle());
                }
            }
        });
        intent = this.getIntent();
        mapView.setClickable(true);
        // The base tile layer comes from NetUtils.url_map, with built-in zoom controls off and a
        // tile cache size of 150.
        baseLayerView = new LayerView(this);
        baseLayerView.setURL(NetUtils.url_map);
        baseLayerView.setScales(new double[]{0.0, 0.0, 0.0,
                0.0, 0.0, 0.0,
                0.0, 0.0, 0.0,
                0.0, 0.0, 0.0,
                0.0, 0.0, 0.0,
                0.0, 0.0, 0.0,
                0.0});
        mapView.addLayer(baseLayerView);
        mapView.setBuiltInZoomControls(false);
        mapView.setCacheSize(150);
        // 设置定位图层的图标，并添加到地图上
        locationOverlay.setData(Util.lonLat2Mercator(
                LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
        locationOverlay.setBitmap(BitmapFactory.decodeResource(
                context.getResources(), R.mipmap.icon_geo));
        if (!mapView.getOverlays().contains(locationOverlay)) {
            mapView.getOverlays().add(locationOverlay);
        }
        btnBack.setOnClickListener(this);
        findViewById(R.id.btn_zoomin).setOnClickListener(this);
        findViewById(R.id.btn_zoomout).setOnClickListener(this);
        findViewById(R.id.location).setOnClickListener(this);
        initIsSpeech();
        tvTitle.setText("导航");
        // The intent must supply a non-null list; the card loop below and the delayed drawing read
        // it directly.
        paths = (ArrayList<SinglePath>) intent.getSerializableExtra("paths");
        mapView.getController().setZoom(15);

        mSlidingPlayView = new AbSlidingPlayView(context);
        // Swiping to a card zooms to 15 and animates the map to that leg's start point.
        mSlidingPlayView.setOnPageChangeListener(new AbSlidingPlayView.AbOnChangeListener() {

            @Override
            public void onChange(int position) {
                mapView.getController().setZoom(15);
                mapView.getController().animateTo(paths.get(position).startPoint);
            }
        });

        // A throwaway card is measured with unspecified specs to get its natural height. That
        // height becomes the slider's height when it is added below.
        View view = View.inflate(context, R.layout.play_view_item_road, null);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height = view.getMeasuredHeight();

        for (int i = 0; i < paths.size(); i++) {
            View mPlayView = View.inflate(context, R.layout.play_view_item_road, null);
            ImageView imageView = (ImageView) mPlayView.findViewById(R.id.imageView);
            TextView textView = (TextView) mPlayView.findViewById(R.id.textView);
            SinglePath path = paths.get(i);
            // The first card gets the start icon and the last the end icon. The others show walk,
            // bus for lineType 0, or metro. A one-leg plan shows only the start icon.
            if (i == 0) {
                imageView.setImageResource(R.mipmap.bus_navi_start_icon);
            } else if (i == paths.size() - 1) {
                imageView.setImageResource(R.mipmap.bus_navi_end_icon);
            } else {
                if (path.isWalk) {
                    imageView.setImageResource(R.mipmap.bus_navi_walk_icon);
                } else {
                    imageView.setImageResource(path.lineType == 0 ? R.mipmap.bus_navi_bus_icon : R.mipmap.bus_navi_metro_icon);
                }
            }
            textView.setText(path.path);
            mSlidingPlayView.addView(mPlayView);
        }

        view_layout.addView(mSlidingPlayView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Drawing is deferred 500 ms through message 3, which the handler runs only while this
        // screen is on top.
        myhander.sendEmptyMessageDelayed(3, 500);
        // In auto mode, fences for every riding leg are added now and guidance starts at leg 0
        // after 3 s.
        if (isAutoTransfer) {
            addRidingBusGeoFence();
            myhander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fullAutoTransferRemind(paths);
                }
            }, 3000);
        }
    }

    private void initIsSpeech() {
        ll_remind_get_off = (LinearLayout) findViewById(R.id.ll_remind_get_off);
        tv_remind_get_off = (TextView) findViewById(R.id.tv_remind_get_off);
        iv_remind_get_off_sep = (ImageView) findViewById(R.id.iv_remind_get_off_sep);
        iv_remind_get_off_icon = (ImageView) findViewById(R.id.iv_remind_get_off_icon);
        // The speech toggle is shown only in auto mode, and its look matches isOpenSpeech at
        // setup.
        if (!isAutoTransfer) {
            ll_remind_get_off.setVisibility(View.GONE);
        } else {
            ll_remind_get_off.setVisibility(View.VISIBLE);
            ll_remind_get_off.setOnClickListener(this);

            if (!isOpenSpeech) {
                ll_remind_get_off
                        .setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.busnavi_get_off_remind_close_root_view_bg));
                tv_remind_get_off.setText("语音播报已关闭");
                tv_remind_get_off.setTextColor(getResources().getColor(
                        R.color.gray));
                iv_remind_get_off_sep
                        .setBackgroundColor((getResources().getColor(
                                R.color.gray)));
                iv_remind_get_off_icon
                        .setImageDrawable(getResources()
                                .getDrawable(
                                        R.mipmap.busnavi_get_off_remind_close_icon));
            } else {
                ll_remind_get_off
                        .setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.busnavi_get_off_remind_open_root_view_bg));
                tv_remind_get_off.setText("语音播报已开启");
                tv_remind_get_off.setTextColor(getResources().getColor(
                        R.color.white));
                iv_remind_get_off_sep
                        .setBackgroundColor((getResources().getColor(
                                R.color.white)));
                iv_remind_get_off_icon
                        .setImageDrawable(getResources()
                                .getDrawable(
                                        R.mipmap.busnavi_get_off_remind_open_icon));
            }

        }
    }

    /**
     * 换乘方案详情帮助定位提醒
     *
     * @param paths 换乘方案列表
     */
    private void fullAutoTransferRemind(ArrayList<SinglePath> paths) {
        // Starts guidance at leg 0, or reports by speech or toast that no plan exists if the list
        // is null or empty.
        if (paths != null && paths.size() > 0) {
            detailPathRemind(paths, 0);
        } else {
            if (isOpenSpeech) {
                mTts.startSpeaking("无换乘线路信息，请重试！", null);
            } else {
                showShortToast("无换乘线路信息，请重试！");
            }
        }
    }

    /**
     * 换乘方案详情帮助定位提醒
     *
     * @param paths 换乘方案列表
     */
    public void detailPathRemind(ArrayList<SinglePath> paths, final int indexInTransferPaths) {
        // A null list means the activity's own legs; the advance steps pass null.
        if (paths == null) {
            paths = this.paths;
        }

        // Closes the previous leg's arrival dialog. This dialog exists only in auto mode.
        ridingBusArrivedTipDialog.dismiss();
        // An index at or past the end announces arrival and stops. currIndexInTransferPaths then
        // stays at paths.size(), so later fence entries are ignored.
        if (indexInTransferPaths >= paths.size()) {
            if (isOpenSpeech) {
                mTts.startSpeaking("到达终点目的地，自动导航结束！", null);
            } else {
                showShortToast("到达终点目的地，自动导航结束！");
            }
            return;
        }
        // Set only for an in-range leg. From here on, this leg's fence entry is the one the
        // handler accepts.
        currIndexInTransferPaths = indexInTransferPaths;
        mSlidingPlayView.getViewPager().setCurrentItem(indexInTransferPaths, true);
        final SinglePath singlePath = paths.get(indexInTransferPaths);
        // Walking legs hand off to walking navigation with request code 11. onActivityResult
        // continues when it returns result code 11.
        if (singlePath.isWalk) {
            // Leg points are Mercator. They are converted back to lon/lat, and NaviLatLng takes y
            // as latitude and x as longitude.
            final Point2D huoxingStartPoint = Util.Mercator2lonLat(singlePath.startPoint.x, singlePath.startPoint.y);
            final Point2D huoxingEndPoint = Util.Mercator2lonLat(singlePath.endPoint.x, singlePath.endPoint.y);
            NaviLatLng mStartLatlng = new NaviLatLng(huoxingStartPoint.y, huoxingStartPoint.x);
            NaviLatLng mEndLatlng = new NaviLatLng(huoxingEndPoint.y, huoxingEndPoint.x);
            Intent intent = new Intent(MapDisplayFromTransferSolutionDetailActivity.this, GaoDeBasicWalkNaviActivity.class);
            intent.putExtra("mStartLatlng", mStartLatlng);
            intent.putExtra("mEndLatlng", mEndLatlng);
            startActivityForResult(intent, 11);
        } else {//公交线路
            // Riding legs show the waiting dialog. The fence at the end stop later swaps it for
            // the arrival dialog.
            ridingBusWaitTipDialog.show();
            // A non-zero lineType is treated as metro: a fixed prompt is given and no live query
            // is made.
            if (singlePath.lineType != 0) {//地铁
                if (isOpenSpeech) {
                    mTts.startSpeaking("请乘坐地铁", null);
                }
                ridingBusWaitTipDialog.setTitle("候车提醒");
                ridingBusWaitTipDialog.setMessage("请乘坐地铁");

            } else {
                ridingBusWaitTipDialog.setTitle("候车提醒");
                ridingBusWaitTipDialog.setMessage("请乘坐公交");

                // Bus legs query live vehicle positions by the line number from alllines, the
                // saved city and the leg's direction flag isUpDown.
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("lineNo", alllines.get(singlePath.lineName));
                params.addQueryStringParameter("cityId", crm.loadData("cityId"));
                params.addQueryStringParameter("isUpDown", singlePath.isUpDown + "");
                Log.e("TAG", "detailPathRemind: " + new Gson().toJson(params));
                HttpUtil.get(NetUtils.GET_WAIT_BUS_LINE, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("TAG", "onSuccess: 导航：" + responseInfo.result);
                        String busWaitingMsg = "";
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            List<BusState> busStatesTemp = new Gson().fromJson(jsonObject.optString("bus"), new TypeToken<List<BusState>>() {
                            }.getType());
                            if (busStatesTemp != null && busStatesTemp.size() > 0) {
                                // Orders vehicles by labelNo descending, then onStation ascending
                                // for equal labelNo. The first match found below is then the
                                // nearest vehicle at or before the waiting stop.
                                Collections.sort(busStatesTemp, new Comparator<BusState>() {//按站序降序排列
                                    public int compare(BusState o1, BusState o2) {
                                        int flag = o2.labelNo - o1.labelNo;
                                        if (flag == 0) {//当labelNo相等时，就用进站状态排序
                                            flag = o1.onStation - o2.onStation;
                                        }
                                        return flag;
                                    }
                                });
                                // A vehicle matches if it is at a stop before waitingIndex with
                                // labelNo above zero, or at the waiting stop with onStation 1. For
                                // example, with waitingIndex 5 and vehicles at 7, 4 and 2, the
                                // order is 7, 4, 2. Vehicle 7 is past the stop, 4 matches, and 1
                                // stop is announced. With no match, busWaitingMsg keeps its
                                // initial value.
                                for (BusState busState : busStatesTemp) {
                                    if ((busState.labelNo < singlePath.waitingIndex && busState.labelNo > 0) || (busState.labelNo == singlePath.waitingIndex && busState.onStation == 1)) {
                                        if ((busState.labelNo == singlePath.waitingIndex && busState.onStation == 1)) {
                                            busWaitingMsg = "车辆已进站,请做好乘车准备";
                                        } else {
                                            int offsetStationCount = singlePath.waitingIndex - busState.labelNo;
                                            busWaitingMsg = "最近车辆距离当前站点还有" + offsetStationCount + "站,请做好乘车准备";

                                        }
                                        break;
                                    }
                                }

                            } else {
                                busWaitingMsg = "暂无车辆信息";
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            // A body that fails to parse yields the error notice instead of
                            // vehicle details.
                            busWaitingMsg = "候车信息错误";
                        }

                        // Waiting details are only spoken. With speech off, the dialog keeps its
                        // generic bus prompt.
                        if (isOpenSpeech) {
                            mTts.startSpeaking(busWaitingMsg, null);
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (isOpenSpeech)
                            mTts.startSpeaking("获取候车信息失败", null);
                    }
                });
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a walking navigation that returns result code 11 advances, 2 s later and through
        // the same pre-increment. Any other result leaves guidance on the walking leg.
        if (requestCode == 11 && resultCode == 11) {
            Log.i("MSG", "onActivityResult()方法执行/currIndexInTransferPaths " + currIndexInTransferPaths);
            myhander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    detailPathRemind(null, ++currIndexInTransferPaths);
                }
            }, 2000);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (isAutoTransfer) {
                    BaseDialog dialog = BaseDialog.getDialog(this, "导航", "确定退出自动导航?", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                } else {
                    finish();
                }
                break;
            case R.id.btn_zoomin:
                mapView.zoomIn();
                break;
            case R.id.btn_zoomout:
                mapView.zoomOut();
                break;
            case R.id.ll_remind_get_off:
                // The view is restyled for the new state, judged from the old flag, and then the
                // flag flips. For example, while speech is on, the closed style is shown and
                // isOpenSpeech becomes false. Speech already playing is not stopped.
                if (!isOpenSpeech) {
                    ll_remind_get_off
                            .setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.busnavi_get_off_remind_open_root_view_bg));
                    tv_remind_get_off.setText("语音播报已开启");
                    tv_remind_get_off.setTextColor(getResources().getColor(
                            R.color.white));
                    iv_remind_get_off_sep
                            .setBackgroundColor((getResources().getColor(
                                    R.color.white)));
                    iv_remind_get_off_icon
                            .setImageDrawable(getResources()
                                    .getDrawable(
                                            R.mipmap.busnavi_get_off_remind_open_icon));
                } else {
                    ll_remind_get_off
                            .setBackgroundDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.busnavi_get_off_remind_close_root_view_bg));
                    tv_remind_get_off.setText("语音播报已关闭");
                    tv_remind_get_off.setTextColor(getResources().getColor(
                            R.color.gray));
                    iv_remind_get_off_sep
                            .setBackgroundColor((getResources().getColor(
                                    R.color.gray)));
                    iv_remind_get_off_icon
                            .setImageDrawable(getResources()
                                    .getDrawable(
                                            R.mipmap.busnavi_get_off_remind_close_icon));
                }
                isOpenSpeech = !isOpenSpeech;
                break;
            case R.id.location:
                // Recentres on the last fix only when one exists; the zoom is kept.
                if (LocationUtil.geoPointGCJ02 != null) {
                    mapView.getController().setCenter(Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y));
                }
                break;
        }
    }

    /**
     * 添加一个乘坐公交到达下车站点的 地理围栏
     */
    private void addRidingBusGeoFence() {
        // The shared location client is fetched lazily and reused for every fence; it is started
        // again when a screen that used it has disposed it.
        if (mLocationClient == null) {
            LocationUtil.startLoction(getApplicationContext());
            mLocationClient = LocationUtil.getLocationClient();
        }
        // Made once and reused for every fence, with request code 0 and no flags.
        if (mPendingIntent == null) {
            Intent intent = new Intent(GEOFENCE_BROADCAST_ACTION);
            mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        }
        // Adds one fence per riding leg, none for walking legs. Each fence sits at the lon/lat of
        // the leg's Mercator end point, with radius 100 and expiration -1. Its id is "fenceId"
        // plus the line name, which is what GEOFENCE_INTO compares, so legs with the same line
        // name share one id.
        for (int i = 0; i < paths.size(); i++) {
            final SinglePath singlePath = paths.get(i);
            if (!singlePath.isWalk) {
                final Point2D huoxingEndPoint = Util.Mercator2lonLat(singlePath.endPoint.x, singlePath.endPoint.y);
                mLocationClient.addGeoFenceAlert("fenceId" + singlePath.lineName, huoxingEndPoint.y,
                        huoxingEndPoint.x, 100, -1L, mPendingIntent);
                Log.i("MSG", "添加" + singlePath.lineName + "公交线路" + singlePath.endStopName + "的地理围栏。");
            }
        }
    }

    /**
     * 把换乘方案画在地图上
     *
     * @param paths 换乘方案列表
     */
    private void drawtransitOnMap(ArrayList<SinglePath> paths) {
        // Each leg adds a new LineOverlay to the map. Markers live in the shared itemized overlay,
        // which is cleared first so they are rebuilt rather than appended.
        defaultItemizedOverlay.setOnClickListener(new ItemizedOverlay.OnClickListener() {
            public void onClicked(ItemizedOverlay overlay, OverlayItem item) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    showShortToast(item.getTitle());
                }
            }
        });
        defaultItemizedOverlay.clear();
        for (int i = 0; i < paths.size(); i++) {
            final SinglePath singlePath = paths.get(i);
            LineOverlay lineOverlay = new LineOverlay();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(13);
            paint.setAntiAlias(true);
            // Walking legs are drawn green and riding legs in the line colour, as 13 px
            // anti-aliased strokes without vertex points.
            paint.setColor(getResources().getColor(
                    singlePath.isWalk ? R.color.green : R.color.line_color));
            lineOverlay.setLinePaint(paint);
            lineOverlay.setShowPoints(false);
            lineOverlay.setData(singlePath.points);
            mapView.getOverlays().add(lineOverlay);

            // Each leg's start gets a marker titled with its description. It is bus for lineType 0
            // and metro otherwise, and a step icon replaces either for walking legs.
            OverlayItem overlayItem = new OverlayItem(singlePath.startPoint, singlePath.path, "");
            overlayItem.setMarker(getResources().getDrawable(singlePath.lineType == 0 ? R.mipmap.bus : R.mipmap.metro));
            if (singlePath.isWalk) {
                overlayItem.setMarker(getResources().getDrawable(R.mipmap.step));
            }
            defaultItemizedOverlay.addItem(overlayItem);

            // The first leg also gets a start bubble at the same point, and the last leg an end
            // bubble at its end point. A one-leg plan gets both.
            if (i == 0) {
                OverlayItem startItem = new OverlayItem(singlePath.startPoint, singlePath.path, "");
                startItem.setMarker(getResources().getDrawable(R.mipmap.bubble_start));
                defaultItemizedOverlay.addItem(startItem);
            }
            if (i == paths.size() - 1) {
                OverlayItem endItem = new OverlayItem(singlePath.endPoint, "到达终点", "");
                endItem.setMarker(getResources().getDrawable(R.mipmap.bubble_end));
                defaultItemizedOverlay.addItem(endItem);
            }
        }
        if (!mapView.getOverlays().contains(defaultItemizedOverlay)) {
            mapView.getOverlays().add(defaultItemizedOverlay);
        }
        // Centres on the first leg's start, so the list must hold at least one leg.
        mapView.getController().animateTo(paths.get(0).startPoint);
        mapView.invalidate();
    }

}
