/*
 * Sends HTTP requests through the xUtils client. Post and get each add a "token" header derived
 * from the current time, configure a new client for that call, and hand the response to the
 * caller's callback. The class also offers a fixed-file download, a blocking GET that returns the
 * raw response stream, and a token helper that falls back to an empty string on error.
 */
package com.belmedor.cash.carsystem.utils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    /**
     * post 请求
     */
    public static HttpHandler<String> post(String url,
                                           RequestParams params,
                                           RequestCallBack<String> cb) {
        // The token is built from System.currentTimeMillis through MD5Util.convertMD5, so it
        // changes from call to call; params must not be null, since a header is added to it.
        String token = MD5Util.convertMD5(System.currentTimeMillis() + "");
        params.addHeader("token", token);
        String newUrl = "";
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            newUrl = "http://"+url;
        }else{
            newUrl = url;
        }

        // A new client is made on every call, so these settings never carry over between requests;
        // POST uses a 30 s timeout and a 1000 ms cache expiry.
        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
        http.configTimeout(30000);
        http.configCurrentHttpCacheExpiry(1000);
        http.configResponseTextCharset("utf-8");
        return http.send(HttpRequest.HttpMethod.POST, newUrl, params, cb);
    }

    /**
     * get 请求
     */
    public static HttpHandler<String> get(String url,
                                          RequestParams params,
                                          RequestCallBack<String> cb) {
        String token = MD5Util.convertMD5(System.currentTimeMillis() + "");
        params.addHeader("token", token);
        // Unlike post, the url is used exactly as given, so it must already include its scheme;
        // GET uses a 10 s timeout and a 10 s cache expiry.
        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
        http.configTimeout(10000);
        http.configResponseTextCharset("utf-8");
        http.configCurrentHttpCacheExpiry(1000 * 10);
        return http.send(HttpRequest.HttpMethod.GET, url, params, cb);
    }


    /**
     * 下载
     */
    public static void download() {
        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
        http.configTimeout(60000);
        http.configResponseTextCharset("utf-8");
        http.configCurrentHttpCacheExpiry(1000 * 10);
        String target = "/sdcard/httpcomponents-client-4.2.5-src.zip";
        http.download(
                "http://apache.dataguru.cn/httpcomponents/httpclient/source/httpcomponents-client-4.2.5-src.zip",
                target,
                true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * get请求返回数据流
     */
    public static InputStream getJson(String urlString) throws Exception {
        // 创建一个URL对象
        URL url = new URL(urlString);
        // 创建一个Http连接
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 使用GET方法获取
        conn.setRequestMethod("GET");
        // Only a connect timeout is set, so reading the stream has no time limit; the caller owns
        // the returned stream and must close it.
        conn.setDoInput(true);
        conn.setConnectTimeout(6000);
        conn.connect();
        return conn.getInputStream();
    }

    /*
     * 字符串转换加密
     */
    public static String convertToken() {
        String enString = "";
        try {
            // If makeToken throws, the stack trace is printed and the empty string is returned, so
            // callers must handle an empty token.
            enString = AESOperator.makeToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enString;
    }
}
