/*
 * Checks the app's rules on stops, lines, traffic, cache and departures, using stops and lines
 * built from the same JSON shape the API returns, so the models' parsing is exercised too. The
 * tests cover name search ranking, stops within a radius, daily cache expiry, the order of lines
 * at a stop, traffic status per line, how departures are shown and refetched, and how malformed
 * answers are handled. The last test answers requests from its own local HTTP server by pointing
 * the base-URL system property at it and restoring the property afterwards.
 */
package fr.fendenix.metreo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import fr.fendenix.metreo.helpers.CacheManager;
import fr.fendenix.metreo.helpers.EventService;
import fr.fendenix.metreo.helpers.InfoTrafficService;
import fr.fendenix.metreo.helpers.LinesService;
import fr.fendenix.metreo.helpers.SchedulesService;
import fr.fendenix.metreo.helpers.StopsService;
import fr.fendenix.metreo.models.InfoTraffic;
import fr.fendenix.metreo.models.Line;
import fr.fendenix.metreo.models.Schedule;
import fr.fendenix.metreo.models.Stop;
import fr.fendenix.metreo.views.DirectionView;
import host.AppStart;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class RulesTest extends AppTestCase {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Coordinates go in GeoJSON order, longitude before latitude, and the id is the code with a
     * "SEM:" prefix.
     */
    static Stop stop(String code, String name, double latitude, double longitude) throws JSONException {
        return new Stop(new JSONObject()
                .put("properties", new JSONObject().put("CODE", code).put("id", "SEM:" + code).put("LIBELLE", name)
                        .put("COMMUNE", "GRENOBLE").put("LaMetro", true).put("LeGresivaudan", false).put("PaysVoironnais", false))
                .put("geometry", new JSONObject().put("coordinates", new JSONArray().put(longitude).put(latitude))));
    }

    /**
     * The id takes "SEM:" and the gtfsId "SEM_"; traffic answers below are keyed by the underscore
     * form and reported by the colon one.
     */
    static Line line(String shortName, String type) throws JSONException {
        return new Line(new JSONObject().put("id", "SEM:" + shortName).put("gtfsId", "SEM_" + shortName).put("shortName", shortName)
                .put("longName", shortName).put("color", "FFFFFF").put("textColor", "000000").put("mode", "BUS").put("type", type));
    }

    /**
     * Stops give their label, lines their short name, and traffic entries their id joined by "="
     * to the last of their nsv_id values.
     */
    static List<String> names(List<?> items) {
        List<String> output = new ArrayList<>();
        for (Object item : items) {
            output.add(item instanceof Stop ? ((Stop) item).getLibelle() : item instanceof Line ? ((Line) item).getShortName()
                    : ((InfoTraffic) item).getId() + "=" + ((InfoTraffic) item).getNsv_id().get(((InfoTraffic) item).getNsv_id().size() - 1));
        }
        return output;
    }

    /** Seconds from the start of the service day, as the API counts them. */
    static long serviceSeconds(int fromNow) {
        int now = LocalTime.now().toSecondOfDay();
        // The service day runs past midnight, so before 3 a.m. the count goes on from the previous
        // day: at 1:00, 3600 + 86400 = 90000 seconds, which keeps times near midnight comparable
        // with the API's.
        return (now < 3 * 3600 ? now + 24 * 3600 : now) + fromNow;
    }

    @Test
    public void searchRanksStopsByNameLikenessAboveHalfTenAtMost() throws Exception {
        // Twelve stops named alike all match "gare 12" well, more than the cap of ten results; the
        // lowercase query still finds the uppercase names.
        for (int i = 1; i <= 12; i++) {
            StopsService.getStops().put("G" + i, stop("G" + i, "GARE " + i, 45.19, 5.72));
        }
        StopsService.getStops().put("C", stop("C", "CHAVANT", 45.19, 5.72));
        List<String> found = names(StopsService.getListOfStops("gare 12"));
        assertEquals(10, found.size());
        assertEquals("GARE 12", found.get(0));
        assertFalse(found.contains("CHAVANT"));
        assertEquals("[CHAVANT]", names(StopsService.getListOfStops("Chavant")).toString());
        assertTrue(StopsService.getListOfStops("xyz").isEmpty());
    }

    @Test
    public void stopsInRangeAreTheNearerThanTheRadiusNearestFirst() throws Exception {
        // Each 0.001 degree of latitude is about 111 m, so NEAR is about 111 m away, MID 333 m and
        // FAR 555 m, outside the 500 m radius; they are added farthest first, so the order comes
        // from sorting.
        StopsService.getStops().put("FAR", stop("FAR", "FAR", 45.1950, 5.7250));
        StopsService.getStops().put("MID", stop("MID", "MID", 45.1930, 5.7250));
        StopsService.getStops().put("NEAR", stop("NEAR", "NEAR", 45.1910, 5.7250));
        Location here = new Location("");
        here.setLatitude(45.19);
        here.setLongitude(5.725);
        List<String> found = new ArrayList<>();
        for (StopsService.StopDistance stopDistance : StopsService.getStopsRange(500, here)) {
            found.add(stopDistance.getStop().getLibelle() + " " + Math.round(stopDistance.getDist()));
        }
        assertEquals("[NEAR 111, MID 333]", found.toString());
    }

    @Test
    public void cacheIsRefreshedWhenMoreThanADayOld() {
        // With no stored last update, a refresh is always needed.
        assertTrue(CacheManager.isRefreshNeeded(mContext));
        long now = System.currentTimeMillis() / 1000;
        // A day is 86400 seconds, and the stored time is in seconds: 86000 seconds old is still
        // fresh, 86500 is stale.
        mContext.getSharedPreferences(CacheManager.sSharedPreferencesName, 0).edit().putLong("last_update", now - 86000).commit();
        assertFalse(CacheManager.isRefreshNeeded(mContext));
        mContext.getSharedPreferences(CacheManager.sSharedPreferencesName, 0).edit().putLong("last_update", now - 86500).commit();
        assertTrue(CacheManager.isRefreshNeeded(mContext));
    }

    @Test
    public void stopLinesAreTramsThenChronosThenBusesByNumber() throws Exception {
        Stop stop = stop("S", "S", 45.19, 5.72);
        // Added out of order; the expected order is trams A and B, then the chrono C1, then the
        // rest by number 2, 12, 40, with the non-numeric NAV last.
        for (Line l : new Line[]{line("12", "PROXIMO"), line("B", "TRAM"), line("2", "FLEXO"), line("C1", "CHRONO"), line("A", "TRAM"), line("40", "NAVETTE"), line("NAV", "NAVETTE")}) {
            stop.addLine(l);
        }
        assertEquals("[A, B, C1, 2, 12, 40, NAV]", names(stop.getLines()).toString());
    }

    @Test
    public void trafficInfoIsByLineTypeKnownLinesOnlyLastEntryWins() throws Exception {
        LinesService.getLines().add(line("12", "PROXIMO"));
        LinesService.getLines().add(line("62", "NAVETTE"));
        LinesService.getLines().add(line("C1", "CHRONO"));
        LinesService.getLines().add(line("A", "TRAM"));
        // SEM_Z names no known line and OTHER_C1 has another prefix, so neither shows; the navette
        // 62 is expected to be left out although its key matches a known line.
        InfoTrafficService.parsingInformations(new JSONObject("{'SEM_12': [{'nsv_id': 1, 'time': 1}], 'SEM_62': [{'nsv_id': 1, 'time': 1}],"
                + "'SEM_A': [{'nsv_id': 1, 'time': 1}], 'SEM_Z': [{'nsv_id': 3, 'time': 1}], 'OTHER_C1': [{'nsv_id': 3, 'time': 1}]}"));
        // A second parse updates A, where the last entry, nsv_id 3, is kept, while 12 from the
        // first parse remains.
        InfoTrafficService.parsingInformations(new JSONObject("{'SEM_A': [{'nsv_id': 1, 'time': 1}, {'nsv_id': 3, 'time': 2}]}"));
        assertEquals("[SEM:A=3, SEM:12=1]", names(InfoTrafficService.getInfoTraffics()).toString());
    }

    @Test
    public void aLoneDepartureShowsAndAPassedOneFetchesTheTimesAgain() throws Exception {
        Schedule lone = new Schedule(stop("SEM_VHUGO", "VICTOR HUGO", 45.19, 5.72), line("A", "TRAM"));
        // Each direction takes the stoptimes shape: a pattern with dir and desc, and departures as
        // realtimeDeparture in service seconds.
        lone.addDirection(new JSONObject().put("pattern", new JSONObject().put("dir", 1).put("desc", "Berriat"))
                .put("times", new JSONArray().put(new JSONObject().put("realtimeDeparture", serviceSeconds(600)))));
        DirectionView view = new DirectionView(mContext, lone, 0);
        assertEquals("BERRIAT", ((TextView) view.findViewById(R.id.direction_name)).getText().toString());
        // Ten minutes ahead may read 9 or 10 depending on rounding and the seconds already gone,
        // so both are accepted.
        assertTrue(((TextView) view.findViewById(R.id.next_passage)).getText().toString().matches("(9|10)min"));
        // With a single departure, the second time slot stays empty.
        assertEquals("", ((TextView) view.findViewById(R.id.next_passage2)).getText().toString());

        // Setting the only departure two minutes in the past makes a newly built view fetch the
        // times again, which here brings back two directions.
        lone.getDirections().get(0).getTimes().set(0, serviceSeconds(-120));
        new DirectionView(mContext, lone, 0);
        AppStart.waitFor(() -> lone.getDirections().size() == 2 ? true : null);
        assertTrue(lone.getDirections().get(0).getTimes().get(0) > serviceSeconds(0));

        // The new answer may have fewer directions than the shown one, as where the line no longer stops
        Schedule gone = new Schedule(stop("SEM_NOWHERE", "NOWHERE", 45.19, 5.72), line("A", "TRAM"));
        gone.addDirection(new JSONObject().put("pattern", new JSONObject().put("dir", 1).put("desc", "Berriat"))
                .put("times", new JSONArray().put(new JSONObject().put("realtimeDeparture", serviceSeconds(-120)))));
        new DirectionView(mContext, gone, 0);
        // An unknown stop yields an answer with no directions, and the shown list must become
        // empty instead of failing.
        AppStart.waitFor(() -> gone.getDirections().isEmpty() ? true : null);
    }

    @Test
    public void badAnswersAreLoggedAndTheRestKept() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Schedule requests get three directions, the middle one without desc; any other path
            // gets an event object whose entry lacks the expected fields.
            String body = exchange.getRequestURI().getPath().contains("stoptimes")
                    ? "[{'pattern': {'dir': 1, 'desc': 'GARE'}, 'times': []}, {'pattern': {'dir': 2}, 'times': []}, {'pattern': {'dir': 2, 'desc': 'CAMPUS'}, 'times': []}]"
                    : "{'1': {'type': 'Travaux'}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The previous base URL is kept and put back in finally, so later tests reach their usual
        // server.
        String apiUrl = System.getProperty("metromobilite.url");
        System.setProperty("metromobilite.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            AtomicReference<Schedule> schedule = new AtomicReference<>();
            SchedulesService.getSchedules(mContext, stop("SEM_GARE", "GARE", 45.19, 5.72), line("B", "TRAM"), (context, response) -> schedule.set(response));
            AppStart.waitFor(schedule::get);
            List<String> directions = new ArrayList<>();
            for (Schedule.Direction direction : schedule.get().getDirections()) {
                directions.add(direction.getDestination());
            }
            // The direction without desc is dropped and the other two kept in order.
            assertEquals("[GARE, CAMPUS]", directions.toString());

            AtomicBoolean called = new AtomicBoolean();
            EventService.SetInfos(mContext, context -> called.set(true));
            AppStart.waitFor(() -> called.get() ? true : null);
            // The malformed event is skipped and logged once under its parsing tag, and the
            // callback still runs.
            assertTrue(EventService.getEvents().isEmpty());
            assertTrue(ShadowLog.getLogsForTag("parsing Event").size() == 1);
        } finally {
            System.setProperty("metromobilite.url", apiUrl);
            server.stop(0);
        }
    }
}
