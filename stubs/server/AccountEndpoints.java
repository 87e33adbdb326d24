/*
 * Part of the server stand-in (see StandInServer): the accounts (BASE_URL "/dzgj/interface/login!*.php"): SMS
 * codes, registration, login by phone and password or by a QQ/WeChat openID, password reset, the avatar upload,
 * the daily sign-in, the ability awards and the city's ranking. The SMS gateway is not rebuilt: the message it
 * would send is printed on the console. Data keys: "users" (id, telphone, userName, password, realName, cardNo,
 * sex, cityId, imgPath, ability int, type "1" phone / "2" QQ / "3" WeChat, openID), "smsCodes" (telphone,
 * actionName, code, time), "signIns" (customerId, date, signNum), "abilityAwards" (customerId, type, date) and
 * "abilityRules" (points per award type; "sign" for the sign-in).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

final class AccountEndpoints {

    static final String LOGIN = "/dzgj/interface/login!";
    /** A code is good for this long after it was sent. */
    static final long CODE_LIFE = 10 * 60 * 1000L;

    private static final Random random = new Random();

    private AccountEndpoints() {
    }

    static void register(StandInServer s) {
        // 获取验证码: a new 6-digit code for the phone and the action (-register, -retrievePassword)
        s.on(LOGIN + "retrieveSysYzm.php", p -> {
            String phone = p.getOrDefault("telphone", "");
            String action = p.getOrDefault("actionName", "");
            if (!phone.matches("1[3-9]\\d{9}")) {
                return reply("false", "手机号格式错误").toString();
            }
            boolean known = user(s, "telphone", phone) != null;
            if ("-register".equals(action) && known) {
                return reply("false", "该手机号已注册").toString();
            }
            if (!"-register".equals(action) && !known) {
                return reply("false", "该手机号未注册").toString();
            }
            String code = String.format("%06d", random.nextInt(1000000));
            JsonObject sms = new JsonObject();
            sms.addProperty("telphone", phone);
            sms.addProperty("actionName", action);
            sms.addProperty("code", code);
            sms.addProperty("time", System.currentTimeMillis());
            s.list("smsCodes").add(sms);
            System.out.println("[SMS to " + phone + "] 您的验证码是" + code + "，10分钟内有效。");
            return reply("true", "验证码已发送").toString();
        });
        // 注册: the code must be the last one sent to the phone for registering
        s.on(LOGIN + "register.php", p -> {
            String phone = p.getOrDefault("telphone", "");
            if (user(s, "telphone", phone) != null) {
                return reply("false", "该手机号已注册").toString();
            }
            if (!takeCode(s, phone, "-register", p.get("yzm"))) {
                return reply("false", "验证码错误或已过期").toString();
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", String.valueOf(nextId(s)));
            user.addProperty("telphone", phone);
            user.addProperty("userName", phone);
            user.addProperty("password", p.getOrDefault("password", ""));
            user.addProperty("realName", p.getOrDefault("realName", ""));
            user.addProperty("cardNo", p.getOrDefault("cardNo", ""));
            user.addProperty("sex", p.getOrDefault("sex", "0"));
            user.addProperty("cityId", p.getOrDefault("cityId", ""));
            user.addProperty("imgPath", "");
            user.addProperty("ability", 0);
            user.addProperty("type", "1");
            s.list("users").add(user);
            return reply("true", "注册成功").toString();
        });
        // 登录: by openID and type (QQ "2", WeChat "3"; the first login stores the user), else by phone and password
        s.on(LOGIN + "login.php", p -> {
            JsonObject user;
            String openID = p.get("openID");
            if (openID != null && !openID.isEmpty()) {
                user = null;
                for (JsonElement e : s.list("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (openID.equals(text(u, "openID")) && text(u, "type").equals(p.get("type"))) {
                        user = u;
                    }
                }
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("id", String.valueOf(nextId(s)));
                    user.addProperty("openID", openID);
                    user.addProperty("userName", openID);
                    user.addProperty("ability", 0);
                    user.addProperty("type", p.getOrDefault("type", ""));
                    s.list("users").add(user);
                }
                user.addProperty("realName", p.getOrDefault("realName", ""));
                user.addProperty("imgPath", p.getOrDefault("imgPath", ""));
            } else {
                String name = p.getOrDefault("username", "");
                user = user(s, "telphone", name);
                if (user == null) {
                    user = user(s, "userName", name);
                }
                if (user == null || !text(user, "password").equals(p.get("password"))) {
                    return reply("false", "用户名或密码错误").toString();
                }
            }
            JsonObject reply = reply("true", "登录成功");
            JsonObject shown = new JsonObject();
            for (String key : new String[]{"id", "realName", "telphone", "userName", "imgPath", "ability", "type"}) {
                if (user.has(key)) {
                    shown.add(key, user.get(key));
                }
            }
            reply.add("user", shown);
            return reply.toString();
        });
        // 重置密码: the code must be the last one sent to the phone for retrieving the password
        s.on(LOGIN + "retrievePassword.php", p -> {
            String phone = p.getOrDefault("telphone", "");
            JsonObject user = user(s, "telphone", phone);
            if (user == null) {
                return reply("false", "该手机号未注册").toString();
            }
            if (!takeCode(s, phone, "-retrievePassword", p.get("yzm"))) {
                return reply("false", "验证码错误或已过期").toString();
            }
            user.addProperty("password", p.getOrDefault("password", ""));
            return reply("true", "密码重置成功").toString();
        });
        // 上传头像: fileImgs (base64) of the user with the phone; stored as a file whose address is returned
        s.on(LOGIN + "uploadImg.php", p -> {
            JsonObject user = user(s, "telphone", p.getOrDefault("phone", ""));
            byte[] image;
            try {
                image = Base64.getDecoder().decode(p.getOrDefault("fileImgs", ""));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            if (user == null || image.length == 0) {
                return reply("false", "上传失败").toString();
            }
            File dir = new File(System.getProperty("java.io.tmpdir"), "standin-avatars");
            dir.mkdirs();
            File file = new File(dir, "head_" + text(user, "id") + "_" + System.currentTimeMillis() + ".jpg");
            Files.write(file.toPath(), image);
            user.addProperty("imgPath", file.toURI().toString());
            JsonObject reply = reply("true", "上传成功");
            reply.addProperty("img", text(user, "imgPath"));
            return reply.toString();
        });
        // 签到: once a day; days in a row count 1..7 (then from 1 again); each sign-in adds the "sign" award
        s.on(LOGIN + "sign.php", p -> {
            JsonObject user = user(s, "id", p.getOrDefault("customerId", ""));
            if (user == null) {
                return reply("false", "用户不存在").toString();
            }
            String today = LocalDate.now().toString();
            String yesterday = LocalDate.now().minusDays(1).toString();
            int last = 0;
            for (JsonElement e : s.list("signIns")) {
                JsonObject sign = e.getAsJsonObject();
                if (text(sign, "customerId").equals(text(user, "id"))) {
                    String date = text(sign, "date");
                    if (date.equals(today)) {
                        JsonObject reply = reply("false", "今日已签到");
                        reply.addProperty("signNum", sign.get("signNum").getAsInt());
                        reply.addProperty("ability", text(user, "ability"));
                        return reply.toString();
                    }
                    if (date.equals(yesterday)) {
                        last = sign.get("signNum").getAsInt();
                    }
                }
            }
            int signNum = last % 7 + 1;
            JsonObject sign = new JsonObject();
            sign.addProperty("customerId", text(user, "id"));
            sign.addProperty("date", today);
            sign.addProperty("signNum", signNum);
            s.list("signIns").add(sign);
            JsonObject reply = reply("true", "签到成功");
            reply.addProperty("signNum", signNum);
            reply.addProperty("ability", String.valueOf(award(s, user, "sign")));
            return reply.toString();
        });
        // 增加实力值: each task type (1 share, 2 profile, 3 feedback, 4 rating) is awarded once a day
        s.on(LOGIN + "addAbility.php", p -> {
            JsonObject user = user(s, "id", p.getOrDefault("customerId", ""));
            String type = p.getOrDefault("type", "");
            if (user == null || !s.data.getAsJsonObject("abilityRules").has(type)) {
                return reply("false", "用户或任务不存在").toString();
            }
            String today = LocalDate.now().toString();
            for (JsonElement e : s.list("abilityAwards")) {
                JsonObject done = e.getAsJsonObject();
                if (text(done, "customerId").equals(text(user, "id")) && text(done, "type").equals(type)
                        && text(done, "date").equals(today)) {
                    JsonObject reply = reply("false", "今日已完成该任务");
                    reply.addProperty("ability", text(user, "ability"));
                    return reply.toString();
                }
            }
            JsonObject done = new JsonObject();
            done.addProperty("customerId", text(user, "id"));
            done.addProperty("type", type);
            done.addProperty("date", today);
            s.list("abilityAwards").add(done);
            JsonObject reply = reply("true", "任务完成");
            reply.addProperty("ability", String.valueOf(award(s, user, type)));
            return reply.toString();
        });
        // 城市实力榜: the users of the city by ability, highest first
        s.on(LOGIN + "cityAbility.php", p -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonElement e : s.list("users")) {
                if (text(e.getAsJsonObject(), "cityId").equals(p.getOrDefault("cityId", ""))) {
                    users.add(e.getAsJsonObject());
                }
            }
            users.sort((a, b) -> b.get("ability").getAsInt() - a.get("ability").getAsInt());
            JsonArray data = new JsonArray();
            for (JsonObject u : users) {
                JsonObject row = new JsonObject();
                row.addProperty("realName", text(u, "realName"));
                row.addProperty("ability", u.get("ability").getAsInt());
                row.addProperty("imgPath", text(u, "imgPath"));
                data.add(row);
            }
            JsonObject reply = reply("true", "");
            reply.add("data", data);
            return reply.toString();
        });
    }

    private static JsonObject reply(String state, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", state);
        reply.addProperty("message", message);
        return reply;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject user(StandInServer s, String key, String value) {
        for (JsonElement e : s.list("users")) {
            if (!value.isEmpty() && text(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int nextId(StandInServer s) {
        int max = 0;
        for (JsonElement e : s.list("users")) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    /** True when the code is the last one sent to the phone for the action and still good; it is then used up. */
    private static boolean takeCode(StandInServer s, String phone, String action, String code) {
        JsonArray codes = s.list("smsCodes");
        for (int i = codes.size() - 1; i >= 0; i--) {
            JsonObject sms = codes.get(i).getAsJsonObject();
            if (text(sms, "telphone").equals(phone) && text(sms, "actionName").equals(action)) {
                boolean good = text(sms, "code").equals(code)
                        && System.currentTimeMillis() - sms.get("time").getAsLong() < CODE_LIFE;
                if (good) {
                    codes.remove(i);
                }
                return good;
            }
        }
        return false;
    }

    /** Adds the points of the award to the user's ability; returns the new ability. */
    private static int award(StandInServer s, JsonObject user, String rule) {
        int ability = user.get("ability").getAsInt() + s.data.getAsJsonObject("abilityRules").get(rule).getAsInt();
        user.addProperty("ability", ability);
        return ability;
    }
}
