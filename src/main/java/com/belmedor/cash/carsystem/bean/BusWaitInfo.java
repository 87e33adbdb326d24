/*
 * Serializable record of a city, a line (number, name, direction, end station), a station, a tag
 * and an Integer id. The afinal @Transient annotation keeps serialVersionUID and stationNo out of
 * the stored table.
 */
package com.belmedor.cash.carsystem.bean;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class BusWaitInfo implements Serializable{

	/**
	 * A fixed value keeps earlier serialized copies readable for as long as it is left unchanged.
	 */
	@Transient
	private static final long serialVersionUID = -7060364958879620764L;

	private String cityId;//城市id

	private String lineNo;//线路编号

	private int isUpDown;//上下行

	private String stationName;//站点名称

	private String linename;//线路名称

	/**
	 * Integer rather than int, so it can be null, while the int isUpDown defaults to 0 when unset.
	 */
	private Integer stationNum;

	private String endStationName;//线路终点站名称

	@Transient
	private String stationNo="";//站点编号

	private String tag;//标签
	private Integer id;

	/**
	 * An empty constructor lets libraries create instances by reflection before setting the
	 * fields.
	 */
	public BusWaitInfo(){

	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public int getIsUpDown(){return isUpDown;}
	public void setIsUpDown(int isUpDown){
		this.isUpDown=isUpDown;
	}
	public String getStationName(){return stationName;}
	public void setStationName(String stationName){
		this.stationName=stationName;
	}
	public String getLinename(){return linename;}
	public void setLinename(String linename){
		this.linename=linename;
	}
	public Integer getStationNum(){return stationNum;}
	public void setStationNum(Integer stationNum){
		this.stationNum=stationNum;
	}

	public String getEndStationName() {
		return endStationName;
	}

	public void setEndStationName(String endStationName) {
		this.endStationName = endStationName;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public  String getLineNo() {
		return lineNo;
	}
	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}
	public String getStationNo() {
		return stationNo;
	}
	public void setStationNo(String stationNo) {
		this.stationNo = stationNo;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}

}
