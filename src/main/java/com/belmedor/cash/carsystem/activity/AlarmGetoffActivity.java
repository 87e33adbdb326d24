/*
 * Lists the saved get-off alerts and refreshes the list once a second while any exist and the
 * screen is visible. Message 0 on the handler runs updateUI, which reloads every alert from the
 * local database, rebuilds the adapter and schedules the next message 1000 ms later. onResume
 * starts this loop and onPause removes pending messages so it stops when the screen is hidden. An
 * empty list shows the placeholder image and schedules nothing, so the loop ends.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.AlarmGetoffAdapter;
import com.belmedor.cash.carsystem.bean.AlarmGetoffInfo;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 到站提醒/下车提醒
 *
 */
public class AlarmGetoffActivity extends Base2Activity implements
        View.OnClickListener {
    private Context context;
    /**
     * Any message that reaches this handler triggers one refresh; the delayed message from
     * updateUI keeps the cycle going.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateUI();
        }
    };
    private ImageButton btnBack;
    private ListView lvAlarm;
    private List<AlarmGetoffInfo> stationInfolist;
    private AlarmGetoffAdapter alarmAdapter;
    private View empty;
    private FinalDb fd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with it.
        ActivityStackControlUtil.setMyTheme(this);
        context = this;
        fd = FinalDb.create(context);
        setContentView(R.layout.activity_alarm_getoff);
        getViews();
        init();
    }

    @Override
    public void onResume() {
        handler.sendEmptyMessage(0);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Removing message 0 stops the refresh loop while the activity is not in the foreground.
        handler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler = null;
    }

    private void init() {
        btnBack.setOnClickListener(this);
    }

    /**
     * 更新列表，有提醒时每秒刷新一次
     */
    public void updateUI() {

        // All rows are read again and a new adapter is built on every tick, so changes written
        // elsewhere show within a second.
        stationInfolist = fd.findAll(AlarmGetoffInfo.class);
        alarmAdapter = new AlarmGetoffAdapter(stationInfolist, this);
        lvAlarm.setAdapter(alarmAdapter);
        if (stationInfolist.size() > 0) {
            empty.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(0, 1000);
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
