/*
 * Gson target for one station: stationId, stationName and WGS-84 coordinates. Serializable so a
 * LineInfo holding a list of these can be passed whole.
 */
package com.belmedor.cash.carsystem.bean;

/**
 * A station of a line (LineInfo.stations), in order; lat/lng are WGS-84. Gson; Serializable with
 * LineInfo.
 */
public class LineStationInfo implements java.io.Serializable {

    private String stationId;
    private String stationName;
    /**
     * Primitive doubles, so a missing coordinate reads as 0.0.
     */
    private double lat;
    private double lng;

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
}
