/*
 * Part of the server stand-in (see StandInServer): the bus server's line, station and real-time bus services
 * (search, line stations, buses of a line, detours, special lines, lines near a point, lines through a station)
 * computed from the "stations", "lines" and "buses" data, with "detours", "specialLines" and "roads"; and the
 * watch request (sendWaitAttention), stored under "waitAttentions".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class BusEndpoints {

    private BusEndpoints() {
    }

    static void register(StandInServer s) {
        String home = AppEndpoints.HOME;
        // 线路查询: lines of the city whose name or number holds nameNo (empty: all)
        s.on(home + "/strengthen/line/service!queryLine.php", p -> {
            String key = p.getOrDefault("nameNo", "").toUpperCase();
            JsonArray found = new JsonArray();
            for (JsonObject line : lines(s, p.get("cityId"))) {
                if (line.get("lineName").getAsString().toUpperCase().contains(key)
                        || line.get("lineNo").getAsString().toUpperCase().contains(key)) {
                    JsonObject row = new JsonObject();
                    row.add("lineName", line.get("lineName"));
                    row.add("lineNo", line.get("lineNo"));
                    row.add("cityId", line.get("cityId"));
                    found.add(row);
                }
            }
            return s.result(found);
        });
        // 线路站点: [up, down], each {lineInfo, isUpDown, stations[{stationId, stationName, lng, lat}], points}
        s.on(home + "/transfer/line!getLineAll.php", p -> {
            JsonArray reply = new JsonArray();
            JsonObject line = line(s, p.get("lineNo"), p.get("cityId"));
            for (int dir = 0; line != null && dir < 2; dir++) {
                JsonObject info = new JsonObject();
                info.addProperty("lineInfo", "首班" + line.get("firstTime").getAsString() + " 末班"
                        + line.get("lastTime").getAsString() + " 间隔" + line.get("interval").getAsInt() + "分钟");
                info.addProperty("isUpDown", dir);
                JsonArray stations = new JsonArray();
                JsonArray points = new JsonArray();
                for (JsonObject st : stations(s, line, dir)) {
                    JsonObject row = new JsonObject();
                    row.add("stationId", st.get("stationId"));
                    row.add("stationName", st.get("stationName"));
                    row.add("lng", st.get("lng"));
                    row.add("lat", st.get("lat"));
                    stations.add(row);
                    JsonObject point = new JsonObject();
                    point.add("lng", st.get("lng"));
                    point.add("lat", st.get("lat"));
                    points.add(point);
                }
                info.add("stations", stations);
                info.add("points", points);
                reply.add(info);
            }
            return reply.toString();
        });
        // 候车: service hours, next departure, the buses of the direction and the road speed of each station;
        // empty when no bus of the line reports (the line has no real-time data)
        s.on(home + "/transfer/bus!WaitBusLine.php", p -> {
            JsonObject line = line(s, p.get("lineNo"), p.get("cityId"));
            int dir = Integer.parseInt(p.getOrDefault("isUpDown", "0"));
            if (line == null || busesOf(s, line, -1).isEmpty()) {
                return "";
            }
            List<JsonObject> stations = stations(s, line, dir);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JsonArray buses = new JsonArray();
            for (JsonObject bus : busesOf(s, line, dir)) {
                int label = bus.get("labelNo").getAsInt();
                JsonObject at = stations.get(label - 1);
                JsonObject next = bus.get("onStation").getAsInt() == 1 || label >= stations.size() ? at : stations.get(label);
                JsonObject row = new JsonObject();
                row.add("busNo", bus.get("busNo"));
                row.add("labelNo", bus.get("labelNo"));
                row.add("onStation", bus.get("onStation"));
                row.add("away", bus.get("away"));
                row.add("fullRate", bus.get("fullRate"));
                row.addProperty("lng", String.valueOf((at.get("lng").getAsDouble() + next.get("lng").getAsDouble()) / 2));
                row.addProperty("lat", String.valueOf((at.get("lat").getAsDouble() + next.get("lat").getAsDouble()) / 2));
                row.addProperty("siteTime", now);
                buses.add(row);
            }
            JsonArray road = new JsonArray();
            for (int i = 0; i < stations.size(); i++) {
                int speed = 3;
                for (JsonElement e : s.list("roads")) {
                    JsonObject r = e.getAsJsonObject();
                    if (same(r, line, dir) && r.get("labelNo").getAsInt() == i) {
                        speed = r.get("speed").getAsInt();
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("label_no", i);
                row.addProperty("speed", String.valueOf(speed));
                road.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.add("beginTime", line.get("firstTime"));
            reply.add("endTime", line.get("lastTime"));
            reply.addProperty("nextTime", nextDeparture(line, new SimpleDateFormat("HH:mm").format(new Date())));
            reply.add("bus", buses);
            reply.add("road", road);
            return reply.toString();
        });
        // 绕行: the detours of the line's direction
        s.on(home + "/transfer/line!getAway.php", p -> {
            JsonObject line = line(s, p.get("lineNo"), p.get("cityId"));
            int dir = Integer.parseInt(p.getOrDefault("isUpDown", "0"));
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("detours")) {
                if (line != null && same(e.getAsJsonObject(), line, dir)) {
                    found.add(e);
                }
            }
            return found.toString();
        });
        // 舒适线路: names of the city's special lines
        s.on(home + "/transfer/line!getComfortLine.php", p -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("specialLines")) {
                if (e.getAsJsonObject().get("cityId").getAsString().equals(p.get("cityId"))) {
                    found.add(e.getAsJsonObject().get("lineName"));
                }
            }
            return found.toString();
        });
        // 经过站点的线路: each line and direction that leaves from the station
        s.on(home + "/transfer/station!getStationLikeMore.php", p -> {
            JsonArray found = new JsonArray();
            for (JsonObject line : lines(s, p.get("cityId"))) {
                for (int dir = 0; dir < 2; dir++) {
                    List<JsonObject> stations = stations(s, line, dir);
                    for (int i = 0; i < stations.size() - 1; i++) {
                        if (stations.get(i).get("stationId").getAsString().equals(p.get("stationId"))) {
                            JsonObject row = new JsonObject();
                            row.add("lineName", line.get("lineName"));
                            row.add("lineNo", line.get("lineNo"));
                            row.addProperty("isUpDown", String.valueOf(dir));
                            row.add("firstBusTime", line.get("firstTime"));
                            row.add("lastBusTime", line.get("lastTime"));
                            row.add("stationFirst", stations.get(0).get("stationName"));
                            row.add("stationLast", stations.get(stations.size() - 1).get("stationName"));
                            found.add(row);
                        }
                    }
                }
            }
            return found.toString();
        });
        // 周边线路: each line and direction with a station within length metres of (lng, lat), nearest first
        s.on(home + "/transfer/line!getNearLine.php", p -> {
            double lng = Double.parseDouble(p.get("lng"));
            double lat = Double.parseDouble(p.get("lat"));
            double length = Double.parseDouble(p.getOrDefault("length", "800"));
            List<JsonObject> rows = new ArrayList<>();
            List<Double> distances = new ArrayList<>();
            for (JsonObject line : lines(s, p.get("cityId"))) {
                for (int dir = 0; dir < 2; dir++) {
                    List<JsonObject> stations = stations(s, line, dir);
                    JsonObject nearest = null;
                    double min = length;
                    for (int i = 0; i < stations.size() - 1; i++) {
                        JsonObject st = stations.get(i);
                        double d = distance(lng, lat, st.get("lng").getAsDouble(), st.get("lat").getAsDouble());
                        if (d <= min) {
                            min = d;
                            nearest = st;
                        }
                    }
                    if (nearest != null) {
                        JsonObject row = new JsonObject();
                        row.add("lineName", line.get("lineName"));
                        row.add("lineNo", line.get("lineNo"));
                        row.addProperty("isUpDown", dir);
                        row.add("toStation", stations.get(stations.size() - 1).get("stationName"));
                        row.add("stationName", nearest.get("stationName"));
                        row.add("stationId", nearest.get("stationId"));
                        row.addProperty("timeInfo", line.get("firstTime").getAsString() + "-" + line.get("lastTime").getAsString());
                        int at = 0;
                        while (at < distances.size() && distances.get(at) <= min) {
                            at++;
                        }
                        rows.add(at, row);
                        distances.add(at, min);
                    }
                }
            }
            JsonArray reply = new JsonArray();
            rows.forEach(reply::add);
            return reply.toString();
        });
        // 候车关注: stores the watched station with the sender's position
        s.on("/WifiBusInterface/ana/sendWaitAttention.action", p -> {
            JsonObject row = new JsonObject();
            p.forEach(row::addProperty);
            s.list("waitAttentions").add(row);
            JsonObject reply = new JsonObject();
            reply.addProperty("resultCode", 0);
            return reply.toString();
        });
    }

    private static List<JsonObject> lines(StandInServer s, String cityId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("lines")) {
            if (e.getAsJsonObject().get("cityId").getAsString().equals(cityId)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private static JsonObject line(StandInServer s, String lineNo, String cityId) {
        for (JsonObject line : lines(s, cityId)) {
            if (line.get("lineNo").getAsString().equals(lineNo)) {
                return line;
            }
        }
        return null;
    }

    /** The stations of a direction (0 up, 1 down), in order. */
    private static List<JsonObject> stations(StandInServer s, JsonObject line, int dir) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement id : line.getAsJsonArray(dir == 0 ? "up" : "down")) {
            for (JsonElement e : s.list("stations")) {
                if (e.getAsJsonObject().get("stationId").getAsString().equals(id.getAsString())) {
                    found.add(e.getAsJsonObject());
                }
            }
        }
        return found;
    }

    /** The buses of a line in a direction (-1: both). */
    private static List<JsonObject> busesOf(StandInServer s, JsonObject line, int dir) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("buses")) {
            JsonObject bus = e.getAsJsonObject();
            if (bus.get("lineNo").getAsString().equals(line.get("lineNo").getAsString())
                    && (dir < 0 || bus.get("isUpDown").getAsInt() == dir)) {
                found.add(bus);
            }
        }
        return found;
    }

    /** Whether a row keyed by lineNo and isUpDown belongs to the line's direction. */
    private static boolean same(JsonObject row, JsonObject line, int dir) {
        return row.get("lineNo").getAsString().equals(line.get("lineNo").getAsString())
                && row.get("isUpDown").getAsInt() == dir;
    }

    /** The first departure (firstTime + k * interval, up to lastTime) not before now ("HH:mm"); "" when none is left. */
    static String nextDeparture(JsonObject line, String now) {
        int first = minutes(line.get("firstTime").getAsString());
        int last = minutes(line.get("lastTime").getAsString());
        int interval = line.get("interval").getAsInt();
        for (int t = first; t <= last; t += interval) {
            if (t >= minutes(now)) {
                return String.format("%02d:%02d", t / 60, t % 60);
            }
        }
        return "";
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    /** Great-circle distance in metres between two WGS-84 points. */
    private static double distance(double lng1, double lat1, double lng2, double lat2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }
}
