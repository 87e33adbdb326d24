/*
 * Gives each layout-based screen a shared setup and small helpers: one reused toast, a cancelable
 * progress dialog and screen launching with optional extras. Subclasses implement
 * View.OnClickListener's onClick themselves, since this class does not.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;
import com.belmedor.cash.carsystem.utils.CollectRms;

import net.tsz.afinal.FinalDb;

/**
 * Base of the screens built from a layout id. onCreate sets the layout, binds the views, sets
 * ctx, context, rms, finalDb and TAG, then calls initView, initListener and initData in that
 * order. The screen is kept on the ActivityStackControlUtil stack while it exists.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * ctx and context both hold this same screen.
     */
    public Context ctx;
    public Context context;
    public CollectRms rms;
    public FinalDb finalDb;
    public String TAG;
    /**
     * Made on the first toast call and reused after that.
     */
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen joins the stack before its layout is set, and leaves it in onDestroy.
        ActivityStackControlUtil.getActivityStackControlUtil().pushActivity(this);
        setContentView(getLayoutResId());
        ButterKnife.bind(this);
        ctx = this;
        context = this;
        rms = new CollectRms(this);
        finalDb = FinalDb.create(this);
        TAG = getClass().getSimpleName();

        // These hooks run only after the fields are set, so initView can already use rms, finalDb
        // and TAG.
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackControlUtil.getActivityStackControlUtil().popActivity(this);
    }

    public abstract int getLayoutResId();

    public abstract void initView();

    public abstract void initListener();

    public abstract void initData();

    public void toast(String msg) {
        // A message shown while a toast is up replaces its text, so the messages do not queue.
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Shows the dialog at once; the caller must dismiss the returned dialog. The back key cancels
     * it and runs cancelListener.
     */
    public ProgressDialog showProgressDialog(String title, String message,
                                             DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    protected void openActivity(Class<?> pClass) {
        // A null bundle starts the screen with no extras.
        openActivity(pClass, null);
    }

    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }
}
