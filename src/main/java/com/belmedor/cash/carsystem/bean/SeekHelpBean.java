/*
 * Maps the help reply. Gson fills message, state and data, and each ResultBean in data's result
 * list is one entry with a title and its content. The items have only getters, so only parsing
 * fills them.
 */
package com.belmedor.cash.carsystem.bean;

import java.util.List;

/**
 * Help entries: {message, state, data{result: [entry]}}; each entry is a question (feedTitle) with
 * its answer (feedContent). Field names are the JSON keys (Gson).
 */
public class SeekHelpBean {

    private String message;
    /**
     * Null when the reply lacks data; check it before calling getResult.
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
         * Null if the result key is missing; an empty array gives an empty list.
         */
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
            this.result = result;
        }

        public static class ResultBean {

            private String feedTitle;
            private String feedContent;

            public String getFeedTitle() {
                return feedTitle;
            }

            public String getFeedContent() {
                return feedContent;
            }
        }
    }
}
