// Stand-in for the SuperMap iClient Android QueryByDistanceService: on a worker thread, POSTs a distance query
// to <mapUrl>/queryResults.json?returnContent=true and reports the parsed reply to the listener.
package com.supermap.android.maps.query;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.supermap.android.commons.EventStatus;
import com.supermap.android.commons.RestClient;

public class QueryByDistanceService {
    private final String url;

    public QueryByDistanceService(String url) {
        this.url = url;
    }

    public void process(final QueryByDistanceParameters params, final QueryEventListener listener) {
        new Thread() {
            @Override
            public void run() {
                QueryResult result = null;
                try {
                    Gson gson = new Gson();
                    JsonObject queryParameters = new JsonObject();
                    queryParameters.add("queryParams", gson.toJsonTree(params.filterParameters));
                    JsonObject body = new JsonObject();
                    body.addProperty("queryMode", "DistanceQuery");
                    body.addProperty("distance", params.distance);
                    body.add("geometry", gson.toJsonTree(params.geometry));
                    body.add("queryParameters", queryParameters);
                    String reply = RestClient.request(url + "/queryResults.json?returnContent=true", body.toString());
                    result = new QueryResult();
                    result.quertyResultInfo = gson.fromJson(reply,
                            com.supermap.services.components.commontypes.QueryResult.class);
                } catch (Exception e) {
                    result = null;
                }
                if (result != null && result.quertyResultInfo != null) {
                    listener.onQueryStatusChanged(result, EventStatus.PROCESS_COMPLETE);
                } else {
                    listener.onQueryStatusChanged(null, EventStatus.PROCESS_FAILED);
                }
            }
        }.start();
    }
}
