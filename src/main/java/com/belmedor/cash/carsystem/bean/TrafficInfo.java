package com.belmedor.cash.carsystem.bean;

import net.tsz.afinal.annotation.sqlite.Transient;

import java.io.Serializable;

/**
 * A transfer start or end point: a name and its map coordinates (lng/lat as strings, Web Mercator
 * metres; empty for the user's own position). Serializable and Gson (kept as JSON by
 * Historytransfer); FinalDb keeps the chosen places (key id).
 */
public class TrafficInfo implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private Integer id;
    public String name;
    private String lng;
    private String lat;
    private String cityId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
