/*
 * Maps a line-search reply. Gson fills message, state and data, and each ResultBean in data's
 * result list gives a line's name, number and city. The item setters also let a caller build or
 * change lines by hand, apart from parsing.
 */
package com.belmedor.cash.carsystem.bean;

import java.util.List;

/**
 * Lines of the city matching a name: {message, state, data{result: [line]}}. Field names are the
 * JSON keys (Gson).
 */
public class QueryLineBean {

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

            private String lineName;
            /**
             * Kept as a string, so leading zeros or letters in a line number survive.
             */
            private String lineNo;
            /**
             * A primitive int, so a reply without cityId leaves 0 rather than null, and a
             * non-numeric value makes Gson fail the parse.
             */
            private int cityId;

            public String getLineName() {
                return lineName;
            }

            public void setLineName(String lineName) {
                this.lineName = lineName;
            }

            public String getLineNo() {
                return lineNo;
            }

            public void setLineNo(String lineNo) {
                this.lineNo = lineNo;
            }

            public int getCityId() {
                return cityId;
            }

            public void setCityId(int cityId) {
                this.cityId = cityId;
            }
        }
    }
}
