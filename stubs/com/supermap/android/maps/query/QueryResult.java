// Stand-in for the SuperMap iClient Android QueryResult: wraps the server's query result.
package com.supermap.android.maps.query;

public class QueryResult {
    public com.supermap.services.components.commontypes.QueryResult quertyResultInfo;
}
