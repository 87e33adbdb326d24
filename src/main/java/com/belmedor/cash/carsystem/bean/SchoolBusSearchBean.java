package com.belmedor.cash.carsystem.bean;

import java.util.List;

/**
 * Search in one school's buses: {data{carNoMap: [{lineBus, type}], lineMap: [{lineBus, type}]}},
 * the plates and the lines that match. Field names are the JSON keys (Gson).
 */
public class SchoolBusSearchBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<CarNoMapBean> carNoMap;
        private List<LineMapBean> lineMap;

        public List<CarNoMapBean> getCarNoMap() {
            return carNoMap;
        }

        public List<LineMapBean> getLineMap() {
            return lineMap;
        }

        public static class LineMapBean {

            private String lineBus;
            private String type;

            public String getLineBus() {
                return lineBus;
            }

            public void setLineBus(String lineBus) {
                this.lineBus = lineBus;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
