/*
 * Holds one saved transfer query: display names for both ends, each end as TrafficInfo JSON text,
 * and the cityId the entry belongs to.
 */
package com.belmedor.cash.carsystem.bean;

/**
 * A transfer query of the history (FinalDb, key id): the names of both ends and both ends as
 * TrafficInfo JSON.
 */
public class Historytransfer {

    /**
     * Boxed, so a new entry has a null id until FinalDb saves it.
     */
    private Integer id;
    private String startStationName;
    private String endStationName;
    /**
     * JSON text of a TrafficInfo, not an object: parse it back before use, while startStationName
     * is ready to display as is.
     */
    private String startStation;
    private String endStation;
    /**
     * Ties the entry to a city.
     */
    private String cityId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getStartStationName() {
        return startStationName;
    }

    public void setStartStationName(String startStationName) {
        this.startStationName = startStationName;
    }

    public String getEndStationName() {
        return endStationName;
    }

    public void setEndStationName(String endStationName) {
        this.endStationName = endStationName;
    }

    public String getStartStation() {
        return startStation;
    }

    public void setStartStation(String startStation) {
        this.startStation = startStation;
    }

    public String getEndStation() {
        return endStation;
    }

    public void setEndStation(String endStation) {
        this.endStation = endStation;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
