/*
 * Loads every bus line of a city and keeps a static map from line name to line number for the rest
 * of the app. getAllLines sends a GET with the city id and an empty nameNo. The success callback
 * clears the map, parses the body as QueryLineBean and copies each result into the map. A failed
 * request, a null result list, a parse error or a map still empty after parsing each schedule the
 * same call again after 3000 ms, with no limit on attempts.
 */
package com.belmedor.cash.carsystem.bean;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取所有线路号信息
 */
public class AllLineInfo {

    /**
     * Shared state, written only by the success callback. A repeated line name keeps the last
     * number seen, and during a refresh readers see the map emptied before it is refilled.
     */
    public static Map<String,String> alllines=new HashMap<>();
    public static void getAllLines(final String cityId){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("cityId",cityId);
        params.addQueryStringParameter("nameNo","");
        HttpUtil.get(NetUtils.GET_QUERY_LINE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(!alllines.isEmpty()){
                    alllines.clear();
                }
                String json=responseInfo.result;
                try {
                    //解析获取的线路数据
                    if (!TextUtils.isEmpty(json)){
                        Gson gson=new Gson();
                        QueryLineBean queryLineBean = gson.fromJson(responseInfo.result, QueryLineBean.class);
                        List<QueryLineBean.DataBean.ResultBean> result=queryLineBean.getData().getResult();
                        if(result==null){
                            // new Handler() binds to the Looper of the thread running the
                            // callback, so the retry runs on that same thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getAllLines(cityId);
                                }
                            }, 3000);
                            // Returning here stops the empty-map check below from scheduling a
                            // second retry for the same response.
                            return;
                        }
                        for (int i=0;i<result.size();i++){
                            String name=result.get(i).getLineName();
                            String no=result.get(i).getLineNo();
                            alllines.put(name,no);
                        }
                    }
                    // A result list that is present but empty, or an empty body, also retries.
                    if (alllines.size()<1){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getAllLines(cityId);
                            }
                        }, 3000);
                    }
                }catch (Exception e){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getAllLines(cityId);
                        }
                    }, 3000);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAllLines(cityId);
                    }
                }, 3000);
            }
        });
    }
}
