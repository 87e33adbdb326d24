/*
 * Response model with a message, a state string and a data object. The data object's result list
 * holds third-party service entries, each with ids, names, a logo, a URL and several int fields.
 * Gson fills the fields by their names, so renaming a field changes which JSON key it reads. All
 * three classes implement Serializable, which lets a whole response, list included, go through
 * Java serialization.
 */
package com.belmedor.cash.carsystem.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 返回便民服务
 */

public class BianMinFuWuBean implements Serializable{


    /**
     * Null when the JSON has no data key, so callers must check it before reading result.
     */
    private DataBean data;
    private String message;
    /**
     * Kept as text, so any comparison against a state code is a string comparison.
     */
    private String state;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Also Serializable, since serializing the outer object walks into this one and its list.
     */
    public static class DataBean implements Serializable{
        /**
         * Stays null when the key is absent, and is empty when an empty array is sent.
         */
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
            this.result = result;
        }

        /**
         * No serialVersionUID is declared in these classes, so the serialized form changes with
         * their fields and older serialized copies will not read back.
         */
        public static class ResultBean implements Serializable{

            /**
             * Int fields read 0 when their key is missing, which cannot be told apart from a 0
             * that was sent.
             */
            private int thirdpartyCityId;
            private int thirdpartyHasChild;
            /**
             * The id is a string, even though several other fields of the entry are numbers.
             */
            private String thirdpartyId;
            private int thirdpartyIsChild;
            /**
             * String fields such as the logo stay null when absent.
             */
            private String thirdpartyLogo;
            private String thirdpartyName;
            private int thirdpartyNo;
            private int thirdpartyStart;
            private String thirdpartyStime;
            private String thirdpartyTitle;
            private String thirdpartyUtime;
            private String thirdpartyUrl;

            public int getThirdpartyCityId() {
                return thirdpartyCityId;
            }

            public void setThirdpartyCityId(int thirdpartyCityId) {
                this.thirdpartyCityId = thirdpartyCityId;
            }

            public int getThirdpartyHasChild() {
                return thirdpartyHasChild;
            }

            public void setThirdpartyHasChild(int thirdpartyHasChild) {
                this.thirdpartyHasChild = thirdpartyHasChild;
            }

            public String getThirdpartyId() {
                return thirdpartyId;
            }

            public void setThirdpartyId(String thirdpartyId) {
                this.thirdpartyId = thirdpartyId;
            }

            public int getThirdpartyIsChild() {
                return thirdpartyIsChild;
            }

            public void setThirdpartyIsChild(int thirdpartyIsChild) {
                this.thirdpartyIsChild = thirdpartyIsChild;
            }

            public String getThirdpartyLogo() {
                return thirdpartyLogo;
            }

            public void setThirdpartyLogo(String thirdpartyLogo) {
                this.thirdpartyLogo = thirdpartyLogo;
            }

            public String getThirdpartyName() {
                return thirdpartyName;
            }

            public void setThirdpartyName(String thirdpartyName) {
                this.thirdpartyName = thirdpartyName;
            }

            public int getThirdpartyNo() {
                return thirdpartyNo;
            }

            public void setThirdpartyNo(int thirdpartyNo) {
                this.thirdpartyNo = thirdpartyNo;
            }

            public int getThirdpartyStart() {
                return thirdpartyStart;
            }

            public void setThirdpartyStart(int thirdpartyStart) {
                this.thirdpartyStart = thirdpartyStart;
            }

            public String getThirdpartyStime() {
                return thirdpartyStime;
            }

            public void setThirdpartyStime(String thirdpartyStime) {
                this.thirdpartyStime = thirdpartyStime;
            }

            public String getThirdpartyTitle() {
                return thirdpartyTitle;
            }

            public void setThirdpartyTitle(String thirdpartyTitle) {
                this.thirdpartyTitle = thirdpartyTitle;
            }

            public String getThirdpartyUtime() {
                return thirdpartyUtime;
            }

            public void setThirdpartyUtime(String thirdpartyUtime) {
                this.thirdpartyUtime = thirdpartyUtime;
            }

            /**
             * The URL is returned as received; nothing here checks its form.
             */
            public String getThirdpartyUrl() {
                return thirdpartyUrl;
            }

            /**
             * Gson writes fields directly, so these setters are not on the parsing path.
             */
            public void setThirdpartyUrl(String thirdpartyUrl) {
                this.thirdpartyUrl = thirdpartyUrl;
            }
        }
    }
}
