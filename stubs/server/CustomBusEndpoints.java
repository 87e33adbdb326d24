/*
 * Part of the server stand-in (see StandInServer): the custom-bus server (BASE_URL "/dzgj/interface/...") and its
 * ticket service ("/dzgj_back/..."). Custom lines with their departures ("customLines"), the seats booked on them
 * ("customBookings": a booking is a user's order and, once paid, his ticket), the streets and their stations
 * ("customStreets"), temporary lines, notices, charter buses and charter orders; the users are AccountEndpoints'
 * ("users"). Line requests and charter orders the app sends are stored ("lineRequests", "charterOrders") and listed
 * back. The pages the app opens in a web view are plain HTML built from the same data; the purchase page only
 * shows the order (no payment).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class CustomBusEndpoints {

    static final String API = "/dzgj/interface/";

    private CustomBusEndpoints() {
    }

    static void register(final StandInServer s) {
        // 推荐: the city's departures of opened (status 1) or recruiting (status 0) lines, most booked first
        s.on(API + "shuttleBus!queryYkOpenLine.php", p -> recommended(s, p.get("cityId"), 1).toString());
        s.on(API + "shuttleBus!queryZMOpenLine.php", p -> recommended(s, p.get("cityId"), 0).toString());
        // 招募中 / 已开通 lines of the city, flag 0 上班 (morning), 1 下班 (evening)
        s.on(API + "shuttleBus!queryZMZopenLine.php", p -> lines(s, p.get("cityId"), p.get("flag"), 0).toString());
        s.on(API + "shuttleBus!queryYKTopenLine.php", p -> lines(s, p.get("cityId"), p.get("flag"), 1).toString());
        // 线路详情: the departures of one line (status as the line's)
        s.on(API + "shuttleBus!lxDetailList.php", p -> {
            JsonArray found = new JsonArray();
            for (JsonObject line : cityLines(s, p.get("cityId"))) {
                if (str(line, "lineId").equals(p.get("lineId")) && str(line, "status").equals(p.get("status"))) {
                    for (JsonElement d : line.getAsJsonArray("departures")) {
                        found.add(departure(s, line, d.getAsJsonObject()));
                    }
                }
            }
            return found.toString();
        });
        // 街道: {street: [station, ...]} of the city
        s.on(API + "shuttleBus!listStreet.php", p -> {
            JsonObject streets = new JsonObject();
            for (JsonElement e : s.list("customStreets")) {
                JsonObject street = e.getAsJsonObject();
                if (str(street, "cityId").equals(p.get("cityId"))) {
                    streets.add(street.get("street").getAsString(), street.get("stations"));
                }
            }
            return streets.toString();
        });
        // 线路申请: stored; a recruiting line with the same ends is pointed out
        s.on(API + "shuttleBus!merge.php", p -> {
            String pcount = p.getOrDefault("pcount", "");
            if (!pcount.matches("[1-9]\\d*") || empty(p.get("startAddress")) || empty(p.get("endAddress"))) {
                return state(false, "申请信息不完整");
            }
            JsonObject request = new JsonObject();
            request.addProperty("id", s.list("lineRequests").size() + 1);
            for (String key : new String[]{"cityId", "startAddress", "endAddress", "goTime", "backTime", "name",
                    "Telphone", "remark"}) {
                request.addProperty(key, p.getOrDefault(key, ""));
            }
            request.addProperty("pcount", Integer.parseInt(pcount));
            request.addProperty("addTime", now());
            s.list("lineRequests").add(request);
            for (JsonObject line : cityLines(s, p.get("cityId"))) {
                if (str(line, "status").equals("0") && str(line, "startAddress").equals(p.get("startAddress"))
                        && str(line, "endAddress").equals(p.get("endAddress"))) {
                    return state(true, "已有相同线路" + str(line, "lineName") + "正在招募，申请已提交");
                }
            }
            return state(true, "申请已提交");
        });
        // 购买: the order page of one departure (payment is the payment provider's, not here)
        s.on(API + "linePay!toMobile.php", p -> {
            for (JsonObject line : cityLines(s, p.get("cityId"))) {
                for (JsonElement d : line.getAsJsonArray("departures")) {
                    if (str(d.getAsJsonObject(), "lineOpenId").equals(p.get("lineOpenId"))) {
                        JsonObject dep = departure(s, line, d.getAsJsonObject());
                        int free = dep.get("busPc").getAsInt() - dep.get("count").getAsInt();
                        return page("购买", "<p>" + str(line, "lineName") + " " + str(dep, "startAddress") + " - "
                                + str(dep, "endAddress") + "</p><p>发车时间:" + str(dep, "startTime") + " 车号:"
                                + str(dep, "busNum") + "</p><p>票价:" + str(dep, "price") + "元 余座:" + free
                                + "</p><p>" + (free > 0 ? "支付由支付平台完成" : "已满座") + "</p>");
                    }
                }
            }
            return page("购买", "<p>线路不存在</p>");
        });
        // 临时线路 and their detail page
        s.on(API + "shuttleBus!lineTempQuery.php", p -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("customTempLines")) {
                if (str(e.getAsJsonObject(), "cityId").equals(p.get("cityId"))) {
                    found.add(e);
                }
            }
            return found.toString();
        });
        s.on(API + "shuttleBus!queryLineTempById.php", p -> {
            for (JsonElement e : s.list("customTempLines")) {
                JsonObject t = e.getAsJsonObject();
                if (str(t, "id").equals(p.get("id"))) {
                    return page("线路详情", "<p>" + str(t, "startAddress") + " - " + str(t, "endAddress")
                            + "</p><p>发车时间:" + str(t, "startTime") + " 价格:" + str(t, "price") + "元 座位:"
                            + str(t, "seats") + "</p><p>" + str(t, "note") + "</p>");
                }
            }
            return page("线路详情", "<p>线路不存在</p>");
        });
        // 服务指南 / 通知公告 pages of the city
        s.on(API + "notices!mobileFwzzQuery.php", p -> notices(s, p.get("cityId"), "fwzn", "服务公告"));
        s.on(API + "notices!mobileTzggQuery.php", p -> notices(s, p.get("cityId"), "tzgg", "通知公告"));
        // 电子票务: the user's paid bookings
        s.on("/dzgj_back/interface/ticket!getTicket.php", p -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("customBookings")) {
                JsonObject b = e.getAsJsonObject();
                if (str(b, "uid").equals(p.get("id")) && b.get("status").getAsInt() == 1) {
                    found.add(orderRow(s, b));
                }
            }
            return s.result(found);
        });
        // 定制班车订单 page: the user's bookings (status filter, empty: all) and his line requests
        s.on(API + "shuttleBus!toMobileOrder.php", p -> {
            String[] names = {"未付款", "已付款", "申请退款", "已退款", "", "系统取消"};
            StringBuilder html = new StringBuilder();
            for (JsonElement e : s.list("customBookings")) {
                JsonObject b = e.getAsJsonObject();
                String status = p.getOrDefault("status", "");
                if (str(b, "uid").equals(p.get("id")) && (status.isEmpty() || str(b, "status").equals(status))) {
                    JsonObject row = orderRow(s, b);
                    html.append("<li>").append(str(row, "ticketNo")).append(' ').append(str(row, "lineName"))
                            .append(' ').append(str(row, "rideDate")).append(' ').append(str(row, "startTime"))
                            .append(' ').append(b.get("seats").getAsInt()).append("座 ")
                            .append(names[b.get("status").getAsInt()]).append("</li>");
                }
            }
            JsonObject user = customer(s, p.get("id"));
            StringBuilder requests = new StringBuilder();
            for (JsonElement e : s.list("lineRequests")) {
                JsonObject r = e.getAsJsonObject();
                if (user != null && str(r, "Telphone").equals(str(user, "telphone"))) {
                    requests.append("<li>").append(str(r, "startAddress")).append(" - ").append(str(r, "endAddress"))
                            .append(' ').append(str(r, "goTime")).append('/').append(str(r, "backTime")).append(' ')
                            .append(str(r, "pcount")).append("人 待审核</li>");
                }
            }
            return page("我的订单", "<ul>" + (html.length() == 0 ? "<li>暂无订单</li>" : html) + "</ul>"
                    + (requests.length() == 0 ? "" : "<h3>线路申请</h3><ul>" + requests + "</ul>"));
        });
        // 包车: the city's charter buses and one bus's images
        s.on(API + "charteredBus!getCharteredBus.php", p -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("charterBuses")) {
                if (str(e.getAsJsonObject(), "cityId").equals(p.get("cityId"))) {
                    JsonObject bus = e.getAsJsonObject().deepCopy();
                    bus.remove("images");
                    found.add(bus);
                }
            }
            return found.toString();
        });
        s.on(API + "charteredBus!listOrderConfig.php", p -> {
            JsonObject reply = new JsonObject();
            JsonObject bus = charterBus(s, p.get("id"));
            reply.add("imgpathlist", bus == null ? new JsonArray() : bus.get("images"));
            return reply.toString();
        });
        // 用户信息 by id
        s.on(API + "login!queryCustomer.php", p -> {
            JsonObject user = customer(s, p.get("id"));
            JsonObject reply = new JsonObject();
            if (user != null) {
                for (String key : new String[]{"id", "userName", "realName", "telphone"}) {
                    reply.add(key, user.get(key));
                }
            }
            return reply.toString();
        });
        // 包车订单: stored with status 0 (未受理)
        s.on(API + "charteredBus!addGrouporder.php", p -> {
            if (charterBus(s, p.get("carTypeId")) == null) {
                return state(false, "车型不存在");
            }
            if (empty(p.get("userName"))) {
                return state(false, "请先登录");
            }
            JsonObject order = new JsonObject();
            order.addProperty("id", s.list("charterOrders").size() + 1);
            for (String key : new String[]{"carTypeId", "userName", "comName", "linkMan", "linkTel", "startDate",
                    "endDate", "otherNeed", "cityId"}) {
                order.addProperty(key, p.getOrDefault(key, ""));
            }
            order.addProperty("status", 0);
            order.addProperty("addTime", now());
            s.list("charterOrders").add(order);
            return state(true, "提交成功");
        });
        // 包车订单 of a user (newest first) and one order's detail
        s.on(API + "charteredBus!getGrouporderOrder.php", p -> {
            JsonArray found = new JsonArray();
            JsonArray orders = s.list("charterOrders");
            for (int i = orders.size() - 1; i >= 0; i--) {
                JsonObject o = orders.get(i).getAsJsonObject();
                if (str(o, "userName").equals(p.get("userName"))) {
                    JsonObject bus = charterBus(s, str(o, "carTypeId"));
                    JsonObject row = new JsonObject();
                    row.add("id", o.get("id"));
                    row.add("addTime", o.get("addTime"));
                    row.add("busName", bus.get("busname"));
                    row.add("busPc", bus.get("buspc"));
                    row.add("status", o.get("status"));
                    row.add("face", bus.get("face"));
                    found.add(row);
                }
            }
            return found.toString();
        });
        s.on(API + "charteredBus!getGrouporderOrderInfo.php", p -> {
            for (JsonElement e : s.list("charterOrders")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "id").equals(p.get("id"))) {
                    JsonObject bus = charterBus(s, str(o, "carTypeId"));
                    JsonObject detail = o.deepCopy();
                    detail.add("face", bus.get("face"));
                    detail.add("busName", bus.get("busname"));
                    detail.add("brand", bus.get("brand"));
                    detail.add("busPc", bus.get("buspc"));
                    return detail.toString();
                }
            }
            return "{}";
        });
    }

    private static JsonArray recommended(StandInServer s, String cityId, int status) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject line : cityLines(s, cityId)) {
            if (line.get("status").getAsInt() == status) {
                for (JsonElement d : line.getAsJsonArray("departures")) {
                    all.add(departure(s, line, d.getAsJsonObject()));
                }
            }
        }
        all.sort((a, b) -> b.get("count").getAsInt() - a.get("count").getAsInt());
        JsonArray found = new JsonArray();
        for (int i = 0; i < all.size() && i < 5; i++) {
            found.add(all.get(i));
        }
        return found;
    }

    /** One row per line of the city with the status and flag: its first departure's time. */
    private static JsonArray lines(StandInServer s, String cityId, String flag, int status) {
        JsonArray found = new JsonArray();
        for (JsonObject line : cityLines(s, cityId)) {
            if (line.get("status").getAsInt() == status && str(line, "flag").equals(flag)) {
                found.add(departure(s, line, line.getAsJsonArray("departures").get(0).getAsJsonObject()));
            }
        }
        return found;
    }

    private static List<JsonObject> cityLines(StandInServer s, String cityId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("customLines")) {
            if (str(e.getAsJsonObject(), "cityId").equals(cityId)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** A departure as LineOpenLineBean reads it; count = the seats booked and not refunded or cancelled. */
    private static JsonObject departure(StandInServer s, JsonObject line, JsonObject dep) {
        int count = 0;
        for (JsonElement e : s.list("customBookings")) {
            JsonObject b = e.getAsJsonObject();
            int status = b.get("status").getAsInt();
            if (b.get("lineOpenId").equals(dep.get("lineOpenId")) && status != 3 && status != 5) {
                count += b.get("seats").getAsInt();
            }
        }
        JsonObject row = dep.deepCopy();
        row.add("lineId", line.get("lineId"));
        row.add("startAddress", line.get("startAddress"));
        row.add("endAddress", line.get("endAddress"));
        row.add("price", line.get("price"));
        row.addProperty("count", count);
        return row;
    }

    /** A booking with its line's name, ends, time and price. */
    private static JsonObject orderRow(StandInServer s, JsonObject booking) {
        JsonObject row = booking.deepCopy();
        for (JsonElement e : s.list("customLines")) {
            JsonObject line = e.getAsJsonObject();
            for (JsonElement d : line.getAsJsonArray("departures")) {
                if (d.getAsJsonObject().get("lineOpenId").equals(booking.get("lineOpenId"))) {
                    row.add("lineName", line.get("lineName"));
                    row.add("startAddress", line.get("startAddress"));
                    row.add("endAddress", line.get("endAddress"));
                    row.add("startTime", d.getAsJsonObject().get("startTime"));
                    row.addProperty("price", line.get("price").getAsDouble() * booking.get("seats").getAsInt());
                }
            }
        }
        return row;
    }

    private static String notices(StandInServer s, String cityId, String kind, String title) {
        StringBuilder html = new StringBuilder();
        for (JsonElement e : s.list("customNotices")) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "cityId").equals(cityId) && str(n, "kind").equals(kind)) {
                html.append("<h3>").append(str(n, "title")).append("</h3><p>").append(str(n, "date"))
                        .append("</p><p>").append(str(n, "content")).append("</p>");
            }
        }
        return page(title, html.length() == 0 ? "<p>暂无内容</p>" : html.toString());
    }

    private static JsonObject charterBus(StandInServer s, String id) {
        for (JsonElement e : s.list("charterBuses")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject customer(StandInServer s, String id) {
        for (JsonElement e : s.list("users")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String state(boolean ok, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", String.valueOf(ok));
        reply.addProperty("message", message);
        return reply.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
