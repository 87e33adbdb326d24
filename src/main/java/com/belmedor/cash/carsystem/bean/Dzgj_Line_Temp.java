/*
 * Holds one temporary line's id, startTime, price and two addresses, as plain Gson fields with
 * getters and setters.
 */
package com.belmedor.cash.carsystem.bean;

/**
 * A temporary custom-bus line, parsed by Gson from a JSON array.
 */
public class Dzgj_Line_Temp {

    /**
     * Boxed types, so a missing id or price stays null instead of 0. Unboxing a null throws
     * NullPointerException, so check first.
     */
    private Integer id;
    private String startTime;
    private Double price;
    private String startAddress;
    private String endAddress;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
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
}
