package com.belmedor.cash.carsystem.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;
import com.belmedor.cash.carsystem.utils.CollectRms;

import net.tsz.afinal.FinalDb;

/**
 * Base of the screens that set their own layout. onCreate sets context, crm and finalDb; the
 * screen is kept on the ActivityStackControlUtil stack while it exists, so currentActivity()
 * answers the foreground screen.
 */
public class Base2Activity extends AppCompatActivity {

    public static Context context;
    private static Base2Activity instance;
    public CollectRms crm;
    public FinalDb finalDb;

    /**
     * The Base2Activity created or resumed last (null once it is destroyed).
     */
    public static Base2Activity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        instance = this;
        crm = new CollectRms(this);
        finalDb = FinalDb.create(this);
        ActivityStackControlUtil.getActivityStackControlUtil().pushActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        context = this;
        instance = this;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackControlUtil.getActivityStackControlUtil().popActivity(this);
        if (instance == this) {
            instance = null;
        }
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public ProgressDialog showProgressDialog(String title, String message,
                                             DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelListener != null);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    protected void openActivity(Class<?> pClass) {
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
