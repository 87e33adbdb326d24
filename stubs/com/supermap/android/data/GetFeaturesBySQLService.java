// Stand-in for the SuperMap iClient Android GetFeaturesBySQLService: on a worker thread, POSTs an SQL
// get-features request to <dataUrl>/featureResults.json?returnContent=true and reports the parsed reply.
package com.supermap.android.data;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.supermap.android.commons.EventStatus;
import com.supermap.android.commons.RestClient;

public class GetFeaturesBySQLService {
    private final String url;

    public GetFeaturesBySQLService(String url) {
        this.url = url;
    }

    public void process(final GetFeaturesBySQLParameters params, final GetFeaturesEventListener listener) {
        new Thread() {
            @Override
            public void run() {
                GetFeaturesResult result = null;
                try {
                    Gson gson = new Gson();
                    JsonObject body = new JsonObject();
                    body.addProperty("getFeatureMode", "SQL");
                    body.add("datasetNames", gson.toJsonTree(params.datasetNames));
                    body.add("queryParameter", gson.toJsonTree(params.filterParameter));
                    body.addProperty("fromIndex", params.fromIndex);
                    body.addProperty("toIndex", params.toIndex);
                    String reply = RestClient.request(url + "/featureResults.json?returnContent=true", body.toString());
                    result = gson.fromJson(reply, GetFeaturesResult.class);
                } catch (Exception e) {
                    result = null;
                }
                if (result != null) {
                    listener.onGetFeatureStatusChanged(result, EventStatus.PROCESS_COMPLETE);
                } else {
                    listener.onGetFeatureStatusChanged(null, EventStatus.PROCESS_FAILED);
                }
            }
        }.start();
    }
}
