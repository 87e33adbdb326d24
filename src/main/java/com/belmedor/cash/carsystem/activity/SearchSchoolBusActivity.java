/*
 * Searches school bus lines for the school passed as the nowShowSchool extra, in the city stored
 * under cityId. While the box is empty, the list shows history saved in FinalDb for that school
 * and city, with a footer whose delete text clears it. Each edit restarts a one-second delay. When
 * it ends, the text is sent to the school-bus search, or the history is reloaded if the box is
 * empty. The handler merges the car and line results from each reply into busList, and tapping a
 * row saves it to history if new and opens the bus screen for that line.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.SchoolBusListAdapter;
import com.belmedor.cash.carsystem.bean.CarNoMapBean;
import com.belmedor.cash.carsystem.bean.SchoolBean;
import com.belmedor.cash.carsystem.bean.SchoolBusSearchBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class SearchSchoolBusActivity extends BaseActivity {


    private String schoolId;
    private String cityId;
    private FinalDb finalDb;
    private SchoolBusListAdapter schoolBusListAdapter;
    @BindView(R.id.editText_place)
    EditText editTextPlace;
    private View footView;
    /**
     * School supplied by the caller. Its id scopes the search and the history, and the whole
     * object is forwarded to the bus screen.
     */
    private SchoolBean.DataBean.ResultBean nowShowSchool;

    @BindView(R.id.rcv_school_bus)
    RecyclerView rcvSchoolBus;
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, then
     * notifyDataSetChanged redraws the rows.
     */
    private List<CarNoMapBean> busList = new ArrayList<>();


    @Override
    public int getLayoutResId() {
        return R.layout.activity_search_school_bus;
    }

    @Override
    public void initView() {
        finalDb = FinalDb.create(ctx);
        cityId = rms.loadData("cityId");
        // Footer shown only under the history. Its delete text is routed to this class's onClick.
        footView = View.inflate(ctx, R.layout.rcv_history_item, null);
        TextView tv_delete = (TextView) footView.findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        nowShowSchool= (SchoolBean.DataBean.ResultBean) getIntent().getSerializableExtra("nowShowSchool");
        // getId is called on the extra directly, so the caller must supply nowShowSchool.
        schoolId = nowShowSchool.getId();
        initRecycleView();
    }

    private void initRecycleView() {
        rcvSchoolBus.setLayoutManager(new LinearLayoutManager(ctx));
        schoolBusListAdapter = new SchoolBusListAdapter(R.layout.rcv_item_school_bus, busList, ctx);
        rcvSchoolBus.setAdapter(schoolBusListAdapter);
    }



    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://搜索
                    if (!busList.isEmpty()) {
                        busList.clear();
                    }
                    SchoolBusSearchBean.DataBean schoolBuses = (SchoolBusSearchBean.DataBean) msg.obj;
                    List<CarNoMapBean> carNoMap = schoolBuses.getCarNoMap();
                    List<SchoolBusSearchBean.DataBean.LineMapBean> lineMap = schoolBuses.getLineMap();
                    // Line matches become CarNoMapBean entries with only lineBus and type set.
                    // They are appended after the car matches, so both kinds share one list.
                    for (SchoolBusSearchBean.DataBean.LineMapBean lineMapBean : lineMap) {
                        CarNoMapBean carNoMapBean = new CarNoMapBean();
                        carNoMapBean.setLineBus(lineMapBean.getLineBus());
                        carNoMapBean.setType(lineMapBean.getType());
                        carNoMap.add(carNoMapBean);
                    }
                    // The toast appears only when both the car list and the line list were empty.
                    if (carNoMap.isEmpty()) {
                        toast("没有相关数据，请重试！");
                    }
                    busList.addAll(carNoMap);

                    // Search results never show the history footer.
                    schoolBusListAdapter.removeAllFooterView();
                    schoolBusListAdapter.notifyDataSetChanged();

                    break;
                case 2://填写间隔
                    String keyword = (String) msg.obj;
                    // An empty text means the box was cleared, so history is reloaded instead of
                    // running a search.
                    if ("".equals(keyword)) {
                        initData();
                    } else {
                        searchSchoolBus(keyword);
                    }

                    break;
            }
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
            Message message = new Message();
            if (!TextUtils.isEmpty(str)) {
                message.obj = str;
            } else {
                message.obj = "";
            }
            message.what = 2;
            // Removing the pending message 2 first means only the text present one second after
            // the last edit is acted on. A cleared box also waits that second before the history
            // returns.
            handler.removeMessages(2);
            handler.sendMessageDelayed(message, 1000);
        }
    };

    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            CarNoMapBean carNoMapBean = (CarNoMapBean) adapter.getItem(position);
            // School and city are set on the bean before the check and save, so initData can find
            // the saved row by them later.
            carNoMapBean.setCityId(cityId);
            carNoMapBean.setSchoolId(schoolId);
            if (!historyIssaved(carNoMapBean)) {
                finalDb.save(carNoMapBean);
            }
            Intent intent = new Intent(ctx, SchoolBusActivity.class);
            intent.putExtra("lineBus",carNoMapBean.getLineBus());
            intent.putExtra("type",carNoMapBean.getType());
            intent.putExtra("nowShowSchool",nowShowSchool);
            startActivity(intent);
        }
    };

    @Override
    public void initListener() {
        editTextPlace.addTextChangedListener(textWatcher);
        schoolBusListAdapter.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initData() {
        // Loads history rows for this city and school only. When there are none, the footer is
        // dropped so no delete control is shown.
        List<CarNoMapBean> list = finalDb.findAllByWhere(CarNoMapBean.class, "cityId = '" + escapeSql(cityId) + "' and schoolId = '"+escapeSql(schoolId)+"'");
        if (list.isEmpty()){
            schoolBusListAdapter.removeAllFooterView();
        }else{
            // The footer may still be shown from before (history shown again, or a search failed).
            schoolBusListAdapter.removeAllFooterView();
            schoolBusListAdapter.addFooterView(footView);
        }
        if (!busList.isEmpty()){
            busList.clear();
        }
        busList.addAll(list);
        schoolBusListAdapter.notifyDataSetChanged();
    }

    private void searchSchoolBus(String keyword) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lineBus", keyword);
        params.addQueryStringParameter("cityId", cityId);
        params.addQueryStringParameter("id", schoolId);
        // The reply's data is posted as message 1. A failure shows a toast and leaves the current
        // list as it is.
        HttpUtil.get(NetUtils.SEARCH_SCHOOL_BUS, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                SchoolBusSearchBean schoolBusSearchBean = gson.fromJson(responseInfo.result, SchoolBusSearchBean.class);
                SchoolBusSearchBean.DataBean data = schoolBusSearchBean.getData();
                Message message = new Message();
                message.obj = data;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                toast(getString(R.string.net_error));
            }
        });
    }

    @OnClick({R.id.btn_back})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_delete:
                // Deletes all history for this city and school, then empties the list and removes
                // the footer in one step.
                finalDb.deleteByWhere(CarNoMapBean.class, "cityId = '" + escapeSql(cityId) + "' and schoolId = '" + escapeSql(schoolId) + "'");
                busList.clear();
                schoolBusListAdapter.removeAllFooterView();
                schoolBusListAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * True when history already holds a row with the same line, type and school in the current
     * city, so the same line under another type is saved separately.
     */
    public boolean historyIssaved(CarNoMapBean carNoMapBean) {
        // escape quotes so the values cannot break the where clause
        List<CarNoMapBean> list = finalDb.findAllByWhere(CarNoMapBean.class, "lineBus = '" + escapeSql(carNoMapBean.getLineBus()) + "' and type = '" + escapeSql(carNoMapBean.getType()) + "' and schoolId = '" + escapeSql(carNoMapBean.getSchoolId()) + "' and cityId = '" + escapeSql(cityId) + "'");
        return list.size() > 0 ;
    }

    /**
     * Doubles single quotes so the value stays inside its quoted literal, for example O'Neil
     * becomes O''Neil; a null value becomes the text null.
     */
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A search still waiting for the typing pause is not sent.
        handler.removeCallbacksAndMessages(null);
    }
}
