// Stand-in for the SuperMap iServer common type QueryResult: the counts and the recordsets of a map query.
package com.supermap.services.components.commontypes;

public class QueryResult {
    public int totalCount;
    public int currentCount;
    public Recordset[] recordsets = new Recordset[0];
}
