/*
 * Sets up a WebView in initView. initData then picks one of two sources: when "flag" is "token",
 * it fetches the "newsId" extra through getNewsDetail; otherwise it loads the "uri" extra
 * directly. goWebActivity packs the title and uri for the second path. The back key steps through
 * page history before closing, and onDestroy destroys the WebView.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a web page: the address in the "uri" extra under the "title" extra, or, with the "flag"
 * extra "token", the news with the "newsId" extra, fetched from GET_NEWS_DETAIL.
 */
public class WebActivity extends BaseActivity {

    private Toolbar toolbar;
    private WebView webView;

    /**
     * Opens a page. A context that is not an Activity (a receiver) starts it in a new task.
     */
    public static void goWebActivity(Context ctx, String title, String url) {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("uri", url);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        webView = (WebView) findViewById(R.id.webview);
        String title = getIntent().getStringExtra("title");
        // A missing title gives an empty toolbar title rather than null.
        toolbar.setTitle(title == null ? "" : title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are switched on so that pages relying on scripts and local
        // storage run.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        if ("token".equals(getIntent().getStringExtra("flag"))) {
            // The id is read as an Object and turned into text with String.valueOf, so an int,
            // long or String extra all work. A missing id becomes the text "null".
            Object newsId = getIntent().getExtras().get("newsId");
            getNewsDetail(String.valueOf(newsId));
        } else {
            String uri = getIntent().getStringExtra("uri");
            // An empty or missing uri leaves the page blank.
            if (!TextUtils.isEmpty(uri)) {
                webView.loadUrl(uri);
            }
        }
    }

    /**
     * The reply is {"state":"true","data":{"result":[{"newsContent":..., "url":...}]}}; the news
     * url is shown when it is set, otherwise its HTML content.
     */
    private void getNewsDetail(String newsId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("newsId", newsId);
        HttpUtil.get(NetUtils.GET_NEWS_DETAIL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    JSONObject news = null;
                    if ("true".equals(jsonObject.optString("state"))) {
                        // optJSONArray gives null when result is absent or not an array, and that
                        // case falls to the "暂无资讯详情" toast. A missing data object makes
                        // getJSONObject throw, which ends in the same toast.
                        JSONArray result = jsonObject.getJSONObject("data").optJSONArray("result");
                        if (result != null && result.length() > 0) {
                            news = result.getJSONObject(0);
                        }
                    }
                    if (news == null) {
                        toast("暂无资讯详情");
                        return;
                    }
                    // optString gives "" when url is missing, so such news is shown from its HTML
                    // content instead.
                    String url = news.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url);
                    } else {
                        // The content is loaded as UTF-8 HTML text, with no base address and no
                        // history address.
                        webView.loadDataWithBaseURL(null, news.optString("newsContent"),
                                "text/html", "utf-8", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("暂无资讯详情");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                toast(getString(R.string.net_error));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy pops the screen from the stack.
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
