/*
 * Splash screen that requests location and storage permissions, counts down, then opens the next
 * screen. initView must set ctx and rms before initPermission uses ctx and initData reads rms. A
 * grant or a denial both post message 1 to the handler, which ticks the countdown once a second
 * and finally posts message 2 to run goToNext; tapping the countdown text jumps there at once.
 * goToNext opens WelcomeActivity when the stored isFirst value is null and MainActivity otherwise,
 * then finishes this screen. Coming back from the app's system settings page requests the
 * permissions again.
 */
package com.belmedor.cash.carsystem.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belmedor.cash.carsystem.MainActivity;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.util.ArrayList;
import java.util.List;

public class LoadingActivity extends BaseActivity {

    /**
     * Seconds left to show. Starting at 2, the texts "2s", "1s" and "0s" appear one second apart,
     * and the tick after that, about three seconds in, moves on.
     */
    private int countdown = 2;
    @BindView(R.id.tv_city_company)
    TextView tvCityCompany;
    @BindView(R.id.tv_gohome)
    TextView tvGohome;

    private Context ctx;
    private CollectRms rms;
    private String isFirst;
    private List<String> hasPermission = new ArrayList<>();
    /**
     * Message 1 is one countdown tick that reschedules itself; message 2 leaves the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (countdown >= 0) {
                        // The post-decrement shows the current value first and then lowers it for
                        // the next tick.
                        tvGohome.setText((countdown--) + "s 跳转");
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        // Once countdown drops below zero, no more ticks are scheduled and message
                        // 2 runs goToNext.
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    goToNext();
                    break;
            }
        }
    };
    private Intent intent = null;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_loading;
    }

    @Override
    public void initView() {
        ctx = this;
        rms = new CollectRms(this);
        initPermission();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // A null isFirst makes goToNext pick WelcomeActivity.
        isFirst = rms.loadData("isFirst");
        String cityName = rms.loadData("cityName");
        if (!TextUtils.isEmpty(cityName)) {
            tvCityCompany.setText(cityName + "公共交通总公司");
        }
    }

    private void initPermission() {
        // Request code 100 links this request to the @PermissionYes(100) and @PermissionNo(100)
        // methods, which callback(this) lets the library find on this activity.
        AndPermission.with(ctx)
                .requestCode(100)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(this)
                .start();
    }

    @PermissionYes(100)
    private void getPermissionYes(List<String> grantedPermissions) {
        handler.sendEmptyMessage(1);

    }

    @PermissionNo(100)
    private void getPermissionNo(List<String> deniedPermissions) {
        // A denial does not stop the app; it starts the same countdown as a grant.
        handler.sendEmptyMessage(1);
    }

    @OnClick({R.id.tv_gohome})
    @Override
    public void onClick(View view) {
        // Removing the pending tick stops the countdown from carrying on after this jump.
        handler.removeMessages(1);
        goToNext();
    }

    private void goToNext() {
        // One intent is created lazily and reused, with its target class set fresh on each call.
        if (intent == null) {
            intent = new Intent();
        }
        if (isFirst == null) {
            intent.setClass(ctx, WelcomeActivity.class);
        } else {
            intent.setClass(ctx, MainActivity.class);
        }

        startActivity(intent);
        finish();
    }


    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    /**
     * 显示缺失权限提示
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);

        // 拒绝, 退出应用
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        // Because the dialog cannot be cancelled, back presses and outside taps do not close it;
        // only its two buttons do.
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * 启动当前应用设置页面
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds "package:" followed by this app's package name, the data form the app details
        // settings action takes.
        Uri uri = Uri.parse(PACKAGE_URL_SCHEME + getPackageName());
        intent.setData(uri);
        // Request code 300 is matched in onActivityResult, which requests the permissions again on
        // return.
        startActivityForResult(intent, 300);
    }

    /**
     * Back presses are swallowed, so this screen is left only through goToNext or the dialog's
     * quit button.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 300:
                // Asking again after settings starts a fresh countdown through whichever
                // permission callback fires.
                initPermission();
                break;
        }
    }
}
