package com.belmedor.cash.carsystem.bean;

import java.util.List;

/**
 * One school bus (or the buses of one line) found by plate or line: {message, state, data{result:
 * [bus]}}. Field names are the JSON keys (Gson).
 */
public class SchoolBusOneBean {

    private String message;
    private DataBean data;
    private String state;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public static class DataBean {

        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
            this.result = result;
        }

        public static class ResultBean {

            private String busNo;
            private String lineNo;
            private double lat;
            private double lng;

            public String getBusNo() {
                return busNo;
            }

            public void setBusNo(String busNo) {
                this.busNo = busNo;
            }

            public String getLineNo() {
                return lineNo;
            }

            public void setLineNo(String lineNo) {
                this.lineNo = lineNo;
            }

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLng() {
                return lng;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }
        }
    }
}
