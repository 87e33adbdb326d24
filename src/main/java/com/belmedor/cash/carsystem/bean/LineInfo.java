/*
 * Serializable holder for one line: a lineInfo string, a list of station objects, a list of
 * coordinate points, and isUpDown and stationNum as Integers. The Integer fields can be null, and
 * unboxing a null into an int throws NullPointerException.
 */
package com.belmedor.cash.carsystem.bean;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.annotation.sqlite.Transient;

public class LineInfo  implements Serializable{
	/**
	 * The afinal Transient annotation keeps this constant out of that library's database mapping.
	 * Keeping the value fixed lets earlier serialized instances still be read.
	 */
	@Transient
	private static final long serialVersionUID = 1L;
	private String lineInfo;
	private ArrayList<LineStationInfo> stations; // 站点信息
	private ArrayList<LonLatInfo> points; // 定位线路点集合
	private Integer isUpDown;
	/**
	 * stationNum is stored separately; nothing here keeps it equal to stations.size().
	 */
	private Integer stationNum;

	public String getLineInfo() {
		return lineInfo;
	}

	public void setLineInfo(String lineInfo) {
		this.lineInfo = lineInfo;
	}

	public ArrayList<LineStationInfo> getStations() {
		return stations;
	}

	public void setStations(ArrayList<LineStationInfo> stations) {
		this.stations = stations;
	}

	public ArrayList<LonLatInfo> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<LonLatInfo> points) {
		this.points = points;
	}

	public Integer getIsUpDown() {
		return isUpDown;
	}

	public void setIsUpDown(Integer isUpDown) {
		this.isUpDown = isUpDown;
	}

	public Integer getStationNum() {
		return stationNum;
	}

	public void setStationNum(Integer stationNum) {
		this.stationNum = stationNum;
	}

}
