/* Part of the server stand-in (see StandInServer): registers the endpoints of each part of the app. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AppEndpoints {

    static final String HOME = "/QdnBusInterface";

    private AppEndpoints() {
    }

    static void register(StandInServer s) {
        // 城市: nameAlphabet filters by name or pinyin; empty gives all cities
        s.on(HOME + "/strengthen/city/service!queryCity.php", p -> {
            String key = p.getOrDefault("nameAlphabet", "");
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("cities")) {
                JsonObject city = e.getAsJsonObject();
                if (city.get("cityName").getAsString().contains(key)
                        || city.get("allPinyin").getAsString().startsWith(key.toLowerCase())) {
                    found.add(city);
                }
            }
            return s.result(found);
        });
        // app 版本: the versions stored for the appName
        s.on(HOME + "/strengthen/app/version!getAllAppVersion.php", p -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("appVersions")) {
                if (e.getAsJsonObject().get("appName").getAsString().equals(p.get("appName"))) {
                    found.add(e);
                }
            }
            return s.result(found);
        });
    }
}
