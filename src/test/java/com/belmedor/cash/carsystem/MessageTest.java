/*
 * Robolectric tests cover MessageActivity started with an empty intent and cityId 1 saved. setUp
 * waits until the first notice is shown, then the tests check the notice and promotion lists and
 * what tapping a row opens. Counting, tapping and checking extras go through HomeTest's count, tap
 * and assertOpens, which take extra names and expected values in pairs.
 */
package com.belmedor.cash.carsystem;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.belmedor.cash.carsystem.activity.BusWaitActivity;
import com.belmedor.cash.carsystem.activity.MessageActivity;
import com.belmedor.cash.carsystem.activity.NotificationActivity;
import com.belmedor.cash.carsystem.activity.SchoolBusServiceActivity;
import com.belmedor.cash.carsystem.activity.WebActivity;
import com.belmedor.cash.carsystem.utils.CollectRms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.belmedor.cash.carsystem.HomeTest.assertOpens;
import static com.belmedor.cash.carsystem.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J07: the messages screen (as the personal center starts it: no extras), notices and promotions of the city. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private MessageActivity messages;

    @Before
    public void setUp() {
        StandIn.server();
        new CollectRms(RuntimeEnvironment.getApplication()).saveData("cityId", "1");
        messages = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup().get();
        // Waiting for a known notice title stops tests from counting rows before the asynchronous
        // load has finished.
        assertTrue(StandIn.waitFor(() -> StandIn.texts(messages).contains("端午节公交运营安排")));
    }

    @Test
    public void messagesShowCityNoticesAndPromotions() {
        assertEquals(4, HomeTest.count(messages, R.id.rcv_notification));
        assertOpens(tap(messages, R.id.rcv_notification, 0), NotificationActivity.class,
                "title", "端午节公交运营安排", "time", "2024-06-05 09:00:00");
        ((TabLayout) messages.findViewById(R.id.tablayout)).getTabAt(1).select();
        assertTrue(StandIn.waitFor(() -> StandIn.texts(messages).contains("新用户乘车立减1元")));
        assertEquals(2, HomeTest.count(messages, R.id.rcv_action));
        assertOpens(tap(messages, R.id.rcv_action, 0), WebActivity.class,
                "title", "新用户乘车立减1元", "uri", "https://service.example/promo/new-user");
    }

    @Test
    public void noticeTapOpensTheScreenOfItsType() {
        // Notice rows 1 to 3 have different types, and each opens a different screen with its own
        // extras.
        assertOpens(tap(messages, R.id.rcv_notification, 1), BusWaitActivity.class,
                "line_no", "1", "name", "1路", "isUpDown", "0", "stationNum", "-1");
        assertOpens(tap(messages, R.id.rcv_notification, 2), WebActivity.class,
                "title", "乘车码使用说明", "uri", "https://service.example/help/code");
        assertOpens(tap(messages, R.id.rcv_notification, 3), SchoolBusServiceActivity.class,
                "flag", "jpush", "title", "紫荆山小学", "schoolId", "1");
    }
}
