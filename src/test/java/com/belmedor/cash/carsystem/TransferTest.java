package com.belmedor.cash.carsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.navi.model.NaviLatLng;
import com.belmedor.cash.carsystem.activity.MapDisplayFromTransferSolutionDetailActivity;
import com.belmedor.cash.carsystem.activity.MapDisplayTransferSolutionDetailActivity;
import com.belmedor.cash.carsystem.activity.SearchActivity;
import com.belmedor.cash.carsystem.activity.TransferActivity;
import com.belmedor.cash.carsystem.activity.TransferSolutionsListActivity;
import com.belmedor.cash.carsystem.bean.AllLineInfo;
import com.belmedor.cash.carsystem.bean.Historytransfer;
import com.belmedor.cash.carsystem.gaode.GaoDeBasicWalkNaviActivity;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.TrafficTransferUtil;
import com.belmedor.cash.carsystem.utils.TrafficTransferUtil.SinglePath;
import com.belmedor.cash.carsystem.utils.TrafficTransferUtil.SolutionsResult;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 trip planning, J14 a plan on the map and its navigation, J15 places around the map centre. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * The preferences helper of the application; tests read or overwrite its keys after setUp has
     * stored them.
     */
    private CollectRms rms;

    @Before
    public void setUp() {
        StandIn.server();
        StandIn.locateHome();
        rms = new CollectRms(RuntimeEnvironment.getApplication());
        // The screens read these keys for the current city; 410100 is also the suffix of the
        // transfer network that plans() queries.
        rms.saveData("cityId", "1");
        rms.saveData("cityNo", "410100");
        // A static field, so the value holds for every analysis the test starts.
        TrafficTransferUtil.travelTime = "08:00";
        AllLineInfo.getAllLines("1"); // as the home screen does
        // Location and line list are both filled by asynchronous answers, hence the wait of at
        // most 10 s instead of an immediate assert.
        assertTrue(StandIn.waitFor(() -> LocationUtil.isLocation && !AllLineInfo.alllines.isEmpty()));
    }

    @Test
    public void j13PlansTripFromMyLocationToStationFoundByKeyword() {
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class).setup().get();
        click(transfer, R.id.et_inputStart);
        // The chooser opened for the start field is consumed here, and its btn_locaiton button
        // sets the start.
        click(next(transfer), R.id.btn_locaiton);
        click(transfer, R.id.et_inputEnd);
        // next() consumed the start chooser's intent, so this is the chooser opened for the end
        // field.
        Activity choose = next(transfer);
        ((EditText) choose.findViewById(R.id.editText_place)).setText("火车站");
        ListView found = choose.findViewById(R.id.listView);
        assertTrue(StandIn.waitFor(() -> found.getAdapter().getCount() > 0));
        found.performItemClick(null, 0, 0);
        // Picking a row makes the transfer screen fill the end field and open the plan list on its
        // own; waitNext collects that start.
        Intent plans = waitNext(transfer);
        assertEquals("火车站(公交站点)", text(transfer, R.id.et_inputEnd));
        SolutionsResult result = (SolutionsResult) plans.getSerializableExtra("result");
        Activity list = Robolectric.buildActivity(TransferSolutionsListActivity.class, plans).setup().get();
        // The first plan's heading must be followed directly by the first group's name, so groups
        // appear in the result's order.
        assertTrue(StandIn.texts(list).contains("乘车方案1\n" + result.groupNames.get(0)));

        // the same route again is not saved twice (the start from "my location" has no city id)
        click(transfer, R.id.btn_query);
        // The repeat query still opens plans; FinalDb reads the history table back, so the count
        // covers both queries.
        assertNotNull(waitNext(transfer));
        assertEquals(1, FinalDb.create(transfer).findAll(Historytransfer.class).size());
    }

    @Test
    public void j14ShowsPlanStepsAndNavigatesTheShownPlan() {
        // Builds the plans without the screens, with the LESS_TIME tactic.
        SolutionsResult result = plans("LESS_TIME");
        Bundle extras = new Bundle();
        extras.putInt("position", 0);
        extras.putSerializable("solutionsResult", result);
        // The detail screen reads extras "position" and "solutionsResult"; position 0 opens on the
        // first plan.
        Activity detail = Robolectric.buildActivity(MapDisplayTransferSolutionDetailActivity.class,
                new Intent().putExtras(extras)).setup().get();
        String steps = StandIn.texts(detail);
        // The shown texts double as the failure message.
        assertTrue(steps, steps.contains("我的位置") && steps.contains("火车站"));

        // the navigate button of the second page starts the second plan
        View page = page(detail.getWindow().getDecorView(), "乘车方案2");
        // The page is found by its title, not by the slider's current position.
        page.findViewById(R.id.iv_navigator).performClick();
        Intent navigation = shadowOf(detail).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        List<SinglePath> paths = (List<SinglePath>) navigation.getSerializableExtra("paths");
        // Compares the second leg of the second group with the second entry of the extra, so the
        // paths come from the tapped page and not from position 0.
        assertEquals(result.pathsResults.get(result.groupNames.get(1)).paths.get(1).lineName, paths.get(1).lineName);

        // a city or place screen closed earlier has disposed the shared location client: the fences still get one
        LocationUtil.disposeLoction();
        Activity navi = Robolectric.buildActivity(MapDisplayFromTransferSolutionDetailActivity.class, navigation)
                .setup().get();
        // Four simulated seconds let the screen's posted work run before its started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent walk = shadowOf(navi).getNextStartedActivity();
        assertEquals(GaoDeBasicWalkNaviActivity.class.getName(), walk.getComponent().getClassName());
        // the walk ends when the device is at the walk's end
        Activity walking = Robolectric.buildActivity(GaoDeBasicWalkNaviActivity.class, walk).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds at home must not end the walk.
        assertFalse(walking.isFinishing());
        NaviLatLng end = walk.getParcelableExtra("mEndLatlng");
        // Moving the last known position onto the walk's end point, with the home city kept, is
        // all that changes before the next check.
        StandIn.locate(end.getLatitude(), end.getLongitude(), "郑州市", "金水区");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(walking.isFinishing());
        // The same code 11 is what the next test hands back to move the plan screen on to its next
        // leg.
        assertEquals(11, shadowOf(walking).getResultCode());
    }

    @Test
    public void autoNavigationStopsWhenClosedAndAnnouncesOnlyTheRiddenLegsFenceOnce() {
        SolutionsResult result = plans("LESS_TIME");
        ArrayList<SinglePath> paths = result.pathsResults.get(result.groupNames.get(0)).paths; // walk, 1路
        // The first group's paths with auto navigation on.
        Intent intent = new Intent().putExtra("paths", paths).putExtra("isAutoTransfer", true);
        // closed before its first reminder: nothing starts after that
        Activity closed = Robolectric.buildActivity(MapDisplayFromTransferSolutionDetailActivity.class, intent)
                .setup().pause().stop().destroy().get();
        // A start still pending from the destroyed screen would be recorded during these 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(closed).getNextStartedActivity());

        MapDisplayFromTransferSolutionDetailActivity navi = Robolectric.buildActivity(
                MapDisplayFromTransferSolutionDetailActivity.class, intent).setup().get();
        // The fence id is built from the second leg's line name, so this is the bus leg's fence.
        Intent fence = new Intent(MapDisplayFromTransferSolutionDetailActivity.GEOFENCE_BROADCAST_ACTION)
                .putExtra("event", 1).putExtra("fenceid", "fenceId" + paths.get(1).lineName);
        navi.sendBroadcast(fence); // before the first reminder
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Kept so its result can be fed back later.
        Intent walk = shadowOf(navi).getNextStartedActivity();
        navi.sendBroadcast(fence); // while still walking to the stop
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // Fence events during the walk leave the screen on the first leg.
        assertEquals(0, navi.currIndexInTransferPaths);
        // Result code 11 for the walk moves the index to the bus leg.
        shadowOf(navi).receiveResult(walk, 11, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, navi.currIndexInTransferPaths);
        StandIn.settle(1500); // the waiting buses are told before the bus arrives
        navi.sendBroadcast(fence);
        shadowOf(Looper.getMainLooper()).idle();
        // Sent twice with a short idle between.
        navi.sendBroadcast(fence); // the same fence again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(2, navi.currIndexInTransferPaths); // past the last leg once: the end is told
        navi.sendBroadcast(fence); // after the last leg
        // No assert follows: the event after the last leg only has to be handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aClearedKeywordKeepsTheHistoryWhenTheEarlierQueryEnds() {
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class).setup().get();
        click(transfer, R.id.et_inputEnd);
        Activity choose = next(transfer);
        EditText place = choose.findViewById(R.id.editText_place);
        place.setText("火车站");
        // Clearing straight after typing leaves the earlier keyword's query in flight; the settle
        // lets its answer arrive.
        place.setText("");
        StandIn.settle(1500);
        // That late answer must neither fill the list nor leave the progress bar shown.
        assertEquals(0, ((ListView) choose.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, choose.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void j15FindsHotelsAroundTheCentreAndRoutesToOne() {
        Activity lineSearch = Robolectric.buildActivity(SearchActivity.class).setup().get();
        click(lineSearch, R.id.btn_poi_around);
        Activity search = next(lineSearch);
        // Gives the places screen 1.6 s of simulated time before the list button is tried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // the list button opens the list once the places around the centre have arrived
        assertTrue(StandIn.waitFor(() -> {
            click(search, R.id.btn_list);
            return shadowOf(search).peekNextStartedActivity() != null;
        }));
        Activity list = next(search);
        ListView rows = list.findViewById(R.id.listview);
        // getView with no view to reuse builds row 0 on its own, without laying out the list.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("花园路国际公寓", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.view_transfer).performClick();
        Intent walk = waitNext(list);
        assertEquals(GaoDeBasicWalkNaviActivity.class.getName(), walk.getComponent().getClassName());
    }

    @Test
    public void homeAndCompanyAreSetUsedAndDeleted() {
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class).setup().get();
        // The header row is fetched once and reused for all three taps below.
        View header = ((ListView) transfer.findViewById(R.id.lv_result)).getChildAt(0);
        // With no company saved yet, the tap opens the place setter.
        header.findViewById(R.id.layout_company).performClick();
        Activity set = next(transfer);
        ((EditText) set.findViewById(R.id.editText_place)).setText("紫荆山");
        ListView found = set.findViewById(R.id.listView);
        assertTrue(StandIn.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0));
        found.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The picked stop's name shows on the header at once after the looper idles.
        assertEquals("紫荆山(公交站点)", text(transfer, R.id.tv_company));

        // With a company saved, the same tap plans a trip to it: the plan list opens and the end
        // field is filled.
        header.findViewById(R.id.layout_company).performClick();
        assertEquals(TransferSolutionsListActivity.class.getName(), waitNext(transfer).getComponent().getClassName());
        assertEquals("紫荆山(公交站点)", text(transfer, R.id.et_inputEnd));

        header.findViewById(R.id.image_companyset).performClick();
        // The first row of the newest dialog's list is picked; the asserts below check that it
        // clears both the label and the stored key.
        first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        assertEquals("", text(transfer, R.id.tv_company));
        assertTrue(android.text.TextUtils.isEmpty(rms.loadData("company")));
    }

    @Test
    public void pointPickedOnTheMapIsNamedByTheNearestPlace() {
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class).setup().get();
        click(transfer, R.id.et_inputStart);
        Activity choose = next(transfer);
        click(choose, R.id.btn_map);
        Activity map = next(choose);
        // 1.1 s of simulated time before the address label is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // centred on my location
        // The label is filled by a nearest-place lookup over HTTP for the point the map is centred
        // on.
        assertTrue(StandIn.waitFor(() -> "金水河游园".equals(text(map, R.id.tv_address))));
        click(map, R.id.btn_submit);
        // The name reaches the transfer screen's start field although only the map screen was
        // submitted.
        assertEquals("金水河游园", text(transfer, R.id.et_inputStart));
    }

    @Test
    public void tacticsOrderThePlansAndAFailedQueryChecksThePreviousTabAgain() {
        Bundle extras = new Bundle();
        // The plan list reads the plans from the "result" extra.
        extras.putSerializable("result", plans("LESS_TIME"));
        Activity list = Robolectric.buildActivity(TransferSolutionsListActivity.class,
                new Intent().putExtras(extras)).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        RadioGroup tabs = list.findViewById(R.id.radiogroup);
        // The first tab starts checked, with the direct 1路 line leading.
        assertEquals(R.id.radio1, tabs.getCheckedRadioButtonId());
        assertEquals("1路", rows.getAdapter().getItem(0));
        list.findViewById(R.id.radio3).performClick(); // less walk: boarding at the nearer 农业路 and changing beats the direct line
        // Switching tab runs a new query, so the test waits for the first row to change.
        assertTrue(StandIn.waitFor(() -> !"1路".equals(rows.getAdapter().getItem(0))));
        // A changing plan reads as its lines joined by " → ", ending with 1路 here.
        assertTrue(((String) rows.getAdapter().getItem(0)).endsWith(" → 1路"));

        rms.saveData("cityNo", "410200"); // a city without lines: the next query finds nothing
        list.findViewById(R.id.radio4).performClick();
        StandIn.settle(1500);
        // After the empty answer the previously checked tab is checked again.
        assertEquals(R.id.radio3, tabs.getCheckedRadioButtonId());
    }

    /** The transfer analysis from my location to the railway station, as the screens run it. */
    private SolutionsResult plans(String tactic) {
        // The start carries a name only; the end also carries coordinates.
        com.belmedor.cash.carsystem.bean.TrafficInfo start = new com.belmedor.cash.carsystem.bean.TrafficInfo();
        start.setName("我的位置");
        com.belmedor.cash.carsystem.bean.TrafficInfo end = new com.belmedor.cash.carsystem.bean.TrafficInfo();
        end.setName("火车站");
        // The station point goes through WGSTOGCJ02.transformaspoint2; x is stored as longitude
        // and y as latitude.
        com.supermap.android.maps.Point2D xy = com.belmedor.cash.carsystem.utils.WGSTOGCJ02.transformaspoint2(113.625, 34.759);
        end.setLng("" + xy.x);
        end.setLat("" + xy.y);
        return TrafficTransferUtil.excuteTransferAnalyst(RuntimeEnvironment.getApplication(),
                com.belmedor.cash.carsystem.utils.NetUtils.IP_MAP + "/traffictransferanalyst-TM410100/restjsr/traffictransferanalyst/transferNetwork-TM410100",
                com.supermap.android.trafficTransferAnalyst.TransferTactic.valueOf(tactic), start, end, false);
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match, or
     * null when none matches.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The ViewGroup check runs on every pass, so a leaf view never enters the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The slider page titled so. */
    private static View page(View view, String title) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            View titleView = group.findViewById(R.id.textView1);
            // The title must be a direct child, because findViewById also searches deeper and
            // would otherwise make an ancestor of the page match.
            if (titleView != null && titleView.getParent() == group && title.equals(((TextView) titleView).getText().toString())) {
                return group;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = page(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Activity activity, int id) {
        // Idling before the click runs pending setup; idling after runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity next(Activity from) {
        // Expects that from has started an activity; the intent is removed, so the following call
        // sees the next start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class is taken from the intent's component; a name that does not resolve ends
            // the test with an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Intent waitNext(Activity from) {
        // Polls with peek for at most 10 s of real time, then removes the intent it returns.
        assertTrue(StandIn.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        // Works for EditText fields as well, since they are TextViews.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
