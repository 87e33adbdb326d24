package com.belmedor.cash.carsystem.bean;

/**
 * A name with its index letter, for an indexed list.
 */
public class Contact {

    private String index;
    private String name;

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
