/*
 * Builds a spinner ProgressDialog with no title and the message "请求中...". A touch outside the
 * dialog does not close it. The caller must show and dismiss it.
 */
package com.belmedor.cash.carsystem.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

/**
 * 加载动画窗口
 */
public class ProgressDialogUtil {
    public static ProgressDialog initProgress(Context ctx){
        ProgressDialog progressDialog=new ProgressDialog(ctx);
        // Called before the dialog is shown, when window features can still be requested.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请求中...");
        return progressDialog;
    }
}
