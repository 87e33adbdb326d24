/*
 * Holds a three-level structure: a top object with message and state strings, a data object, and
 * inside it a list of result entries. Each entry has id, name, title, url and logo strings, two
 * time strings, an int start value and an int city id. Every level is a plain mutable bean with
 * getters and setters and no logic. A caller reaches an entry through getData().getResult().get(i)
 * and must allow for null at each step when a level was never set. Unlike the traffic-trip bean,
 * none of these classes implements Serializable.
 */
package com.belmedor.cash.carsystem.bean;

import java.util.List;

public class HomeBannerBean {

    private String message;

    private DataBean data;
    /**
     * state is kept as a String, so any check on it is a text comparison, not a numeric one.
     */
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
         * setResult stores the list reference it is given, and getResult returns that same
         * instance, so a change made through either one shows in both.
         */
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
            this.result = result;
        }

        /**
         * As a static nested class it can be created without an enclosing HomeBannerBean, and that
         * is how a list of entries can be filled on its own.
         */
        public static class ResultBean {
            private String shopwindowId;
            private String shopwindowName;
            private String shopwindowTitle;
            private String shopwindowUrl;
            private String shopwindowLogo;
            /**
             * Unset int fields read as 0, so a 0 here cannot be told apart from a missing value;
             * the same holds for shopwindowCityId.
             */
            private int shopwindowStart;
            private String shopwindowStime;
            private String shopwindowUtime;
            private int shopwindowCityId;

            public String getShopwindowId() {
                return shopwindowId;
            }

            public void setShopwindowId(String shopwindowId) {
                this.shopwindowId = shopwindowId;
            }

            public String getShopwindowName() {
                return shopwindowName;
            }

            public void setShopwindowName(String shopwindowName) {
                this.shopwindowName = shopwindowName;
            }

            public String getShopwindowTitle() {
                return shopwindowTitle;
            }

            public void setShopwindowTitle(String shopwindowTitle) {
                this.shopwindowTitle = shopwindowTitle;
            }

            public String getShopwindowUrl() {
                return shopwindowUrl;
            }

            public void setShopwindowUrl(String shopwindowUrl) {
                this.shopwindowUrl = shopwindowUrl;
            }

            public String getShopwindowLogo() {
                return shopwindowLogo;
            }

            public void setShopwindowLogo(String shopwindowLogo) {
                this.shopwindowLogo = shopwindowLogo;
            }

            public int getShopwindowStart() {
                return shopwindowStart;
            }

            public void setShopwindowStart(int shopwindowStart) {
                this.shopwindowStart = shopwindowStart;
            }

            public String getShopwindowStime() {
                return shopwindowStime;
            }

            public void setShopwindowStime(String shopwindowStime) {
                this.shopwindowStime = shopwindowStime;
            }

            public String getShopwindowUtime() {
                return shopwindowUtime;
            }

            public void setShopwindowUtime(String shopwindowUtime) {
                this.shopwindowUtime = shopwindowUtime;
            }

            public int getShopwindowCityId() {
                return shopwindowCityId;
            }

            public void setShopwindowCityId(int shopwindowCityId) {
                this.shopwindowCityId = shopwindowCityId;
            }
        }
    }
}
