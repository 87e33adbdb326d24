package com.belmedor.cash.carsystem.bean;

import net.tsz.afinal.annotation.sqlite.Transient;

import java.io.Serializable;

/**
 * A search hit or history row (FinalDb, key id). type 0 is a line (name, lineNo); type 1 a station,
 * whose name holds the PoiInfo as JSON.
 */
public class SearchInfo implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private Integer id;
    private int type;
    private String name;
    private String lineNo;
    private String cityId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLineNo() {
        return lineNo;
    }

    public void setLineNo(String lineNo) {
        this.lineNo = lineNo;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
