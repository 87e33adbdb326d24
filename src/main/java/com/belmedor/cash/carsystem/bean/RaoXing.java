/*
 * Mutable holder with no logic: a line number, an isUpDown Integer, an offLineString, start and
 * end label numbers, and an offBusType.
 */
package com.belmedor.cash.carsystem.bean;

public class RaoXing {

    private String lineNo;//线路名
    private Integer isUpDown;
    private String offLineString;
    /**
     * The label numbers are Integers and may be null, so unboxing them into int throws
     * NullPointerException.
     */
    private Integer startLabelNo;//绕行开始站点标识
    private Integer endLabelNo;//绕行结束站点标识
    private String offBusType;//线路类型

    /**
     * The accessors use underscore names such as getLine_no, while the fields are camelCase.
     * Bean-property tools therefore see line_no, is_up_down and so on, whereas field-based mappers
     * such as Gson see lineNo and isUpDown.
     */
    public String getLine_no() {
        return lineNo;
    }

    public void setLine_no(String line_no) {
        this.lineNo = line_no;
    }

    public Integer getIs_up_down() {
        return isUpDown;
    }

    public void setIs_up_down(Integer is_up_down) {
        this.isUpDown = is_up_down;
    }

    public String getOff_line_string() {
        return offLineString;
    }

    public void setOff_line_string(String off_line_string) {
        this.offLineString = off_line_string;
    }

    public Integer getStart_label_no() {
        return startLabelNo;
    }

    public void setStart_label_no(Integer start_label_no) {
        this.startLabelNo = start_label_no;
    }

    public Integer getEnd_label_no() {
        return endLabelNo;
    }

    public void setEnd_label_no(Integer end_label_no) {
        this.endLabelNo = end_label_no;
    }

    public String getOff_bus_type() {
        return offBusType;
    }

    public void setOff_bus_type(String off_bus_type) {
        this.offBusType = off_bus_type;
    }
}
