package com.belmedor.cash.carsystem.gaode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;

/**
 * Base of the navigation screens. onCreate gets the navigation engine and listens to it, and
 * makes the speech helper; the subclass sets its layout and mAMapNaviView. The view follows the
 * screen's lifecycle, and the engine is stopped and released when the screen ends. The
 * listener methods do nothing here; the subclass overrides the ones it needs.
 */
public class GaoDeBaseActivity extends AppCompatActivity implements AMapNaviListener, AMapNaviViewListener {

    protected AMapNaviView mAMapNaviView;
    protected AMapNavi mAMapNavi;
    protected TTSController mTtsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.getActivityStackControlUtil().pushActivity(this);
        mTtsManager = new TTSController(this);
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAMapNaviView != null) {
            mAMapNaviView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAMapNaviView != null) {
            mAMapNaviView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAMapNaviView != null) {
            mAMapNaviView.onDestroy();
        }
        mAMapNavi.stopNavi();
        mAMapNavi.removeAMapNaviListener(this);
        mAMapNavi.destroy();
        mTtsManager.destroy();
        ActivityStackControlUtil.getActivityStackControlUtil().popActivity(this);
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onCalculateRouteSuccess() {
    }

    @Override
    public void onGetNavigationText(int type, String text) {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }
}
