/*
 * Shows one notice from the extras "title", "time" and "content". goNotificationActivity packs
 * those extras, and initView copies them into the three text views. A missing extra reads as null,
 * which setText shows as empty text.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;

/**
 * Shows one notice: its title, time and text.
 */
public class NotificationActivity extends BaseActivity {

    private Toolbar toolbar;

    /**
     * A context that is not an Activity (a receiver) starts it in a new task.
     */
    public static void goNotificationActivity(Context ctx, String title, String time, String content) {
        Intent intent = new Intent(ctx, NotificationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("time", time);
        intent.putExtra("content", content);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start a screen from a context that is not an
        // Activity; without it startActivity throws.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_notification;
    }

    @Override
    public void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("公告详情");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_time)).setText(getIntent().getStringExtra("time"));
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
    }

    @Override
    public void initListener() {
        // The navigation arrow finishes the screen, returning to whatever screen started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
    }
}
