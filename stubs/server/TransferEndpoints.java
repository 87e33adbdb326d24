/*
 * Part of the server stand-in (see StandInServer): the map server's transfer analysis (solutions.json, computed
 * over the "lines" and "stations" data: direct and one-transfer rides, with walks to and from the stations,
 * ordered by the tactic) and its distance query (queryResults.json: the "places" of a layer, or a city's places
 * and bus stations, within a distance of a point, nearest first). Map points are Web Mercator metres of GCJ-02
 * positions; the data holds WGS-84 degrees.
 */
package server;

import com.belmedor.cash.carsystem.utils.WGSTOGCJ02;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.Util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TransferEndpoints {

    static final String MAP = "/iserver/services";
    /** The farthest walk (metres) to a boarding station or from an alighting one. */
    static final double WALK_RADIUS = 1000;
    /** Metres a minute: walking, bus and metro; minutes a stop; minutes a change of line. */
    static final double WALK_SPEED = 80, BUS_SPEED = 330, METRO_SPEED = 580, STOP_MINUTES = 0.5, CHANGE_MINUTES = 3;

    private TransferEndpoints() {
    }

    static void register(StandInServer s) {
        for (JsonElement e : s.list("cities")) {
            String cityNo = e.getAsJsonObject().get("cityNo").getAsString();
            int cityId = e.getAsJsonObject().get("cityId").getAsInt();
            s.on(MAP + "/traffictransferanalyst-TM" + cityNo + "/restjsr/traffictransferanalyst/transferNetwork-TM"
                    + cityNo + "/solutions.json", p -> solutions(s, cityId, p));
        }
        // 逆地理(150 m, layer TM<cityNo>@TrafficAnalystPOI) and 周边搜索(1000 m, a category layer)
        s.on(MAP + "/map-TrafficAnalystPOI/rest/maps/TrafficAnalystPOI/queryResults.json", p -> query(s, p));
        s.on(MAP + "/map-China2014spr/rest/maps/China/queryResults.json", p -> query(s, p));
    }

    /** One ride: a line in one direction from station index from to index to. */
    private static class Ride {
        JsonObject line;
        int dir;
        JsonArray ids;
        int from, to;
        double metres;
    }

    private static class Plan {
        List<Ride> rides = new ArrayList<>();
        String board, alight;
        double walk, distance, minutes;

        String key() {
            StringBuilder sb = new StringBuilder();
            for (Ride r : rides) {
                sb.append(r.line.get("lineName").getAsString()).append('|');
            }
            return sb.toString();
        }
    }

    private static String solutions(StandInServer s, int cityId, Map<String, String> p) {
        JsonArray pts = JsonParser.parseString(p.get("points")).getAsJsonArray();
        Point2D start = point(pts.get(0).getAsJsonObject());
        Point2D end = point(pts.get(1).getAsJsonObject());
        boolean subway = "true".equals(p.get("subway"));
        String time = p.getOrDefault("travelTime", "");
        Map<String, Point2D> at = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, Double> nearStart = new LinkedHashMap<>(), nearEnd = new LinkedHashMap<>();
        for (JsonElement e : s.list("stations")) {
            JsonObject st = e.getAsJsonObject();
            if (st.get("cityId").getAsInt() != cityId) {
                continue;
            }
            String id = st.get("stationId").getAsString();
            Point2D xy = mercator(st);
            at.put(id, xy);
            names.put(id, st.get("stationName").getAsString());
            if (metres(start, xy) <= WALK_RADIUS) {
                nearStart.put(id, metres(start, xy));
            }
            if (metres(xy, end) <= WALK_RADIUS) {
                nearEnd.put(id, metres(xy, end));
            }
        }
        List<Ride> boardings = new ArrayList<>();
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : s.list("lines")) {
            JsonObject line = e.getAsJsonObject();
            if (line.get("cityId").getAsInt() == cityId && (subway || line.get("lineType").getAsInt() == 0)
                    && runs(line, time)) {
                lines.add(line);
            }
        }
        List<Plan> plans = new ArrayList<>();
        for (JsonObject line : lines) {
            for (int dir = 0; dir < 2; dir++) {
                JsonArray ids = line.getAsJsonArray(dir == 0 ? "up" : "down");
                for (int i = 0; i < ids.size(); i++) {
                    if (!nearStart.containsKey(ids.get(i).getAsString())) {
                        continue;
                    }
                    for (int j = i + 1; j < ids.size(); j++) {
                        Ride first = ride(line, dir, ids, i, j, at);
                        String stop = ids.get(j).getAsString();
                        if (nearEnd.containsKey(stop)) {
                            plans.add(plan(nearStart, nearEnd, first));
                        }
                        // one change at this stop onto another line
                        for (JsonObject other : lines) {
                            if (other == line) {
                                continue;
                            }
                            for (int dir2 = 0; dir2 < 2; dir2++) {
                                JsonArray ids2 = other.getAsJsonArray(dir2 == 0 ? "up" : "down");
                                int k = indexOf(ids2, stop);
                                for (int m = k + 1; k >= 0 && m < ids2.size(); m++) {
                                    if (nearEnd.containsKey(ids2.get(m).getAsString())) {
                                        plans.add(plan(nearStart, nearEnd, first, ride(other, dir2, ids2, k, m, at)));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Comparator<Plan> order = order(p.getOrDefault("transferTactic", "LESS_TIME"));
        // the best plan of each sequence of lines, best first
        Map<String, Plan> best = new LinkedHashMap<>();
        for (Plan plan : plans) {
            Plan known = best.get(plan.key());
            if (known == null || order.compare(plan, known) < 0) {
                best.put(plan.key(), plan);
            }
        }
        List<Plan> sorted = new ArrayList<>(best.values());
        sorted.sort(order);
        int count = Integer.parseInt(p.getOrDefault("solutionCount", "6"));
        JsonArray solutions = new JsonArray();
        for (Plan plan : sorted.subList(0, Math.min(count, sorted.size()))) {
            JsonArray segments = new JsonArray();
            addWalk(segments, start, at.get(plan.board));
            for (Ride r : plan.rides) {
                JsonObject seg = new JsonObject();
                seg.addProperty("walk", false);
                seg.addProperty("lineName", r.line.get("lineName").getAsString());
                seg.addProperty("lineType", r.line.get("lineType").getAsInt());
                seg.addProperty("isUpDown", r.dir);
                seg.addProperty("startStopName", names.get(r.ids.get(r.from).getAsString()));
                seg.addProperty("endStopName", names.get(r.ids.get(r.to).getAsString()));
                seg.addProperty("endStation", names.get(r.ids.get(r.ids.size() - 1).getAsString()));
                seg.addProperty("startIndex", r.from);
                seg.addProperty("endIndex", r.to);
                JsonArray points = new JsonArray();
                for (int i = r.from; i <= r.to; i++) {
                    points.add(json(at.get(r.ids.get(i).getAsString())));
                }
                seg.add("points", points);
                segments.add(seg);
            }
            addWalk(segments, at.get(plan.alight), end);
            JsonObject solution = new JsonObject();
            solution.add("segments", segments);
            solutions.add(solution);
        }
        JsonObject reply = new JsonObject();
        reply.add("solutions", solutions);
        return reply.toString();
    }

    /** Less time: minutes; less transfer: rides, then minutes; less walk: walk, then minutes; min distance. */
    static Comparator<Plan> order(String tactic) {
        Comparator<Plan> byTime = Comparator.comparingDouble(pl -> pl.minutes);
        switch (tactic) {
            case "LESS_TRANSFER":
                return Comparator.<Plan>comparingInt(pl -> pl.rides.size()).thenComparing(byTime);
            case "LESS_WALK":
                return Comparator.<Plan>comparingDouble(pl -> pl.walk).thenComparing(byTime);
            case "MIN_DISTANCE":
                return Comparator.<Plan>comparingDouble(pl -> pl.distance).thenComparing(byTime);
            default:
                return byTime;
        }
    }

    private static Plan plan(Map<String, Double> nearStart, Map<String, Double> nearEnd, Ride... rides) {
        Plan plan = new Plan();
        plan.board = rides[0].ids.get(rides[0].from).getAsString();
        Ride last = rides[rides.length - 1];
        plan.alight = last.ids.get(last.to).getAsString();
        plan.walk = nearStart.get(plan.board) + nearEnd.get(plan.alight);
        plan.distance = plan.walk;
        plan.minutes = plan.walk / WALK_SPEED + CHANGE_MINUTES * (rides.length - 1);
        for (Ride r : rides) {
            plan.rides.add(r);
            plan.distance += r.metres;
            boolean metro = r.line.get("lineType").getAsInt() != 0;
            plan.minutes += r.metres / (metro ? METRO_SPEED : BUS_SPEED) + (r.to - r.from) * STOP_MINUTES
                    + r.line.get("interval").getAsInt() / 2.0;
        }
        return plan;
    }

    private static Ride ride(JsonObject line, int dir, JsonArray ids, int from, int to, Map<String, Point2D> at) {
        Ride r = new Ride();
        r.line = line;
        r.dir = dir;
        r.ids = ids;
        r.from = from;
        r.to = to;
        for (int i = from; i < to; i++) {
            r.metres += metres(at.get(ids.get(i).getAsString()), at.get(ids.get(i + 1).getAsString()));
        }
        return r;
    }

    /** Runs at the travel time "HH:mm" (any time when none is given). */
    private static boolean runs(JsonObject line, String time) {
        return time.isEmpty() || (time.compareTo(line.get("firstTime").getAsString()) >= 0
                && time.compareTo(line.get("lastTime").getAsString()) <= 0);
    }

    private static void addWalk(JsonArray segments, Point2D from, Point2D to) {
        int distance = (int) Math.round(metres(from, to));
        if (distance > 0) {
            JsonObject seg = new JsonObject();
            seg.addProperty("walk", true);
            seg.addProperty("distance", distance);
            JsonArray points = new JsonArray();
            points.add(json(from));
            points.add(json(to));
            seg.add("points", points);
            segments.add(seg);
        }
    }

    private static int indexOf(JsonArray ids, String id) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getAsString().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** Features of each layer asked for within the distance of the point, nearest first. */
    private static String query(StandInServer s, Map<String, String> p) {
        JsonObject body = JsonParser.parseString(p.get("body")).getAsJsonObject();
        double distance = body.get("distance").getAsDouble();
        Point2D center = point(body.getAsJsonObject("geometry").getAsJsonArray("points").get(0).getAsJsonObject());
        JsonArray recordsets = new JsonArray();
        int total = 0;
        // Any attributeFilter in a queryParams entry is ignored here, whereas the iServer query
        // applies it to each layer, so every place within the distance is returned.
        for (JsonElement e : body.getAsJsonObject("queryParameters").getAsJsonArray("queryParams")) {
            JsonObject param = e.getAsJsonObject();
            String layer = param.get("name").isJsonNull() ? "" : param.get("name").getAsString();
            JsonArray fields = param.getAsJsonArray("fields");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject place : layer(s, layer)) {
                double d = metres(center, mercator(place));
                if (d <= distance) {
                    place.addProperty("metres", d);
                    found.add(place);
                }
            }
            if (found.isEmpty()) {
                continue;
            }
            found.sort(Comparator.comparingDouble(pl -> pl.get("metres").getAsDouble()));
            JsonArray features = new JsonArray();
            for (JsonObject place : found) {
                JsonArray values = new JsonArray();
                for (JsonElement f : fields) {
                    String key = f.getAsString().equals("NAME") ? "name" : f.getAsString().toLowerCase();
                    values.add(place.has(key) ? place.get(key).getAsString() : "");
                }
                JsonObject geometry = new JsonObject();
                geometry.addProperty("type", "POINT");
                JsonArray points = new JsonArray();
                points.add(json(mercator(place)));
                geometry.add("points", points);
                JsonArray parts = new JsonArray();
                parts.add(1);
                geometry.add("parts", parts);
                JsonObject feature = new JsonObject();
                feature.add("fieldValues", values);
                feature.add("geometry", geometry);
                features.add(feature);
            }
            JsonObject recordset = new JsonObject();
            recordset.addProperty("datasetName", layer);
            recordset.add("fieldNames", fields);
            recordset.add("features", features);
            recordsets.add(recordset);
            total += features.size();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("totalCount", total);
        reply.addProperty("currentCount", total);
        reply.add("recordsets", recordsets);
        return reply.toString();
    }

    /** The places of a layer: "TM<cityNo>@TrafficAnalystPOI" is all places and bus stations of that city. */
    private static List<JsonObject> layer(StandInServer s, String layer) {
        List<JsonObject> found = new ArrayList<>();
        int cityId = -1;
        if (layer.startsWith("TM") && layer.endsWith("@TrafficAnalystPOI")) {
            String cityNo = layer.substring(2, layer.indexOf('@'));
            for (JsonElement e : s.list("cities")) {
                if (e.getAsJsonObject().get("cityNo").getAsString().equals(cityNo)) {
                    cityId = e.getAsJsonObject().get("cityId").getAsInt();
                }
            }
            for (JsonElement e : s.list("stations")) {
                JsonObject st = e.getAsJsonObject();
                if (st.get("cityId").getAsInt() == cityId) {
                    JsonObject place = st.deepCopy();
                    place.addProperty("name", st.get("stationName").getAsString() + "(公交站点)");
                    found.add(place);
                }
            }
        }
        for (JsonElement e : s.list("places")) {
            JsonObject place = e.getAsJsonObject();
            if (place.get("cityId").getAsInt() == cityId || place.get("layer").getAsString().equals(layer)) {
                found.add(place.deepCopy());
            }
        }
        return found;
    }

    private static Point2D mercator(JsonObject place) {
        return WGSTOGCJ02.transformaspoint2(place.get("lng").getAsDouble(), place.get("lat").getAsDouble());
    }

    private static Point2D point(JsonObject xy) {
        return new Point2D(xy.get("x").getAsDouble(), xy.get("y").getAsDouble());
    }

    private static JsonObject json(Point2D xy) {
        JsonObject o = new JsonObject();
        o.addProperty("x", xy.x);
        o.addProperty("y", xy.y);
        return o;
    }

    /** Ground metres between two map points. */
    static double metres(Point2D a, Point2D b) {
        Point2D p = Util.Mercator2lonLat(a.x, a.y);
        Point2D q = Util.Mercator2lonLat(b.x, b.y);
        double la1 = Math.toRadians(p.y), la2 = Math.toRadians(q.y);
        double h = Math.pow(Math.sin((la1 - la2) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(p.x - q.x) / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(h));
    }
}
