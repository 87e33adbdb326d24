/*
 * Hosts the app's five main tabs as fragments under a bottom radio group, with a toolbar whose
 * title, colour and icons change per tab. On creation it binds the views, builds the fragment
 * list, shows the first tab and asks the server whether a newer app version exists. Tab changes go
 * from the radio group through onCheckedChanged to changeFragment, which shows each fragment by
 * hiding the last one instead of replacing it. The back key is routed through exit(), which needs
 * two presses within two seconds before the process ends.
 */
package com.belmedor.cash.carsystem;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.activity.LoginActivity;
import com.belmedor.cash.carsystem.activity.ShakeItOffHistoryActivity;
import com.belmedor.cash.carsystem.application.MyApplication;
import com.belmedor.cash.carsystem.bean.UpdateBean;
import com.belmedor.cash.carsystem.fragment.BusYunCardFragment;
import com.belmedor.cash.carsystem.fragment.HomeFragment;
import com.belmedor.cash.carsystem.fragment.MeFragment;
import com.belmedor.cash.carsystem.fragment.NewsFragment;
import com.belmedor.cash.carsystem.fragment.ShakeItOffFragment;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.UpdateUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MainActivity extends AppCompatActivity implements
        RadioGroup.OnCheckedChangeListener, Toolbar.OnMenuItemClickListener,
        View.OnClickListener {


    @BindView(R.id.rb_home)
    RadioButton rbHome;
    @BindView(R.id.rb_news)
    RadioButton rbNews;
    @BindView(R.id.rb_hudong)
    RadioButton rbHudong;
    @BindView(R.id.rb_dingzhigongjiao)
    RadioButton rbDingzhigongjiao;
    @BindView(R.id.rb_me)
    RadioButton rbMe;
    @BindView(R.id.rg_main)
    RadioGroup rgMain;
    @BindView(R.id.fl_content)
    FrameLayout flContent;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_shake_his)
    ImageView iv_shake_his;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_login)
    TextView tvLogin;

    private Context ctx;
    /**
     * Tab fragments by index, filled once by initFragments: 0 home, 1 news, 2 shake, 3 bus cloud
     * card, 4 personal centre.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * The fragment currently shown, so the next switch knows which one to hide; null until the
     * first changeFragment call.
     */
    private Fragment lastFragment;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starts at 0, so the
     * first press always shows the toast.
     */
    private long mExitTime;

    public FinalDb finalDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are made anew by initFragments(), so a previous instance's fragments are not restored.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // Binding must follow setContentView, because the annotated fields are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        ctx = this;
        // The list must be filled before changeFragment(0) below, which reads index 0 from it.
        initFragments();
        initView();
        initData();
        initListener();

        changeFragment(0);
        checkForUpdates();
    }

    /**
     * 升级检查
     */
    private void checkForUpdates() {
        // The installed version code is read before the request, and the callback compares it with
        // the server's value.
        final UpdateUtil updateUtil = new UpdateUtil(ctx);
        final int vCode = updateUtil.getVersionCode();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appName", "android");
        HttpUtil.get(NetUtils.GET_ALL_APPVERSION, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                UpdateBean updateBean = gson.fromJson(responseInfo.result, UpdateBean.class);
                // An update is only considered when the response state is the string "true" and at
                // least one version entry came back; the first entry is taken as the latest.
                if ("true".equals(updateBean.getState()) && !updateBean.getData().getResult().isEmpty()) {
                    MyApplication.printLog("" + responseInfo.result);
                    UpdateBean.DataBean.ResultBean resultBean = updateBean.getData().getResult().get(0);
                    // Both values are integer version codes, e.g. installed 5 and server "7" gives
                    // 5 < 7 and starts the update, while server "5" does nothing.
                    if (vCode < Integer.parseInt(resultBean.getVersionCode())) {
                        updateUtil.updateApp();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request only shows a network error toast; the app keeps running on the
                // installed version.
                Toast.makeText(ctx, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        // The title is cleared so only the separate tvTitle text view shows a title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(this);
    }

    private void initData() {
        // Records that the app has been opened, under the key "isFirst".
        new CollectRms(ctx).saveData("isFirst", "false");

        // The launching intent's "flag" extra is kept for getFlag(); it is null when the extra is
        // absent.
        flag = getIntent().getStringExtra("flag");
    }

    private void initListener() {
        rgMain.setOnCheckedChangeListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_toolbar_menu, menu);
        // Returning false tells the framework not to display the inflated menu.
        return false;
    }

    private void initFragments() {
        fragments.add(new HomeFragment());
        fragments.add(new NewsFragment());
        fragments.add(new ShakeItOffFragment());
        fragments.add(new BusYunCardFragment());
        fragments.add(new MeFragment());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void changeFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every fragment stays attached once added; hiding the previous one and showing the chosen
        // one keeps each tab's state across switches.
        if (lastFragment != null) {
            transaction.hide(lastFragment);
        }

        final Fragment fragment = fragments.get(position);

        // Only the first visit to a tab adds it to the container; later visits just show it, so no
        // fragment is added twice.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_content, fragment);
        }
        transaction.commit();
        lastFragment = fragment;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Button order and list order differ: rb_hudong opens index 3 and rb_dingzhigongjiao opens
        // index 2.
        switch (checkedId) {
            case R.id.rb_home:
                tvTitle.setText("首页");
                // The home and personal centre tabs hide the toolbar entirely; the other tabs show
                // it.
                toolbar.setVisibility(View.GONE);
                tvLogin.setVisibility(View.GONE);
                iv_shake_his.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.orange));
                changeFragment(0);
                break;
            case R.id.rb_news:
                tvTitle.setText("新闻");
                toolbar.setVisibility(View.VISIBLE);
                tvLogin.setVisibility(View.GONE);
                iv_shake_his.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.orange));
                changeFragment(1);
                break;
            case R.id.rb_hudong:
                tvTitle.setText("公交云卡");
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.orange));
                tvLogin.setVisibility(View.GONE);
                iv_shake_his.setVisibility(View.GONE);
                changeFragment(3);
                break;
            case R.id.rb_me:
                tvTitle.setText("个人中心");
                toolbar.setVisibility(View.GONE);
                tvLogin.setVisibility(View.GONE);
                iv_shake_his.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.orange));
                changeFragment(4);
                break;
            case R.id.rb_dingzhigongjiao:
                tvTitle.setText("摇一摇");
                toolbar.setVisibility(View.VISIBLE);
                iv_shake_his.setVisibility(View.VISIBLE);
                // Only the shake tab uses its own toolbar colour and shows the shake history icon.
                toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_shake_bg));
                tvLogin.setVisibility(View.GONE);
                changeFragment(2);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                Toast.makeText(ctx, "分享", Toast.LENGTH_SHORT).show();
                break;
        }
        return true;
    }

    /**
     * ButterKnife wires these two ids to this method, so no listener is set on them by hand.
     */
    @OnClick({R.id.tv_login, R.id.iv_shake_his})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_shake_his:
                Intent historyIntent = new Intent(this, ShakeItOffHistoryActivity.class);
                startActivity(historyIntent);
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex is installed right after the base context is attached, before other classes of
        // the app are loaded.
        MultiDex.install(this);

    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Every resource lookup resets the configuration to defaults, so values such as the font
        // scale stay at their default of 1 whatever the system setting.
        Configuration conf = new Configuration();
        conf.setToDefaults();
        res.updateConfiguration(conf, res.getDisplayMetrics());
        return res;
    }


    private String flag;

    public String getFlag() {
        // An absent or empty "flag" extra becomes the literal "flase" on first call, so callers
        // never get null.
        if (TextUtils.isEmpty(flag)) {
            flag = "flase";
        }

        return flag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;

        // Only the first event of a back press is handled; repeated events from a held key go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            exit();

            handled = true;

        } else {

            handled = super.onKeyDown(keyCode, event);

        }

        return handled;

    }

    public void exit() {
        // Example: a press at 10000 ms shows the toast and stores 10000; a second press at 11500
        // gives 1500, not over 2000, so the app exits; a press at 12500 instead would show the
        // toast again.
        if (System.currentTimeMillis() - mExitTime > 2000) {

            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();

            mExitTime = System.currentTimeMillis();

        } else {

            // Location resources are released before the activity finishes and the process is
            // ended with System.exit(0).
            LocationUtil.disposeLoction();

            finish();

            System.exit(0);

        }
    }
}
