/*
 * Mutable holder for one line's details: first and last bus times, isUpDown, line name and number,
 * and first and last station. All of them are Strings, with no parsing or checks.
 */
package com.belmedor.cash.carsystem.bean;

/**
 * 线路信息
 */
public class StationLineBean {

    private String firstBusTime;
    /**
     * isUpDown is a String here, while LineInfo and RaoXing hold it as an Integer. Moving a value
     * between them needs Integer.parseInt, which throws NumberFormatException on non-numeric text
     * and on null.
     */
    private String isUpDown;
    private String lastBusTime;
    private String lineName;
    private String lineNo;
    private String stationFirst;
    private String stationLast;

    /**
     * Times are returned as the stored text; comparing them as Strings orders them character by
     * character, not by clock value.
     */
    public String getFirstBusTime() {
        return firstBusTime;
    }

    public void setFirstBusTime(String firstBusTime) {
        this.firstBusTime = firstBusTime;
    }

    public String getIsUpDown() {
        return isUpDown;
    }

    public void setIsUpDown(String isUpDown) {
        this.isUpDown = isUpDown;
    }

    public String getLastBusTime() {
        return lastBusTime;
    }

    public void setLastBusTime(String lastBusTime) {
        this.lastBusTime = lastBusTime;
    }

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

    public String getStationFirst() {
        return stationFirst;
    }

    public void setStationFirst(String stationFirst) {
        this.stationFirst = stationFirst;
    }

    public String getStationLast() {
        return stationLast;
    }

    public void setStationLast(String stationLast) {
        this.stationLast = stationLast;
    }
}
