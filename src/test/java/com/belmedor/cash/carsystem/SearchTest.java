/*
 * Drives the bus search screens under Robolectric against the StandIn server: typed search over
 * lines and stations, history kept per city, voice input, nearby lines and stations, and the lines
 * through a station. setUp places the user at home and stores city 1 in CollectRms before each
 * test, and some tests switch cities to prove history is kept per city. search() types into the
 * box and waits until the result adapter holds the expected count; tap() clicks a row and returns
 * the intent it started, which the next screen is built from. Each test then checks that intent's
 * extras or the list order.
 */
package com.belmedor.cash.carsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belmedor.cash.carsystem.activity.AroundStationListActivity;
import com.belmedor.cash.carsystem.activity.BusWaitActivity;
import com.belmedor.cash.carsystem.activity.NearLineActivity;
import com.belmedor.cash.carsystem.activity.SearchActivity;
import com.belmedor.cash.carsystem.activity.StationDetailActivity;
import com.belmedor.cash.carsystem.activity.StationLineActivity;
import com.belmedor.cash.carsystem.adapter.SearchResultAdapter;
import com.belmedor.cash.carsystem.bean.NearLineInfo;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.LocationUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J08 search (lines, stations, history, near lines) and J10 stations (lines through a station). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        StandIn.server();
        // Places the user at home before any screen asks for a location.
        StandIn.locateHome();
        // The city id and city number are written together; the history test switches both to move
        // between cities.
        city("1", "410100");
    }

    private static void city(String id, String no) {
        CollectRms rms = new CollectRms(RuntimeEnvironment.getApplication());
        rms.saveData("cityId", id);
        rms.saveData("cityNo", no);
    }

    /** Types into the search box and waits for the result list (lines, then stations) to hold n rows. */
    private static ListView search(Activity a, String text, int n) {
        ((EditText) a.findViewById(R.id.et_inputLine)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView list = a.findViewById(R.id.listView_result);
        // The instanceof check waits for search results and not for the history the same list
        // shows first; a history list with n rows would otherwise pass early.
        assertTrue(StandIn.waitFor(() -> list.getAdapter() instanceof SearchResultAdapter && list.getCount() == n));
        return list;
    }

    private static String name(ListAdapter adapter, int i) {
        return ((SearchResultAdapter) adapter).getItem(i).getName();
    }

    private static Intent tap(Activity a, ListView list, int position) {
        // Clicks by position with a null view; the result is the intent the activity started, or
        // null if it started none.
        list.performItemClick(null, position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void typedTextFindsLinesAndStationsWhichOpenTheLineAndTheStationsLines() {
        Activity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = search(a, "1", 2);
        assertEquals("1路", name(list.getAdapter(), 0));
        assertEquals("地铁1号线", name(list.getAdapter(), 1));
        Intent line = tap(a, list, 0);
        assertEquals(BusWaitActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("1", line.getStringExtra("line_no"));
        // stationNum -1 is what a line picked from search must carry to the wait screen.
        assertEquals(-1, line.getIntExtra("stationNum", 0));

        Activity b = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A new screen shows the 1路 entry saved by the earlier tap, so history survives across
        // activities.
        assertEquals(2, ((ListView) b.findViewById(R.id.listView_result)).getCount()); // 1路 and the clear row
        list = search(b, "紫荆", 1);
        assertTrue(name(list.getAdapter(), 0).contains("紫荆山(公交站点)"));
        Intent station = tap(b, list, 0);
        assertEquals("1004", station.getStringExtra("stationId"));

        Activity lines = Robolectric.buildActivity(StationLineActivity.class, station).setup().get();
        android.support.v7.widget.RecyclerView rows = lines.findViewById(R.id.rcv_line);
        // Waits for all six lines through the station, then gives the list a short idle so its
        // rows are attached.
        assertTrue(StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 6));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View second = rows.getChildAt(1); // 1路 up, then 1路 down
        // The row's texts hold the line and both end stations, separated by newlines.
        assertTrue(StandIn.texts(lines).contains("1路\n东风南路\n火车站"));
        second.performClick();
        Intent wait = shadowOf(lines).getNextStartedActivity();
        assertEquals("紫荆山", wait.getStringExtra("stationName"));
        assertEquals("1", wait.getStringExtra("line_no"));
        // The second row is 1路 in the other direction, so the wait screen gets isUpDown 1 and the
        // station's name.
        assertEquals(1, wait.getIntExtra("isUpDown", -1));
    }

    @Test
    public void historyIsKeptPerCity() {
        Activity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        tap(a, search(a, "2", 1), 0);
        // Switching city ids and numbers must hide history saved under the first city; switching
        // back must show 2路 again.
        city("2", "410200");
        Activity other = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(0, ((ListView) other.findViewById(R.id.listView_result)).getCount());
        city("1", "410100");
        Activity back = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(StandIn.texts(back).contains("2路"));
    }

    @Test
    public void clearedBoxOpensTheHistoryRowNotAnEarlierResult() {
        Activity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        tap(a, search(a, "2", 1), 0);
        Activity b = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(b, "1", 2); // 1路 and 地铁1号线
        EditText box = b.findViewById(R.id.et_inputLine);
        box.setText("");
        // With the box cleared, the done action must open the history's first row, not the 1路
        // result shown just before.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE); // the history's first row: 2路
        assertEquals("2", shadowOf(b).getNextStartedActivity().getStringExtra("line_no"));
    }

    @Test
    public void voiceSearchOpensTheSpeechInput() {
        Intent voice = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("showvoice", true);
        Activity a = Robolectric.buildActivity(SearchActivity.class, voice).setup().get();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void stationWithAnEmptyReplyShowsTheEmptyView() {
        String path = URI.create(NetUtils.GET_STATION_LIKE_MORE).getPath();
        // on() returns the handler it replaces; the empty answer stays in place only for this
        // test, and finally restores the saved handler.
        StandInServer.Endpoint real = StandIn.server().on(path, p -> "");
        try {
            Intent station = new Intent(RuntimeEnvironment.getApplication(), StationLineActivity.class)
                    .putExtra("name", "紫荆山(公交站点)").putExtra("stationId", "1004");
            Activity lines = Robolectric.buildActivity(StationLineActivity.class, station).setup().get();
            // An empty reply must hide the line list and show the empty view.
            assertTrue(StandIn.waitFor(() -> lines.findViewById(R.id.rcv_line).getVisibility() == View.GONE));
            assertEquals(View.VISIBLE, lines.findViewById(R.id.ll_empty).getVisibility());
        } finally {
            StandIn.server().on(path, real);
        }
    }

    @Test
    public void nearLinesAreThoseWithAStationWithin800mNearestFirst() {
        // Marks the location as known, so the near-lines button opens its screen.
        LocationUtil.isLocation = true;
        Activity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        a.findViewById(R.id.btn_line_around).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        Activity near = Robolectric.buildActivity(NearLineActivity.class, i).setup().get();
        ListView list = near.findViewById(R.id.listView_result);
        assertTrue(StandIn.waitFor(() -> list.getCount() > 0));
        StringBuilder got = new StringBuilder();
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            NearLineInfo info = (NearLineInfo) list.getAdapter().getItem(k);
            got.append(info.getLineName()).append(info.getStationName()).append('>').append(info.getToStation()).append(' ');
        }
        // Order is nearest station first; each line appears twice, once per direction, as
        // stationName>toStation.
        assertEquals("2路农业路>北三环 2路农业路>航海路 6路农业路>未来路 6路农业路>郑州大学 1路金水路>东风南路 1路金水路>火车站",
                got.toString().trim());
        list.performItemClick(null, 0, 0);
        Intent wait = shadowOf(near).getNextStartedActivity();
        assertEquals(BusWaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(-1, wait.getIntExtra("stationNum", 0));
    }

    @Test
    public void stationsNearTheUserOpenTheirDetailWithTheLinesThroughThem() {
        LocationUtil.isLocation = true;
        Activity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        a.findViewById(R.id.btn_line_around).performClick();
        Activity near = Robolectric.buildActivity(NearLineActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(StandIn.waitFor(() -> ((ListView) near.findViewById(R.id.listView_result)).getCount() > 0));
        near.findViewById(R.id.btn_station_around).performClick();
        Activity around = Robolectric.buildActivity(AroundStationListActivity.class, shadowOf(near).getNextStartedActivity())
                .setup().get();
        // The around-station row's texts hold the station name, a label and the lines through it,
        // separated by newlines.
        assertTrue(StandIn.texts(around).contains("农业路\n经过线路:农业路\n金水路\n"));
        Intent detail = tap(around, (ListView) around.findViewById(R.id.listView_result), 1);
        assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity d = Robolectric.buildActivity(StationDetailActivity.class, detail).setup().get();
        ListView lines = d.findViewById(R.id.lv_stationResult);
        // Four rows: 1路 and 6路, each in both directions.
        assertTrue(StandIn.waitFor(() -> lines.getAdapter() != null && lines.getCount() == 4)); // 1路 and 6路, both ways
        Intent wait = tap(d, lines, 1);
        assertEquals("金水路", wait.getStringExtra("stationName"));
        assertEquals("1", wait.getStringExtra("line_no"));
        assertEquals(1, wait.getIntExtra("isUpDown", -1));
    }
}
