/*
 * Shows the news list for the city saved in the rms store, with pull-to-refresh and an empty view.
 * onStart always fetches; onResume fetches again only when the stored cityId has changed, and a
 * refresh gesture re-reads the city and fetches. Replies go through the handler, which replaces
 * the contents of allNewsData, the list shared with the adapter, and toggles between list and
 * empty view. Tapping an item opens WebActivity, either by news id or by the item's URL.
 */
package com.belmedor.cash.carsystem.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.activity.WebActivity;
import com.belmedor.cash.carsystem.adapter.NewsAdapter;
import com.belmedor.cash.carsystem.bean.NewsBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.rcy_news)
    RecyclerView rcyNews;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Built in initRecycleView; initListener uses it, so it has to exist before the listeners are
     * set.
     */
    private NewsAdapter newsAdapter;
    /**
     * The same list object is handed to the adapter; the handler clears and refills it in place
     * and then notifies the adapter, so this reference must never be replaced.
     */
    private List<NewsBean.DataBean.ResultBean> allNewsData = new ArrayList<>();
    /**
     * The city last used for a fetch; onResume compares it with the stored value to decide whether
     * to reload.
     */
    private String cityId;

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_news;
    }

    @Override
    public void initView(View view) {
        swipeRefreshLayout.setColorSchemeResources(R.color.orange);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initRecycleView() {
        rcyNews.setLayoutManager(new LinearLayoutManager(getActivity()));
        newsAdapter = new NewsAdapter(R.layout.rcv_item_news, allNewsData,ctx);
        rcyNews.setAdapter(newsAdapter);
        newsAdapter.openLoadAnimation(5);
    }

    @Override
    public void initListener() {
        newsAdapter.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The city is read again on every start, so a city changed elsewhere is picked up before
        // the fetch.
        cityId = rms.loadData("cityId");
        getAllNews();
    }

    private void getAllNews() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cityId",cityId);
        // The spinner starts in onStart. Success stops it in the handler; another state or a failure
        // stops it here and shows the empty view. A reply after the fragment is detached is dropped.
        HttpUtil.get(NetUtils.GET_ALL_NEWS, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                if (isAdded()) swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                NewsBean newsBean = gson.fromJson(responseInfo.result, NewsBean.class);
                Log.e(TAG, "onSuccess: " + responseInfo.result);
                // Only a state of exactly "true" counts as success; its result list goes to the
                // handler with what 1.
                if ("true".equals(newsBean.getState())) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = newsBean.getData().getResult();
                    handler.sendMessage(message);
                } else if (isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                    llEmpty.setVisibility(View.VISIBLE);
                    rcyNews.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);
                toast(getString(R.string.net_error));
                llEmpty.setVisibility(View.VISIBLE);
                rcyNews.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The spinner is stopped for any message before the result is handled; a message that arrives
     * after the fragment is detached is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) return;
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 1:
                    // Each successful reply replaces the earlier items instead of adding to them.
                    if (!allNewsData.isEmpty()) {
                        allNewsData.clear();
                    }
                    List<NewsBean.DataBean.ResultBean> resultBeen = (List<NewsBean.DataBean.ResultBean>) msg.obj;
                    // An empty result shows the empty view and hides the list; otherwise the list
                    // is shown and refilled.
                    if (resultBeen.isEmpty()) {
                        llEmpty.setVisibility(View.VISIBLE);
                        rcyNews.setVisibility(View.GONE);
                    } else {
                        llEmpty.setVisibility(View.GONE);
                        rcyNews.setVisibility(View.VISIBLE);
                        allNewsData.addAll(resultBeen);
                        newsAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Refetches only when the stored city differs, for example "1" cached and "2" stored; an
        // unchanged city keeps what onStart loaded.
        if (!cityId.equals(rms.loadData("cityId"))) {
            cityId = rms.loadData("cityId");
            getAllNews();
        }
    }

    /**
     * An item with no URL opens WebActivity with its newsId, a title and flag "token"; an item
     * with a URL goes through goWebActivity with that URL.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        NewsBean.DataBean.ResultBean item = (NewsBean.DataBean.ResultBean) adapter.getItem(position);
        if (TextUtils.isEmpty(item.getUrl())) {
            Intent intent = new Intent(ctx,WebActivity.class);
            intent.putExtra("newsId",item.getNewsId());
            intent.putExtra("title","新闻详情");
            intent.putExtra("flag","token");
            startActivity(intent);
        } else {
            WebActivity.goWebActivity(ctx,"新闻详情",item.getUrl());
        }
    }

    /**
     * A pull gesture runs getNews, which reloads the stored city before fetching.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getNews();
        }
    };

    /**
     * Reads the stored city before fetching so a refresh always uses the current value.
     */
    private void getNews() {
        cityId = rms.loadData("cityId");
        getAllNews();
    }
}
