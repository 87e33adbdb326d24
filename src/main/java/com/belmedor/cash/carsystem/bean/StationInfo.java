package com.belmedor.cash.carsystem.bean;

import java.io.Serializable;

/**
 * A line through a station, or a station near the user (lineName holds its name). Gson; passed in
 * lists between screens, so Serializable.
 */
public class StationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String lineName;
    private String lineNo;
    private String isUpDown;
    private String stationId;

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getLineNo() {
        return lineNo;
    }

    public void setLineNo(String lineNo) {
        this.lineNo = lineNo;
    }

    public String getIsUpDown() {
        return isUpDown;
    }

    public void setIsUpDown(String isUpDown) {
        this.isUpDown = isUpDown;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }
}
