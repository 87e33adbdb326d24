/*
 * Maps the ranking reply. Here data is the list itself, not an object holding a result list as in
 * the other replies. Gson fills each DataBean with a user's name, ability score and image path.
 */
package com.belmedor.cash.carsystem.bean;

import java.util.List;

/**
 * The ability ranking of the city: {message, state, data: [user]}. Field names are the JSON keys
 * (Gson).
 */
public class RankingListBean {

    private String message;
    /**
     * Expects a JSON array; parsing a reply whose data is an object into this class fails.
     */
    private List<DataBean> data;
    private String state;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public static class DataBean {

        private String realName;
        /**
         * An int, so a missing ability reads as 0, the same as a real score of 0.
         */
        private int ability;
        private String imgPath;

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public int getAbility() {
            return ability;
        }

        public String getImgPath() {
            return imgPath;
        }
    }
}
