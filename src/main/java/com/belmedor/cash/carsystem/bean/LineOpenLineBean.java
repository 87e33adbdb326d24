/*
 * Holds one run of a custom-bus line as parsed by Gson: its ids, startTime, busNum, seat figures,
 * both addresses and price.
 */
package com.belmedor.cash.carsystem.bean;

/**
 * A custom-bus line run (opened or recruiting), parsed by Gson from a JSON array. busPc is the
 * seats and count the seats booked.
 */
public class LineOpenLineBean {

    /**
     * lineOpenId identifies this run and lineId the line it belongs to, so several runs can share
     * one lineId.
     */
    private Integer lineOpenId;
    private Integer lineId;
    private String startTime;
    private String busNum;
    /**
     * Seats left is busPc - count; for example, 45 seats with 30 booked leaves 15.
     */
    private int busPc;
    /**
     * The only field without a setter; Gson still fills it by reflection.
     */
    private int count;
    private String startAddress;
    private String endAddress;
    /**
     * Boxed, so it is null when the JSON omits price.
     */
    private Double price;

    public Integer getLineOpenId() {
        return lineOpenId;
    }

    public void setLineOpenId(Integer lineOpenId) {
        this.lineOpenId = lineOpenId;
    }

    public Integer getLineId() {
        return lineId;
    }

    public void setLineId(Integer lineId) {
        this.lineId = lineId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getBusNum() {
        return busNum;
    }

    public void setBusNum(String busNum) {
        this.busNum = busNum;
    }

    public int getBusPc() {
        return busPc;
    }

    public void setBusPc(int busPc) {
        this.busPc = busPc;
    }

    public int getCount() {
        return count;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
