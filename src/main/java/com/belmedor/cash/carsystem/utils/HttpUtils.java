/*
 * Wraps the afinal FinalHttp client in a process-wide singleton that runs GET and POST requests.
 * Responses can optionally be served from, and stored in, an ACache for five minutes under a key
 * built from the url, the params and the method. Each request first calls the callback's onStart,
 * then either answers from the cache or sends the request. For the transit host it prepares an
 * https scheme and a token header before sending. One FinalHttp instance is created lazily and
 * reused by every request, and the class also checks connectivity and reads a server's clock
 * synchronously.
 */
package com.belmedor.cash.carsystem.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.belmedor.cash.carsystem.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpUtils {
    /**
     * Single shared instance, created by getSington and kept for the life of the process.
     */
    private static HttpUtils httpUtils;

    private ACache aCache;
    private FinalHttp finalHttp;

    //下面为添加证书使用
    private static final String KEY_STORE_CLIENT_PATH = "client.p12";
    private static final String KEY_STORE_TRUST_PATH = "client.truststore";

    private static final String KEY_STORE_TRUST_PASSWORD = "";
    private static final String KEY_STORE_PASSWORD = "";

    private static final String KEY_STORE_TYPE_BKS = "";
    private static final String KEY_STORE_TYPE_P12 = "PKCS12";

    private Context context;

    /**
     * Static, so each newScheme call replaces the key store seen by every use of this class.
     */
    private static KeyStore keyStore;

    private static KeyStore trustStore;

    private static final String SCHEME_HTTPS = "https";

    private static final int HTTPS_PORT = 443;

    /**
     * 构造函数
     *
     * @param context 用于初始化ACache数据缓存及读取证书资源
     */
    private HttpUtils(Context context) {
        // The ACache is bound to the application context that getSington passes in.
        aCache = ACache.get(context);
        this.context = context;
    }

    public static HttpUtils getSington(Context context) {
        // Only the first call's context is used; later calls return the existing instance and
        // ignore their argument.
        if (httpUtils == null)
            httpUtils = new HttpUtils(context.getApplicationContext());
        return httpUtils;
    }

    /**
     * 默认不带缓存
     */
    public void post(String url, AjaxParams params, ResultCallBack resultCallBack) {
        post(url, params, false, resultCallBack);
    }

    /**
     * post请求
     *
     * @param url            地址
     * @param params         参数
     * @param isCache        是否需要缓存(注意：只有当请求成功并且返回有效数据时才返回并缓存数据)
     * @param resultCallBack 结果返回接口
     */
    public void post(final String url, final AjaxParams params, boolean isCache, final ResultCallBack resultCallBack) {
        // onStart runs before the cache check, so it fires even when the result comes straight
        // from the cache.
        resultCallBack.onStart();
        if (isCache) {
            // This key matches the one written on success; for example, url "u" with no params
            // gives "upost".
            String resultStr = aCache.getAsString(getLabel(url, params, "post"));
            if (!TextUtils.isEmpty(resultStr)) {
                resultCallBack.onSuccess(resultStr);
                return;
            }
        }
        // When offline, the callback gets onFailure with errorNo 0 and no request is sent; get has
        // no such check.
        if (!isNetworkConnected(context)) {
            resultCallBack.onFailure(new Exception(""),
                    0, "");
        } else {
            // FinalHttp is created once and shared, and headers added below are set on this shared
            // instance without being removed afterwards.
            if (finalHttp == null) {
                finalHttp = new FinalHttp();
            }
            // Schemes are registered before each https request, so the socket factory for that
            // host is in place when the request is sent.
            if (url.startsWith("https")) {
                initHttpClient(url, finalHttp.getHttpClient());
            }
            if (url.startsWith("https://transit-api.example")) {
                finalHttp.addHeader("token", convertToken());
            }
            finalHttp.post(url, params, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    // Only this one endpoint's response is decrypted; if decryption throws, t
                    // keeps the raw text and is still passed on.
                    if ("https://transit-api.example/WifiBusInterface/transfer/bus!WaitBusLine.action".equals(url)) {
                        if (!TextUtils.isEmpty(t.toString().trim())) {
                            try {
                                t = AESOperator.getInstance().decrypt(t.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    resultCallBack.onSuccess(t);
                    // The callback runs first, then only non-empty responses other than "[]" are
                    // cached, for 60 * 5 = 300 seconds; because t was reassigned above, the
                    // decrypted text is what gets cached.
                    if (isCache && !TextUtils.isEmpty(t.toString()) && !t.toString().trim().equals("[]")) {
                        aCache.put(getLabel(url, params, "post"), t.toString(), 60 * 5);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    resultCallBack.onFailure(t, errorNo, strMsg);
                }
            });
        }
    }

    /**
     * 为https添加证书
     */
    private void initHttpClient(String url, HttpClient httpClient) {
        // Plain http on port 80 is registered as well, so the same client can still send http
        // requests.
        httpClient.getConnectionManager().getSchemeRegistry().register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // The transit host gets a scheme whose socket factory carries the client key store from
        // newScheme; other https hosts use the default SSLSocketFactory on port 443.
        if (url.startsWith("https://transit-api.example")) {
            httpClient.getConnectionManager().getSchemeRegistry().register(newScheme());
        } else {
            httpClient.getConnectionManager().getSchemeRegistry().register(
                    new Scheme(SCHEME_HTTPS, SSLSocketFactory.getSocketFactory(), HTTPS_PORT));
        }

    }

    /**
     * 默认不带缓存
     */
    public void get(String url, AjaxParams params, ResultCallBack resultCallBack) {
        get(url, params, false, resultCallBack);
    }

    /**
     * 默认不带参数
     */
    public void get(String url, boolean isCache, ResultCallBack resultCallBack) {
        get(url, null, isCache, resultCallBack);
    }

    /**
     * 默认不带参数不缓存
     */
    public void get(String url, ResultCallBack resultCallBack) {
        get(url, null, false, resultCallBack);
    }

    /**
     * get请求
     *
     * @param url            地址
     * @param params         参数
     * @param isCache        是否需要缓存(注意：只有当请求成功并且返回有效数据时才返回并缓存数据)
     * @param resultCallBack 结果返回接口
     */
    public void get(final String url, final AjaxParams params,
                    boolean isCache, final ResultCallBack resultCallBack) {
        resultCallBack.onStart();
        if (isCache) {
            String resultStr = aCache.getAsString(getLabel(url, params, "get"));
            if (!TextUtils.isEmpty(resultStr)) {
                resultCallBack.onSuccess(resultStr);
                return;
            }
        }
        // There is no connectivity check here, so offline requests go straight to FinalHttp, and
        // any failure reaches the caller only through onFailure below.
        if (finalHttp == null) {
            finalHttp = new FinalHttp();
        }
        if (url.startsWith("https")) {
            initHttpClient(url, finalHttp.getHttpClient());
        }
        if (url.startsWith("https://transit-api.example")) {
            finalHttp.addHeader("token", convertToken());
            // Requests to the transit host also carry a fixed User-Agent in addition to the token.
            finalHttp.addHeader("User-Agent", "BusXing/Android");
        }
        finalHttp.get(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                resultCallBack.onSuccess(t);
                // Uses the same caching rule as post, but stores under a "get" key, so a GET and a
                // POST to the same url never share a cache entry.
                if (isCache && !TextUtils.isEmpty(t.toString()) && !t.toString().trim().equals("[]")) {
                    aCache.put(getLabel(url, params, "get"), t.toString(), 60 * 5);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                resultCallBack.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 组装标签
     *
     * @param requestType get或者post请求
     */
    private String getLabel(String url, AjaxParams params, String requestType) {
        // The key is the url, then params.toString() when params are present, then the method
        // name; for example, url "u", null params and "get" give "uget".
        StringBuffer sbLabel = new StringBuffer();
        sbLabel.append(url);
        if (params != null) {
            sbLabel.append(params.toString());
        }
        sbLabel.append(requestType);
        return sbLabel.toString();
    }

    public interface ResultCallBack {
        /**
         * 成功
         */
        public void onSuccess(Object t);

        /**
         * 失败
         */
        public void onFailure(Throwable t, int errorNo, String strMsg);

        /**
         * 请求开始时调用的方法
         */
        public void onStart();


    }

    /**
     * 检测网络是否可用
     */
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context and when there is no active network.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /*字符串转换加密*/
    public String convertToken() {
        // The token is the current time in milliseconds with each digit character XORed with 117;
        // for example, '0' (48) becomes 69 'E' and '1' (49) becomes 68 'D'.
        String millis = System.currentTimeMillis() + "";
        char[] charArray = millis.toCharArray();
        int key = 117;

        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = (char) (charArray[i] ^ key);
        }

        return new String(charArray);
    }

    /**
     * 获取百度服务器时间
     *
     * @param format   格式yyyy年MM月dd日 HH时mm分ss秒
     */
    public void getBaiduDatetime(String format, ResultCallBack callback) {
        // The host string is passed through NetUtils.host before the time is read from it.
        String webUrl = NetUtils.host("http://www.baidu.com");
        getNetDatetime(webUrl, format, callback);
    }

    /**
     * 获取服务器时间
     *
     * @param webUrl   服务器地址，比如百度http://www.baidu.com
     * @param format   格式yyyy年MM月dd日 HH时mm分ss秒
     */
    public void getNetDatetime(String webUrl, String format, ResultCallBack callback) {

        // Connects on the calling thread and blocks until the server answers; Android rejects
        // network calls on the main thread, and onStart is never called here.
        try {
            URL url = new URL(webUrl);
            URLConnection uc = url.openConnection();
            uc.connect();
            // getDate reads the response's Date header and returns 0 when the header is absent.
            long millis = uc.getDate();

            // 服务器未返回时间时使用本地时间
            if (millis == 0) {
                millis = System.currentTimeMillis();
            }

            Date date = new Date(millis);
            // With a format, the callback gets a String formatted with Locale.CHINA; without one,
            // it gets the milliseconds as a Long.
            if (!TextUtils.isEmpty(format)) {
                // 这里可以随意选择时间格式
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
                callback.onSuccess(sdf.format(date.getTime()));
            } else {
                callback.onSuccess(date.getTime());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Both error paths report errorNo 0 together with the exception message.
            callback.onFailure(e, 0, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e, 0, e.getMessage());
        }
    }

    private Scheme newScheme() {
        try {
            // The key store is read in PKCS12 form from the raw resource R.raw.client.
            keyStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);
            InputStream ksIn = context.getResources().openRawResource(R.raw.client);
            // 证书加载失败时忽略异常，继续创建Scheme
            try {
                // A failed load is swallowed here, and the stream is closed in finally whether or
                // not loading succeeds.
                keyStore.load(ksIn, KEY_STORE_PASSWORD.toCharArray());
            } catch (Exception ignore) {
            } finally {
                try {
                    ksIn.close();
                } catch (Exception ignore) {
                }
            }

            // The second argument is the password for the keys held in the store.
            SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore, "");
            return new Scheme(SCHEME_HTTPS, socketFactory, HTTPS_PORT);
        } catch (Exception e) {
            // Any other failure while building the scheme is rethrown as an unchecked
            // AssertionError, so it surfaces in the request path instead of returning a scheme.
            throw new AssertionError(e);
        }
    }
}
