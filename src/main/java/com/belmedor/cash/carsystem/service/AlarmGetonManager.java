/*
 * Keeps the get-on alarms of the current city, each paired with its own Myhandler that polls a
 * bus-arrival service. The constructor loads the city's alarms from FinalDb and attaches a handler
 * to each. The add, resume, stop and remove methods change the list, the database row and the
 * handler's queue together. A handler's message 0 runs one poll: inside the alarm's time window it
 * queries the service, then either notifies and stops the alarm or queues the next poll after
 * intervalTime.
 */
package com.belmedor.cash.carsystem.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.activity.AlarmGetonActivity;
import com.belmedor.cash.carsystem.bean.AlarmGetonInfo;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.NotificationUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上车提醒管理
 */
@SuppressLint("HandlerLeak")
public class AlarmGetonManager {
	
	//数据存取
	private FinalDb finalDb;
	private Context mContext;
	//配置参数存取
	private final CollectRms rms;
	//城市ID
	private final String cityId;
	//列表
	private List<AlarmGetonInfo> alarmGetonInfoList = new ArrayList<AlarmGetonInfo>(); 
	//定时请求时间
	private int intervalTime = 10*1000;
	
	/**
	 * Loads only rows whose cityId equals the stored one, compared as an escaped string. A null
	 * result from the query is replaced by an empty list so later calls can iterate.
	 */
	public AlarmGetonManager(Context appContext) {
		this.mContext = appContext;
		finalDb = FinalDb.create(mContext);
		rms = new CollectRms(mContext);
		cityId = rms.loadData("cityId");
		String where = "cityId = '"+escapeSql(cityId)+"'";
		alarmGetonInfoList = finalDb.findAllByWhere(AlarmGetonInfo.class, where);		
		if(alarmGetonInfoList == null){
			alarmGetonInfoList = new ArrayList<AlarmGetonInfo>();
		}
		for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
			alarmGetonInfo.setHandler(new Myhandler(alarmGetonInfo));
		}
		
	}

	//转义where条件中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so a value stays one SQL string literal, e.g. O'Hare becomes
		// O''Hare.
		return value == null ? null : value.replace("'", "''");
	}

	public int getAlarmGetonInfoListCount() {
		return alarmGetonInfoList.size();
	}
 
	public List<AlarmGetonInfo> getAlarmGetonInfos() {
		if(alarmGetonInfoList == null){
			alarmGetonInfoList = new ArrayList<AlarmGetonInfo>();
		}
		return alarmGetonInfoList;
	}

	public AlarmGetonInfo getAlarmGetonInfo(int index) {
		return alarmGetonInfoList.get(index);
	}

	public void addNewAlarm(AlarmGetonInfo alarmGetonInfo) {
		Myhandler handler = new Myhandler(alarmGetonInfo);
		alarmGetonInfo.setHandler(handler);
		alarmGetonInfoList.add(alarmGetonInfo);
		finalDb.save(alarmGetonInfo);
		// Queues the first poll right away, after the row has been saved.
		handler.sendEmptyMessage(0);
	}

	public void resumeAlarm(int index) {
		resumeAlarm(alarmGetonInfoList.get(index));
	}

	public void resumeAlarm(AlarmGetonInfo alarmGetonInfo) {
		alarmGetonInfo.setAlarmSwitch(true);
		Myhandler handler = (Myhandler)alarmGetonInfo.getHandler();
		// Rows are found by line name, station name and direction; isUpDown is an int and goes in
		// unquoted.
		finalDb.update(alarmGetonInfo,"lineName ='"+escapeSql(alarmGetonInfo.getLineName())+"' and stationName='"+escapeSql(alarmGetonInfo.getStationName())+"' and isUpDown="+alarmGetonInfo.getIsUpDown());
		// Clearing any pending poll before queuing one keeps a single poll chain per alarm.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
	}

	public void removeAlarm(int index) {
		removeAlarm(alarmGetonInfoList.get(index));
	}
	
	public void removeAlarm(String stationName,String lineName,int isUpDown) {
		for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
			if (alarmGetonInfo.getStationName().equals(stationName) && alarmGetonInfo.getLineName().equals(lineName) && alarmGetonInfo.getIsUpDown() == isUpDown) {
				removeAlarm(alarmGetonInfo);
				// Only the first match is removed, and the break leaves the loop before the list
				// change made by the removal is iterated over.
				break;
			}
		}
	}

	public void removeAlarm(AlarmGetonInfo alarmGetonInfo) {
		try {
			// An exception from clearing the handler, such as a missing handler, is printed, and
			// the removal from the list and the database still goes ahead.
			alarmGetonInfo.getHandler().removeMessages(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		alarmGetonInfoList.remove(alarmGetonInfo);
		finalDb.deleteByWhere(AlarmGetonInfo.class, "lineName ='"+escapeSql(alarmGetonInfo.getLineName())+"' and stationName='"+escapeSql(alarmGetonInfo.getStationName())+"' and isUpDown="+alarmGetonInfo.getIsUpDown());
	}

	public void stopAlarm(int index) {
		stopAlarm(alarmGetonInfoList.get(index));
	}

	public void stopAlarm(AlarmGetonInfo alarmGetonInfo) {
		// Once the switch is false, any message still delivered returns at the switch check in
		// handleMessage.
		alarmGetonInfo.getHandler().removeMessages(0);	
		alarmGetonInfo.setAlarmSwitch(false);
		finalDb.update(alarmGetonInfo,"lineName ='"+escapeSql(alarmGetonInfo.getLineName())+"' and stationName='"+escapeSql(alarmGetonInfo.getStationName())+"' and isUpDown="+alarmGetonInfo.getIsUpDown());
	}

	public void stopAllAlarm() {
		for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
			alarmGetonInfo.getHandler().removeMessages(0);
		}
		// Afterwards the list is a new empty one: getAlarmGetonInfos hands it out, openAlarms returns
		// at once, and a new alarm or the count finds a list.
		alarmGetonInfoList = new ArrayList<AlarmGetonInfo>();
	}
	
	/**
	 * 开启所有预约提醒
	 */
	public void openAlarms(){
		if(alarmGetonInfoList == null || alarmGetonInfoList.size()<1){
			return;
		}
		for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
			if(alarmGetonInfo.getAlarmSwitch()){
				// Only alarms that are switched on start polling, and each gets one immediate
				// message.
				alarmGetonInfo.getHandler().sendEmptyMessage(0);
			}
		}
	}
	
	public class Myhandler extends Handler{		
		/**
		 * Rebuilt on every poll from the manager's current list.
		 */
		private List<String> stationNames = new ArrayList<String>();
		private AlarmGetonInfo alarmGetonInfo;
		private Myhandler(AlarmGetonInfo alarmGetonInfo) {
			this.alarmGetonInfo = alarmGetonInfo;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String selectedCityId=rms.loadData("cityId");
			// Alarms of another city stop polling until they are resumed or opened again, since
			// nothing is re-queued here.
			if(!selectedCityId.equals(this.alarmGetonInfo.getCityId())) {
				return;						
			}
			if (!this.alarmGetonInfo.getAlarmSwitch()) {
				return;
			}
			
			stationNames.clear();
			for (AlarmGetonInfo info : getAlarmGetonInfos() ) {
				stationNames.add(info.getStationName());
			}
			// An alarm no longer in the manager's list, such as after stopAllAlarm or removeAlarm,
			// ends its polling; the match is by station name only.
			if(!stationNames.contains(this.alarmGetonInfo.getStationName())){
				return;
			}
			
			SimpleDateFormat f=new SimpleDateFormat("HH:mm");
			String nowtime=f.format(new Date());
			
			int toStart = nowtime.compareTo(this.alarmGetonInfo.getStartTime());  //比较当前系统时间与开始时间
			int toEnd = nowtime.compareTo(this.alarmGetonInfo.getEndTime());  //比较当前系统时间与结束时间
			// Zero-padded HH:mm strings compare in clock order, so the window includes both ends:
			// with 07:00 to 08:00, both 07:00 and 08:00 poll and 08:01 does not.
			if (toStart>=0 && toEnd<=0) {
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("cityId", rms.loadData("cityId"));
				params.addQueryStringParameter("lineNo", this.alarmGetonInfo.getLineNo());
				params.addQueryStringParameter("isUpDown", this.alarmGetonInfo.getIsUpDown()+"");
				params.addQueryStringParameter("stationNum", this.alarmGetonInfo.getStationNum()+"");//站点编号
				params.addQueryStringParameter("len", this.alarmGetonInfo.getStationCount()+""); //站点数
				HttpUtil.get(NetUtils.GET_BUS_COME,params,new RequestCallBack<String>(){
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("上车闹铃信息:"+alarmGetonInfo.getLineNo()+"上下:"+alarmGetonInfo.getIsUpDown()+"提前:"+alarmGetonInfo.getStationCount()+
								alarmGetonInfo.getStationName()+alarmGetonInfo.getStationNum()+"结果:"+responseInfo.result+"城市ID："+rms.loadData("cityId"));
						try {
							JSONObject root = new JSONObject(responseInfo.result);
							// State 1 means the bus is about to arrive; any other state polls
							// again after intervalTime, which is 10000 ms.
							if(root.getString("state").equals("1")){ //即将到达
								NotificationUtil.addNotificaction(mContext,"上车提醒",alarmGetonInfo.getStationName()+"车辆即将到站");
								//将闹铃关掉
								stopAlarm(alarmGetonInfo);
								// The on-screen list is refreshed only when AlarmGetonActivity is
								// on the activity stack.
								AlarmGetonActivity alarmGetonActivity = (AlarmGetonActivity)ActivityStackControlUtil.getActivityStackControlUtil().getActivity(AlarmGetonActivity.class);
								if(alarmGetonActivity!=null){
									alarmGetonActivity.updateUI();
								}
							} else {//未到达
								removeMessages(0);								
								sendEmptyMessageDelayed(0, intervalTime);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply without a readable state polls again after the interval.
							removeMessages(0);
							sendEmptyMessageDelayed(0, intervalTime);
						}						
					}
					
					@Override
					public void onFailure(HttpException e, String s) {
						// A failed request also polls again, so network errors never end the
						// chain.
						removeMessages(0);								
						sendEmptyMessageDelayed(0, intervalTime);						
					}
				});
			} else {
				System.out.println("上车闹铃信息:"+this.alarmGetonInfo.getLineName()+"上下:"+this.alarmGetonInfo.getIsUpDown()+"提前:"+this.alarmGetonInfo.getStationCount()+
						this.alarmGetonInfo.getStationName()+this.alarmGetonInfo.getStationNum()+"未到指定时间区间");
				// Outside the window the alarm keeps checking every intervalTime until the window
				// opens; unlike the other paths, no pending message is cleared first.
				sendEmptyMessageDelayed(0, intervalTime);
			}
		}
	}	

}
