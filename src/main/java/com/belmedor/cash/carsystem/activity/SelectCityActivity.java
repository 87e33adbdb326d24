/*
 * Lets the user pick a service city, either from a server list filtered by typed text or from the
 * city LocationUtil has found. The choice goes back to the caller with result code 100, and cityId
 * and cityNo are also saved through rms. Each request result reaches the handler as message 1,
 * which refills the shared result list, sorts it by first pinyin letter, rebuilds the side-bar
 * letters and refreshes the adapter that wraps that same list. Typing posts a delayed message 2
 * that reissues the request, and the refresh icon posts message 3 to reread the located city. The
 * side bar and goHome both read the sorted result list.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gjiazhe.wavesidebar.WaveSideBar;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.AllCityNameAdapter;
import com.belmedor.cash.carsystem.bean.AllCityBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

//切换城市页面
public class SelectCityActivity extends BaseActivity {

    private ProgressDialog dialog;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_refresh_cityname)
    ImageView iv_refresh_cityname;
    @BindView(R.id.et_search_city)
    EditText et_search_city;
    @BindView(R.id.side_bar)
    WaveSideBar sideBar;
    @BindView(R.id.tv_now_location)
    TextView tv_now_location;
    @BindView(R.id.rv_contacts)
    RecyclerView rvContacts;

    /**
     * Holds the located city name as last read from LocationUtil. goHome matches it against
     * result.
     */
    private String cityName;
    private String cityId,cityNo;
    private Context ctx;
    /**
     * Created on first use and then reused. Extras from a row pick and from goHome write the same
     * keys into it.
     */
    private Intent intent = null;
    private AllCityNameAdapter allCityNameAdapter;
    /**
     * This is the same list instance the adapter holds, so it is cleared and refilled in place,
     * never replaced.
     */
    private List<AllCityBean.DataBean.ResultBean> result = new ArrayList<>();
    /**
     * Holds the first pinyin letters of result in order. removeDuplicate trims it in place down to
     * the side-bar letters.
     */
    private List<String> pinyinList = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!result.isEmpty())
                        result.clear();
                    // msg.obj is the list taken from the Gson bean in getAllCityNameRequest.
                    result.addAll((List<AllCityBean.DataBean.ResultBean>) msg.obj);
                /*按字母排序*/
                    Collections.sort(result, new Comparator<AllCityBean.DataBean.ResultBean>() {
                        @Override
                        public int compare(AllCityBean.DataBean.ResultBean o1, AllCityBean.DataBean.ResultBean o2) {
                            String initial1 = o1.getAllPinyin();
                            String initial2 = o2.getAllPinyin();

                            initial1 =""+initial1.charAt(0);
                            initial2 = ""+initial2.charAt(0);
                            return Collator.getInstance(Locale.ENGLISH).compare(initial1, initial2);
                        }
                    });

                    pinyinList.clear();
                    for (int i = 0; i < result.size(); i++) {
                        pinyinList.add("" + result.get(i).getAllPinyin().charAt(0));
                    }
                    // Because the list is sorted first, each letter survives once in alphabetical
                    // order. For example, a,a,b,c,c becomes a,b,c.
                    List<String> sideBarList = removeDuplicate(pinyinList);
                    StringBuilder builder = new StringBuilder();

                    for (String index : sideBarList) {
                        builder.append(index).append(",");
                    }
                    // The trailing comma is dropped and the string is split again. Letters a and b
                    // give "a,b,", then "a,b", then the items A and B. An empty result leaves the
                    // side bar as it was.
                    if (builder.length() > 0) {
                        String letters = builder.toString().substring(0, builder.toString().length() - 1);
                        if (sideBar != null)
                            sideBar.setIndexItems(letters.toUpperCase().split(","));
                    }

                    allCityNameAdapter.notifyDataSetChanged();
                    // The same listener field is attached again on every load.
                    allCityNameAdapter.setOnItemClickListener(onItemClickListener);
                    break;
                case 2:
                    // The search text does not change the located city used by goHome.
                    String searchText = (String) msg.obj;
                    getAllCityNameRequest(searchText);
                    break;
                case 3:
                    // Only rereads what LocationUtil already holds, into the field cityName used by
                    // goHome as well.
                    if(TextUtils.isEmpty(LocationUtil.cityName)){
                        toast("抱歉，获取失败,请稍候再试！");
                    }else{
                        SelectCityActivity.this.cityName = LocationUtil.cityName;
                        if(tv_now_location!=null){
                            toast("定位成功！");
                            tv_now_location.setText(LocationUtil.cityName);
                        }
                    }
                    break;
            }
        }
    };

    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Builds the reply from the tapped row: its name, its cityId as a string and its
            // cityNo, under the keys goHome also uses. cityId and cityNo are saved before code 100
            // is returned.
            if (intent == null) {
                intent = new Intent();
            }
            AllCityBean.DataBean.ResultBean item = (AllCityBean.DataBean.ResultBean) adapter.getItem(position);
            intent.putExtra("name", item.getCityName());
            intent.putExtra("cityId", ""+item.getCityId());
            intent.putExtra("cityNo", item.getCityNo());

            rms.saveData("cityId",""+item.getCityId());
            rms.saveData("cityNo",item.getCityNo());

            setResult(100, intent);
            finish();
        }
    };

    private WaveSideBar.OnSelectIndexItemListener indexItemListener = new WaveSideBar.OnSelectIndexItemListener() {
        @Override
        public void onSelectIndexItem(String index) {
            // Scrolls to the first row whose upper-cased initial matches the tapped letter. That
            // row is the start of its group only because result is sorted by initial. A letter
            // with no row does nothing.
            for (int i = 0; i < result.size(); i++) {
                String pinyin = "" + result.get(i).getAllPinyin().charAt(0);
                pinyin = pinyin.toUpperCase();
                if (pinyin.equals(index)) {
                    ((LinearLayoutManager) rvContacts.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                    break;
                }
            }
        }
    };


    @Override
    public int getLayoutResId() {
        return R.layout.activity_select_city;
    }

    @Override
    public void initView() {
        ctx = SelectCityActivity.this;
        // cityName is read right after location starts, so it holds whatever LocationUtil already
        // has. An empty or null value shows the failure text, which later blocks taps on that
        // label.
        LocationUtil.startLoction(this);
        toolbar.setTitle("切换城市");
        setSupportActionBar(toolbar);
        cityName = LocationUtil.cityName;
        if ("".equals(cityName) || cityName == null)
            tv_now_location.setText("获取失败");
        else
            tv_now_location.setText(cityName);

        rvContacts.setLayoutManager(new LinearLayoutManager(ctx));
        // The adapter wraps result directly, which is why message 1 refills that list in place.
        allCityNameAdapter = new AllCityNameAdapter(R.layout.rcv_citylist_item, result);
        rvContacts.setAdapter(allCityNameAdapter);
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(onClickListener);
        sideBar.setOnSelectIndexItemListener(indexItemListener);
        et_search_city.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData() {
        // The first load sends an empty nameAlphabet. Later loads send the typed text.
        getAllCityNameRequest("");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    //搜索城市名字
    private void getAllCityNameRequest(String nameAlphabet) {
        // Each request shows a new dialog and points the field at it. The callback dismisses
        // whichever dialog the field holds when it runs.
        dialog = showProgressDialog(null, "正在加载，请稍候！", null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("nameAlphabet", nameAlphabet);
        HttpUtil.get(NetUtils.GET_QUERY_CITYNAME, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                AllCityBean allCityBean = gson.fromJson(responseInfo.result, AllCityBean.class);
                // A state other than "true" sends no message, so the current list stays, but the
                // dialog is still dismissed.
                if ("true".equals(allCityBean.getState())) {
                    Message message = new Message();
                    message.obj = allCityBean.getData().getResult();
                    message.what = 1;
                    handler.sendMessage(message);
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                toast(getString(R.string.net_error));
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            Message message = new Message();
            if (!TextUtils.isEmpty(text)) {
                message.obj = text;
            } else {
                message.obj = "";
            }
            message.what = 2;
            // Removing any pending message 2 first debounces typing. Typing b, be and bei within
            // one second sends only bei, 1000 ms after the last key. Clearing the box sends an
            // empty filter.
            handler.removeMessages(2);
            handler.sendMessageDelayed(message, 1000);
        }
    };

    @OnClick({R.id.iv_refresh_cityname, R.id.tv_now_location})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh_cityname:
                // Reads LocationUtil's city one second after the tap, through message 3.
                handler.sendEmptyMessageDelayed(3,1000);
                break;
            case R.id.tv_now_location:
                // The failure text set in initView marks an unknown location, so only a real name
                // leads to goHome.
                if(!"获取失败".equals(tv_now_location.getText().toString().trim())){
                    goHome();
                }
                break;
        }
    }

    /*如果定位城市可行 首页跳转到定位城市  如果定位失败则跳转到 全国*/
    private void goHome() {
        if(intent==null)
            intent=new Intent();
        boolean isExist=false;
        AllCityBean.DataBean.ResultBean matchedCity=null;
        if(result!=null){
            // Scans result for a city whose name equals cityName, and the last match wins. Since
            // result holds the last loaded list, a search that filtered out the located city leads
            // to the nationwide fallback.
            for(AllCityBean.DataBean.ResultBean bean:result ){
                if(bean.getCityName().equals(cityName)){
                    isExist=true;
                    matchedCity=bean;
                }
            }
        }
        // With no match, cityId and cityNo become "0" and the name is the nationwide label.
        // Otherwise the matched ids are used together with the label currently shown.
        if(!isExist || matchedCity==null){
            cityId="0";
            cityNo="0";
            intent.putExtra("name","全国服务");
        }else{
            cityId=""+matchedCity.getCityId();
            cityNo=matchedCity.getCityNo();
            intent.putExtra("name",tv_now_location.getText().toString().trim());
        }
        rms.saveData("cityId", cityId);
        rms.saveData("cityNo",cityNo);

        intent.putExtra("cityId", cityId);
        intent.putExtra("cityNo",cityNo);


        setResult(100, intent);
        finish();
    }

    //拼音首字母去重
    public List<String> removeDuplicate(List<String> list) {
        // Deletes later duplicates in place, walking j downward so a removal never shifts an index
        // still to be checked. The caller's own list is changed and returned. The cost is
        // quadratic in the list size.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog, drops pending search and refresh messages, and stops
        // location.
        if (dialog != null)
            dialog.dismiss();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        LocationUtil.disposeLoction();
    }


}
