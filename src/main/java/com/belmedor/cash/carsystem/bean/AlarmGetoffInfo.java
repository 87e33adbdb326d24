package com.belmedor.cash.carsystem.bean;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A get-off reminder (FinalDb, key stationId): fires when the user comes within distance metres
 * ("500".."2500") of the station (lat/lng WGS-84). alarmSwitch is kept as the text "true"/"false".
 */
public class AlarmGetoffInfo {

    @Id
    private String stationId;
    private String stationName;
    private double lat;
    private double lng;
    private String distance;
    private String alarmSwitch;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAlarmSwitch() {
        return alarmSwitch;
    }

    public void setAlarmSwitch(String alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }
}
