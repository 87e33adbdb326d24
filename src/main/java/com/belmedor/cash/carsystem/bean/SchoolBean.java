/*
 * Maps a school-list reply. Gson fills message, state and data, and data's result list holds one
 * ResultBean per school with its id, name and coordinates. Only the items implement Serializable,
 * so a single school can go into an Intent or Bundle, while the outer reply and DataBean cannot.
 */
package com.belmedor.cash.carsystem.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Schools of the city: {message, state, data{result: [school]}}. A school is passed between
 * screens, so ResultBean is Serializable. Field names are the JSON keys (Gson).
 */
public class SchoolBean {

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

        public static class ResultBean implements Serializable {

            /**
             * Fixed so that a serialized school still reads back after the class changes, as long
             * as the fields stay compatible.
             */
            private static final long serialVersionUID = 1L;

            private String id;
            private String name;
            /**
             * Doubles, so a missing lat or lng becomes 0.0, and callers cannot tell it from a real
             * zero coordinate.
             */
            private double lat;
            private double lng;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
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
