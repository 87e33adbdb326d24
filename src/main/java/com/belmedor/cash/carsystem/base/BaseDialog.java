/*
 * Builds a dialog with no title bar from R.layout.base_dialog and exposes a title, a message, a
 * replaceable content area and two buttons. The static getDialog factories create it, fill the
 * title and message, then attach one or two buttons. Each button forwards its clicks to a
 * DialogInterface listener as BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.belmedor.cash.carsystem.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;

/**
 * 通用对话框：标题、消息、可替换的内容区和两个按钮(按钮1为确定，按钮2为取消)。
 * 按钮点击只回调监听器，是否关闭由监听器决定
 */
public class BaseDialog extends Dialog {

    private final TextView mHtvTitle;
    /**
     * Public, unlike the other views, so callers can reach the message view directly.
     */
    public TextView mHtvMessage;
    private final FrameLayout mFlContent;
    private final Button mBtnButton1;
    private final Button mBtnButton2;

    public BaseDialog(Context context) {
        super(context);
        // Must come before setContentView: Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_dialog);
        mHtvTitle = (TextView) findViewById(R.id.base_dialog_title);
        mHtvMessage = (TextView) findViewById(R.id.base_dialog_message);
        mFlContent = (FrameLayout) findViewById(R.id.base_dialog_content);
        mBtnButton1 = (Button) findViewById(R.id.base_dialog_button1);
        mBtnButton2 = (Button) findViewById(R.id.base_dialog_button2);
        // Hides the title and message until text is given, so a new dialog shows neither.
        setTitle(null);
        setMessage(null);
    }

    public static BaseDialog getDialog(Context context, String title, String message,
                                       String button1, DialogInterface.OnClickListener listener1) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton1(button1, listener1);
        return dialog;
    }

    public static BaseDialog getDialog(Context context, String title, String message,
                                       String button1, DialogInterface.OnClickListener listener1,
                                       String button2, DialogInterface.OnClickListener listener2) {
        // Builds on the one-button factory, then adds the second button.
        BaseDialog dialog = getDialog(context, title, message, button1, listener1);
        dialog.setButton2(button2, listener2);
        return dialog;
    }

    @Override
    public void setTitle(CharSequence title) {
        mHtvTitle.setText(title);
        // A null or "" title gives GONE, so the title takes no space.
        mHtvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        mHtvMessage.setText(message);
        mHtvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * 用自定义视图填充内容区
     */
    public void setDialogContentView(View view) {
        // Clears the area first, so calling this again swaps views instead of stacking them.
        mFlContent.removeAllViews();
        mFlContent.addView(view);
    }

    public void setButton1(String text, DialogInterface.OnClickListener listener) {
        setButton(mBtnButton1, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setButton2(String text, DialogInterface.OnClickListener listener) {
        setButton(mBtnButton2, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * which lets one shared listener tell the two buttons apart.
     */
    private void setButton(Button button, String text, final DialogInterface.OnClickListener listener,
                           final int which) {
        button.setText(text);
        // The button becomes visible once set, even with a null listener.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the click does nothing. The dialog is never dismissed here,
                // so a listener must call dismiss() itself to close it.
                if (listener != null) {
                    listener.onClick(BaseDialog.this, which);
                }
            }
        });
    }
}
