/*
 * Part of the server stand-in (see StandInServer): the school-bus service. Schools ("schools": id, name, GPS lat/lng,
 * cityId) and their buses ("schoolBuses": busNo, lineNo, schoolId, GPS lat/lng, as the buses report them).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class SchoolEndpoints {

    private static final String SCHOOL = AppEndpoints.HOME + "/strengthen/school";

    private SchoolEndpoints() {
    }

    static void register(StandInServer s) {
        // 城市的学校: id, name, lat, lng
        s.on(SCHOOL + "!listSchool.php", p -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("schools")) {
                JsonObject school = e.getAsJsonObject();
                if (school.get("cityId").getAsString().equals(p.get("cityId"))) {
                    JsonObject row = new JsonObject();
                    row.add("id", school.get("id"));
                    row.add("name", school.get("name"));
                    row.add("lat", school.get("lat"));
                    row.add("lng", school.get("lng"));
                    found.add(row);
                }
            }
            return s.result(found);
        });
        // 学校的全部校车
        s.on(SCHOOL + "/bus!listWaitSchoolBus.php", p -> s.result(buses(s, p, null, null)));
        // 搜索: plates (type "carNo") and lines (type "line", each once) of the school that contain the text
        s.on(SCHOOL + "/bus!lineOrCarNo.php", p -> {
            String key = p.getOrDefault("lineBus", "").trim().toUpperCase();
            JsonArray carNoMap = new JsonArray();
            JsonArray lineMap = new JsonArray();
            for (JsonElement e : buses(s, p, null, null)) {
                String busNo = e.getAsJsonObject().get("busNo").getAsString();
                String lineNo = e.getAsJsonObject().get("lineNo").getAsString();
                if (!key.isEmpty() && busNo.toUpperCase().contains(key)) {
                    carNoMap.add(hit(busNo, "carNo"));
                }
                if (!key.isEmpty() && lineNo.toUpperCase().contains(key) && !lineMap.contains(hit(lineNo, "line"))) {
                    lineMap.add(hit(lineNo, "line"));
                }
            }
            JsonObject data = new JsonObject();
            data.add("carNoMap", carNoMap);
            data.add("lineMap", lineMap);
            JsonObject reply = new JsonObject();
            reply.addProperty("state", "true");
            reply.addProperty("message", "");
            reply.add("data", data);
            return reply.toString();
        });
        // 校车候车: the bus with the plate, or the buses of the line (type "line")
        s.on(SCHOOL + "/bus!waitSchoolBus.php", p -> {
            String lineBus = p.getOrDefault("lineBus", "");
            boolean line = "line".equals(p.get("type"));
            return s.result(buses(s, p, line ? null : lineBus, line ? lineBus : null));
        });
    }

    /** The buses of the school p.id, if it is in the city p.cityId; optionally only one plate or one line. */
    private static JsonArray buses(StandInServer s, Map<String, String> p, String busNo, String lineNo) {
        boolean inCity = false;
        for (JsonElement e : s.list("schools")) {
            JsonObject school = e.getAsJsonObject();
            inCity |= school.get("id").getAsString().equals(p.get("id"))
                    && school.get("cityId").getAsString().equals(p.get("cityId"));
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : s.list("schoolBuses")) {
            JsonObject bus = e.getAsJsonObject();
            if (inCity && bus.get("schoolId").getAsString().equals(p.get("id"))
                    && (busNo == null || bus.get("busNo").getAsString().equals(busNo))
                    && (lineNo == null || bus.get("lineNo").getAsString().equals(lineNo))) {
                JsonObject row = new JsonObject();
                row.add("busNo", bus.get("busNo"));
                row.add("lineNo", bus.get("lineNo"));
                row.add("lat", bus.get("lat"));
                row.add("lng", bus.get("lng"));
                found.add(row);
            }
        }
        return found;
    }

    private static JsonObject hit(String lineBus, String type) {
        JsonObject hit = new JsonObject();
        hit.addProperty("lineBus", lineBus);
        hit.addProperty("type", type);
        return hit;
    }
}
