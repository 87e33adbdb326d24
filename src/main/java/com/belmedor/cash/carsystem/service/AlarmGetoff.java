/*
 * Watches saved get-off alarms and notifies when the current position comes near an alarm's
 * station. onStart reloads each alarm whose alarmSwitch is 'true' and queues a check on the
 * handler every 5 seconds. Each check converts the current GCJ-02 point to WGS-84 and measures the
 * distance to each station. A station in range gets a notification, and its alarm is switched off
 * in the database and dropped from the list.
 */
package com.belmedor.cash.carsystem.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.supermap.android.maps.Point2D;
import com.belmedor.cash.carsystem.bean.AlarmGetoffInfo;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NotificationUtil;
import com.belmedor.cash.carsystem.utils.WGSTOGCJ02;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 下车提醒服务：定时比较当前位置与提醒站点的距离
 */
public class AlarmGetoff extends Service {
	
	private Handler handler;
	private FinalDb finalDb;
	private List<AlarmGetoffInfo> list;
	
	/**
	 * Static so that stop() calls stopService only after onStart has run in this process.
	 */
	private static boolean isStart = false;
  
	
	@Override
	public void onCreate() {
		super.onCreate();
		finalDb = FinalDb.create(this);
		initHandler();
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				for (int i = 0; i < list.size(); i++) {
					AlarmGetoffInfo alarmInfo = list.get(i);
					//当前地理实时位置
					if(LocationUtil.geoPointGCJ02!=null){
						Map<String, Double> map = WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y) ;
						Point2D geoPointWGS84 = new Point2D(map.get("lon"),map.get("lat"));
						double distance = LocationUtil.getDistance(alarmInfo.getLng(), alarmInfo.getLat(),geoPointWGS84.x,geoPointWGS84.y);
						// A missing distance counts as 1000, so an alarm without one fires once
						// getDistance returns less than 1000.
						if(distance < Double.parseDouble(alarmInfo.getDistance()==null?"1000":alarmInfo.getDistance())){											
							NotificationUtil.addNotificaction(AlarmGetoff.this,"下车提醒",alarmInfo.getStationName()+"到了");
							alarmInfo.setAlarmSwitch("false");
							finalDb.update(alarmInfo);
							list.remove(i);
							// Stepping i back after the removal keeps the element that slid into
							// slot i from being skipped.
							i--;
						}
					}
				}
				// Dropping any pending message first keeps a single 5-second check queued, and
				// checks continue even once the list is empty.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 5000);
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeMessages(0);
		isStart = false;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		isStart = true;
		list = finalDb.findAllByWhere(AlarmGetoffInfo.class,"alarmSwitch = 'true'");
		if(handler==null){
			initHandler();
		}
		if(list.size()>0){
			handler.sendEmptyMessageDelayed(0, 5000);
		} else {
			handler.removeMessages(0);
		}
	}
	
	private int getTime(double distance){
		// Maps distance bands to values: for example, 25000 gives 1800, 2000 gives 120, and
		// anything under 2000 gives -1.
		return distance >=30000 ? 3000 : (distance >= 20000 && distance < 30000) ? 1800 : (distance >= 10000 && distance < 20000) ? 600 : (distance >= 5000 && distance < 10000) ? 300 : (distance >= 2000 && distance < 5000) ? 120 : -1;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static void stop(Context context) {
		if(isStart){
			context.stopService(new Intent(context, AlarmGetoff.class));
		}
	}
	
}
