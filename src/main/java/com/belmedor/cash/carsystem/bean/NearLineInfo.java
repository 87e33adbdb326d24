package com.belmedor.cash.carsystem.bean;

/**
 * A line passing near the user (Gson, a JSON array of these): its direction (isUpDown, toStation),
 * the nearest station and the service hours.
 */
public class NearLineInfo {

    private String lineName;
    private String lineNo;
    private int isUpDown;
    private String toStation;
    private String stationName;
    private String timeInfo;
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

    public int getIsUpDown() {
        return isUpDown;
    }

    public void setIsUpDown(int isUpDown) {
        this.isUpDown = isUpDown;
    }

    public String getToStation() {
        return toStation;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getTimeInfo() {
        return timeInfo;
    }

    public String getStationId() {
        return stationId;
    }
}
