/*
 * Part of the server stand-in (see StandInServer): the boarding reminder's question "is a bus coming?", answered
 * from the "lines" and "buses" data.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AlarmEndpoints {

    private AlarmEndpoints() {
    }

    static void register(StandInServer s) {
        // 车辆即将到站: state "1" when a bus of the city's line lineNo, direction isUpDown, is at most len stations
        // before station number stationNum (1-based), or at that station; else "0"
        s.on(AppEndpoints.HOME + "/transfer/bus!getBusCome.php", p -> {
            String lineNo = p.getOrDefault("lineNo", "");
            String isUpDown = p.getOrDefault("isUpDown", "");
            int stationNum = Integer.parseInt(p.getOrDefault("stationNum", "0"));
            int len = Integer.parseInt(p.getOrDefault("len", "0"));
            boolean lineInCity = false;
            for (JsonElement e : s.list("lines")) {
                JsonObject line = e.getAsJsonObject();
                lineInCity |= line.get("lineNo").getAsString().equals(lineNo)
                        && line.get("cityId").getAsString().equals(p.get("cityId"));
            }
            boolean coming = false;
            for (JsonElement e : s.list("buses")) {
                JsonObject bus = e.getAsJsonObject();
                if (!lineInCity || !bus.get("lineNo").getAsString().equals(lineNo)
                        || !bus.get("isUpDown").getAsString().equals(isUpDown)) {
                    continue;
                }
                // a bus between its station and the next (onStation 0) has left that station
                int away = stationNum - bus.get("labelNo").getAsInt();
                coming |= away >= 0 && away <= len && (away > 0 || bus.get("onStation").getAsInt() == 1);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("state", coming ? "1" : "0");
            reply.addProperty("message", "");
            return reply.toString();
        });
    }
}
