/*
 * Base class for screens that inflate their own layout. onCreate sets the static context and the
 * per-screen crm and finalDb, then pushes the screen onto the ActivityStackControlUtil stack;
 * onDestroy pops it. onResume points the static context back at the screen that came forward.
 * Subclasses must call super.onCreate before they use crm or finalDb. The remaining helpers show
 * toasts and a cancellable progress dialog, and start other screens.
 */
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

    /**
     * Static, so all subclasses share one value. onCreate and onResume overwrite it, so it holds
     * the most recently created or resumed screen.
     */
    public static Context context;
    public CollectRms crm;
    public FinalDb finalDb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        crm = new CollectRms(this);
        finalDb = FinalDb.create(this);
        // The push comes last in onCreate and the pop is in onDestroy, so a screen is on the stack
        // from creation until destruction.
        ActivityStackControlUtil.getActivityStackControlUtil().pushActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the shared context when a covered screen returns, because another screen's
        // onCreate replaced it in the meantime.
        context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackControlUtil.getActivityStackControlUtil().popActivity(this);
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the dialog it shows, so the caller can dismiss it. The back key cancels the dialog
     * and calls cancelListener.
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

    /**
     * With a null bundle the screen is started without extras.
     */
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }
}
