/*
 * Keeps a process-wide stack of live activities. Each one is pushed when it is created and removed
 * when it is destroyed, so other code can find the top activity or one of a given class. Two
 * static-style helpers sit alongside: one styles a page's window, and one stops running ride
 * alarms.
 */
package com.belmedor.cash.carsystem.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.service.AlarmGeton;
import com.belmedor.cash.carsystem.service.AlarmGetoff;

import java.util.Stack;

/**
 * Activity栈管理：基类在创建时入栈、销毁时出栈
 */
public class ActivityStackControlUtil {

    private static ActivityStackControlUtil instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityStackControlUtil() {
    }

    public static synchronized ActivityStackControlUtil getActivityStackControlUtil() {
        if (instance == null) {
            instance = new ActivityStackControlUtil();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        // Removing first keeps each activity in the stack only once; pushing it again moves it to
        // the top.
        activityStack.remove(activity);
        activityStack.push(activity);
    }

    public void popActivity(Activity activity) {
        // Removes the activity wherever it sits, not only from the top, since activities may
        // finish out of order.
        activityStack.remove(activity);
    }

    /**
     * 栈顶的Activity，栈空时为null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.peek();
    }

    /**
     * 栈中第一个该类的实例，没有则为null
     */
    public Activity getActivity(Class<?> cls) {
        // Stack iterates from bottom to top, so the oldest matching instance wins. The class must
        // match exactly, so subclasses are not returned.
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 页面自带标题栏：去掉窗口标题，状态栏用主题色。须在setContentView之前调用
     */
    public static void setMyTheme(Activity activity) {
        // AppCompat activities take the no-title feature through supportRequestWindowFeature.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // setStatusBarColor exists only from API 21; older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.theme_color));
        }
    }

    /**
     * 停止正在运行的提醒：下车提醒服务和当前城市的上车提醒
     */
    public void stopServiceRunning(Context context) {
        // Stopping AlarmGeton also drops its manager, so the next getAlarmManager builds a fresh
        // one.
        AlarmGetoff.stop(context);
        AlarmGeton.stopAllAlarm();
    }
}
