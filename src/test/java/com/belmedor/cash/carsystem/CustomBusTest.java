/*
 * Drives the custom bus, line request, ticket and charter screens under Robolectric, with a
 * logged-in user saved through CollectRms before each test and replies from StandIn.server(). Most
 * later screens are reached as a user reaches them: a click on a grid item or row, then next
 * checks the started Intent's class and builds that activity from it. Helpers at the end fill
 * forms (type, pickDate, pickAddress), idle the main looper before taps (click) and find lists
 * inside dialogs. Tests that replace a server endpoint keep the endpoint that on returns and put
 * it back in finally.
 */
package com.belmedor.cash.carsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmedor.cash.carsystem.activity.CharteredBusDetailActivity;
import com.belmedor.cash.carsystem.activity.CharteredBusGridActivity;
import com.belmedor.cash.carsystem.activity.CustomBusActivity;
import com.belmedor.cash.carsystem.activity.CustombusAddressSearchActivity;
import com.belmedor.cash.carsystem.activity.EticketListActivity;
import com.belmedor.cash.carsystem.activity.GrouporderActivity;
import com.belmedor.cash.carsystem.activity.LineDetailActivity;
import com.belmedor.cash.carsystem.activity.LineMergeActivity;
import com.belmedor.cash.carsystem.activity.LineOpenedActivity;
import com.belmedor.cash.carsystem.activity.LineTempActivity;
import com.belmedor.cash.carsystem.activity.LineRecruitActivity;
import com.belmedor.cash.carsystem.activity.LoginActivity;
import com.belmedor.cash.carsystem.activity.OrderActivity;
import com.belmedor.cash.carsystem.activity.WebActivity;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.view.MultiStateView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.Calendar;

import server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 custom bus (lines, line request, tickets, the purchase page's login gate) and J17 charter and its orders. */
@RunWith(RobolectricTestRunner.class)
public class CustomBusTest {

    /**
     * Saves cityId, uid, tel and userName so each test starts logged in as uid 1; the logged-out
     * test clears uid itself.
     */
    @Before
    public void setUp() {
        StandIn.server();
        CollectRms rms = new CollectRms(RuntimeEnvironment.getApplication());
        rms.saveData("cityId", "1");
        rms.saveData("uid", "1");
        rms.saveData("tel", "13803710001");
        rms.saveData("userName", "13803710001");
    }

    @Test
    public void userSendsALineRequestAndOpensThePurchasePage() {
        CustomBusActivity home = Robolectric.buildActivity(CustomBusActivity.class).setup().get();
        ListView recommended = home.findViewById(R.id.listView);
        // The recommended list has loaded once its adapter is set.
        assertTrue(StandIn.waitFor(() -> recommended.getAdapter() != null));
        View row = recommended.getAdapter().getView(0, null, recommended);
        assertEquals("发车时间:07:10 车号:豫A·D1021", text(row, R.id.textView));
        row.findViewById(R.id.ll_item).performClick();
        // A logged-in tap opens WebActivity on url_order with lineOpenId, cityId and id appended
        // as a query.
        Intent buy = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(NetUtils.url_order + "?lineOpenId=1001&cityId=1&id=1", buy.getStringExtra("uri"));

        // Grid item 0 starts LineMergeActivity, the line request form.
        gridClick(home, 0);
        LineMergeActivity merge = next(home, LineMergeActivity.class);
        // Picks street 花园路 with station 0 for the start and 金水路 with station 2 for the end; the
        // request then carries the chosen station names, not the street names.
        pickAddress(merge, R.id.startAddress, "花园路", 0);
        pickAddress(merge, R.id.endAddress, "金水路", 2);
        type(merge, R.id.seatsNumber, "3");
        type(merge, R.id.name, "张伟");
        type(merge, R.id.telphone, "13803710001");
        click(merge, R.id.btn_submit);
        // The form finishes itself once the request is accepted.
        assertTrue(StandIn.waitFor(merge::isFinishing));
        // The newest request is the last element of lineRequests; the seat count 3 is sent as
        // pcount.
        JsonArray requests = StandIn.server().data.getAsJsonArray("lineRequests");
        JsonObject sent = requests.get(requests.size() - 1).getAsJsonObject();
        assertEquals("北三环花园路口", sent.get("startAddress").getAsString());
        assertEquals("会展中心", sent.get("endAddress").getAsString());
        assertEquals(3, sent.get("pcount").getAsInt());

        // Grid item 7 lists e-tickets, item 2 opened lines, item 3 temporary lines and item 5 the
        // notice page.
        gridClick(home, 7);
        EticketListActivity tickets = next(home, EticketListActivity.class);
        assertTrue(StandIn.waitFor(() -> StandIn.texts(tickets).contains("票号：DZ202509010001")));

        gridClick(home, 2);
        Activity opened = next(home, LineOpenedActivity.class);
        assertTrue(StandIn.waitFor(() -> StandIn.texts(opened).contains("北三环花园路口")));
        gridClick(home, 3);
        Activity temp = next(home, LineTempActivity.class);
        ListView tempLines = temp.findViewById(R.id.listView);
        assertTrue(StandIn.waitFor(() -> tempLines.getAdapter() != null));
        tempLines.getAdapter().getView(0, null, tempLines).findViewById(R.id.btn_detail).performClick();
        assertEquals(NetUtils.url_getTempLinesDetail + "?id=301", shadowOf(temp).getNextStartedActivity().getStringExtra("uri"));
        gridClick(home, 5);
        // The notice page URL carries the saved cityId.
        assertEquals(NetUtils.url_notice + "?cityId=1", shadowOf(home).getNextStartedActivity().getStringExtra("uri"));
    }

    @Test
    public void recruitingDepartureShowsFreeSeatsAndAFullOneIsBadgedAndClosed() {
        LineRecruitActivity recruit = Robolectric.buildActivity(LineRecruitActivity.class).setup().get();
        ListView lines = recruit.findViewById(R.id.listView);
        assertTrue(StandIn.waitFor(() -> lines.getAdapter() != null));
        // Row 0's detail button opens LineDetailActivity for that line.
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.btn_detail).performClick();
        LineDetailActivity detail = next(recruit, LineDetailActivity.class);
        ListView departures = detail.findViewById(R.id.listView);
        assertTrue(StandIn.waitFor(() -> departures.getAdapter() != null));
        // An open departure shows booked and free seats and hides the success badge.
        View open = departures.getAdapter().getView(0, null, departures);
        assertEquals("发车时间:07:20 已预定:12 余座:21 车号:豫A·D2031", text(open, R.id.textView));
        assertEquals(View.GONE, open.findViewById(R.id.iv_recruit_success).getVisibility());
        // Row 1 has 0 free seats, so it shows iv_recruit_success and its ll_item cannot be
        // clicked.
        View full = departures.getAdapter().getView(1, null, departures);
        assertTrue(text(full, R.id.textView).contains("已预定:19 余座:0"));
        assertEquals(View.VISIBLE, full.findViewById(R.id.iv_recruit_success).getVisibility());
        assertTrue(!full.findViewById(R.id.ll_item).isClickable());
    }

    @Test
    public void aReplyForATabLeftIsNotShownOrKeptUnderTheOtherTab() {
        CustomBusActivity home = Robolectric.buildActivity(CustomBusActivity.class).setup().get();
        ListView recommended = home.findViewById(R.id.listView);
        assertTrue(StandIn.waitFor(() -> recommended.getAdapter() != null));
        // switchAndBack starts the second tab's request and returns at once, so row 0 must still
        // show the first tab's data after that reply comes back.
        switchAndBack(home);
        assertEquals("发车时间:07:10 车号:豫A·D1021", text(recommended.getAdapter().getView(0, null, recommended), R.id.textView));

        LineRecruitActivity recruit = Robolectric.buildActivity(LineRecruitActivity.class).setup().get();
        ListView lines = recruit.findViewById(R.id.listView);
        assertTrue(StandIn.waitFor(() -> lines.getAdapter() != null));
        switchAndBack(recruit);
        // The recruit screen's first row must still show the first tab's start address.
        assertEquals("郑州大学", text(lines.getAdapter().getView(0, null, lines), R.id.tv_startAddress));
    }

    @Test
    public void aReplyThatIsNotTheListLeavesTheRetryView() {
        // Both endpoints are replaced with replies the screens cannot read as lists: a JSON object
        // mapping a street to a station, and an empty string.
        StandInServer server = StandIn.server();
        String streets = URI.create(NetUtils.url_listStreet).getPath();
        String details = URI.create(NetUtils.url_getLineDetail).getPath();
        StandInServer.Endpoint realStreets = server.on(streets, p -> "{\"花园路\":\"北三环花园路口\"}");
        StandInServer.Endpoint realDetails = server.on(details, p -> "");
        try {
            CustombusAddressSearchActivity search = Robolectric.buildActivity(CustombusAddressSearchActivity.class).setup().get();
            // The address search shows ll_empty instead of a list.
            assertTrue(StandIn.waitFor(() -> search.findViewById(R.id.ll_empty).isShown()));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineDetailActivity.class)
                    .putExtra("lineId", "201").putExtra("status", "0");
            LineDetailActivity detail = Robolectric.buildActivity(LineDetailActivity.class, intent).setup().get();
            MultiStateView state = detail.findViewById(R.id.multiStateView);
            assertTrue(StandIn.waitFor(() -> state.getView(MultiStateView.ViewState.EMPTY).isShown()));
        } finally {
            server.on(streets, realStreets);
            server.on(details, realDetails);
        }
    }

    @Test
    public void loggedOutUserIsSentToLoginForPurchaseTicketsAndCharter() {
        // An empty uid logs the user out for this test only; setUp saves 1 again before the next.
        new CollectRms(RuntimeEnvironment.getApplication()).saveData("uid", "");
        CustomBusActivity home = Robolectric.buildActivity(CustomBusActivity.class).setup().get();
        ListView recommended = home.findViewById(R.id.listView);
        assertTrue(StandIn.waitFor(() -> recommended.getAdapter() != null));
        // A departure tap, grid item 7 and a bus in the charter grid each lead to LoginActivity,
        // while grid item 6 opens the charter grid itself without login.
        recommended.getAdapter().getView(0, null, recommended).findViewById(R.id.ll_item).performClick();
        next(home, LoginActivity.class);
        gridClick(home, 7);
        next(home, LoginActivity.class);
        gridClick(home, 6);
        CharteredBusGridActivity grid = next(home, CharteredBusGridActivity.class);
        AdapterView<?> buses = grid.findViewById(R.id.traffic_GridView);
        assertTrue(StandIn.waitFor(() -> buses.getAdapter() != null));
        buses.performItemClick(null, 0, 0);
        next(grid, LoginActivity.class);
    }

    @Test
    public void userOrdersACharterBusAndSeesItInMyOrders() {
        CharteredBusGridActivity grid = Robolectric.buildActivity(CharteredBusGridActivity.class).setup().get();
        AdapterView<?> buses = grid.findViewById(R.id.traffic_GridView);
        assertTrue(StandIn.waitFor(() -> buses.getAdapter() != null));
        // Position 1 of the charter grid opens the order form for that bus model.
        buses.performItemClick(null, 1, 1);
        GrouporderActivity order = next(grid, GrouporderActivity.class);
        assertEquals("宇通ZK6729", ((TextView) order.findViewById(R.id.tv_brand)).getText().toString());
        TextView linkMan = order.findViewById(R.id.ed_linkMan);
        // ed_linkMan is filled after a reply arrives, so the test waits for it.
        assertTrue(StandIn.waitFor(() -> "张伟".equals(linkMan.getText().toString())));
        type(order, R.id.ed_comName, "郑州外国语学校");
        // Start in 3 days and end in 4, which the form accepts.
        pickDate(order, R.id.tv_startDate, 3);
        pickDate(order, R.id.tv_endDate, 4);
        click(order, R.id.btn_submit);
        assertTrue(StandIn.waitFor(order::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The controller is kept so the same activity can later be stopped and restarted.
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class).setup();
        OrderActivity orders = controller.get();
        WebView custom = orders.findViewById(R.id.webview);
        // The custom orders tab loads url_custom_order with id=1 in its WebView.
        assertEquals(NetUtils.url_custom_order + "?id=1", shadowOf(custom).getLastLoadedUrl());
        // tv_state opens a popup filter; its item 1 appends status=0 to the loaded URL.
        click(orders, R.id.tv_state);
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) filter.findViewById(R.id.lv_content)).performItemClick(null, 1, 1);
        assertEquals(NetUtils.url_custom_order + "?id=1&status=0", shadowOf(custom).getLastLoadedUrl());
        ((android.support.v4.view.ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the ViewPager lists charter orders in a RecyclerView; the test waits for a row
        // showing 中型客车.
        RecyclerView list = orders.findViewById(R.id.rcv_order);
        assertTrue(StandIn.waitFor(() -> list.getChildCount() > 0 && StandIn.texts(orders).contains("中型客车")));
        // Row 0 opens CharteredBusDetailActivity, which must show the company typed above and the
        // status 未受理.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        CharteredBusDetailActivity detail = next(orders, CharteredBusDetailActivity.class);
        assertTrue(StandIn.waitFor(() -> StandIn.texts(detail).contains("郑州外国语学校")));
        assertTrue(StandIn.texts(detail).contains("未受理"));
        // The orders WebView must be set never to load mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, custom.getSettings().getMixedContentMode());

        // back on the orders of an account that has none: the old rows go
        new CollectRms(RuntimeEnvironment.getApplication()).saveData("tel", "13803710009");
        // Stopping and restarting the same activity with a tel that has no orders must drop the
        // rows loaded before.
        controller.pause().stop().restart().start().resume();
        StandIn.settle(300);
        assertFalse(StandIn.texts(orders).contains("中型客车"));
    }

    @Test
    public void charterFormRejectsEmptyFieldsABadPhoneAndAPastStartDate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrouporderActivity.class);
        intent.putExtra("id", "3");
        GrouporderActivity order = Robolectric.buildActivity(GrouporderActivity.class, intent).setup().get();
        // Not asserted: the wait only gives ed_linkTel time to be filled.
        StandIn.waitFor(() -> ((TextView) order.findViewById(R.id.ed_linkTel)).length() > 0);
        // The charterOrders count is kept to show that no refused submit stored an order.
        int stored = StandIn.server().data.getAsJsonArray("charterOrders").size();
        // Submitting with the company and both dates empty is refused.
        click(order, R.id.btn_submit);
        assertEquals("选项不可为空", ShadowToast.getTextOfLatestToast());
        // Yesterday as start is refused with a toast and the field stays empty.
        pickDate(order, R.id.tv_startDate, -1);
        assertEquals("开始日期不能超过当前日期", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) order.findViewById(R.id.tv_startDate)).getText().toString());
        // An end 2 days out before a start 5 days out is refused; an end 6 days out is accepted.
        pickDate(order, R.id.tv_startDate, 5);
        pickDate(order, R.id.tv_endDate, 2);
        assertEquals("结束日期不能超过开始日期", ShadowToast.getTextOfLatestToast());
        pickDate(order, R.id.tv_endDate, 6);
        type(order, R.id.ed_comName, "郑州外国语学校");
        // A five-digit phone is refused.
        type(order, R.id.ed_linkTel, "12345");
        click(order, R.id.btn_submit);
        assertEquals("请输入正确的联系方式!", ShadowToast.getTextOfLatestToast());
        // After settling, the stored order count must be unchanged.
        StandIn.settle(300);
        assertEquals(stored, StandIn.server().data.getAsJsonArray("charterOrders").size());
    }

    /** Taps the address field, picks the street in the search screen and its station in the dialog. */
    private static void pickAddress(LineMergeActivity merge, int field, String street, int station) {
        click(merge, field);
        // The field starts the search screen for a result; the test builds that screen from the
        // requested Intent.
        Intent asked = shadowOf(merge).getNextStartedActivityForResult().intent;
        CustombusAddressSearchActivity search =
                Robolectric.buildActivity(CustombusAddressSearchActivity.class, asked).setup().get();
        RecyclerView streets = search.findViewById(R.id.rv_contacts);
        // The street must appear among the screen's texts before the rows are scanned.
        assertTrue(StandIn.waitFor(() -> StandIn.texts(search).contains(street)));
        // Only rows the RecyclerView has laid out as children are scanned; the first whose tv_name
        // matches is tapped.
        for (int i = 0; i < streets.getChildCount(); i++) {
            if (street.equals(text(streets.getChildAt(i), R.id.tv_name))) {
                streets.getChildAt(i).performClick();
                break;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView stations = findList(dialog.getWindow().getDecorView());
        // The item at position station in the dialog's list is the station picked; the search
        // screen must then be finishing.
        stations.performItemClick(null, station, station);
        assertTrue(search.isFinishing());
        // Its result Intent is delivered back to the form with RESULT_OK, as the framework would
        // on return.
        shadowOf(merge).receiveResult(asked, Activity.RESULT_OK, shadowOf(search).getResultIntent());
    }

    /**
     * Depth-first search that also tests the view itself; returns the first ListView found, or
     * null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a date field and picks today plus the given days in the date dialog. */
    private static void pickDate(Activity activity, int field, int days) {
        click(activity, field);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // days may be negative, e.g. −1 is yesterday; Calendar.add carries over month and year
        // ends.
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialog.findViewById(R.id.new_act_date_picker))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button confirms, and idling runs what the click posted, such as a toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Checks the second tab and at once the first again, while the second tab's request is out. */
    private static void switchAndBack(Activity activity) {
        RadioGroup tabs = activity.findViewById(R.id.radioGroup);
        tabs.check(R.id.radio1);
        tabs.check(R.id.radio0);
        // Gives the abandoned second-tab reply time to arrive before the first tab is checked.
        StandIn.settle(300);
    }

    private static void gridClick(CustomBusActivity home, int position) {
        AdapterView<?> grid = home.findViewById(R.id.traffic_GridView);
        // The item click passes a null view, so the listener sees only position and id.
        grid.performItemClick(null, position, position);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric's getNextStartedActivity removes the Intent from its queue, so each call
        // takes the next start; the class check fails the test on any other screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap; the looper runs first so that ButterKnife's debouncing lets it through. */
    private static void click(Activity activity, int id) {
        // Idles the main looper first, then taps the view by id.
        shadowOf(getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View row, int id) {
        // Reads the text of a TextView inside a row or other view; throws if the id is absent or
        // not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
