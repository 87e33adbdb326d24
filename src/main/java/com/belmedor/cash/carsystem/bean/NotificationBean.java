/*
 * Maps a notice-list reply. Gson fills message, state and data, and each ResultBean in data's
 * result list holds one notice's type, title, content and time as strings. The items have only
 * getters, so they are read-only after parsing. The type is a string, so callers compare it as
 * text, e.g. "2".equals(type), not as a number.
 */
package com.belmedor.cash.carsystem.bean;

import java.util.List;

/**
 * Notices of the city: {message, state, data{result: [notice]}}; noticeboardType "2" text, "3"
 * line, "4" web page, "5" school bus, and noticeboardContent is read by that type. Field names are
 * the JSON keys (Gson).
 */
public class NotificationBean {

    private String message;
    /**
     * Null if the reply carries no data object; check it before reading the result list.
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

            private String noticeboardType;
            private String noticeboardTitle;
            /**
             * A single string whatever the type; the caller decides how to read it from
             * noticeboardType.
             */
            private String noticeboardContent;
            private String noticeboardStime;

            public String getNoticeboardType() {
                return noticeboardType;
            }

            public String getNoticeboardTitle() {
                return noticeboardTitle;
            }

            public String getNoticeboardContent() {
                return noticeboardContent;
            }

            public String getNoticeboardStime() {
                return noticeboardStime;
            }
        }
    }
}
