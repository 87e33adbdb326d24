// Stand-in for the SuperMap iServer common type Recordset: the features one layer gave for a query.
package com.supermap.services.components.commontypes;

public class Recordset {
    public String datasetName;
    public String[] fieldNames;
    public Feature[] features;
}
