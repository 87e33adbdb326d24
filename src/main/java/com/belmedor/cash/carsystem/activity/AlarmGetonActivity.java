/*
 * Lists the saved boarding reminders. onCreate applies the theme, inflates the layout, finds the
 * views and wires the back button. Each onResume then builds a fresh AlarmGetonAdapter, puts it in
 * the list, and shows or hides the empty image from the adapter's count. updateUI is public, so
 * code that holds this screen can refresh it the same way.
 */
package com.belmedor.cash.carsystem.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.AlarmGetonAdapter;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;

/**
 * 上车提醒: the saved boarding reminders. The list is rebuilt on resume, and by the adapter and
 * the reminder manager when a reminder is removed or goes off.
 */
public class AlarmGetonActivity extends Base2Activity implements
        View.OnClickListener {
    private ImageButton btnBack;
    private ListView lvAlarm;
    private AlarmGetonAdapter alarmAdapter;
    private View empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.setMyTheme(this);
        setContentView(R.layout.activity_alarm_geton);
        getViews();
        init();
    }

    @Override
    public void onResume() {
        // updateUI runs before super.onResume, so the list is rebuilt before the base class sets
        // this screen as the shared context.
        updateUI();
        super.onResume();
    }

    private void init() {
        btnBack.setOnClickListener(this);
    }

    /**
     * 更新列表，没有提醒时显示空图
     */
    public void updateUI() {
        // A new adapter on each call, rather than notifying the old one, makes the list show the
        // adapter's state as of this call.
        alarmAdapter = new AlarmGetonAdapter(this);
        lvAlarm.setAdapter(alarmAdapter);
        // A count of 0 shows the empty image; any positive count hides it.
        if (alarmAdapter.getCount() > 0) {
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    private void getViews() {
        lvAlarm = (ListView) findViewById(R.id.lv_alarm);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        empty = findViewById(R.id.image_empty);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

}
