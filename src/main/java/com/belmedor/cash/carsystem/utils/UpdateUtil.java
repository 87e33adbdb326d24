/*
 * Checks a server for a newer build of this app, then downloads, verifies and installs it.
 * updateApp reads the installed versionCode, and getAppVersionRequest compares it with the
 * server's numbers. It either opens a forced dialog directly or sends the result to handler, which
 * opens showUpdateDialog. Confirming starts downloadNewAPK, whose worker thread runs
 * getFileFromServer, then isSignedLikeThisApp, then installApk. The isCancel flag is shared
 * between the progress dialog's button and the download loop. A state of 1 marks a forced update:
 * the dialogs can't be dismissed casually, and cancelling calls exit().
 */
package com.belmedor.cash.carsystem.utils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.UpdateBean;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * ClassName:UpdateUtil
 * Description:更新工具类
 */
public class UpdateUtil {

    /**
     * Used for dialogs, toasts, package lookups and starting the installer, so it must be a
     * context that can show dialogs.
     */
    private Context ctx;
    /**
     * Created without a Looper, so it runs on the looper of the thread that built this object.
     * Message what 1 carries the server's ResultBean. The download thread also posts its error
     * toast here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    // Asks for storage permission before the dialog appears, because the APK is
                    // written to external storage.
                    initPermission();

                    // Here the bean's own state value decides whether the dialog is forced, unlike
                    // the forced path in getAppVersionRequest, which passes 1.
                    UpdateBean.DataBean.ResultBean resultBean = (UpdateBean.DataBean.ResultBean) msg.obj;
                    showUpdateDialog(resultBean.getVersionName(),resultBean.getMessage(),resultBean.getUrl(),resultBean.getState());
                    break;
            }
        }
    };

    /**
     * Set by the progress dialog's cancel button and read by the download loop after each chunk;
     * when true, the loop stops and returns null.
     */
    boolean isCancel = false; // 是否取消下载

    public UpdateUtil(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * 检查更新
     */
    public void updateApp() {

        // The installed versionCode is the number every server-side comparison is made against.
        PackageInfo packageInfo = getPackageInfo();
        int vCode = packageInfo.versionCode;
        getAppVersionRequest(vCode);
    }

    /**
     * Request code 100 plus callback(this) routes the outcome to the methods of this object
     * annotated with 100.
     */
    private void initPermission(){
        AndPermission.with(ctx)
                .requestCode(100)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(this)
                .start();
    }

    /**
     * On grant nothing else is needed; the update dialog is shown regardless of the outcome.
     */
    @PermissionYes(100)
    private void getPermissionYes(List<String> grantedPermissions) {

    }


    @PermissionNo(100)
    private void getPermissionNo(List<String> deniedPermissions) {
        // Denial only shows this toast, and the dialog still opens.
        Toast.makeText(ctx,"请同意存储权限，否则无法更新软件！",Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取所有app的版本信息
     */
    private void getAppVersionRequest(final int vCode) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appName","android");

        HttpUtil.get(NetUtils.GET_ALL_APPVERSION, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Gson gson = new Gson();
                Log.i("MSG", "版本信息：" + responseInfo.result);
                UpdateBean updateBean = gson.fromJson(responseInfo.result, UpdateBean.class);

                // Acts only when the state string is exactly "true" and the result list is
                // non-empty; only the first entry is used.
                if ("true".equals(updateBean.getState()) && !updateBean.getData().getResult().isEmpty()){

                    UpdateBean.DataBean.ResultBean resultBean = updateBean.getData().getResult().get(0);

                    // Example: with lowest 7 and latest 9, installed 5 gets a forced dialog, 8
                    // goes through handler, 9 gets the "latest" toast, and 10 gets nothing. A
                    // non-numeric code string makes parseInt throw.
                    int lowestVersionCode = Integer.parseInt(resultBean.getLowestVersionCode());
                    if (vCode < lowestVersionCode) {//强制升级
                        initPermission();
                        showUpdateDialog(resultBean.getVersionName(), resultBean.getMessage(), resultBean.getUrl(), 1);
                    } else {
                        if (vCode == Integer.parseInt(resultBean.getVersionCode())) {//代表版本号一致
                            Toast.makeText(ctx, "已经是最新版本！", Toast.LENGTH_SHORT).show();
                        } else if (vCode < Integer.parseInt(resultBean.getVersionCode())) {//代表我的版本小于最新版本

                            // Sent through handler rather than calling the dialog directly, so the
                            // dialog is built on the handler's thread.
                            Message message = new Message();
                            message.what = 1;
                            message.obj = resultBean;
                            handler.sendMessage(message);

                        }

                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ctx, R.string.net_error,Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 得到软件版本号
     */
    public int getVersionCode() {
        // Returns 0 when the package lookup throws.
        int versionCode = 0;
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 得到软件版本信息
     */
    private PackageInfo getPackageInfo() {
        // Returns null when the package lookup throws.
        PackageInfo packageInfo = null;
        PackageManager pm = ctx.getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo;
    }


    /**
     * 显示版本更新对话框
     */
    private void showUpdateDialog(String versionName, String versionInfo, String versionUrl, int state) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Cancelable is set on the builder before create(), so it applies to the dialog ad.
        if(1 == state){
            builder.setCancelable(false);
        }

        // The dialog is created first and the inflated layout is attached afterwards with setView.
        final AlertDialog ad = builder.create();

        View updateView = View.inflate(ctx, R.layout.dialog_update, null);

        TextView tv_updatename = (TextView) updateView.findViewById(R.id.tv_updatename);
        TextView tv_updateinfo = (TextView) updateView.findViewById(R.id.tv_updateinfo);
        TextView tv_updatecancel = (TextView) updateView.findViewById(R.id.tv_updatecancel);
        TextView tv_updateok = (TextView) updateView.findViewById(R.id.tv_updateok);

        tv_updatename.setText("发现新版本" + versionName);
        tv_updateinfo.setText(versionInfo);

        ad.setView(updateView);

        // Forced mode also blocks dismissal by touching outside the dialog.
        if(1 == state){
            ad.setCanceledOnTouchOutside(false);
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                ad.dismiss();
            }
        });

        tv_updatecancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                ad.dismiss();
                // Declining a forced update ends the whole process.
                if(1 == state){
                    exit();
                }
            }
        });

        tv_updateok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The download starts before this dialog is dismissed; the progress dialog takes
                // its place.
                downloadNewAPK(versionUrl, state);
                ad.dismiss();
            }
        });

        ad.show();
    }

    /**
     * 下载新版本的APK
     */
    private void downloadNewAPK(final String versionUrl,final int state) {
        final ProgressDialog pd = new ProgressDialog(ctx);    // 进度条对话框
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        // Not cancelable by back or touch, so the button below is the only way to stop the
        // download.
        pd.setCancelable(false);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Raising the flag lets the worker loop break at its next chunk; in forced mode
                // the process exits at once.
                isCancel = true;
                pd.dismiss();
                if(1 == state){
                    exit();
                }
            }
        };
        pd.setButton("取消", onClickListener);

        pd.show();

        // Network and file I/O run off the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = getFileFromServer(ctx, versionUrl, pd);
                    // A null file means the download was cancelled or external storage is not
                    // mounted, and nothing is installed.
                    if(file!= null){
                        // Installs only when the package name and signing certificates match this
                        // app; otherwise the downloaded file is deleted.
                        if (isSignedLikeThisApp(file)) {
                            installApk(file);
                        } else {
                            file.delete();
                        }
                        pd.dismiss(); // 结束掉进度条对话框
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pd.dismiss();
                    // The toast is posted through handler because this code runs on the worker
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ctx, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }


    //进度条也可以自定义
    private File getFileFromServer(Context ctx,String path, ProgressDialog pd) throws Exception{
        final String name = "tmkjsoft;"+new Date().getTime();
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            URL url= new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Requests an uncompressed body so the reported content length matches the bytes
            // actually read, which the progress percentage depends on.
            conn.setRequestProperty("Accept-Encoding", "identity");
            // Connect waits up to 5 s and each read up to 3 s; a timeout throws, which the
            // worker's catch turns into the network error toast.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(3000);
            //获取返回数据的长度
            int contentLength = conn.getContentLength();
            String contentLengthString = Formatter.formatFileSize(ctx, contentLength);
            InputStream is = conn.getInputStream();
            //如果最后一个不加true的话，就回覆盖原来下载的
            File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            try {
                while((len =bis.read(buffer))!=-1){
                    fos.write(buffer, 0, len);
                    total+= len;
                    //更新进度条
                    int progress = (total*100/contentLength);
                    pd.setProgress(progress);
                    if(isCancel){
                        // Clearing the reference makes the method return null, so the caller skips
                        // verification and install.
                        file = null;
                        break;
                    }
                }
            } finally {
                // Runs on normal completion, cancel and exceptions alike, so the streams are
                // closed before the file is returned.
                fos.close();
                bis.close();
                is.close();
            }
            return file;
        }
        //如果没有挂载sd卡，就返回null
        return null;
    }

    /**
     * 校验下载的apk与当前应用的包名和签名是否一致
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = ctx.getPackageManager();
        // Reads the certificates from the downloaded archive. Returns false if it can't be parsed,
        // has no signatures, or declares a different package name.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !ctx.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so certificate order does not matter, but an extra or missing
            // certificate on either side fails the check.
            return new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 安装apk
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is required because ctx may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 判读版本是否在7.0以上
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致，参数3  共享的文件
            Uri apkUri = FileProvider.getUriForFile(ctx, "com.belmedor.cash.carsystem.fileprovider", file);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        ctx.startActivity(intent);

    }
    public void exit() {
        // Terminates the process outright; used when a forced update is declined.
        System.exit(0);
    }
}
