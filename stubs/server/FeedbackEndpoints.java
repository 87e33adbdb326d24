/*
 * Part of the server stand-in (see StandInServer): feedback and help (photo upload and delete, the feedback itself,
 * the help entries) and the shake draw with its history. Data keys: "helpEntries" (feedTitle, feedContent),
 * "feedPhotos" and "feedbacks" (stored from the app), "shakePrizes" (a wheel of prizes per city: state 0 ability
 * points, 1 goods with a stock, 2 nothing), "shakeDraws" (every draw) and "shakeHis" (the users' won prizes);
 * ability points are added to the user's "ability" in "users".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

final class FeedbackEndpoints {

    static final String HOME = AppEndpoints.HOME + "/strengthen";
    static final String SHAKE = "/dzgj/interface/shake!";

    private FeedbackEndpoints() {
    }

    static void register(StandInServer s) {
        // 求助: the help entries of the data
        s.on(HOME + "/feed!getAllFeed.php", p -> s.result(s.list("helpEntries")));
        // 上传图片: fileImgs is the picture in base64; it is stored and gets an id
        s.on(HOME + "/uploadImg.php", p -> {
            byte[] image;
            try {
                image = Base64.getDecoder().decode(p.getOrDefault("fileImgs", ""));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            if (image.length == 0) {
                return reply("false", "图片为空").toString();
            }
            String id = String.valueOf(s.list("feedPhotos").size() + 1);
            JsonObject photo = new JsonObject();
            photo.addProperty("id", id);
            photo.addProperty("size", image.length);
            photo.addProperty("fileImgs", p.get("fileImgs"));
            photo.addProperty("path", s.base + HOME + "/upload/feed/" + id + ".jpg");
            byte[] picture = image;
            s.on(HOME + "/upload/feed/" + id + ".jpg", q -> picture);
            s.list("feedPhotos").add(photo);
            JsonObject reply = reply("true", "");
            reply.addProperty("id", id);
            reply.addProperty("path", photo.get("path").getAsString());
            return reply.toString();
        });
        // 删除图片 by id
        s.on(HOME + "/feed!deleteImg.php", p -> {
            JsonObject photo = find(s.list("feedPhotos"), "id", p.get("id"));
            if (photo != null) {
                photo.addProperty("deleted", true);
            }
            return reply(photo != null ? "true" : "false", photo != null ? "" : "图片不存在").toString();
        });
        // 意见反馈: category 1-3, text of at least 10 characters, the ids of stored photos
        s.on(HOME + "/feed!addMsg.php", p -> {
            String msg = p.getOrDefault("msg", "").trim();
            if (!"1".equals(p.get("msgId")) && !"2".equals(p.get("msgId")) && !"3".equals(p.get("msgId"))) {
                return reply("false", "反馈类别错误").toString();
            }
            if (msg.length() < 10) {
                return reply("false", "描述不能少于10个字").toString();
            }
            JsonArray imgIds = new JsonArray();
            if (p.get("imgId") != null) {
                for (String id : p.get("imgId").split(",")) {
                    JsonObject photo = find(s.list("feedPhotos"), "id", id);
                    if (photo == null || photo.has("deleted")) {
                        return reply("false", "图片不存在：" + id).toString();
                    }
                    imgIds.add(id);
                }
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("id", s.list("feedbacks").size() + 1);
            feedback.addProperty("userId", p.get("userId"));
            feedback.addProperty("msgId", p.get("msgId"));
            feedback.addProperty("msg", msg);
            feedback.add("imgIds", imgIds);
            feedback.addProperty("time", now());
            s.list("feedbacks").add(feedback);
            return reply("true", "提交成功").toString();
        });
        // 摇一摇: the city is that of the nearest station to lat/lng (none without a position); each draw of a city
        // takes the next prize of its wheel; goods out of stock and ability points without a known user give nothing
        s.on(SHAKE + "shake.php", p -> {
            String userId = p.getOrDefault("userId", "");
            int cityId = cityAt(s, p.get("lat"), p.get("lng"));
            JsonArray wheel = new JsonArray();
            for (JsonElement e : s.list("shakePrizes")) {
                if (e.getAsJsonObject().get("cityId").getAsInt() == cityId) {
                    wheel.add(e);
                }
            }
            JsonObject gift = new JsonObject();
            gift.addProperty("state", 2);
            if (wheel.size() == 0) {
                gift.addProperty("title", "暂无活动");
                gift.addProperty("content", "您所在的位置暂未开放摇一摇");
                return gift.toString();
            }
            int turn = 0;
            for (JsonElement e : s.list("shakeDraws")) {
                if (e.getAsJsonObject().get("cityId").getAsInt() == cityId) {
                    turn++;
                }
            }
            JsonObject prize = wheel.get(turn % wheel.size()).getAsJsonObject();
            JsonObject draw = new JsonObject();
            draw.addProperty("id", s.list("shakeDraws").size() + 1);
            draw.addProperty("cityId", cityId);
            draw.addProperty("userId", userId);
            draw.addProperty("prizeId", prize.get("prizeId").getAsString());
            s.list("shakeDraws").add(draw);
            int state = prize.get("state").getAsInt();
            JsonObject user = find(s.list("users"), "id", userId);
            if (state == 1 && prize.get("stock").getAsInt() <= 0 || state == 0 && user == null) {
                state = 2;
            }
            if (state == 2) {
                gift.addProperty("title", "很遗憾");
                gift.addProperty("content", "什么也没摇到，再试一次吧");
                return gift.toString();
            }
            gift.addProperty("state", state);
            gift.addProperty("id", draw.get("id").getAsString());
            gift.addProperty("title", prize.get("title").getAsString());
            gift.addProperty("content", prize.get("content").getAsString());
            gift.addProperty("shakeTime", now());
            if (state == 1) {
                prize.addProperty("stock", prize.get("stock").getAsInt() - 1);
                gift.addProperty("logo", prize.get("logo").getAsString());
            } else {
                user.addProperty("ability", user.get("ability").getAsInt() + prize.get("ability").getAsInt());
                gift.addProperty("ability", user.get("ability").getAsString());
            }
            if (!userId.isEmpty()) {
                JsonObject his = gift.deepCopy();
                his.addProperty("userId", userId);
                s.list("shakeHis").add(his);
            }
            return gift.toString();
        });
        // 摇一摇历史: the user's prizes, newest first
        s.on(SHAKE + "listShake.php", p -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("shakeHis")) {
                if (e.getAsJsonObject().get("userId").getAsString().equals(p.get("userId"))) {
                    found.add(e);
                }
            }
            JsonArray newest = new JsonArray();
            for (int i = found.size() - 1; i >= 0; i--) {
                newest.add(found.get(i));
            }
            return newest.toString();
        });
        // 删除摇一摇历史: one by id, or all of the user's without an id
        s.on(SHAKE + "delete.php", p -> {
            boolean found = remove(s.list("shakeHis"), "id", p.get("id"), p.get("userId"));
            return reply(found ? "true" : "false", "").toString();
        });
    }

    /** The city of the station nearest to the position (within about 30 km), or 0. */
    private static int cityAt(StandInServer s, String lat, String lng) {
        if (lat == null || lng == null || lat.isEmpty() || lng.isEmpty()) {
            return 0;
        }
        double y = Double.parseDouble(lat), x = Double.parseDouble(lng), best = 0.3 * 0.3;
        int city = 0;
        for (JsonElement e : s.list("stations")) {
            JsonObject st = e.getAsJsonObject();
            double dy = st.get("lat").getAsDouble() - y, dx = st.get("lng").getAsDouble() - x;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                city = st.get("cityId").getAsInt();
            }
        }
        return city;
    }

    private static JsonObject reply(String state, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", state);
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Removes the entries whose key equals value (any when value is null) and, when userId is given, of that user. */
    private static boolean remove(JsonArray list, String key, String value, String userId) {
        boolean found = false;
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if ((value == null || o.get(key).getAsString().equals(value))
                    && (userId == null || o.get("userId").getAsString().equals(userId))) {
                it.remove();
                found = true;
            }
        }
        return found;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
