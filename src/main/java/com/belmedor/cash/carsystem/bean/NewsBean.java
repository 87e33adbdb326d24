/*
 * Holds one parsed news-list reply. Gson fills the outer message, state and data fields, data
 * wraps a result list, and each ResultBean carries one item's id, title, time, logo and url. No
 * method does any work beyond reading or writing its field, so every check on state or on missing
 * parts is left to the caller.
 */
package com.belmedor.cash.carsystem.bean;

import java.util.List;

/**
 * News of the city: {message, state, data{result: [news]}}. An empty url means the detail is
 * fetched by newsId. Field names are the JSON keys (Gson).
 */
public class NewsBean {

    private String message;
    /**
     * Stays null when the reply has no data object, so callers must check it before calling
     * getResult.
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

        /**
         * Null when the result key is absent; an empty JSON array gives an empty list instead.
         */
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
            this.result = result;
        }

        public static class ResultBean {

            private String newsId;
            private String newsTitle;
            private String newsStime;
            private String newsLogo;
            /**
             * The only item field with a setter, so a caller can change the url after parsing.
             */
            private String url;

            public String getNewsId() {
                return newsId;
            }

            public String getNewsTitle() {
                return newsTitle;
            }

            public String getNewsStime() {
                return newsStime;
            }

            public String getNewsLogo() {
                return newsLogo;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
