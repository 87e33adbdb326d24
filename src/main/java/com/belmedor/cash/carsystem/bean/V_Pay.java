/*
 * Serializable record of one payment order. It holds ids and numbers for the payment and order,
 * the amount, bus and driver details, the line name and line ids, a start time, order and pay
 * times, and a person name. Every field has a plain getter and setter and no logic. Numeric fields
 * use wrapper types, so any of them may be null, and unboxing a null throws NullPointerException.
 */
package com.belmedor.cash.carsystem.bean;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/*
 * V顺畅支付订单info
 */
public class V_Pay  implements Serializable{
	/**
	 * The afinal Transient annotation keeps this constant out of that library's database mapping.
	 * The fixed serialVersionUID lets instances serialized earlier still be read as long as the
	 * fields stay compatible.
	 */
	@Transient
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String payNo;
	
	private String corderNo;
	/**
	 * payMoney is a nullable Double; assigning an unset value to a double throws
	 * NullPointerException.
	 */
	private Double payMoney;
	private String buspc;
	private String busNo;
	private String driverName;
	private String driverPhone;
	private Integer busNum;
	/**
	 * startTime, corderTime and payTime are free-form Strings; this class imposes no format, so
	 * callers must agree on one before parsing.
	 */
	private String startTime;
	private String lineName;
	private String corderTime;
	private String payTime;
	private String personName;
	/**
	 * lineOpenId, lineOpenStatus and lineId are set independently; nothing here checks that they
	 * refer to the same line.
	 */
	private Integer lineOpenId;
	private Integer lineOpenStatus;
	private Integer lineId;
	
	

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPayNo() {
		return payNo;
	}

	public void setPayNo(String payNo) {
		this.payNo = payNo;
	}

	public Integer getLineOpenId() {
		return lineOpenId;
	}

	public void setLineOpenId(Integer lineOpenId) {
		this.lineOpenId = lineOpenId;
	}

	public Integer getLineOpenStatus() {
		return lineOpenStatus;
	}

	public void setLineOpenStatus(Integer lineOpenStatus) {
		this.lineOpenStatus = lineOpenStatus;
	}

	public Integer getLineId() {
		return lineId;
	}

	public void setLineId(Integer lineId) {
		this.lineId = lineId;
	}

	public String getCorderNo() {
		return corderNo;
	}

	public void setCorderNo(String corderNo) {
		this.corderNo = corderNo;
	}

	public Double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(Double payMoney) {
		this.payMoney = payMoney;
	}
	

	public String getBuspc() {
		return buspc;
	}

	public void setBuspc(String buspc) {
		this.buspc = buspc;
	}

	public String getBusNo() {
		return busNo;
	}

	public void setBusNo(String busNo) {
		this.busNo = busNo;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}

	public Integer getBusNum() {
		return busNum;
	}

	public void setBusNum(Integer busNum) {
		this.busNum = busNum;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getCorderTime() {
		return corderTime;
	}

	public void setCorderTime(String corderTime) {
		this.corderTime = corderTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}
	
	
	
}
