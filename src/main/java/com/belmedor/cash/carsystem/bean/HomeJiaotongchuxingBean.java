/*
 * Holds a three-level structure: a top object with message and state strings, a data object, and a
 * list of result entries. Each entry has id, name, title, url and logo strings, two time strings,
 * int values for start, city id and two child-related fields, and a module sign string. All three
 * classes implement Serializable, so a whole tree can go through Java serialization, which the
 * banner and web-shop beans cannot. None of them declares a serialVersionUID, so the JVM derives
 * one from the class shape. Any change to fields or methods therefore makes forms serialized
 * earlier unreadable.
 */
package com.belmedor.cash.carsystem.bean;

import java.io.Serializable;
import java.util.List;

public class HomeJiaotongchuxingBean implements Serializable{

    private String message;

    private DataBean data;
    /**
     * state is a String, so callers compare it as text.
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

    /**
     * DataBean must stay Serializable because the outer bean holds it in a non-transient field;
     * without the interface, serializing the outer object throws NotSerializableException.
     */
    public static class DataBean implements Serializable {

        /**
         * Serialization also needs the runtime List object to be serializable, and an ArrayList
         * is. Whatever sets this list therefore decides whether the tree can be written.
         */
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
            this.result = result;
        }

        /**
         * Entries are written as part of the list, so every field type here must stay
         * serializable; String and int are.
         */
        public static class ResultBean  implements Serializable{

            private String traffictripId;
            private String traffictripName;
            private String traffictripTitle;
            private String traffictripUrl;
            private String traffictripLogo;
            /**
             * Unset int fields read as 0, so 0 cannot be told apart from an absent value.
             */
            private int traffictripStart;
            private String traffictripStime;
            private String traffictripUtime;
            private int traffictripCityId;
            /**
             * traffictripHasChild and traffictripIsChild are independent ints with no check
             * linking them; any consistency between entries comes only from the data that fills
             * them.
             */
            private int traffictripHasChild;
            private int traffictripIsChild;
            /**
             * The module sign is stored as given, with no validation or lookup in this class.
             */
            private String traffictripModuleSign;

            public String getTraffictripId() {
                return traffictripId;
            }

            public void setTraffictripId(String traffictripId) {
                this.traffictripId = traffictripId;
            }

            public String getTraffictripName() {
                return traffictripName;
            }

            public void setTraffictripName(String traffictripName) {
                this.traffictripName = traffictripName;
            }

            public String getTraffictripTitle() {
                return traffictripTitle;
            }

            public void setTraffictripTitle(String traffictripTitle) {
                this.traffictripTitle = traffictripTitle;
            }

            public String getTraffictripUrl() {
                return traffictripUrl;
            }

            public void setTraffictripUrl(String traffictripUrl) {
                this.traffictripUrl = traffictripUrl;
            }

            public String getTraffictripLogo() {
                return traffictripLogo;
            }

            public void setTraffictripLogo(String traffictripLogo) {
                this.traffictripLogo = traffictripLogo;
            }

            public int getTraffictripStart() {
                return traffictripStart;
            }

            public void setTraffictripStart(int traffictripStart) {
                this.traffictripStart = traffictripStart;
            }

            public String getTraffictripStime() {
                return traffictripStime;
            }

            public void setTraffictripStime(String traffictripStime) {
                this.traffictripStime = traffictripStime;
            }

            public String getTraffictripUtime() {
                return traffictripUtime;
            }

            public void setTraffictripUtime(String traffictripUtime) {
                this.traffictripUtime = traffictripUtime;
            }

            public int getTraffictripCityId() {
                return traffictripCityId;
            }

            public void setTraffictripCityId(int traffictripCityId) {
                this.traffictripCityId = traffictripCityId;
            }

            public int getTraffictripHasChild() {
                return traffictripHasChild;
            }

            public void setTraffictripHasChild(int traffictripHasChild) {
                this.traffictripHasChild = traffictripHasChild;
            }

            public int getTraffictripIsChild() {
                return traffictripIsChild;
            }

            public void setTraffictripIsChild(int traffictripIsChild) {
                this.traffictripIsChild = traffictripIsChild;
            }

            public String getTraffictripModuleSign() {
                return traffictripModuleSign;
            }

            public void setTraffictripModuleSign(String traffictripModuleSign) {
                this.traffictripModuleSign = traffictripModuleSign;
            }
        }
    }
}
