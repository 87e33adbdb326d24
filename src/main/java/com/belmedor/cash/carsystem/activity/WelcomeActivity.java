/*
 * Shows the city found by LocationUtil and lets the user either accept it or pick another through
 * SelectCityActivity. On entering the home page it saves the city name, id and number to rms and
 * then starts MainActivity. initData requests the full city list, and the parsed result is kept in
 * cityList, which goHome later searches by name. One Intent field serves both the city picker and
 * the MainActivity start. Back presses go through a two-press exit check timed by mExitTime.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.MainActivity;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.AllCityBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.util.List;

public class WelcomeActivity extends BaseActivity {

    /**
     * Shared by the city picker and goToNext; each use resets the target class with setClass
     * before starting.
     */
    private Intent intent = null;
    /**
     * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
     * press always shows the toast.
     */
    private long mExitTime;
    @Override
    @OnClick({R.id.tv_gohome, R.id.tv_select_city})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_gohome:
                goHome();
                break;
            case R.id.tv_select_city:
                if(intent==null)
                    intent = new Intent();
                intent.setClass(this, SelectCityActivity.class);
                // The chosen city comes back in onActivityResult.
                startActivityForResult(intent, SELECT_CITY);
                break;
        }
    }
    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // Sends an empty nameAlphabet; the list arrives asynchronously, so a goHome before it
        // returns finds no match and stores "0" ids.
        getAllCityNameRequest("");
    }

    @BindView(R.id.tv_cityname)
    TextView tvCityname;         //城市名
    @BindView(R.id.ll_success)
    LinearLayout llSuccess;      //获取到城市名时
    @BindView(R.id.tv_fail)
    TextView tvFail;             //没有获取到城市名
    @BindView(R.id.iv_city_icon)
    ImageView ivCityIcon;
    @BindView(R.id.tv_gohome)
    TextView tvGohome;            //进入首页
    @BindView(R.id.tv_select_city)
    TextView tvSelectCity;        //重新选择

    private String cityName;
    private List<AllCityBean.DataBean.ResultBean> cityList;  //全城名集合
    @Override
    public void initView() {

        // LocationUtil.cityName is read once here; null or empty hides the city and home button,
        // so the user has to pick a city before going on.
        cityName= LocationUtil.cityName;
        //获取到城市
        if(TextUtils.isEmpty(cityName)){
            llSuccess.setVisibility(View.GONE);
            tvGohome.setVisibility(View.GONE);
            tvFail.setVisibility(View.VISIBLE);
        }else {
            tvCityname.setText(cityName);
            llSuccess.setVisibility(View.VISIBLE);
            tvGohome.setVisibility(View.VISIBLE);
            tvFail.setVisibility(View.GONE);
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_welcome;
    }

    /**
     * Passed as the request code, and also compared with the result code in onActivityResult.
     */
    private static final int SELECT_CITY = 100;
    private void goHome(){
        //获取城市名
        cityName=tvCityname.getText().toString();
        //保存城市名称
        rms.saveData("cityName",cityName);
        //查找对应城市id
        AllCityBean.DataBean.ResultBean resultBean=null;
        // cityList stays null until a reply with state "true" arrives; until then no lookup
        // happens.
        if(cityList!=null){
            // There is no break, so when two entries share a name the last one wins.
            for (AllCityBean.DataBean.ResultBean bean:cityList) {
                if(bean.getCityName().equals(cityName)){
                    resultBean=bean;
                }
            }
        }
        // Ids are saved as strings, e.g. cityId 12 becomes "12"; an unmatched name saves "0" for
        // both.
        if(resultBean==null){
            rms.saveData("cityId","0");
            rms.saveData("cityNo","0");
        }else{
            rms.saveData("cityId",""+resultBean.getCityId());
            rms.saveData("cityNo",""+resultBean.getCityNo());
        }
        //进入首页
        goToNext(MainActivity.class,"welcome");
        // Removes the welcome screen so Back from MainActivity does not return here.
        finish();

    }

    private void goToNext(Class clasz, String flag) {
        if(intent==null)
            intent=new Intent();
        intent.setClass(this,clasz);
        // The "flag" extra is added only when non-empty; goHome passes "welcome".
        if(!TextUtils.isEmpty(flag))
            intent.putExtra("flag",flag);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first back event counts; auto-repeats from a held key go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    public void exit() {
        // Example: a press at 10000 with mExitTime 0 shows the toast and stores 10000; a press at
        // 11500 (gap 1500) exits, a press at 12500 (gap 2500) shows the toast again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();

        } else {
            finish();
            // Ends the whole process after finishing this activity.
            System.exit(0);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, so the name is applied only when the picker returns result
        // code 100 with a "name" extra.
        switch (resultCode) {
            case SELECT_CITY:
                String name = data.getStringExtra("name");
                tvCityname.setText(name);
                //更新界面
                llSuccess.setVisibility(View.VISIBLE);
                tvGohome.setVisibility(View.VISIBLE);
                tvFail.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 获取全城名
     * @param nameAlphabet
     */
    private void getAllCityNameRequest(String nameAlphabet) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("nameAlphabet", nameAlphabet);
        HttpUtil.get(NetUtils.GET_QUERY_CITYNAME, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                AllCityBean allCityBean = gson.fromJson(responseInfo.result, AllCityBean.class);
                // State is compared as the string "true". On any other state, cityList keeps its
                // previous value.
                if ("true".equals(allCityBean.getState())) {
                  // Replaces the whole list; goHome reads it when the user enters the home page.
                  cityList=allCityBean.getData().getResult();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // After a failure cityList keeps its earlier value, which may still be null.
                toast(getString(R.string.net_error));

            }
        });
    }
}
