/*
 * Fetches a list of strings for a city over HTTP and keeps it in a shared static list.
 * getSpecialLine sends a GET with a cityId query parameter. On a non-empty response it parses a
 * JSON string array with Gson, replaces the list, and sends empty message 1 to the given Handler.
 * On failure it schedules itself again on that Handler after 3000 ms, so retries repeat with no
 * limit until a request succeeds.
 */
package com.belmedor.cash.carsystem.bean;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class SpecialLineInfo {

    //专线列表
    public static List<String> specialLine = new ArrayList<String>();

    public static void getSpecialLine(final Context context, final Handler handler, final String cityId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId", cityId);
        HttpUtil.get(NetUtils.GET_COMFORT_LINE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String response = responseInfo.result.toString();
                // An empty response leaves the list unchanged and sends no message, so the handler
                // is not told.
                if (!TextUtils.isEmpty(response)) {
                    specialLine = new Gson().fromJson("" + response, new TypeToken<List<String>>() {
                    }.getType());
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The retry runs on the Handler's own thread and reuses the same context, handler
                // and cityId.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSpecialLine(context, handler, cityId);
                    }

                }, 3000);
            }
        });
    }
}
