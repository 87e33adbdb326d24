package com.belmedor.cash.carsystem.bean;

/**
 * A school-bus search hit (a plate, or a line when type is "line"); parsed by Gson and kept by
 * FinalDb as the search history of a city and school (key id).
 */
public class CarNoMapBean {

    private Integer id;
    private String lineBus;
    private String type;
    private String schoolId;
    private String cityId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLineBus() {
        return lineBus;
    }

    public void setLineBus(String lineBus) {
        this.lineBus = lineBus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
