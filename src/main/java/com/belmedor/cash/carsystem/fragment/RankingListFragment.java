/*
 * Fetches the ranking list for the saved city by POST each time the fragment starts, and shows it
 * in a RecyclerView. onSuccess posts the raw body as what 1 only when it parses and its "state" is
 * the string "true". Any other body, including one that fails to parse, posts what 0, which shows
 * a try-again toast. The handler parses the body with Gson and refills rankingList in place, the
 * same list given to the adapter. Messages still queued are removed in onDestroy.
 */
package com.belmedor.cash.carsystem.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.RankingListAdapter;
import com.belmedor.cash.carsystem.bean.RankingListBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingListFragment extends BaseFragment {

    @BindView(R.id.rcv_ranking_list)
    RecyclerView rcvRankingList;

    private RankingListAdapter listAdapter;
    /**
     * Shared with listAdapter; only its contents change, so the adapter never needs a new list.
     */
    List<RankingListBean.DataBean> rankingList = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Cleared first so that a null or empty data list leaves the screen empty
                    // instead of showing the previous ranking.
                    if (!rankingList.isEmpty()) {
                        rankingList.clear();
                    }
                    // The body has already passed the "state" check in onSuccess, so here it is
                    // only turned into the bean.
                    String data = (String) msg.obj;

                    Gson gson = new Gson();
                    RankingListBean rankingListBean = gson.fromJson(data, RankingListBean.class);

                    List<RankingListBean.DataBean> rankings = rankingListBean.getData();
                    if (rankings != null && rankings.size() > 0) {
                        rankingList.addAll(rankings);
                    }
                    listAdapter.notifyDataSetChanged();
                    break;
                case 0:
                    toast("数据异常，请稍后重试！");
                    break;
            }
        }
    };

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_ranking_list;
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initRecycleView() {
        rcvRankingList.setLayoutManager(new LinearLayoutManager(ctx));
        listAdapter = new RankingListAdapter(R.layout.rcv_ranking_list_item, rankingList, ctx);
        rcvRankingList.setAdapter(listAdapter);

    }

    @Override
    public void onStart() {
        super.onStart();
        getRankingList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no result or toast is handled after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void getRankingList() {
        RequestParams params = new RequestParams();
        // The city id is read from storage on each call, so a changed city takes effect at the
        // next onStart.
        params.addBodyParameter("cityId", rms.loadData("cityId"));
        HttpUtil.post(NetUtils.city_ranking_list, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A result that arrives after the fragment is gone is dropped too.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.has("state")) {
                        if ("true".equals(jsonObject.getString("state"))) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = responseInfo.result;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

}
