/*
 * Shows an about screen with the app logo cropped into a circle and the installed version name.
 * The toolbar's navigation arrow finishes the activity.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.belmedor.cash.carsystem.R;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class AboutUsActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_company_icon)
    ImageView ivCompanyIcon;
    @BindView(R.id.tv_version_name)
    TextView tvVersionname;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initView() {
        toolbar.setTitle("关于我们");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        showMsg();
    }

    private void showMsg() {
        // The bundled logo is loaded through Picasso with a circle crop transformation into the
        // icon view.
        Picasso.with(ctx).load(R.mipmap.icon_logo).transform(new CropCircleTransformation()).into(ivCompanyIcon);
        PackageInfo packageInfo = getPackageInfo();
        // The version name comes from the package manager entry for this app's own package.
        tvVersionname.setText("当前版本：" + packageInfo.versionName);
    }

    private PackageInfo getPackageInfo() {
        // Returns null if the package lookup throws; the exception is only printed.
        PackageInfo info = null;
        PackageManager pm = ctx.getPackageManager();
        try {
            info = pm.getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {

    }
}
