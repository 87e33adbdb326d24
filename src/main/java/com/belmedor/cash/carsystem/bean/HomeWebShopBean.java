/*
 * Holds a three-level structure: a top object with message and state strings, a data object, and a
 * list of result entries. Each entry has id, name, title, url and logo strings, two time strings,
 * and int values for start, city id, two child-related fields and a number. The layout follows the
 * banner bean, with the extra child and number fields. Like the banner bean it does not implement
 * Serializable, so Java serialization of it throws NotSerializableException. Each level is a
 * mutable bean with no logic, and a caller must handle null at each level that was never set.
 */
package com.belmedor.cash.carsystem.bean;

import java.util.List;

public class HomeWebShopBean {

    private String message;

    private DataBean data;
    /**
     * state is a String, so any check on it compares text.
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
         * The list is kept by reference: getResult returns exactly what setResult received, so
         * changes made through either one are shared.
         */
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
            this.result = result;
        }

        /**
         * Static nested, so entries can be built without an enclosing HomeWebShopBean instance.
         */
        public static class ResultBean {
            private String onlineshopId;
            private String onlineshopName;
            private String onlineshopTitle;
            private String onlineshopUrl;
            private String onlineshopLogo;
            private int onlineshopStart;
            private String onlineshopStime;
            private String onlineshopUtime;
            private int onlineshopCityId;
            /**
             * onlineshopHasChild and onlineshopIsChild are plain ints with no rule tying them
             * together, and both read 0 when unset.
             */
            private int onlineshopHasChild;
            private int onlineshopIsChild;
            /**
             * onlineshopNo is only stored. Nothing here sorts or filters the list by it, so any
             * ordering by this number is left to the caller.
             */
            private int onlineshopNo;

            public String getOnlineshopId() {
                return onlineshopId;
            }

            public void setOnlineshopId(String onlineshopId) {
                this.onlineshopId = onlineshopId;
            }

            public String getOnlineshopName() {
                return onlineshopName;
            }

            public void setOnlineshopName(String onlineshopName) {
                this.onlineshopName = onlineshopName;
            }

            public String getOnlineshopTitle() {
                return onlineshopTitle;
            }

            public void setOnlineshopTitle(String onlineshopTitle) {
                this.onlineshopTitle = onlineshopTitle;
            }

            public String getOnlineshopUrl() {
                return onlineshopUrl;
            }

            public void setOnlineshopUrl(String onlineshopUrl) {
                this.onlineshopUrl = onlineshopUrl;
            }

            public String getOnlineshopLogo() {
                return onlineshopLogo;
            }

            public void setOnlineshopLogo(String onlineshopLogo) {
                this.onlineshopLogo = onlineshopLogo;
            }

            public int getOnlineshopStart() {
                return onlineshopStart;
            }

            public void setOnlineshopStart(int onlineshopStart) {
                this.onlineshopStart = onlineshopStart;
            }

            public String getOnlineshopStime() {
                return onlineshopStime;
            }

            public void setOnlineshopStime(String onlineshopStime) {
                this.onlineshopStime = onlineshopStime;
            }

            public String getOnlineshopUtime() {
                return onlineshopUtime;
            }

            public void setOnlineshopUtime(String onlineshopUtime) {
                this.onlineshopUtime = onlineshopUtime;
            }

            public int getOnlineshopCityId() {
                return onlineshopCityId;
            }

            public void setOnlineshopCityId(int onlineshopCityId) {
                this.onlineshopCityId = onlineshopCityId;
            }

            public int getOnlineshopHasChild() {
                return onlineshopHasChild;
            }

            public void setOnlineshopHasChild(int onlineshopHasChild) {
                this.onlineshopHasChild = onlineshopHasChild;
            }

            public int getOnlineshopIsChild() {
                return onlineshopIsChild;
            }

            public void setOnlineshopIsChild(int onlineshopIsChild) {
                this.onlineshopIsChild = onlineshopIsChild;
            }

            public int getOnlineshopNo() {
                return onlineshopNo;
            }

            public void setOnlineshopNo(int onlineshopNo) {
                this.onlineshopNo = onlineshopNo;
            }
        }
    }
}
