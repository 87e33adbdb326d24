/*
 * Shows the custom shuttle order page for the stored "uid" inside a WebView. initView configures
 * the WebView settings and client, and initData, which BaseFragment calls afterwards, loads the
 * page. loadUrl reloads the same page with an extra status parameter. onDestroy detaches and
 * destroys the WebView.
 */
package com.belmedor.cash.carsystem.fragment;

import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.utils.NetUtils;

/**
 * 定制班车
 */

public class CustomOrderFragment extends BaseFragment {

    @BindView(R.id.webview)
    public WebView webview;


    private String url;


    @Override
    public int getLayoutResID() {
        return R.layout.fragment_custom_order;
    }

    @Override
    public void initView(View view) {
        initWebSet();

    }

    /**
     * Runs from initView, before initData's first load, so every page is loaded with these
     * settings in place.
     */
    private void initWebSet() {
        WebSettings ws = webview.getSettings();
        //不加载混合内容
        if (Build.VERSION.SDK_INT >= 21) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        /***************处理定位*******************/
        ws.setJavaScriptEnabled(true);//支持js，解决定位错误
        webview.removeJavascriptInterface("searchBoxJavaBridge_");//防止有风险
        ws.setAllowContentAccess(true); // 是否允许通过 content://url 来访问内容
        ws.setDatabaseEnabled(true);//启用数据库存储
        ws.setDomStorageEnabled(true);         //设置是否使用 Dom storage API，设置为 true，启用 DOM Storage Api
        ws.setAppCacheEnabled(true);  //启用H5应用缓存
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);                 //设置每个 layout 的样式版本号：正常/单列/窄列
        ws.setLoadWithOverviewMode(true);   //将页面调整到适合webView的大小
        ws.setSavePassword(false); //设置是否缓存密码
        ws.setSaveFormData(false); // 保存表单数据，默认是打开的， 这里设置false， 防止密码泄漏
        ws.setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        ws.setGeolocationEnabled(true);//启用地理定位
        ws.setGeolocationDatabasePath(ctx.getFilesDir().getPath());//设置定位的数据库路径

        // With a client set, links and redirects load inside this WebView rather than being handed
        // to an external app.
        webview.setWebViewClient(new MyWebViewClient());

    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            return super.shouldOverrideUrlLoading(webview, url); //重定向时调用该方法，使页面在app内部显示
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();  //证书无效时不继续加载
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // The uid is concatenated as stored, without URL encoding.
        url = NetUtils.url_custom_order + "?id=" + rms.loadData("uid");
        webview.loadUrl(url);
    }

    @Override
    public void initRecycleView() {

    }

    public void loadUrl(String status) {
        // status is appended without encoding, so a value containing "&", "=" or spaces changes
        // the query the page receives.
        url = NetUtils.url_custom_order + "?id=" + rms.loadData("uid") + "&status=" + status;
        webview.loadUrl(url);
    }


    @Override
    public void onDestroy() {
        if (webview != null) {
            webview.clearHistory();
            ((ViewGroup) webview.getParent()).removeView(webview);
            // Removing the WebView from its parent before destroy detaches it from the layout.
            // Nulling the field afterwards keeps later calls in this fragment from reaching a
            // destroyed view.
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }
}
