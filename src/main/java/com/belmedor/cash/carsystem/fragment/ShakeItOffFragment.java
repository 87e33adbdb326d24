/*
 * Detects a phone shake with the accelerometer, then vibrates, plays an animation, asks the server
 * for a prize and drops in a card showing the result. A strong reading starts a thread, and
 * isStartAnim lets only one shake sequence through until it is reset. MyHandler gets START_SHAKE,
 * then END_SHAKE 300 ms later, which calls getGiftRequest. The response goes to a second handler,
 * where what 0 passes the JSON to giftDown and what 1 shows a network error toast. isStartAnim is
 * set back to true when the card's drop animation ends or on each failure path, and that
 * re-enables shaking.
 */
package com.belmedor.cash.carsystem.fragment;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.picasso.Picasso;
import com.belmedor.cash.carsystem.MainActivity;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.ShakeHisBean;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeItOffFragment extends BaseFragment implements SensorEventListener {
    private final static String TAG = "ShakeItOffFragment";
    /**
     * Message codes for MyHandler; they are separate from the codes 0 and 1 read by handler.
     */
    private static final int START_SHAKE = 1;
    private static final int AGAIN_SHAKE = 2;
    private static final int END_SHAKE = 3;

    private SensorManager mSensorManager;
    private ImageView iv_shake_it_off_center;

    private boolean isShake = false;//判断是否是摇动过大时开始摇一摇的线程
    /**
     * True means a new shake may begin. The shake thread clears it, and it stays false until the
     * drop animation ends or a request fails, so strong readings in between only give the "please
     * wait" toast.
     */
    private final AtomicBoolean isStartAnim = new AtomicBoolean(true);//判断是否开始了动画执行
    /**
     * Tracks whether the fragment is shown; onStart registers the listener only when it is true,
     * so a hidden fragment that restarts stays unregistered.
     */
    private boolean isShow = true;

    private Vibrator mVibrator;
    private MyHandler mHandler;

    private RelativeLayout rl_shake;


    private Sensor mAccelerometerSensor;

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_shake_it_off;
    }

    @Override
    public void initView(View view) {
        iv_shake_it_off_center = (ImageView) view.findViewById(R.id.iv_shake_it_off_center);
        rl_shake = (RelativeLayout) view.findViewById(R.id.rl_shake);
        // The host activity must be a MainActivity, because the cast fails otherwise.
        mHandler = new MyHandler((MainActivity) getActivity());
        mVibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
    }


    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initRecycleView() {

    }

    /**
     * Messages are posted from the shake threads; handling them here runs the vibration, animation
     * and request on this handler's looper thread.
     */
    private class MyHandler extends Handler {
        private WeakReference<MainActivity> mReference;
        private MainActivity mActivity;

        public MyHandler(MainActivity activity) {
            mReference = new WeakReference<MainActivity>(activity);
            if (mReference != null) {
                mActivity = mReference.get();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_SHAKE:
                    // Vibrates for 400 ms as the shake animation starts.
                    mVibrator.vibrate(400);
                    startAnimation();
                    break;
                case AGAIN_SHAKE:
                    toast("别着急，大奖正在火速赶来...");
                    break;
                case END_SHAKE:
                    getGiftRequest();
                    break;
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //获取传感器管理器的实例
        mSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            //通过传感器管理器的实例获取加速度传感器的实例
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Only registers if the device has an accelerometer and the fragment is not hidden.
            if (mAccelerometerSensor != null && isShow) {
                //注册加速度传感器监听器
                mSensorManager.registerListener(this, mAccelerometerSensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters only when a sensor was found, which is the case in which onStart could have
        // registered.
        if (mAccelerometerSensor != null) {
            //注销加速度传感器监听器
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops readings and showing resumes them, with isShow kept in step for the next
        // onStart.
        if (mSensorManager != null) {
            if (hidden) {
                mSensorManager.unregisterListener(this);
                isShow = false;
            } else {
                mSensorManager.registerListener(this, mAccelerometerSensor,
                        SensorManager.SENSOR_DELAY_UI);
                isShow = true;
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            //获取传感器三个方向值
            float[] values = event.values;
            float valuesX = values[0];
            float valuesY = values[1];
            float valuesZ = values[2];
            // Any one axis past 30 counts as a shake. Gravity alone gives about 9.8 on the axis
            // facing down, so only a sharp movement passes; for example, readings (5, 31, 9) pass
            // because 31 exceeds 30.
            if (Math.abs(valuesX) > 30 || Math.abs(valuesY) > 30 || Math.abs(valuesZ) > 30) {
                isShake = true;
                // Running in a new thread keeps the 300 ms sleep off the sensor callback.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Checked and cleared in one step, so events during the next 300 ms and
                        // during the request fall into the else branch, even from threads side by side.
                        if (isStartAnim.compareAndSet(true, false)) {
                            try {
                                mHandler.obtainMessage(START_SHAKE).sendToTarget();
                                // The pause lets the shake animation play before the prize request
                                // is sent.
                                Thread.sleep(300);
                                mHandler.obtainMessage(END_SHAKE).sendToTarget();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mHandler.obtainMessage(AGAIN_SHAKE).sendToTarget();
                        }
                    }
                };
                thread.start();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void startAnimation() {
        Animation shakeAnim = AnimationUtils.loadAnimation(ctx, R.anim.shake);
        iv_shake_it_off_center.startAnimation(shakeAnim);
    }


    //摇晃结束后请求接口
    private void getGiftRequest() {
        LatLng latLng = LocationUtil.latLng;
        // The coordinates become text by string concatenation, so the checks below compare their
        // exact decimal text.
        String latitude = latLng.latitude + "";
        String longitude = latLng.longitude + "";

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", rms.loadData("uid"));
        // these fixed coordinates are sent as null
        params.addQueryStringParameter("lat", "34.7646717478449".equals(latitude) ? null : latitude);
        params.addQueryStringParameter("lng", "113.6548802282204".equals(longitude) ? null : longitude);

        HttpUtil.post(NetUtils.shake_get_gift, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "onSuccess: " + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Any response with a "state" key is passed to giftDown, whatever its value. A
                    // body without one or that fails to parse is reported as a network error.
                    if (jsonObject.has("state")) {

                        Message message = new Message();
                        message.what = 0;
                        message.obj = jsonObject;
                        handler.sendMessage(message);
                    } else {
                        // Reset before reporting the error so that a body without "state" does not
                        // block further shakes.
                        isStartAnim.set(true);
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isStartAnim.set(true);
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                isStartAnim.set(true);
                handler.sendEmptyMessage(1);
            }
        });
    }


    /**
     * Receives request results; code 0 carries the parsed JSON to giftDown and code 1 shows the
     * network error toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    giftDown(jsonObject);
                    break;
                case 1:
                    toast("网络异常，请稍候再试...");
                    break;
            }
        }
    };

    private View downView;
    private FinalDb finalDb;

    /**
     * Builds the prize card from the response. For example,
     * {"state":0,"title":"t","content":"c","id":"7","ability":"120"} stores ability "120",
     * broadcasts it, and drops an ability card titled "t". A missing title, content or, when state
     * is not 2, id throws JSONException, which re-enables shaking and shows the error toast.
     */
    private void giftDown(JSONObject jo) {
        try {
            int state = jo.getInt("state");//状态(0能量值,1商品,2啥也没有)
            String title = jo.getString("title");
            String content = jo.getString("content");
            String id = "0";

            // Only states other than 2 require an id; with state 2, id stays "0".
            if (state != 2) {
                id = jo.getString("id");
            }
            if (state == 0) {
                String ability = jo.getString("ability");
                // The new value is both saved locally and broadcast under
                // Constants.updateAbilityMeFragment with an "ability" extra.
                rms.saveData("ability", ability);
                //通知MeFragment修改能量值
                Intent intent = new Intent(Constants.updateAbilityMeFragment);
                intent.putExtra("ability", ability);
                ctx.sendBroadcast(intent);
            }


            // Only one card is shown at a time, so the previous card is removed before the new one
            // is added.
            if (downView != null) {
                rl_shake.removeView(downView);
            }

            downView = View.inflate(ctx, R.layout.get_gift, null);
            TextView tvShakeTitle = (TextView) downView.findViewById(R.id.tv_shake_title);
            TextView tvShakeMsg = (TextView) downView.findViewById(R.id.tv_shake_msg);
            ImageView ivShakeImg = (ImageView) downView.findViewById(R.id.iv_shake_img);

            // A state other than 0, 1 or 2 keeps the layout's own background and image.
            if (state == 0) {
                downView.setBackground(getResources().getDrawable(R.mipmap.icon_shake_get_ability));
                Picasso.with(ctx).load(R.mipmap.icon_shake_ability).into(ivShakeImg);
            } else if (state == 1) {
                downView.setBackground(getResources().getDrawable(R.mipmap.icon_shake_get_shop));
                Picasso.with(ctx).load(R.mipmap.icon_shake_shop).into(ivShakeImg);
            } else if (state == 2) {
                downView.setBackground(getResources().getDrawable(R.mipmap.icon_no_gift_bg));
                Picasso.with(ctx).load(R.mipmap.icon_sweat).into(ivShakeImg);
            }
            tvShakeTitle.setText(title);
            tvShakeMsg.setText(content);


            // 添加layout大小
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            //设置Layout大小
            downView.setLayoutParams(layoutParams);

            rl_shake.addView(downView);

            // Moves the card down by 80% of the parent's height, so in a parent 1000 px tall it
            // ends 800 px lower; setFillAfter keeps it there.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0.8f);

            translateAnimation.setDuration(1000);
            translateAnimation.setFillAfter(true);
            // The listener's onAnimationEnd sets isStartAnim back to true, so shaking is possible
            // again after the 1000 ms drop.
            translateAnimation.setAnimationListener(animationListener);
            translateAnimation.setInterpolator(new BounceInterpolator());
            downView.startAnimation(translateAnimation);

            // Saved to local history only when the stored uid is empty and the prize is state 1;
            // logo and shakeTime stay null when the response lacks them.
            if (TextUtils.isEmpty(rms.loadData("uid")) && state == 1) {

                String logo = null, shakeTime = null;

                if (jo.has("logo")) {
                    logo = jo.getString("logo");
                }
                if (jo.has("shakeTime")) {
                    shakeTime = jo.getString("shakeTime");
                }
                saveToHis(title, content, state, id, logo, shakeTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // No card drops to re-enable shaking.
            isStartAnim.set(true);
            handler.sendEmptyMessage(1);
        }


    }

    /**
     * Only onAnimationEnd acts, re-enabling shaking once a card has finished dropping.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isStartAnim.set(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    /**
     * Creates the FinalDb for shakeHis.db on the first save and reuses it for later saves.
     */
    private void saveToHis(String title, String content, int state, String id, String logo, String shakeTime) {
        if (finalDb == null) {
            finalDb = FinalDb.create(ctx, "shakeHis.db");
        }
        ShakeHisBean shakeHisBean = new ShakeHisBean();
        shakeHisBean.setTitle(title);
        shakeHisBean.setContent(content);
        shakeHisBean.setState(state);
        shakeHisBean.setId(id);
        shakeHisBean.setLogo(logo);
        shakeHisBean.setShakeTime(shakeTime);

        finalDb.save(shakeHisBean);
    }

}
