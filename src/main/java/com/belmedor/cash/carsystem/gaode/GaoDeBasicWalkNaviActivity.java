/*
 * Runs walking navigation between two coordinates taken from intent extras. Once the base class's
 * navigator reports it is ready, a walking route is calculated, and navigation starts when that
 * succeeds. Spoken prompts go through mTtsManager. After arrival, the first prompt that finishes
 * speaking sets result code 11 and closes the screen. Both the on-screen back button and the back
 * key ask for confirmation. The key version also closes the map screen behind it, and the view's
 * built-in close button is stripped out of its child views.
 */
package com.belmedor.cash.carsystem.gaode;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.iflytek.cloud.SpeechError;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.activity.MapDisplayFromTransferSolutionDetailActivity;
import com.belmedor.cash.carsystem.base.BaseDialog;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;

import java.util.Objects;

public class GaoDeBasicWalkNaviActivity extends GaoDeBaseActivity {
    /**
     * Both points come from the "mStartLatlng" and "mEndLatlng" Parcelable extras of the launching
     * intent.
     */
    private NaviLatLng mEndLatlng;
    private NaviLatLng mStartLatlng;
    /**
     * Set by onArriveDestination and read when each voice prompt completes.
     */
    private boolean isArriveDestination = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout picks up the theme.
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_basic_navi);
        mAMapNaviView = findViewById(R.id.navi_view);
        // The navi view needs lifecycle calls forwarded to it, starting with onCreate and the
        // saved state.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);
        // Must follow findViewById and onCreate, since it walks the view's own child hierarchy.
        removeCloseBtn(mAMapNaviView);

        mStartLatlng = getIntent().getParcelableExtra("mStartLatlng");
        mEndLatlng = getIntent().getParcelableExtra("mEndLatlng");
    }

    @Override
    public void onInitNaviSuccess() {
        // 当导航页面准备好后，开始步行路径规划
        //传入起点、终点坐标
        mAMapNavi.calculateWalkRoute(mStartLatlng, mEndLatlng);
    }

    @Override
    public void onCalculateRouteSuccess() {
        //路径规划成功，开始步行导航
        Log.i("MSG","GaoDeBasicWalkNaviActivity 的 onCalculateRouteSuccess()方法。");
       mAMapNavi.startNavi(1);
    }

    @Override
    public boolean onNaviBackClick() {
        // Confirming only finishes this screen; unlike the back key, it leaves the map screen
        // open. Returning true stops the view's default back handling.
        BaseDialog dialog = BaseDialog.getDialog(this,"导航", "确定退出导航?", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GaoDeBasicWalkNaviActivity.this.finish();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        //播报类型和播报文字回调
        Log.i("MSG","播报类型/类型  "+type+"/"+text);

        mTtsManager.playText(text, Objects.requireNonNull(mTtsManager).new SynthesizerAdapter(){
            @Override
            public void onCompleted(SpeechError error) {
                super.onCompleted(error);
                // Each finished prompt checks the flag, so the prompt that ends first after
                // arrival is the one that closes the screen.
                if (isArriveDestination) {
                    //如果是到达目的地的语音播报结束，则设置结果并关闭
                    setResult(11);
                    finish();
                }
            }
        });
    }

    @Override
    public void onArriveDestination() {
        //到达目的地
        Log.i("MSG","GaoDeBasicWalkNaviActivity 的 onArriveDestination()方法。");
        // Only a flag is set so the arrival announcement can finish playing before onCompleted
        // closes the screen.
        isArriveDestination = true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key is consumed and replaced by a confirm dialog; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BaseDialog dialog = BaseDialog.getDialog(this,"导航", "确定退出自动导航?", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GaoDeBasicWalkNaviActivity.this.finish();
                    MapDisplayFromTransferSolutionDetailActivity mapActivity = MapDisplayFromTransferSolutionDetailActivity.getInstance();
                    // Also closes the map screen that launched this one, so the user does not land
                    // back on it. Navigation opened from a route list has no such screen.
                    if (mapActivity != null) {
                        mapActivity.finish();//关闭地图的显示Activity
                    }
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Relies on a fixed layout: child 0 of the view, that group's child 5, then its child 0. A
     * different layout throws a ClassCastException or an index error.
     */
    private void removeCloseBtn(AMapNaviView mAMapNaviView) {
        //关闭按钮所在层
        ViewGroup rootGroup = (ViewGroup) mAMapNaviView.getChildAt(0);
        ViewGroup closeLayer = (ViewGroup) rootGroup.getChildAt(5);
        //被强转为ViewGroup的控件
        ViewGroup buttonGroup = (ViewGroup) closeLayer.getChildAt(0);
        //依次移除前两个子控件
        buttonGroup.removeViewAt(0);
        // Indexes shift after the first removal, so removing index 0 twice takes out the first two
        // children.
        buttonGroup.removeViewAt(0);

    }
}
