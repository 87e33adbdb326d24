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
        // app 版本: the versions stored for the appName, each with its package at this server's address
        s.on(HOME + "/strengthen/app/version!getAllAppVersion.php", p -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("appVersions")) {
                if (e.getAsJsonObject().get("appName").getAsString().equals(p.get("appName"))) {
                    JsonObject version = e.getAsJsonObject().deepCopy();
                    version.addProperty("url", s.base + version.get("url").getAsString());
                    version.remove("apk");
                    found.add(version);
                }
            }
            return s.result(found);
        });
        for (JsonElement e : s.list("appVersions")) {
            String apk = e.getAsJsonObject().get("apk").getAsString();
            s.on(e.getAsJsonObject().get("url").getAsString(), p -> apk);
        }
        MapEndpoints.register(s);
        BusEndpoints.register(s);
        SchoolEndpoints.register(s);
        AlarmEndpoints.register(s);
        FeedbackEndpoints.register(s);
        TransferEndpoints.register(s);
        HomeEndpoints.register(s);
        AccountEndpoints.register(s);
        CustomBusEndpoints.register(s);
    }
}
