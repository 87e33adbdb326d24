/*
 * Part of the server stand-in (see StandInServer): the home page services and the news and message lists of a city.
 * Services ("trafficTrips", "conveniences", "onlineShops": fields named as the app's beans, prefix traffictrip,
 * thirdparty, onlineshop; <prefix>CityId, <prefix>ParentId "0" for a top-level service) are answered by cityId and
 * parentId, with <prefix>HasChild and <prefix>IsChild worked out from the parent ids. Banners ("shopWindows"), news
 * ("news", with cityId and newsContent), notices ("noticeBoards", with cityId) and promotions ("salesPromotions",
 * with cityId) are answered by cityId, the newest first.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class HomeEndpoints {

    private static final String HOME = AppEndpoints.HOME + "/strengthen";

    private HomeEndpoints() {
    }

    static void register(StandInServer s) {
        // 交通出行, 便民服务, 网上商城: the city's services under parentId
        s.on(HOME + "/traffic/trip!getAllTrafficTrips.php", p -> s.result(services(s, "trafficTrips", "traffictrip", p)));
        s.on(HOME + "/convenience/service!getAllConvenienceServices.php",
                p -> s.result(services(s, "conveniences", "thirdparty", p)));
        s.on(HOME + "/online/shop/service!getAllOnlineShopServices.php",
                p -> s.result(services(s, "onlineShops", "onlineshop", p)));
        // banner广告
        s.on(HOME + "/shop/window/service!getAllShopWindowServices.php",
                p -> s.result(ofCity(s, "shopWindows", "shopwindowCityId", null, p)));
        // 热点资讯: the list leaves the content out; the detail gives the news with its content
        s.on(HOME + "/News!getAllNews.php", p -> {
            JsonArray found = ofCity(s, "news", "cityId", "newsStime", p);
            for (JsonElement e : found) {
                e.getAsJsonObject().remove("newsContent");
            }
            return s.result(found);
        });
        s.on(HOME + "/News!queryNewDetail.php", p -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("news")) {
                if (e.getAsJsonObject().get("newsId").getAsString().equals(p.get("newsId"))) {
                    found.add(e.deepCopy());
                }
            }
            return s.result(found);
        });
        // 公告信息, 促销活动
        s.on(HOME + "/notice/board/service!getAllNoticeBoardServices.php",
                p -> s.result(ofCity(s, "noticeBoards", "cityId", "noticeboardStime", p)));
        s.on(HOME + "/sales/promotion/service!getAllSalesPromotionServices.php",
                p -> s.result(ofCity(s, "salesPromotions", "cityId", "salespromotionStime", p)));
    }

    /** Copies of the rows of the request's cityId, the newest first by the time field (when given). */
    private static JsonArray ofCity(StandInServer s, String key, String cityField, String timeField, Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.list(key)) {
            JsonObject row = e.getAsJsonObject();
            if (row.get(cityField).getAsString().equals(p.get("cityId"))) {
                rows.add(s.withPictures(row));
            }
        }
        if (timeField != null) {
            rows.sort((a, b) -> b.get(timeField).getAsString().compareTo(a.get(timeField).getAsString()));
        }
        JsonArray found = new JsonArray();
        for (JsonObject row : rows) {
            found.add(row);
        }
        return found;
    }

    /** The city's services under the parentId ("0": the top level), each with its HasChild and IsChild flags. */
    private static JsonArray services(StandInServer s, String key, String prefix, Map<String, String> p) {
        String parentId = p.getOrDefault("parentId", "0");
        JsonArray found = new JsonArray();
        for (JsonElement e : ofCity(s, key, prefix + "CityId", null, p)) {
            JsonObject row = e.getAsJsonObject();
            if (!row.get(prefix + "ParentId").getAsString().equals(parentId)) {
                continue;
            }
            boolean hasChild = false;
            for (JsonElement c : s.list(key)) {
                hasChild |= c.getAsJsonObject().get(prefix + "ParentId").equals(row.get(prefix + "Id"));
            }
            row.addProperty(prefix + "HasChild", hasChild ? 1 : 0);
            row.addProperty(prefix + "IsChild", "0".equals(parentId) ? 0 : 1);
            found.add(row);
        }
        return found;
    }
}
