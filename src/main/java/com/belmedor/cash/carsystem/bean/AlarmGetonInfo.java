/*
 * Holds one boarding reminder, both as a stored row and as live polling state. The stored fields
 * name the line, direction, station, lead in stations and the time window. handler is @Transient,
 * so FinalDb skips it and it exists only in memory while the reminder runs.
 */
package com.belmedor.cash.carsystem.bean;

import android.os.Handler;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * A boarding reminder (FinalDb, key id): polls for a bus stationCount stations before station
 * number stationNum of the line, between startTime and endTime ("HH:mm"). The handler runs its
 * polls and is not stored.
 */
public class AlarmGetonInfo {

    /**
     * Boxed, so a reminder that hasn't been saved yet has a null id.
     */
    private Integer id;
    private String cityId;
    private String lineNo;
    private String lineName;
    private String stationName;
    /**
     * The alert point is stationNum - stationCount stations along the line; for example, station
     * 10 with a count of 3 watches for a bus at station 7.
     */
    private int stationNum;
    private int stationCount;
    private int isUpDown;
    private String orientationInfo;
    /**
     * Zero-padded "HH:mm" strings sort in time order as text, e.g. "07:30" before "09:00", so the
     * window can be checked by string comparison.
     */
    private String startTime;
    private String endTime;
    /**
     * A primitive boolean that defaults to false, unlike the text switch of a get-off reminder.
     */
    private boolean alarmSwitch;
    /**
     * Not stored, so it is null after loading from the database until a new one is set.
     */
    @Transient
    private Handler handler;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getLineNo() {
        return lineNo;
    }

    public void setLineNo(String lineNo) {
        this.lineNo = lineNo;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public int getStationNum() {
        return stationNum;
    }

    public void setStationNum(int stationNum) {
        this.stationNum = stationNum;
    }

    public int getStationCount() {
        return stationCount;
    }

    public void setStationCount(int stationCount) {
        this.stationCount = stationCount;
    }

    public int getIsUpDown() {
        return isUpDown;
    }

    public void setIsUpDown(int isUpDown) {
        this.isUpDown = isUpDown;
    }

    public String getOrientationInfo() {
        return orientationInfo;
    }

    public void setOrientationInfo(String orientationInfo) {
        this.orientationInfo = orientationInfo;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean getAlarmSwitch() {
        return alarmSwitch;
    }

    public void setAlarmSwitch(boolean alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
