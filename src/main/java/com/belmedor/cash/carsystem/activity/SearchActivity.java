/*
 * Lets the user search bus lines and stations in the city stored under cityId, and shows saved
 * history while the box is empty. Each edit restarts a 500 ms delay. When the delay ends,
 * queryAllLine sends the text to the line service, and the handler turns the reply into line
 * entries sorted by name length. The handler then starts a QueryRunnable thread, which runs the
 * station query and carries the same list back. Its reply is posted to the handler, which appends
 * the bus-stop features and shows the combined list. Picking an entry, or pressing the keyboard
 * action, saves it to history and opens the line or station screen.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.supermap.android.data.GetFeaturesResult;
import com.supermap.android.maps.Point2D;
import com.supermap.services.components.commontypes.Feature;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.HistorySearchInfoAdapter;
import com.belmedor.cash.carsystem.adapter.SearchResultAdapter;
import com.belmedor.cash.carsystem.bean.PoiInfo;
import com.belmedor.cash.carsystem.bean.QueryLineBean;
import com.belmedor.cash.carsystem.bean.SearchInfo;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;
import com.belmedor.cash.carsystem.utils.AppUtil;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.DataUtil;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.RecordUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 类描述：模糊查询界面
 */
public class SearchActivity extends Base2Activity implements View.OnClickListener {
    private EditText editSearch;
    private ListView listview_result;
    private ImageButton btnBack;
    private RecordUtil recordUtil;
    private Context context;
    /**
     * Upper-cased input used as the station keyword. It is set on each non-empty edit and read
     * only when a line reply arrives, so it holds the latest text rather than the text that line
     * query was sent with.
     */
    private String searchText;
    /**
     * The station-query thread in flight. Each line reply interrupts it before replacing it, so an
     * older thread's result is dropped if the interrupt lands before its check.
     */
    private QueryRunnable searchThread;
    /**
     * Upper-cased input sent to the line service as nameNo; it stays empty until the first
     * non-empty edit.
     */
    private String nameNo = "";

    private ProgressBar progressBar;
    private SearchResultAdapter searchResultAdapter;
    private LinearLayout lineAround, busWaitCollect;
    /**
     * City read from CollectRms. It scopes the line query, the history lookups and the entries
     * saved from station results.
     */
    private String cityId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_search);
        // cityId is loaded before initEvent so that any later query or history lookup already has
        // the city.
        CollectRms rms =new CollectRms(context);
        cityId=rms.loadData("cityId");
        getViews();
        initEvent();
    }

    private void getViews() {
        listview_result = (ListView) findViewById(R.id.listView_result);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        editSearch = (EditText) findViewById(R.id.et_inputLine);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        lineAround = (LinearLayout) findViewById(R.id.btn_line_around);
        busWaitCollect = (LinearLayout) findViewById(R.id.btn_buswaitCollect);
        recordUtil = new RecordUtil(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initEvent() {
        btnBack.setOnClickListener(this);
        editSearch.addTextChangedListener(textWatcher);
        editSearch.setOnEditorActionListener(mOnEditorActionListener);
        listview_result.setOnItemClickListener(mOnItemClickListener);
        listview_result.setAdapter(new HistorySearchInfoAdapter(context));
        // When the showvoice extra is set, the voice dialog opens as soon as the screen is built.
        boolean showVoice = getIntent().getBooleanExtra("showvoice", false);
        if (showVoice) {
            recordUtil.showVoiceDialog();
        }
        lineAround.setOnClickListener(this);
        busWaitCollect.setOnClickListener(this);
        findViewById(R.id.btn_poi_around).setOnClickListener(this);
    }

    /**
     * Reports whether history already holds an entry with this name in the current city; the click
     * handler uses it to avoid saving a duplicate.
     */
    public boolean historyIssaved(String name) {
        // escape quotes so the values cannot break the where clause
        List<SearchInfo> list = finalDb.findAllByWhere(SearchInfo.class,
                "name = '" + escapeSql(name) + "' and cityId = '" + escapeSql(cityId) + "'");
        return list.size() > 0;
    }

    /**
     * Doubles single quotes for use inside a quoted SQL literal, so O'Neil becomes O''Neil; a null
     * value becomes the text null through String.valueOf.
     */
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }


    /**
     * Runs on the main thread and drives the search in steps. Message 3 marks the end of the
     * typing delay, 1 carries the line results, and 4 carries the station result together with the
     * line list it should extend.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<SearchInfo> tempData;
            switch (msg.what) {
                case 1:
                    // Each line becomes a type 0 entry holding its name, city and line number; the
                    // click handler sends type 0 entries to the bus-wait screen.
                    ArrayList<QueryLineBean.DataBean.ResultBean> lines= (ArrayList<QueryLineBean.DataBean.ResultBean>) msg.obj;
                    tempData=new ArrayList<>();
                    try {
                        for (int i = 0; i < lines.size(); i++) {
                            SearchInfo item=new SearchInfo();
                            item.setType(0);
                            item.setName(lines.get(i).getLineName());
                            item.setCityId(lines.get(i).getCityId()+"");
                            item.setLineNo(lines.get(i).getLineNo());
                            tempData.add(item);
                        }
                        //排序
                        Collections.sort(tempData, new Comparator<SearchInfo>() {
                            @Override
                            public int compare(SearchInfo lhs, SearchInfo rhs) {
                                String preSi = lhs.getName();
                                String sufSi = rhs.getName();
                                return preSi.length() - sufSi.length();
                            }
                        });

                        searchResultAdapter = new SearchResultAdapter(tempData, context);
                        // A box cleared while the query ran keeps the history list on screen.
                        if (!TextUtils.isEmpty(editSearch.getText().toString())) {
                            listview_result.setAdapter(searchResultAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This sits in finally so the station query runs even if building the line
                        // list threw. It searches for the current searchText and receives
                        // tempData, so stations are appended after the lines.
                        if (searchThread != null) {
                            searchThread.interrupt();
                        }
                        searchThread = new QueryRunnable(searchText, tempData);
                        searchThread.start();
                    }
                    break;
                case 3:
                    queryAllLine();
                    break;
                case 4:
                    // The progress bar is hidden whether or not the query returned anything.
                    progressBar.setVisibility(View.INVISIBLE);
                    GetFeaturesResult queryResult = (GetFeaturesResult) msg.obj;
                    ArrayList<SearchInfo> resultList= (ArrayList<SearchInfo>) msg.getData().getSerializable("data");
                    if (queryResult != null&&queryResult.features!=null) {
                        for (int i = 0; i < queryResult.features.length; i++) {
                            Feature feature = queryResult.features[i];
                            // The fields are read in this order: name, address, x, y, station id.
                            String[] fieldValues = feature.fieldValues;
                            PoiInfo info = new PoiInfo();
                            info.name = fieldValues[0];
                            if (TextUtils.isEmpty(fieldValues[1])) {
                                info.address = "未获取详细信息";
                            } else {
                                info.address = fieldValues[1];
                            }
                            info.point2d = new Point2D(Double.parseDouble(fieldValues[2]), Double.parseDouble(fieldValues[3]));
                            info.stationId = fieldValues[4];
                            // Only names ending in the bus-stop suffix, in half- or full-width
                            // parentheses, are kept. The PoiInfo is stored as JSON in the entry's
                            // name, and the click handler decodes it back for type 1 entries.
                            if (info.name.endsWith("(公交站点)")||info.name.endsWith("（公交站点）")){
                                SearchInfo item=new SearchInfo();
                                item.setType(1);
                                item.setName(new Gson().toJson(info));
                                item.setCityId(cityId);
                                resultList.add(item);
                            }
                        }
                    }
                    // As in the line step, results replace the list only while the box is
                    // non-empty. An empty combined list of lines and stations raises the no-match
                    // toast.
                    if(!TextUtils.isEmpty(editSearch.getText().toString())){
                        searchResultAdapter=new SearchResultAdapter(resultList,context);
                        listview_result.setAdapter(searchResultAdapter);
                        if (resultList.size()<1){
                            showShortToast("未匹配出相关数据");
                        }
                    }
            }
        }
    };
    /**
     * Saves the chosen entry to history unless its name already exists for this city. It then
     * opens the entry's screen and closes this one.
     */
    private android.widget.AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is looked up in the list shown: the search results, or the history once
            // the box is cleared.
            if (listview_result.getAdapter() != null && listview_result.getCount() > 0) {
                SearchInfo searchInfo = (SearchInfo) listview_result.getAdapter().getItem(position);
                if(!historyIssaved(searchInfo.getName())){
                    finalDb.save(searchInfo);
                }
                Intent intent = new Intent();
                // Type 0 opens the bus-wait screen for the line, with direction 0 and station -1.
                // Type 1 rebuilds the PoiInfo from the JSON in the name and opens that station's
                // line list.
                switch (searchInfo.getType()){
                    case 0:
                        intent.putExtra("line_no", searchInfo.getLineNo());
                        intent.putExtra("name",searchInfo.getName());
                        intent.putExtra("isUpDown", 0);
                        intent.putExtra("stationNum", -1);
                        intent.setClass(context, BusWaitActivity.class);
                        break;
                    case 1:
                        PoiInfo poinfo=new Gson().fromJson(searchInfo.getName(), PoiInfo.class);
                        intent.putExtra("name",poinfo.name);
                        intent.putExtra("stationId",poinfo.stationId);
                        intent.setClass(context,StationLineActivity.class);
                        break;
                }
                startActivity(intent);
                // finish removes the search screen, so pressing Back on the opened screen does not
                // return here.
                finish();
            }
        }
    };
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean isDone = false;
            // Accepts Send from this box, Done from any view, or an Enter key-down; other actions
            // return false and are left to the system.
            if ((editSearch.getId() == v.getId() && actionId == EditorInfo.IME_ACTION_SEND) || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                if (listview_result.getAdapter() != null && listview_result.getCount() > 0) {
                     // Acts as a tap on the first row, so the top result or history entry is
                     // opened. The handler never reads parent or view, which is why null is
                     // passed.
                     mOnItemClickListener.onItemClick(null, null, 0,0);
                    isDone = true;
                }
            }
            return isDone;
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            // Without a network, no search is scheduled and the list stays as it is.
            if(!AppUtil.isNetworkAvailable(context)){
                showShortToast(getString(R.string.net_error));
            }else{
                if (!TextUtils.isEmpty(str)) {
                    searchText = str.toUpperCase();
                    nameNo =str.toUpperCase();
                    // Each edit cancels the pending message 3 and schedules a new one. Typing K,
                    // K1 and K12 less than 500 ms apart therefore sends only one query, for K12.
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 500L);

                } else {
                    // Cleared text shows the history list at once, with no network call; a pending
                    // search is dropped.
                    handler.removeMessages(3);
                    listview_result.setAdapter(new HistorySearchInfoAdapter(context));
                }
            }
        }
    };


    /**
     * 根据cityId查询线路数据
     * 线路赛选
     */
    protected void queryAllLine() {
        // The reply's data.result list is posted as message 1. A failure only shows a toast, so
        // neither the list nor the station query is updated.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId", cityId);
        params.addQueryStringParameter("nameNo", nameNo);
        HttpUtil.get(NetUtils.GET_QUERY_LINE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson =new Gson();
                QueryLineBean queryLineBean = gson.fromJson(responseInfo.result, QueryLineBean.class);
                Message msg=new Message();
                msg.what=1;
                msg.obj=queryLineBean.getData().getResult();
                handler.sendMessage(msg);
            }
            @Override
            public void onFailure(HttpException e, String s) {
               showShortToast(getString(R.string.net_error));
            }
        });
    }


    /**
     * Runs the station query off the main thread.
     */
    class QueryRunnable extends Thread {
        String keyword;
        ArrayList<SearchInfo> tempData;
        public QueryRunnable(String keyword, ArrayList<SearchInfo> tempData) {
            this.keyword = keyword;
            this.tempData=tempData;
        }
        @Override
        public void run() {
            // The station query runs synchronously on this thread.
            GetFeaturesResult queryResult = new DataUtil().excute_geoSQL(keyword,context);
            // interrupted() tests this thread, so an interrupt from a newer search or from
            // onDestroy that arrives before this point keeps the stale result from the handler.
            if (!interrupted()) {
                Message msg = new Message();
                msg.what = 4;
                msg.obj = queryResult;
                Bundle bundle=new Bundle();
                // The line list travels in the Bundle so the handler can append stations to it.
                bundle.putSerializable("data",tempData);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps a running station query from posting to a closed screen, provided the interrupt
        // arrives before its check.
        if (searchThread != null) {
            searchThread.interrupt();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        editSearch.clearFocus();//隐藏键盘
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_line_around:
                // The nearby-line screen opens only when LocationUtil reports a location;
                // otherwise a toast asks about permission or signal.
                if (LocationUtil.isLocation) {
                    startActivity(new Intent(context, NearLineActivity.class));
                } else {
                    Toast.makeText(context, "未开通定位权限或信号不好，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_poi_around:
                // The nearby-POI map opens in map-search mode with a fixed search text naming two
                // kinds of lodging.
                startActivity(new Intent(context, PoiMapSearchActivity.class)
                        .putExtra("type", PoiMapSearchActivity.TYPE_MAPSEARCH).putExtra("searchtext", "星级宾馆,公寓"));
                break;
            case R.id.btn_buswaitCollect:
                startActivity(new Intent(context, BuswaitCollectActivity.class));
                break;
        }
    }

}
