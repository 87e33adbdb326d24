package com.belmedor.cash.carsystem.bean;

/**
 * One of the user's charter orders (Gson, a JSON array of these). status 0 not accepted, 1
 * accepted, other refused; face is an image path relative to the server root.
 */
public class CharteredBusOrderBean {

    private Integer id;
    private String addTime;
    private String busName;
    private String busPc;
    private int status;
    private String face;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    public String getBusPc() {
        return busPc;
    }

    public void setBusPc(String busPc) {
        this.busPc = busPc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}
