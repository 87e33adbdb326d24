/*
 * Gson target for the city list: data.result holds one ResultBean per city, with its numeric
 * cityId, cityNo, cityName and allPinyin.
 */
package com.belmedor.cash.carsystem.bean;

import java.util.List;

/**
 * The cities served: {message, state, data{result: [city]}}. Field names are the JSON keys (Gson).
 */
public class AllCityBean {

    private String message;
    /**
     * Null when the JSON lacks data; check it before calling getResult.
     */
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

            /**
             * A primitive int, so a missing cityId reads as 0 rather than null.
             */
            private int cityId;
            private String cityNo;
            private String cityName;
            private String allPinyin;

            public int getCityId() {
                return cityId;
            }

            /**
             * Only cityId has a setter; the other city fields come only from Gson.
             */
            public void setCityId(int cityId) {
                this.cityId = cityId;
            }

            public String getCityNo() {
                return cityNo;
            }

            public String getCityName() {
                return cityName;
            }

            public String getAllPinyin() {
                return allPinyin;
            }
        }
    }
}
