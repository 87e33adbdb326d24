/*
 * Shows live arrival information for one bus line at one station and keeps it current while the
 * screen is open. onCreate reads the line, city and direction, then queryLine fetches both
 * directions' station lists. getNearStation picks the user's station, and updateList builds the
 * station list and starts getBusState and getAwayStations. Each poll reply is parsed into bus
 * positions, and updateBuswaitingMsg fills three arrival slots, builds the spoken message and
 * broadcasts all buses. MyHander ties this together: message 0 repeats the poll, 1 updates the
 * special-line marker, 100 shows or hides the wait message from network time, and 101 ticks the
 * "located N seconds ago" counter. When the voice setting is on, shaking the phone vibrates it and
 * speaks the message.
 */
package com.belmedor.cash.carsystem.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.supermap.android.maps.Point2D;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.BusWaitAdapter;
import com.belmedor.cash.carsystem.application.MyApplication;
import com.belmedor.cash.carsystem.bean.BusState;
import com.belmedor.cash.carsystem.bean.LineInfo;
import com.belmedor.cash.carsystem.bean.LineStationInfo;
import com.belmedor.cash.carsystem.bean.LonLatInfo;
import com.belmedor.cash.carsystem.bean.RaoXing;
import com.belmedor.cash.carsystem.bean.SpecialLineInfo;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;
import com.belmedor.cash.carsystem.utils.AppUtil;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.HttpUtils;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.WGSTOGCJ02;
import com.belmedor.cash.carsystem.view.MultiStateView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时公交
 */
@SuppressLint("HandlerLeak")
public class BusWaitActivity extends Base2Activity implements View.OnClickListener, SensorEventListener {
    /**
     * Station list for the selected direction. It is filled by a new BusWaitAdapter each time
     * updateList runs.
     */
    private ListView listView_result;
    private ImageButton btnBack, btnRefresh, btnChange, btnMap;
    private TextView tv_lineInfo, tv_start, tv_top, tv_count, tv_waitmsg, tv_time;
    private ProgressBar progressBar;
    /**
     * Directions returned by queryLine, indexed by isUpDown. The change button shows only when
     * exactly two are present.
     */
    private List<LineInfo> lineInfos;
    /**
     * Null until the first successful queryLine. The refresh, map and alarm buttons and the poll
     * handler all check it before use.
     */
    private LineInfo lineInfo;//选择的上行/下行
    /**
     * lineName and lineNo come from the intent and cityId from stored config. lineNo and cityId
     * are sent as query parameters on every request.
     */
    private String lineNo, lineName, cityId;
    /**
     * Also used directly as the index into lineInfos.
     */
    private int isUpDown;//0：上行 1：下行

    private BusWaitAdapter busWaitAdapter;

    private MultiStateView mMultiStateView;
    /**
     * 语音合成对象
     */
    private SpeechSynthesizer mTts;
    /**
     * When non-empty, updateList replaces the station number by matching this name against the
     * station list.
     */
    String stationName = null;
    /**
     * Service start and end times from the poll reply. They stay empty until a reply carries them,
     * and MyHander message 100 compares them as "HH:mm" strings.
     */
    private String beginTime = "";
    private String endTime = "";
    private TextView[] tv_busnum = new TextView[3];//1,2,3号车的站数
    private float busnum0Size = 20;//下一班车占时字大小
    private TextView[] tv_busdis = new TextView[3];//1,2,3号车的距离
    private RelativeLayout[] tv_bg = new RelativeLayout[3];//1,2,3号车的背景

    /**
     * Set in the request's onStart and cleared in onSuccess and onFailure.
     */
    boolean requestRunning = false;
    /**
     * Lets initselection scroll the list only after the first successful queryLine. onDestroy sets
     * it back.
     */
    boolean firstTag = true;

    /**
     * Created in onCreate and recreated lazily in callbacks if null. It is also passed to
     * BusWaitAdapter and SpecialLineInfo.getSpecialLine.
     */
    private MyHander handler = null;
    SensorManager sensorManager = null;
    Vibrator vibrator = null;
    /**
     * Text spoken on a shake. updateBuswaitingMsg rebuilds it on each reply that has buses, and
     * falls back to this same default when nothing else was added.
     */
    private String message = "暂无车辆信息";
    private ArrayList<BusState> busStates = new ArrayList<>();//实时公交界面显示的
    /**
     * Raw bus list from the latest poll, sorted in place by updateBuswaitingMsg. It is null when
     * the reply has no "bus" entry, because Gson returns null for an empty string.
     */
    private ArrayList<BusState> busStatesTemp = null;
    private ArrayList<BusState> allBusStates = new ArrayList<>();//所有车辆信息包括已经进站了的车
    private String upTime, downTime;//上行、下行的下一班车发车时间
    /**
     * Next departure shown in slot 0: the reply's value, or the cached upTime/downTime for this
     * direction, cleared once the time has passed.
     */
    private String nextTime;
    /**
     * Per-station road condition array from the latest poll reply.
     */
    JSONArray roadConditionArr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        handler = new MyHander();
        // The synthesizer belongs to the application object and is not created here.
        mTts = ((MyApplication) getApplicationContext()).mTts;
        sensorManager = (SensorManager) getSystemService(context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(context.VIBRATOR_SERVICE);
        // The shake listener is registered only when the stored "voice" flag is true. onDestroy
        // unregisters in either case.
        if (new CollectRms(context).loadConfigData("voice", false)) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
        // The layout must be set before getViews looks up views. initEvent must run before
        // queryLine, because it fills lineNo and cityId from the intent and config.
        setContentView(R.layout.activity_buswait);
        getViews();
        initEvent();
        queryLine();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (handler != null) {
            // Queues the first periodic poll 10 s after the screen becomes visible. Each completed
            // getBusState replaces it with a fresh one.
            handler.sendEmptyMessageDelayed(0, 10000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // The polls and the special lines' retries queued on this screen's handler end with it.
            handler.removeCallbacksAndMessages(null);
        }
        sensorManager.unregisterListener(this);
        // The synthesizer is the application's, shared by other screens: it is stopped, not destroyed.
        mTts.stopSpeaking();
        firstTag = true;
    }

    private void getViews() {
        listView_result = (ListView) findViewById(R.id.listView_result);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
        btnChange = (ImageButton) findViewById(R.id.btn_change);
        btnMap = (ImageButton) findViewById(R.id.btn_map);
        tv_lineInfo = (TextView) findViewById(R.id.textView2);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_top = (TextView) findViewById(R.id.tv_top);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_waitmsg = (TextView) findViewById(R.id.tv_waitmsg);
        tv_time = (TextView) findViewById(R.id.tv_time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_busnum[0] = (TextView) findViewById(R.id.tv_busnum1);
        tv_busnum[1] = (TextView) findViewById(R.id.tv_busnum2);
        tv_busnum[2] = (TextView) findViewById(R.id.tv_busnum3);
        tv_busdis[0] = (TextView) findViewById(R.id.tv_busdis1);
        tv_busdis[1] = (TextView) findViewById(R.id.tv_busdis2);
        tv_busdis[2] = (TextView) findViewById(R.id.tv_busdis3);
        tv_bg[0] = (RelativeLayout) findViewById(R.id.tv_bg1);
        tv_bg[1] = (RelativeLayout) findViewById(R.id.tv_bg2);
        tv_bg[2] = (RelativeLayout) findViewById(R.id.tv_bg3);
    }

    private void initEvent() {
        mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);

        // Tapping the error or empty state retries queryLine.
        mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
        cityId = new CollectRms(context).loadData("cityId");
        Intent intent = getIntent();
        lineName = intent.getStringExtra("name");
        lineNo = intent.getStringExtra("line_no");
        stationName = intent.getStringExtra("stationName");
        isUpDown = intent.getIntExtra("isUpDown", 0);
        tv_top.setText(lineName);
        // A line counts as special if the list holds its name either with or without the "路"
        // character, for example both "12路" and "12".
        if (SpecialLineInfo.specialLine.contains(lineName.replace("路", ""))
                || SpecialLineInfo.specialLine.contains(lineName)) {
            findViewById(R.id.line_point).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.line_point).setVisibility(View.GONE);
        }
        btnBack.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        btnMap.setOnClickListener(this);
        btnChange.setOnClickListener(this);
        findViewById(R.id.btn_geton_add).setOnClickListener(this);
        findViewById(R.id.btn_wait_add).setOnClickListener(this);
        // Loads the special-line list only when it is still empty. MyHander message 1 repeats the
        // line_point visibility check against the list.
        if (SpecialLineInfo.specialLine.size() == 0) {
            SpecialLineInfo.getSpecialLine(context, handler, cityId);
        }
    }

    View.OnClickListener layoutClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            queryLine();
        }
    };

    /**
     * 获取gps车辆信息
     */
    public void getBusState() {
        // requestRunning is set in the request's onStart and blocks a second request while one is
        // in flight.
        if (!requestRunning) {
            // Queries bus positions for the current line, city and direction. The reply is a JSON
            // object with optional beginTime, endTime, bus, nextTime and road entries.
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("lineNo", lineNo);
            params.addQueryStringParameter("cityId", cityId);
            params.addQueryStringParameter("isUpDown", isUpDown + "");
            HttpUtil.get(NetUtils.GET_WAIT_BUS_LINE, params, new RequestCallBack<String>() {

                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progressBar.setVisibility(View.INVISIBLE);
                    requestRunning = false;
                    // An empty reply hides the time label but keeps the slots from the previous
                    // poll.
                    if (TextUtils.isEmpty(responseInfo.result)) {
                        tv_time.setVisibility(View.GONE);
                    } else {
                        // Road conditions are applied before the bus entries are parsed, using the
                        // adapter from the last updateList.
                        updateRoadCondition(responseInfo.result);
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // Each time is only overwritten when the reply contains it, so earlier
                            // values survive replies that omit them.
                            if (json.has("beginTime")) beginTime = json.getString("beginTime");
                            if (json.has("endTime")) endTime = json.getString("endTime");
                            // bus
                            busStatesTemp = new Gson().fromJson(json.optString("bus"), new TypeToken<List<BusState>>() {
                            }.getType());
                            // The departure time is cached per direction. For example, an
                            // up-direction reply with "07:40" stores upTime, and a later
                            // up-direction reply with an empty nextTime reuses "07:40".
                            nextTime = json.optString("nextTime").trim();
                            if (!TextUtils.isEmpty(nextTime)) {
                                if (isUpDown == 0) {
                                    upTime = nextTime;
                                } else {
                                    downTime = nextTime;
                                }
                            } else if (isUpDown == 0 && !TextUtils.isEmpty(upTime)) {
                                nextTime = upTime;
                            } else if (isUpDown == 1 && !TextUtils.isEmpty(downTime)) {
                                nextTime = downTime;
                            }
                            // Both sides are zero-padded "HH:mm", so a string comparison orders
                            // them by time. At "08:05", "08:05".compareTo("07:40") > 0 and the
                            // stale time is cleared.
                            String nowtime = new SimpleDateFormat("HH:mm").format(new Date());
                            if (!TextUtils.isEmpty(nextTime) && nowtime.compareTo(nextTime) > 0) {
                                nextTime = "";
                            }
                            // Reached only when both parses succeed. A JSON or Gson error leaves
                            // the slots as they were.
                            updateBuswaitingMsg();
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Every completed poll, an empty reply included, cancels any pending message 0
                    // before rescheduling. This leaves a single refresh queued 10 s later, whether
                    // it came from here, onStart or the handler.
                    if (handler == null) {
                        handler = new MyHander();
                    }
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 10000);
                }

                // A failed request still reschedules the poll, so polling continues after network
                // errors.
                public void onFailure(HttpException error, String msg) {
                    progressBar.setVisibility(View.INVISIBLE);
                    requestRunning = false;
                    if (handler == null) {
                        handler = new MyHander();
                    }
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 10000);
                }

                // Marks the request as in flight so that overlapping calls to getBusState are
                // skipped.
                public void onStart() {
                    super.onStart();
                    requestRunning = true;
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void updateRoadCondition(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Road data is applied only when the array has exactly one entry per adapter row. For
        // example, a 20-row list ignores a 19-entry array.
        if (busWaitAdapter != null && busWaitAdapter.getCount() > 0) {
            try {
                roadConditionArr = new JSONObject(json).optJSONArray("road");
                if (roadConditionArr != null && busWaitAdapter.getCount() == roadConditionArr.length()) {
                    busWaitAdapter.setRoadCondition(roadConditionArr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateBuswaitingMsg() {
        // Every slot starts as "——" with a green background. isShowwaitMsg later treats three "——"
        // slots as having nothing to show.
        tv_busnum[0].setText("——");
        tv_busnum[0].setTag(null);
        tv_busnum[1].setText("——");
        tv_busnum[2].setText("——");
        tv_busdis[0].setText("");
        tv_busdis[1].setText("");
        tv_busdis[2].setText("");
        tv_bg[0].setBackgroundResource(R.mipmap.btn_green);
        tv_bg[1].setBackgroundResource(R.mipmap.btn_green);
        tv_bg[2].setBackgroundResource(R.mipmap.btn_green);
        // Without adapter rows or a parsed bus list, the slots stay blank and only isShowwaitMsg
        // runs.
        if (busWaitAdapter.getCount() > 0 && busStatesTemp != null) {
            // The sort puts higher station numbers first, which are buses closer to the user's
            // station. Ties put the smaller onStation value first. For example, (5,on 1), (3,on
            // 0), (5,on 0) becomes (5,0), (5,1), (3,0).
            Collections.sort(busStatesTemp, new Comparator<BusState>() {
                @Override
                public int compare(BusState lhs, BusState rhs) {
                    int order = rhs.labelNo - lhs.labelNo;
                    if (order == 0) {
                        //当站点相同时，按照进站状态排序，值小的在前
                        order = lhs.onStation - rhs.onStation;
                    }
                    return order;
                }
            });
            busStates.clear();
            allBusStates.clear();
            message = "";
            for (BusState busState : busStatesTemp) {
                //所有车辆信息，包括进站了的
                allBusStates.add(busState);
                //实时公交界面显示的车辆：1、车辆站点小于当前站点，2、车辆是进站状态并且车辆站点与当前站点相同
                if (((busState.labelNo < lineInfo.getStationNum() && busState.labelNo > 0) || (busState.labelNo == lineInfo.getStationNum() && busState.onStation == 1))
                        && busStates.size() < 3) {
                    busStates.add(busState);
                }
            }
            // Slot 0 shows nextTime only when it parses, has not passed and is at most 30 minutes
            // away. An empty nextTime fails to parse, so "——" stays.
            if (nextTimeBoforeNewTime()) {
                tv_busnum[0].setText("——");
                tv_time.setVisibility(View.GONE);
            } else if (nextTimeAfterNewTime()) {
                tv_busnum[0].setText("——");
                tv_time.setVisibility(View.GONE);
            } else {
                tv_busnum[0].setText(nextTime);
                tv_time.setVisibility(View.VISIBLE);
            }
            // With no approaching bus, the spoken message announces the next departure if one is
            // known. Otherwise the message is left empty and replaced by the default below.
            if (busStates.size() < 1) {
                //没有车辆时提示下一班车发车时间
                if (!TextUtils.isEmpty(nextTime)) {
                    tv_busdis[0].setVisibility(View.GONE);
                    tv_busnum[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, busnum0Size);
                    tv_busnum[0].setTag(null);
                    message = "下班车发车时间" + nextTime;
                } else {
                    tv_time.setVisibility(View.GONE);
                }
            } else {
                tv_busnum[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, busnum0Size);
                tv_time.setVisibility(View.GONE);
                tv_busdis[0].setVisibility(View.VISIBLE);
                for (int i = 0; i < busStates.size(); i++) {
                    // A bus at the user's station that has arrived shows "进站". Its BusState goes
                    // into the slot's tag, which getRecLenTime and message 101 read.
                    if (busStates.get(i).labelNo == lineInfo.getStationNum() && busStates.get(i).onStation == 1) {
                        message += "第" + (i + 1) + "班车已进站;";
                        tv_busnum[i].setText("进站");
                        tv_busnum[i].setTag(busStates.get(i));
                    } else {
                        // Remaining stops are the user's station number minus the bus's. For
                        // example, 6 − 4 gives "2 站", with the digits at 23sp and the last two
                        // characters, " 站", at 16sp.
                        SpannableString msp = new SpannableString(((lineInfo.getStationNum() - busStates.get(i).labelNo)) + " 站");
                        msp.setSpan(new AbsoluteSizeSpan(AppUtil.sp2px(context, 23)), 0, msp.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        msp.setSpan(new AbsoluteSizeSpan(AppUtil.sp2px(context, 16)), msp.length() - 2, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_busnum[i].setText(msp);
                        tv_busnum[i].setTag(busStates.get(i));
                        message += "第" + (i + 1) + "班车距离当前站点还有" + (lineInfo.getStationNum() - busStates.get(i).labelNo) + "站;";
                        // The distance label is set only for buses still on the way, not for one
                        // already at the station.
                        tv_busdis[i].setText(getBusDistance(busStates.get(i), lineInfo.getStations()));
                    }
                    setTvbg(tv_bg[i], busStates.get(i));
                }
            }
            if (TextUtils.isEmpty(message)) {
                message = "暂无车辆信息";
            }
            // The adapter receives every bus, including those already past the user's station,
            // while the slots show at most three.
            busWaitAdapter.setBusStateList(allBusStates);
            //地图刷新车辆的广播
            Intent intent = new Intent(Constants.busstateupdateBroadcast);
            intent.putExtra("busstatelist", new Gson().toJson(allBusStates));
            sendBroadcast(intent);
        }
        // Runs on every call, whether or not the slots were filled.
        isShowwaitMsg();
    }

    /**
     * 下一班车发车时间跟手机当前时间比较，当前时间大于下一班车发车时间或解析失败时返回true，反之返回false
     */
    public boolean nextTimeBoforeNewTime() {
        try {
            // Joins today's date and nextTime into one string with a matching pattern. For
            // example, "07:40" becomes today at 07:40. An empty nextTime leaves only the date and
            // a trailing space, which fails to parse.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd");
            String format = dateFormat.format(new Date().getTime());
            String s = format + " " + nextTime;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm");
            Date parse = sdf.parse(s);
            return parse.before(new Date());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 下一班车时间跟半小时后比较，如果晚于半小时后或解析失败返回true，反之返回false
     */
    public boolean nextTimeAfterNewTime() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd");
            String format = dateFormat.format(new Date().getTime());
            String s = format + " " + nextTime;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm");
            Date parse = sdf.parse(s);
            // 30 × 60 × 1000 = 1,800,000 ms, half an hour from now.
            Date date = new Date(new Date().getTime() + 30 * 60 * 1000);
            return parse.after(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    private String getBusDistance(BusState busState, ArrayList<LineStationInfo> station) {
        // Station numbers are 1-based and the list is 0-based, so index labelNo is the stop after
        // the bus's own. The first leg runs from the bus's parsed lng/lat to that stop.
        double distance = LocationUtil.getDistance(Double.parseDouble(busState.lng), Double.parseDouble(busState.lat), station.get(busState.labelNo).getLng(), station.get(busState.labelNo).getLat());
        // Adds each stop-to-stop leg up to index stationNum − 1, the user's station. For labelNo 4
        // and stationNum 6, that is bus→index 4, then index 4→5. When labelNo is stationNum − 1,
        // the first leg alone already ends at the user's station.
        if (lineInfo.getStationNum() > (busState.labelNo + 1)) {
            for (int i = busState.labelNo; i < lineInfo.getStationNum() - 1; i++) {
                distance = distance + LocationUtil.getDistance(station.get(i).getLng(), station.get(i).getLat(), station.get(i + 1).getLng(), station.get(i + 1).getLat());
            }
        }
        // Meters are shown as kilometers with exactly two decimals and a leading zero, for example
        // 850 → "0.85km".
        return new DecimalFormat("######0.00").format(distance / 1000) + "km";
    }

    private void setTvbg(RelativeLayout tv_bg, BusState busState) {
        // Buses already at a station are blue. On special lines, fullRate picks the color for
        // buses on the way; other lines always use green.
        if (busState.onStation == 0) {
            if (SpecialLineInfo.specialLine.contains(lineName.replace("路", "")) || SpecialLineInfo.specialLine.contains(lineName)) {
                // A fullRate of 0 shows yellow, above 5 shows green, above 2 up to 5 shows yellow,
                // and 2 or less (including negatives) shows red. For example, 4 is yellow.
                if (busState.fullRate == 0) {
                    tv_bg.setBackgroundResource(R.mipmap.btn_yellow);
                } else if (busState.fullRate > 5) {
                    tv_bg.setBackgroundResource(R.mipmap.btn_green);
                } else if (busState.fullRate <= 5 && busState.fullRate > 2) {
                    tv_bg.setBackgroundResource(R.mipmap.btn_yellow);
                } else if (busState.fullRate <= 2) {
                    tv_bg.setBackgroundResource(R.mipmap.btn_red);
                }
            } else {
                tv_bg.setBackgroundResource(R.mipmap.btn_green);
            }
        } else {
            tv_bg.setBackgroundResource(R.mipmap.btn_blue);
        }
    }

    //绕行Api
    public void getAwayStations(final int isUpDown) {
        // The isUpDown parameter hides the field, so the request uses the direction passed in.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lineNo", lineNo);
        params.addQueryStringParameter("cityId", cityId);
        params.addQueryStringParameter("isUpDown", isUpDown + "");
        HttpUtil.get(NetUtils.GET_AWAY, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    List<RaoXing> raoxingList = new Gson().fromJson(responseInfo.result, new TypeToken<List<RaoXing>>() {
                    }.getType());
                    // The list of RaoXing entries is handed to the adapter only when it has
                    // entries and the adapter has rows. An empty reply gives a null list, whose
                    // exception the catch absorbs.
                    if (raoxingList.size() > 0 && busWaitAdapter.getCount() > 0) {
                        showShortToast("点击绕行站点查看绕行原因");
                        busWaitAdapter.setRaoxingList(raoxingList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failure leaves the list without any RaoXing data.
            @Override
            public void onFailure(HttpException e, String s) {
            }
        });

    }

    /**
     * 查询线路
     */
    private void queryLine() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lineNo", lineNo);
        params.addQueryStringParameter("cityId", cityId);
        HttpUtil.get(NetUtils.GET_LINE_ALL, params, new RequestCallBack<String>() {

            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TAG", "onSuccess" + responseInfo.result.toString() + " cityId:" + cityId + " lineNo:" + lineNo);
                try {
                    // The reply is a JSON array of LineInfo. Index 0 and, when present, index 1
                    // are the two directions used by updateList.
                    lineInfos = new Gson().fromJson(responseInfo.result.toString(),
                            new TypeToken<List<LineInfo>>() {
                            }.getType());
                    if (lineInfos.size() > 0) {
                        // Only the first direction's stations are checked before the content is
                        // shown.
                        if (lineInfos.get(0).getStations().size() > 0) {
                            mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            btnChange.setVisibility(lineInfos.size() == 2 ? View.VISIBLE : View.INVISIBLE);
                            // The nearest station must be set before updateList builds the adapter
                            // with the station number.
                            getNearStation(lineInfos);
                            updateList(isUpDown);
                            if (firstTag) {
                                initselection();
                                firstTag = false;
                            }
                        } else {
                            mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    } else {
                        mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }

            public void onFailure(HttpException error, String msg) {
                mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void onStart() {
                mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
        });
    }

    /**
     * 根据上下行刷新界面
     */
    protected void updateList(int isUpDown) {
        if (lineInfos == null || lineInfos.size() < 1) {
            return;
        }
        // Replaces lineInfo with the requested direction. The change button is hidden unless two
        // directions exist.
        lineInfo = lineInfos.get(isUpDown);
        tv_lineInfo.setText(lineInfo.getLineInfo());
        if (lineInfo.getStations() == null || lineInfo.getStations().size() == 0) {
            return;
        }
        // Counts 1-based up to the matching name. For stations A, B, C, the name "B" gives 2, and
        // a name with no match runs to 3, the last station.
        if(!TextUtils.isEmpty(stationName)){
            int i = 0;
            for (LineStationInfo lsinfo : lineInfo.getStations()) {
                i++;
                if (lsinfo.getStationName().equals(stationName)) {
                    break;
                }
            }
            lineInfo.setStationNum(i);
        }
        tv_start.setText(lineInfo.getStations().get(0).getStationName() + "→"
                + lineInfo.getStations().get(lineInfo.getStations().size() - 1).getStationName());
        Log.e("TAG", "切换上下行: " + lineInfo.getStationNum());
        // A new adapter is built for each direction. The poll and getAwayStations that follow
        // refill its road and RaoXing data.
        busWaitAdapter = new BusWaitAdapter(lineName, lineNo, isUpDown, lineInfo.getStations(), lineInfo.getStationNum(), this, handler);
        listView_result.setAdapter(busWaitAdapter);
        // This fetch is skipped if a poll is already in flight. That poll's reply then uses the
        // new adapter and direction.
        getBusState();
        getAwayStations(isUpDown);
        Log.i("MSG", "选择的站点Activity  " + lineInfo.getStationNum());
    }

    void getNearStation(List<LineInfo> lineInfos) {
        for (LineInfo lineInfo : lineInfos) {
            int nearestIndex = 0;
            // A distance of 0 marks "no station checked yet", so the first station always becomes
            // the first candidate.
            double distance = 0;
            // The stored geoPointGCJ02 is passed through WGSTOGCJ02.gcj2wgs, and its "lon" and
            // "lat" entries form the point to measure against.
            Map<String, Double> map = WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
            Point2D geoPointWGS84 = new Point2D(map.get("lon").doubleValue(), map.get("lat").doubleValue());
            for (LineStationInfo station : lineInfo.getStations()) {
                double stationDistance = LocationUtil.getDistance(station.getLng(), station.getLat(), geoPointWGS84.x, geoPointWGS84.y);
                if (distance == 0 || stationDistance < distance) {
                    distance = stationDistance;
                    nearestIndex = lineInfo.getStations().indexOf(station);
                }
            }
            // Stored 1-based: nearest index 4 becomes station 5.
            lineInfo.setStationNum(nearestIndex + 1);
        }

        // An explicit stationNum extra replaces the nearest-station result for the current
        // direction only. When the extra is absent the value is -1, so the nearest station stays.
        int  stationNum = getIntent().getIntExtra("stationNum", -1);
        if (stationNum !=-1) {
            lineInfos.get(isUpDown).setStationNum(stationNum);
        }
    }

    protected void initselection() {
        if (lineInfo == null)
            return;

        // Scrolls so that up to two stations appear above the user's. Station 10 selects row 7,
        // station 4 selects row 1, and stations 1 to 3 select their own row.
        int i = lineInfo.getStationNum() - 1 > 2 ? lineInfo.getStationNum() - 3 : lineInfo.getStationNum() - 1;

        listView_result.setSelection(i);
    }

    //切换上下行动画标记，0未旋转，1已旋转180度
    int btntag = 0;

    //上下行切换动画
    private void startLoadingAnimation() {
        // Turns the change button from 0° to 180° or back over 500 ms. setFillAfter keeps the
        // final angle. btntag flips only when the animation ends, so a tap during it starts from
        // the old angle.
        RotateAnimation an = new RotateAnimation(btntag == 0 ? 0 : 180, btntag == 0 ? 180 : 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        an.setDuration(500);
        an.setRepeatCount(0);
        an.setFillAfter(true);
        an.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                btntag = btntag == 0 ? 1 : 0;
            }
        });
        btnChange.startAnimation(an);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                // Refresh scrolls back to the user's station and polls, but only after a line has
                // loaded.
                if (lineInfo != null) {
                    initselection();
                    getBusState();
                }
                break;
            case R.id.btn_change:
                startLoadingAnimation();
                // Flips the direction, rebuilds the list and fetches for it, then scrolls to the
                // new direction's station.
                isUpDown = isUpDown == 0 ? 1 : 0;
                updateList(isUpDown);
                initselection();
                break;
            case R.id.btn_map:// 切换至地图页面
                if (lineInfo != null) {
                    List<String> lineStation = new ArrayList<String>();
                    List<LonLatInfo> lineLonLat = new ArrayList<LonLatInfo>();
                    List<LonLatInfo> lineLonLat_station = new ArrayList<LonLatInfo>();
                    // Path points missing either coordinate are dropped before being sent to the
                    // map.
                    for (LonLatInfo latInfo : lineInfo.getPoints()) {
                        if (latInfo != null && latInfo.lat != null && latInfo.lng != null) {
                            lineLonLat.add(latInfo);
                        }
                    }
                    for (int i = 0; i < lineInfo.getStations().size(); i++) {
                        lineStation.add(lineInfo.getStations().get(i).getStationName());
                        LonLatInfo latInfo = new LonLatInfo(lineInfo.getStations().get(i).getLng(),
                                lineInfo.getStations().get(i).getLat());
                        lineLonLat_station.add(latInfo);
                    }
                    // The map opens only when at least one path point and one station exist.
                    if (lineLonLat != null && lineLonLat.size() >= 1 && lineLonLat_station != null
                            && lineLonLat_station.size() != 0) {
                        Intent mapIntent = new Intent(context, MapDisplayActivity.class);
                        mapIntent.putExtra("line", lineName);
                        mapIntent.putExtra("currentstationnum", lineInfo.getStationNum());
                        mapIntent.putParcelableArrayListExtra("latlon", (ArrayList<? extends Parcelable>) lineLonLat);
                        mapIntent.putStringArrayListExtra("station", (ArrayList<String>) lineStation);
                        mapIntent.putParcelableArrayListExtra("latlon_station",
                                (ArrayList<? extends Parcelable>) lineLonLat_station);
                        // Only the buses shown in the slots, at most three, are passed to the map.
                        mapIntent.putExtra("busstatelist", new Gson().toJson(busStates == null ? null : busStates));
                        mapIntent.putExtra("flag", 0);
                        startActivity(mapIntent);
                    } else {
                        showShortToast("线路数据为空");
                    }
                }
                break;

            case R.id.btn_geton_add:
            case R.id.btn_wait_add:
                if (lineInfo != null) {
                    Intent alarm = new Intent(context, AlarmInsertActivity.class);
                    // The same alarm screen serves both buttons: flag 0 for the get-on button and
                    // 2 for the wait button.
                    alarm.putExtra("alarmflag", v.getId() == R.id.btn_geton_add ? 0 : 2);
                    alarm.putExtra("stations", lineInfo.getStations());
                    alarm.putExtra("linename", lineName);
                    alarm.putExtra("line_no", lineNo);
                    alarm.putExtra("isupdown", isUpDown);
                    startActivity(alarm);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requires lineInfo to be loaded. The next updateBuswaitingMsg counts stops and distances from
     * the new station.
     */
    public void setStationNum(int stationNum) {
        lineInfo.setStationNum(stationNum);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // A shake is any axis above 18.5 m/s². Gravity alone gives about 9.8 on the vertical
            // axis, so the phone must be moved sharply.
            float shakeThreshold = (float) 18.5;
            if ((Math.abs(values[0]) > shakeThreshold || Math.abs(values[1]) > shakeThreshold || Math.abs(values[2]) > shakeThreshold) && !TextUtils.isEmpty(message)) {
                Log.d("sensor x ", "============ values[0] = " + values[0]);
                Log.d("sensor y ", "============ values[1] = " + values[1]);
                Log.d("sensor z ", "============ values[2] = " + values[2]);

                // Vibrates for 500 ms, then reads the current message aloud.
                vibrator.vibrate(500L);
                speakMessage();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    private class MyHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // In the foreground it polls, and the poll's completion queues the next one.
                    // In the background it only re-checks after 20 s without a request. With no
                    // line loaded in the foreground, nothing is queued here.
                    if (!AppUtil.isApplicationBroughtToBackground(context)) {
                        if (lineInfo != null) {
                            getBusState();
                        }
                    } else {
                        sendEmptyMessageDelayed(0, 20000 * 1);
                    }
                    break;
                // Repeats the special-line visibility check from initEvent, this time against the
                // current special-line list.
                case 1:
                    if (SpecialLineInfo.specialLine.contains(lineName.replace("路", ""))
                            || SpecialLineInfo.specialLine.contains(lineName)) {
                        findViewById(R.id.line_point).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.line_point).setVisibility(View.GONE);
                    }
                    break;
                case 100:
                    String time = msg.obj.toString();
                    // Outside the service hours (before beginTime or after endTime) the message
                    // shows. The times are compared as strings, so beginTime, endTime and the
                    // server time must share the same zero-padded "HH:mm" form.
                    if (beginTime.compareTo(time) > 0 || endTime.compareTo(time) < 0) {
                        tv_waitmsg.setVisibility(View.VISIBLE);
                        tv_count.setVisibility(View.GONE);
                    } else {
                        tv_waitmsg.setVisibility(View.GONE);
                    }
                    break;
                // Ticks once per second from recLen, the seconds since slot 0's bus was located.
                // For example, 498 shows 499 and so on. From 500 on, it shows that bus's site time
                // instead and stops ticking.
                case 101:
                    BusState bs = (BusState) tv_busnum[0].getTag();
                    if (bs == null) {
                        tv_count.setVisibility(View.GONE);
                    } else if (recLen >= 500) {
                        tv_count.setVisibility(View.VISIBLE);
                        tv_count.setText("最新一次更新时间:" + bs.getSiteTime());
                    } else if (!isstop) {
                        tv_count.setVisibility(View.VISIBLE);
                        recLen++;
                        tv_count.setText("最近车辆定位于" + recLen + " 秒前");
                        handler.sendEmptyMessageDelayed(101, 1000);
                    } else {
                        tv_count.setVisibility(View.INVISIBLE);
                        handler.removeMessages(101);
                    }
                    break;
            }
        }

    }

    /**
     * Seconds since slot 0's bus was located. getRecLenTime sets it from network time, and message
     * 101 increments it.
     */
    private int recLen = 0;
    /**
     * Set when slot 0 has no bus. It makes message 101 hide the counter and stop.
     */
    boolean isstop = false;

    private void getRecLenTime() {
        // Works only when slot 0 holds a bus. updateBuswaitingMsg sets that tag for arrived or
        // approaching buses.
        final BusState bs = (BusState) tv_busnum[0].getTag();
        if (bs == null) {
            isstop = true;
            return;
        } else {
            isstop = false;
        }

        // Fetches network time off the main thread and compares it with the bus's siteTime
        // ("yyyy-MM-dd HH:mm:ss"). For example, 10:00:30 against 10:00:00 gives 30. It then
        // restarts the 101 tick, with removeMessages ensuring only one chain runs.
        new Thread(new Runnable() {
            public void run() {
                HttpUtils.getSington(BusWaitActivity.this).getBaiduDatetime(null, new HttpUtils.ResultCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        try {
                            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            long netDatetime = (Long) t;
                            Date siteDatetime = sf.parse(bs.siteTime);
                            recLen = (int) ((netDatetime - siteDatetime.getTime()) / 1000);
                            handler.removeMessages(101);
                            handler.sendEmptyMessage(101);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                    }
                });
            }
        }).start();
    }

    private void isShowwaitMsg() {
        boolean allSlotsEmpty = true;
        String txt = "——";
        // All three slots showing "——" means no bus and no departure time are on screen.
        if (txt.equals(tv_busnum[0].getText().toString()) && txt.equals(tv_busnum[1].getText().toString())
                && txt.equals(tv_busnum[2].getText().toString())) {
            allSlotsEmpty = true;
        } else {
            allSlotsEmpty = false;
        }
        if (allSlotsEmpty) {
            // Fetches network time as "HH:mm" on a new thread. The result is posted as message
            // 100, which compares it with beginTime and endTime.
            new Thread(new Runnable() {
                public void run() {
                    HttpUtils.getSington(BusWaitActivity.this).getBaiduDatetime("HH:mm", new HttpUtils.ResultCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            Message msg = new Message();
                            msg.what = 100;
                            msg.obj = t;
                            if (handler == null)
                                handler = new MyHander();
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                        }
                    });
                }
            }).start();
        } else {
            tv_waitmsg.setVisibility(View.GONE);
        }
        // Runs after every slot update, whether or not the wait message was requested.
        getRecLenTime();
    }

    /**
     * 语音输出
     */
    public void speakMessage() {
        // Speaks whatever message holds at the moment of the shake, through the application-wide
        // synthesizer.
        mTts.startSpeaking(message, new SynthesizerListener() {
            @Override
            public void onSpeakResumed() {
                // The adapter's speaking state follows the synthesizer's begin, pause, resume and
                // completion callbacks. A shake before the stations are listed has no adapter yet.
                if (busWaitAdapter != null) busWaitAdapter.setSpeakingType(true);
            }

            @Override
            public void onSpeakProgress(int progress, int beginPos, int endPos) {
            }

            @Override
            public void onSpeakPaused() {
                if (busWaitAdapter != null) busWaitAdapter.setSpeakingType(false);
            }

            @Override
            public void onSpeakBegin() {
                if (busWaitAdapter != null) busWaitAdapter.setSpeakingType(true);
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }

            @Override
            public void onCompleted(SpeechError error) {
                if (busWaitAdapter != null) busWaitAdapter.setSpeakingType(false);
                if (error != null) {
                    // A non-null error at completion means playback failed, and the user sees a
                    // short notice.
                    Toast.makeText(context, "播放出错", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            }
        });
    }

    /**
     * Shows a cancelable dialog with the bus number and a cancel text that closes it.
     */
    public void showBusNoDialog(String busNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog ad = builder.create();
        // The dialog body is inflated from its own layout and set as the dialog's view before
        // show.
        View dialogView = View.inflate(this, R.layout.dialog_show_busno, null);
        TextView tv_info = (TextView) dialogView.findViewById(R.id.tv_info);
        TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        tv_info.setText("车号：" + busNo);
        ad.setView(dialogView);
        ad.setCanceledOnTouchOutside(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                ad.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
        ad.show();
    }
}
