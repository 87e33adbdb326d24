/*
 * Maps a version-check reply. Gson fills message, state and data, and each ResultBean in data's
 * result list describes one version with its codes, name, message, download url and state. Version
 * codes come as strings, so comparing them with the installed integer versionCode needs
 * Integer.parseInt, which throws NumberFormatException on non-integer text such as "1.2".
 */
package com.belmedor.cash.carsystem.bean;

import java.util.List;

/**
 * App versions: {message, state, data{result: [version]}}; the first result is the latest.
 * versionCode and lowestVersionCode are integer strings; a result state of 1 makes the update
 * forced. Field names are the JSON keys (Gson).
 */
public class UpdateBean {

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

            /**
             * Example: "12" parses to 12, which is newer than an installed 11. A null value also
             * makes parseInt throw.
             */
            private String versionCode;
            private String versionName;
            private String lowestVersionCode;
            /**
             * Separate from the outer message: this one belongs to the version, the outer one to
             * the reply as a whole.
             */
            private String message;
            private String url;
            /**
             * An int, so a missing state reads as 0.
             */
            private int state;

            public String getVersionCode() {
                return versionCode;
            }

            public String getVersionName() {
                return versionName;
            }

            public String getLowestVersionCode() {
                return lowestVersionCode;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }
        }
    }
}
