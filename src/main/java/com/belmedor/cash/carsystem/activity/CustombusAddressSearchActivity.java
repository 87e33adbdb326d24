/*
 * Lets the user pick a custom bus station. It queries streets for the stored cityId, and the
 * handler parses the reply into a map from street name to station names. The street names go into
 * a list sorted by pinyin initial. Picking a letter on the side bar scrolls to the first street
 * with that initial. Tapping a street opens a dialog listing its stations, and choosing one
 * returns it as the "name" extra with RESULT_OK. A progress dialog appears when the request starts
 * and is dismissed when the request fails or when the handler finishes.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.gjiazhe.wavesidebar.WaveSideBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.CustomStationAdapter;
import com.belmedor.cash.carsystem.adapter.SimpleListDialogAdapter;
import com.belmedor.cash.carsystem.dialog.SimpleListDialog;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CustombusAddressSearchActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_contacts)
    RecyclerView rvContacts;
    @BindView(R.id.side_bar)
    WaveSideBar sideBar;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    private CustomStationAdapter stationAdapter;
    /**
     * Street names, shared with stationAdapter as its rows; onSuccess clears it and the handler
     * refills it.
     */
    List<String> list = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Street-to-stations map from the last parse, read by onItemClick. It is null after a failed
     * parse, and the empty layout is then shown in place of the list.
     */
    private HashMap<String, List<String>> map;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_custombus_address_search;
    }

    @Override
    public void initView() {
        // The empty layout stays hidden until a request or parse fails.
        llEmpty.setVisibility(View.GONE);
        initRecycleView();
    }

    /**
     * 初始化RecycleView
     */
    private void initRecycleView() {
        rvContacts.setLayoutManager(new LinearLayoutManager(ctx));
        stationAdapter = new CustomStationAdapter(R.layout.rcv_citylist_item,list, ctx);
        rvContacts.setAdapter(stationAdapter);
    }

    @Override
    public void initListener() {
        // Wires the side bar to scrolling by initial, and list taps to this activity's
        // onItemClick.
        sideBar.setOnSelectIndexItemListener(indexItemListener);
        stationAdapter.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
      queryStations();
    }

    @Override
    @OnClick({R.id.btn_back, R.id.ll_empty})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_empty:
                initData();
                break;
        }
    }

    /**
     * 用于处理列表数据,转换成HashMap
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 is the only code used; queryStations' onSuccess sends it with the raw
                // response body.
                case 1:
                    String result = (String) msg.obj;
                    // The response body must be a JSON object mapping each street to an array of
                    // station names. A null or failed parse shows the empty layout, which acts as a
                    // retry button.
                    try {
                        map = new Gson().fromJson(result, new TypeToken<HashMap<String, List<String>>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                        map = null;
                    }
                    if (map == null) {
                        progressDialog.dismiss();
                        llEmpty.setVisibility(View.VISIBLE);
                        return;
                    }else {
                        llEmpty.setVisibility(View.GONE);
                    }
                    // HashMap key order is unspecified, so the keys are only ordered by the sort
                    // below.
                    for (String key : map.keySet()) {
                        list.add(key);
                    }
                    // 按拼音首字母排序
                    Collections.sort(list, new Comparator<String>() {
                        // Compares only the first letter of each name's short pinyin, using an
                        // English collator. Two streets whose pinyin both starts with "b" compare
                        // equal, and the stable Collections.sort keeps their order from the key
                        // loop. An initial left empty by a conversion exception sorts before every
                        // letter.
                        @Override
                        public int compare(String o1, String o2) {
                            String initial1 = "";
                            String initial2 = "";
                            try {
                                initial1 = "" + PinyinHelper.getShortPinyin(o1).charAt(0);
                                initial2 = "" + PinyinHelper.getShortPinyin(o2).charAt(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return Collator.getInstance(Locale.ENGLISH).compare(initial1, initial2);
                        }
                    });
                    // Refreshes the rows, then closes the dialog shown in onStart.
                    stationAdapter.notifyDataSetChanged();
                    progressDialog.dismiss() ;
                    break;
            }
        }
    };

    private void queryStations() {
        RequestParams params = new RequestParams();
        // Asks for the streets of the city id held in stored data.
        params.addQueryStringParameter("cityId",rms.loadData("cityId"));
        HttpUtil.get(NetUtils.url_listStreet, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Clearing here, before the handler appends the keys, keeps a retry from
                // duplicating streets.
                list.clear();
                try {
                    // Only the raw body is passed on; parsing and list building run in
                    // handleMessage.
                    Message message = new Message();
                    message.obj = responseInfo.result;
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    llEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                progressDialog.dismiss();
                llEmpty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog = showProgressDialog(null, "正在加载，请稍候！", null);
            }
        });
    }

    /**
     * 右侧边栏导航区域导航字母的监听器
     */
    private WaveSideBar.OnSelectIndexItemListener indexItemListener = new WaveSideBar.OnSelectIndexItemListener() {
        @Override
        public void onSelectIndexItem(String index) {
            // Scans the sorted list for the first street whose upper-cased pinyin initial equals
            // the selected letter, and scrolls it to the top with offset 0. If streets 0 to 2
            // start with A and street 3 starts with B, selecting "B" puts position 3 at the top.
            // If no street matches, nothing scrolls.
            for (int i = 0; i < list.size(); i++) {
                String initial = null;
                try {
                    initial = ""+PinyinHelper.getShortPinyin(list.get(i)).charAt(0);
                    initial = initial.toUpperCase();
                } catch (PinyinException e) {
                    e.printStackTrace();
                }
                if (initial.equals(index)) {
                    ((LinearLayoutManager) rvContacts.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        }
    };

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The tapped position indexes the sorted street list, and the street name looks up its
        // station list in map.
        final List<String> stationList = map.get(list.get(position));
        SimpleListDialog mDialog = new SimpleListDialog(ctx);
        mDialog.setTitle("选择街道途经站点");
        mDialog.setTitleLineVisibility(View.GONE);
        mDialog.setAdapter(new SimpleListDialogAdapter(ctx, stationList));
        // The position passed to this listener is an index into stationList, the dialog's rows,
        // not into the street list.
        mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //返回所选站点
                CustombusAddressSearchActivity.this.setResult(RESULT_OK, new Intent(){{
                    // The chosen station name goes back to the caller under the "name" extra, and
                    // then this screen finishes.
                    putExtra("name",stationList.get(position));
                }});
                CustombusAddressSearchActivity.this.finish();
            }
        });
        mDialog.show();
    }
}
