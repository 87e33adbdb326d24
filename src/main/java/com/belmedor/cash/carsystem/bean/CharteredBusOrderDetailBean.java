/*
 * Gson target for one charter order's detail: the bus (face, busName, brand, busPc), the company
 * and contact person, the date range, otherNeed and status. Only some fields have setters; Gson
 * fills the rest by reflection.
 */
package com.belmedor.cash.carsystem.bean;

/**
 * The detail of one charter order (Gson). status 0 not accepted, 1 accepted, other refused; face is
 * an image path relative to the server root.
 */
public class CharteredBusOrderDetailBean {

    /**
     * A relative path; prefix the server root before loading the image.
     */
    private String face;
    private String busName;
    private String brand;
    private String busPc;
    private String comName;
    private String linkMan;
    private String linkTel;
    /**
     * Dates stay as the server's strings and are not parsed here.
     */
    private String startDate;
    private String endDate;
    private String otherNeed;
    /**
     * A primitive int, so a missing status reads as 0, which means not accepted.
     */
    private int status;

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    public String getBrand() {
        return brand;
    }

    public String getBusPc() {
        return busPc;
    }

    public void setBusPc(String busPc) {
        this.busPc = busPc;
    }

    public String getComName() {
        return comName;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getOtherNeed() {
        return otherNeed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
