/*
 * Bus transfer query screen: the user sets a start and an end, and a route search runs on a worker
 * thread against a map service URL built from the stored cityNo. Start and end come from the
 * receiver's update broadcast, from home and company addresses stored as TrafficInfo JSON under
 * "home" and "company", or from history rows listed under a header view in lvResult. startQuery
 * checks that location is ready, calls TrafficTransferUtil, then on the UI thread opens a walking
 * map, or saves a new history row and opens TransferSolutionsListActivity, or shows a toast.
 * startQuery depends on progressDialog and historyAdapter, which initData creates.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.supermap.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.HistoryTransferAdapter;
import com.belmedor.cash.carsystem.adapter.SimpleListDialogAdapter;
import com.belmedor.cash.carsystem.bean.Historytransfer;
import com.belmedor.cash.carsystem.bean.TrafficInfo;
import com.belmedor.cash.carsystem.dialog.SimpleListDialog;
import com.belmedor.cash.carsystem.utils.AppUtil;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.TrafficTransferUtil;

import java.util.List;

/**
 * desc:公交换乘查询页面
 */

public class TransferActivity extends BaseActivity {

    @BindView(R.id.checkBox)
    CheckBox checkBox;
    @BindView(R.id.btn_query)
    Button btnQuery;
    @BindView(R.id.et_inputStart)
    TextView etInputStart;
    @BindView(R.id.et_inputEnd)
    TextView etInputEnd;
    @BindView(R.id.btn_change)
    ImageButton btnChange;
    @BindView(R.id.lv_result)
    ListView lvResult;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Labels in the inflated header view, filled by setHome and setCompany from the stored
     * addresses.
     */
    private TextView tvHome;
    private TextView tvCompany;
    private TrafficInfo startInfo;//起点对象
    private TrafficInfo endInfo;//终点对象

    /**
     * CODE_START and CODE_END are sent as the "startorend" extra to the chooser screen and are the
     * values the receiver switches on to set the start or the end.
     */
    public static final int CODE_START = 0;
    public static final int CODE_END = 1;
    public static final int CODE_HOME = 2;
    public static final int CODE_COMPANY = 3;

    private HistoryTransferAdapter historyAdapter;//历史记录适配器

    private String cityId;
    //    主页
    private ImageButton imgHome;
    //    单位
    private ImageButton imgCompany;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_transfer;
    }

    @Override
    public void initView() {
        setSupportActionBar(toolbar);
        // Read once and reused for the default start point, the history adapter, new history rows
        // and the duplicate history check.
        cityId = rms.loadData("cityId");

        //注册自定义广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.setCommonAddressBroadcast);
        filter.addAction(Constants.updateBroadcast);
        // Registered here and unregistered in onDestroy; the two must stay paired, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(receiver, filter);
        initTopview();
    }

    private void initTopview() {
        // Inflated without a parent and added as the list header, so lvResult positions are
        // shifted by one relative to historyAdapter.
        View transfer_topview = View.inflate(ctx, R.layout.transfer_topview, null);
//        初始化界面控件
        imgHome = (ImageButton) transfer_topview.findViewById(R.id.image_homeset);
        imgCompany = (ImageButton) transfer_topview.findViewById(R.id.image_companyset);
        tvHome = (TextView) transfer_topview.findViewById(R.id.tv_home);
        tvCompany = (TextView) transfer_topview.findViewById(R.id.tv_company);
        //主页点击事件
        transfer_topview.findViewById(R.id.layout_home).setOnClickListener(this);
        //单位点击事件
        transfer_topview.findViewById(R.id.layout_company).setOnClickListener(this);
        imgHome.setOnClickListener(this);
        imgCompany.setOnClickListener(this);

        lvResult.addHeaderView(transfer_topview);
        setHome();
        setCompany();
    }

    @Override
    public void initListener() {

//        修改常用地址监听事件
        imgHome.setOnClickListener(this);
        imgCompany.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void initData() {
        gson = new Gson();
        // The default start is the placeholder named 我的位置 (my location); startQuery checks for
        // this exact name before running a query.
        startInfo = new TrafficInfo();
        startInfo.setName("我的位置");
        startInfo.setCityId(cityId);
        etInputStart.setText(startInfo.getName());
        historyAdapter = new HistoryTransferAdapter(ctx, cityId);
        lvResult.setAdapter(historyAdapter);
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so history items start at 1; tapping position 3
                // reads adapter item 2.
                if (position > 0) {
                    Historytransfer historytransfer = (Historytransfer) historyAdapter.getItem(position - 1);
                    // History rows keep the start and end as TrafficInfo JSON, written by
                    // startQuery, so they are parsed back here and the query is run again.
                    startInfo = gson.fromJson(historytransfer.getStartStation(), TrafficInfo.class);
                    endInfo = gson.fromJson(historytransfer.getEndStation(), TrafficInfo.class);
                    etInputStart.setText(startInfo.getName());
                    etInputEnd.setText(endInfo.getName());
                    startQuery(startInfo, endInfo);
                }
            }
        });
        // Created here, and startQuery calls show on it, so no query can run before initData.
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("正在查询，请稍后...");
    }

    private ProgressDialog progressDialog;

    private Gson gson;

    @OnClick({R.id.btn_query, R.id.et_inputStart, R.id.et_inputEnd, R.id.btn_change})
    @Override
    public void onClick(View view) {
        // One intent serves the chooser branches; the home and company branches replace it with
        // their own.
        Intent intent = new Intent();
        switch (view.getId()) {
            /*查询的跳转*/
            case R.id.btn_query:
                verification();
                break;
            /*当点击出发点的时候跳转到选择出发点的界面*/
            case R.id.et_inputStart:
                intent.putExtra("startorend", CODE_START);
                intent.setClass(ctx, TransferChooseActivity.class);
                startActivityForResult(intent, 0);
                break;

            /*当点击目的地的时候跳转到选择目的地的界面*/
            case R.id.et_inputEnd:
                intent.putExtra("startorend", CODE_END);
                intent.setClass(ctx, TransferChooseActivity.class);
                startActivityForResult(intent, 1);
                break;

            /*启始点的颠倒位置*/
            case R.id.btn_change:
                // Swaps the two points; endInfo is null until an end is chosen, so either side may
                // be null and its field is then cleared by setting null text.
                TrafficInfo temp = startInfo;
                startInfo = endInfo;
                endInfo = temp;
                if (startInfo != null) {
                    etInputStart.setText(startInfo.getName());
                } else {
                    etInputStart.setText(null);
                }
                if (endInfo != null) {
                    etInputEnd.setText(endInfo.getName());
                } else {
                    etInputEnd.setText(null);
                }
                break;

            /*查询到主页的路线，未设置时跳转设置*/
            case R.id.layout_home:
                // 0 means home and 1 means company in the "commonaddress" extra, the same codes
                // that showDialogs and the receiver use; an empty value opens the setup screen,
                // otherwise the route runs from my location to the saved home.
                String home = rms.loadData("home");
                if (TextUtils.isEmpty(home)) {
                    intent = new Intent(ctx, SetCommenAddressActivity.class);
                    intent.putExtra("commonaddress", 0);
                    startActivity(intent);
                } else {
                    endInfo = new Gson().fromJson(home, TrafficInfo.class);
                    startInfo = new TrafficInfo();
                    startInfo.setName("我的位置");
                    startInfo.setCityId(cityId);
                    etInputStart.setText(startInfo.getName());
                    etInputEnd.setText(endInfo.getName());
                    startQuery(startInfo, endInfo);
                }
                break;
            /*查询到单位的路线，未设置时跳转设置*/
            case R.id.layout_company:
                // Same flow as the home case, using the "company" key and code 1.
                String company = rms.loadData("company");
                if (TextUtils.isEmpty(company)) {
                    intent = new Intent(ctx, SetCommenAddressActivity.class);
                    intent.putExtra("commonaddress", 1);
                    startActivity(intent);
                } else {
                    endInfo = new Gson().fromJson(company, TrafficInfo.class);
                    startInfo = new TrafficInfo();
                    startInfo.setName("我的位置");
                    startInfo.setCityId(cityId);
                    etInputStart.setText(startInfo.getName());
                    etInputEnd.setText(endInfo.getName());
                    startQuery(startInfo, endInfo);
                }
                break;

            case R.id.image_companyset:
                showDialogs(1);
                break;
            case R.id.image_homeset:
                showDialogs(0);
                break;
        }
    }

    /**
     * Offers two actions in adapter order, so position 0 deletes and position 1 edits;
     * commonAddress 0 targets home and 1 targets company.
     */
    private void showDialogs(final int commonAddress) {//显示修改常用地址的dialog
        final SimpleListDialog mDialog = new SimpleListDialog(ctx);
        mDialog.setTitle("您要选择的操作是");
        mDialog.setTitleLineVisibility(View.GONE);
        mDialog.setAdapter(new SimpleListDialogAdapter(ctx, "删除", "编辑"));
        mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        // After removing the stored address, the header refresh clears the label
                        // and hides the edit icon.
                        rms.removeData(commonAddress == 0 ? "home" : "company");
                        if (commonAddress == 0) {
                            setHome();
                        } else {
                            setCompany();
                        }
                        break;

                    case 1:
                        Intent intent = new Intent(ctx, SetCommenAddressActivity.class);
                        intent.putExtra("commonaddress", commonAddress);
                        startActivity(intent);
                        break;
                }
            }
        });
        mDialog.show();
    }

    /*
     进行输入起点和终点的验证
     */
    public void verification() {
        // Only ASCII spaces are removed before comparing, so " A B " becomes "AB"; tabs and
        // full-width spaces stay.
        String startStation = etInputStart.getText().toString().replaceAll(" ", "");//出发点
        String endStation = etInputEnd.getText().toString().replaceAll(" ", "");//目的地

        //----------------对起点和终点异常处理--------------------------
        if ("".equals(startStation) || "".equals(endStation)) {
            toast("输入的站点不能为空");
        } else if (startStation.equals(endStation) && !startStation.equals("地图选点")) {
            toast("起始站点不能相同");
        } else {

            // The query uses the stored startInfo and endInfo objects; the text checks above only
            // look at the labels.
            startQuery(startInfo, endInfo);
        }

    }

    public void setStart(TrafficInfo trafficInfo) {//设置起点并且显示起点在控件上
        startInfo = trafficInfo;
        etInputStart.setText(trafficInfo.getName());
    }

    /**
     * Unlike setStart, setting the end also runs verification, so choosing a destination starts a
     * query at once when the inputs pass.
     */
    public void setEnd(TrafficInfo trafficInfo) {//设置终点并且显示终点在控件上
        endInfo = trafficInfo;
        etInputEnd.setText(trafficInfo.getName());
        verification();
    }

    /**
     * 初始化设置主页
     */
    public void setHome() {
        // Parses the stored JSON for its name; with nothing stored the label is cleared and the
        // edit icon made INVISIBLE, which keeps its space in the header.
        String home = rms.loadData("home");
        if (!TextUtils.isEmpty(home)) {
            TrafficInfo info = new Gson().fromJson(home, TrafficInfo.class);
            tvHome.setText(info.getName());
            imgHome.setVisibility(View.VISIBLE);
        } else {
            tvHome.setText(null);
            imgHome.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化设置公司
     */
    public void setCompany() {
        String company = rms.loadData("company");
        if (!TextUtils.isEmpty(company)) {
            TrafficInfo info = new Gson().fromJson(company, TrafficInfo.class);
            tvCompany.setText(info.getName());
            imgCompany.setVisibility(View.VISIBLE);
        } else {
            tvCompany.setText(null);
            imgCompany.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 为指定起始点做公交查询
     */
    private void startQuery(final TrafficInfo startInfo, final TrafficInfo endInfo) {

        // The parameters shadow the fields. If either end is the my-location placeholder and
        // LocationUtil.isLocation is false, the query is refused with a toast.
        if ((startInfo.getName().equals("我的位置") || endInfo.getName().equals("我的位置")) && !LocationUtil.isLocation) {
            toast("定位中,请稍后操作");
        } else {
            // The query button stays disabled until the UI-thread callback below turns it back on.
            btnQuery.setClickable(false);
            progressDialog.show();
            //-----------------------查询路经的初始化创建-----------------------
            String cityNo = rms.loadData("cityNo");

            // For cityNo "X" this gives IP_MAP +
            // "/traffictransferanalyst-TMX/restjsr/traffictransferanalyst/transferNetwork-TMX"; a
            // missing cityNo puts its string form into both places.
            final String url = NetUtils.IP_MAP + "/traffictransferanalyst-TM" + cityNo + "/restjsr/traffictransferanalyst/transferNetwork-TM" + cityNo;//网络服务地址

            // The transfer analysis runs off the main thread; its result is kept in a field of
            // this thread and read by the runnable posted with runOnUiThread.
            new Thread() {

                private TrafficTransferUtil.SolutionsResult solutionsResult;

                @Override
                public void run() {
                    TransferTactic transferTactic = TransferTactic.LESS_TIME;//默认最省时策略

                    // The tactic is always LESS_TIME; the checkbox state is passed as the last
                    // argument and is read again when the results screen is opened.
                    solutionsResult = TrafficTransferUtil.excuteTransferAnalyst(ctx, url,
                            transferTactic,
                            startInfo,
                            endInfo,
                            checkBox.isChecked());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            btnQuery.setClickable(true);
                            // The network check comes first, so if the device is offline when the
                            // callback runs, only the network error toast is shown, whatever the
                            // result.
                            if (!AppUtil.isNetworkAvailable(ctx)) {
                                toast(getString(R.string.net_error));
                            } else if (solutionsResult != null && solutionsResult.suggestWalking) {
                                TrafficTransferUtil.openWalkingMapActivity(ctx, startInfo, endInfo);
                            } else if (solutionsResult != null
                                    && solutionsResult.groupNames.size() >= 1
                                    && solutionsResult.groupNames.size() == solutionsResult.pathsResults.size()) {
                                // A history row is written only when none has the same start name,
                                // end name and city, so repeated queries do not add duplicates.
                                if (! historyIssaved(startInfo, endInfo)) {
                                    //------------保存历史记录----------------------
                                    Historytransfer historytransfer = new Historytransfer();
                                    historytransfer.setStartStationName(startInfo.name);
                                    historytransfer.setEndStationName(endInfo.name);
                                    historytransfer.setStartStation(new Gson().toJson(startInfo));
                                    historytransfer.setEndStation(new Gson().toJson(endInfo));
                                    historytransfer.setCityId(cityId);
                                    finalDb.save(historytransfer);
                            //----------------------------------------------
                                    historyAdapter.update();
                                }
                                //-----------------------跳转到一个新的activity-----------------

                                    Intent intent = new Intent(ctx, TransferSolutionsListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("subway", checkBox.isChecked());
                                    // The whole result goes to the list screen as a Serializable,
                                    // together with the subway flag.
                                    bundle.putSerializable("result", solutionsResult);
                                    intent.putExtras(bundle);
                                    startActivity(intent);


                            } else {
                                toast(getString(R.string.no_transfer));
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Matches on the stored names and city. Single quotes are doubled, so O'Hare becomes O''Hare
     * in the query, and a null name becomes the text "null" through String.valueOf.
     */
    public boolean historyIssaved(TrafficInfo startInfo, TrafficInfo endInfo) {
        // 单引号转义，防止名称破坏查询语句
        List<Historytransfer> historytransfers = finalDb.findAllByWhere(Historytransfer.class,
                "startStationName = '"+String.valueOf(startInfo.getName()).replace("'", "''")+
                        "' and endStationName= '"+String.valueOf(endInfo.getName()).replace("'", "''")+
                        "' and cityId= '"+String.valueOf(cityId).replace("'", "''")+"'");
        if (historytransfers.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /* Receiver 监听事件
    * */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Dispatches on the action: the common-address broadcast refreshes the home or company
        // label, and the update broadcast sets the start or end from the TrafficInfo in the "name"
        // extra. A missing int extra defaults to 0, meaning home or start, and any other value is
        // ignored.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.setCommonAddressBroadcast)) {
                switch (intent.getIntExtra("commonaddress", 0)) {
                    case 0:
                        setHome();
                        break;
                    case 1:
                        setCompany();
                        break;
                }
            } else if (action.equals(Constants.updateBroadcast)) {
                switch (intent.getIntExtra("startorend", 0)) {
                    case CODE_START:
                        setStart((TrafficInfo) intent.getSerializableExtra("name"));
                        break;
                    case CODE_END:
                        // Setting the end this way also runs verification and may start a query.
                        setEnd((TrafficInfo) intent.getSerializableExtra("name"));
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView.
        unregisterReceiver(receiver);
    }
}
