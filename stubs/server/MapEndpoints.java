/*
 * Part of the server stand-in (see StandInServer): the map server's place search (get features by SQL),
 * answered from the "stations" and "places" data: each bus station is a place named
 * "<stationName>(公交站点)"; each is at the Web Mercator x/y of its GCJ-02 position.
 */
package server;

import com.belmedor.cash.carsystem.utils.WGSTOGCJ02;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.supermap.android.maps.Point2D;

final class MapEndpoints {

    static final String MAP = "/iserver/services";
    static final String STATION_SUFFIX = "(公交站点)";

    private MapEndpoints() {
    }

    static void register(StandInServer s) {
        // 站点模糊查询: datasetNames "TrafficAnalystPOI:TM<cityNo>", attributeFilter "NAME like '%<kw>%'"
        s.on(MAP + "/data-TrafficAnalystPOI/rest/data/featureResults.json", p -> {
            JsonObject body = JsonParser.parseString(p.get("body")).getAsJsonObject();
            // Only the first dataset name is read here and only its city code is used, whereas the
            // iServer feature query answers every dataset listed in datasetNames.
            String dataset = body.getAsJsonArray("datasetNames").get(0).getAsString();
            String cityNo = dataset.substring(dataset.lastIndexOf("TM") + 2);
            String filter = body.getAsJsonObject("queryParameter").get("attributeFilter").getAsString();
            // The attribute filter is not run as SQL here: only the text between "like '%" and the
            // last "%'" is taken, with doubled quotes undone, and matched by substring, whereas
            // iServer evaluates the whole filter expression.
            String kw = filter.substring(filter.indexOf("like '%") + 7, filter.lastIndexOf("%'")).replace("''", "'");
            int from = body.get("fromIndex").getAsInt();
            int to = body.get("toIndex").getAsInt();
            int cityId = cityIdOf(s, cityNo);
            JsonArray features = new JsonArray();
            int index = 0;
            for (JsonElement e : s.list("stations")) {
                JsonObject st = e.getAsJsonObject();
                String name = st.get("stationName").getAsString() + STATION_SUFFIX;
                if (st.get("cityId").getAsInt() != cityId || !name.contains(kw)) {
                    continue;
                }
                if (index >= from && index <= to) {
                    features.add(feature(st, name, linesAt(s, st.get("stationId").getAsString()), st.get("stationId").getAsString()));
                }
                index++;
            }
            for (JsonElement e : s.list("places")) {
                JsonObject place = e.getAsJsonObject();
                String name = place.get("name").getAsString();
                if (place.get("cityId").getAsInt() != cityId || !name.contains(kw)) {
                    continue;
                }
                if (index >= from && index <= to) {
                    features.add(feature(place, name, place.get("address").getAsString(), ""));
                }
                index++;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("featureCount", features.size());
            reply.add("features", features);
            return reply.toString();
        });
    }

    /** The cityId of a city code (cityNo); -1 when unknown. */
    static int cityIdOf(StandInServer s, String cityNo) {
        for (JsonElement e : s.list("cities")) {
            JsonObject city = e.getAsJsonObject();
            if (city.get("cityNo").getAsString().equals(cityNo)) {
                return city.get("cityId").getAsInt();
            }
        }
        return -1;
    }

    /** Mercator metres of a station's GCJ-02 position (its data holds WGS-84 degrees). */
    static Point2D mercator(JsonObject station) {
        return WGSTOGCJ02.transformaspoint2(station.get("lng").getAsDouble(), station.get("lat").getAsDouble());
    }

    /** 站点地址: the lines that stop at the station. */
    private static String linesAt(StandInServer s, String id) {
        StringBuilder address = new StringBuilder();
        for (JsonElement e : s.list("lines")) {
            JsonObject line = e.getAsJsonObject();
            if (line.getAsJsonArray("up").toString().contains("\"" + id + "\"")
                    || line.getAsJsonArray("down").toString().contains("\"" + id + "\"")) {
                address.append(address.length() == 0 ? "" : "、").append(line.get("lineName").getAsString());
            }
        }
        return address.toString();
    }

    private static JsonObject feature(JsonObject at, String name, String address, String id) {
        Point2D xy = mercator(at);
        JsonObject f = new JsonObject();
        JsonArray names = new JsonArray();
        for (String n : new String[]{"NAME", "ADDRESS", "SMX", "SMY", "STATIONID"}) {
            names.add(n);
        }
        JsonArray values = new JsonArray();
        values.add(name);
        values.add(address);
        values.add(String.valueOf(xy.x));
        values.add(String.valueOf(xy.y));
        values.add(id);
        f.add("fieldNames", names);
        f.add("fieldValues", values);
        JsonObject point = new JsonObject();
        point.addProperty("x", xy.x);
        point.addProperty("y", xy.y);
        JsonArray points = new JsonArray();
        points.add(point);
        JsonArray parts = new JsonArray();
        parts.add(1);
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "POINT");
        geometry.add("points", points);
        geometry.add("parts", parts);
        f.add("geometry", geometry);
        return f;
    }
}
