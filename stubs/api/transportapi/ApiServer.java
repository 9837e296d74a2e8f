/*
 * Stand-in for the transport-data web API, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that serves the requests MetroMobiliteService makes. Every answer is computed from the
 * network file stubs/api/network.json (stops, lines with their ordered stops and timetables,
 * events) and the time of the request.
 */
package transportapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    private static final int DAY = 24 * 3600;
    private static final int NEXT_DEPARTURES = 8;
    private static final Pattern ROUTE_STOPS = Pattern.compile("/routers/default/index/routes/([^/]+)/stops");
    private static final Pattern STOP_TIMES = Pattern.compile("/routers/default/index/stops/([^/]+)/stoptimes");

    private final JSONObject mNetwork;
    private final HttpServer mServer;

    public ApiServer() throws IOException, JSONException {
        mNetwork = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api/network.json")), StandardCharsets.UTF_8));
        // The server binds the loopback address on port 0, so the system picks a free port and the
        // URL is known only after creation. The public web API answers on a fixed internet host,
        // and it serves more paths than the ones handle knows; every other path gets 404 here.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The base URL that MetroMobiliteService is to be pointed at. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        Object answer;
        int status = 200;
        try {
            Matcher routeStops = ROUTE_STOPS.matcher(path);
            Matcher stopTimes = STOP_TIMES.matcher(path);
            if (path.equals("/points/json")) {
                answer = stops();
            } else if (path.equals("/routers/default/index/routes")) {
                answer = lines();
            } else if (path.equals("/lines/json")) {
                answer = shapes();
            } else if (routeStops.matches()) {
                answer = orderedStops(routeStops.group(1));
            } else if (stopTimes.matches() && query != null && query.startsWith("route=")) {
                answer = schedules(stopTimes.group(1), query.substring("route=".length()));
            } else if (path.equals("/dyn/indiceTc/json")) {
                answer = trafficInfo();
            } else if (path.equals("/dyn/evtTC/json")) {
                answer = events();
            } else {
                status = 404;
                answer = new JSONObject().put("error", "not found: " + path);
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONArray stops() throws JSONException {
        JSONArray output = new JSONArray();
        JSONArray stops = mNetwork.getJSONArray("stops");
        for (int i = 0; i < stops.length(); i++) {
            JSONObject stop = stops.getJSONObject(i);
            output.put(new JSONObject()
                    .put("type", "Feature")
                    .put("properties", new JSONObject()
                            .put("CODE", "SEM_" + stop.getString("code"))
                            .put("id", "SEM:" + stop.getString("code"))
                            .put("LIBELLE", stop.getString("name"))
                            .put("COMMUNE", stop.getString("commune"))
                            .put("type", "arret")
                            .put("LaMetro", true)
                            .put("LeGresivaudan", false)
                            .put("PaysVoironnais", false))
                    .put("geometry", point(stop)));
        }
        return output;
    }

    private JSONArray lines() throws JSONException {
        JSONArray output = new JSONArray();
        JSONArray lines = mNetwork.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject route = new JSONObject().put("gtfsId", line.getString("id").replace(':', '_'));
            for (String key : new String[]{"id", "shortName", "longName", "color", "textColor", "mode", "type"}) {
                route.put(key, line.getString(key));
            }
            output.put(route);
        }
        return output;
    }

    /** Each line's shape: one path through its stops' coordinates, as [longitude, latitude]. */
    private JSONArray shapes() throws JSONException {
        JSONArray output = new JSONArray();
        JSONArray lines = mNetwork.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONArray path = new JSONArray();
            for (JSONObject stop : stopsOf(line)) {
                path.put(point(stop).getJSONArray("coordinates"));
            }
            output.put(new JSONObject()
                    .put("type", "Feature")
                    .put("properties", new JSONObject().put("CODE", line.getString("id").replace(':', '_')))
                    .put("geometry", new JSONObject().put("type", "MultiLineString").put("coordinates", new JSONArray().put(path))));
        }
        return output;
    }

    private JSONArray orderedStops(String lineId) throws JSONException {
        JSONArray output = new JSONArray();
        JSONObject line = line(lineId);
        if (line != null) {
            for (JSONObject stop : stopsOf(line)) {
                output.put(new JSONObject()
                        .put("code", "SEM:" + stop.getString("code"))
                        .put("name", stop.getString("name"))
                        .put("lat", stop.getDouble("lat"))
                        .put("lon", stop.getDouble("lon")));
            }
        }
        return output;
    }

    /**
     * The next departures of a line at a stop: towards the line's first stop, then towards its
     * last, in seconds from the start of the service day (03:00; earlier hours count past 24).
     */
    private JSONArray schedules(String stopCode, String lineId) throws JSONException {
        JSONArray output = new JSONArray();
        JSONObject line = line(lineId);
        if (line == null) {
            return output;
        }
        List<JSONObject> stops = stopsOf(line);
        int index = -1;
        for (int i = 0; i < stops.size(); i++) {
            if (("SEM_" + stops.get(i).getString("code")).equals(stopCode.replace(':', '_'))) {
                index = i;
            }
        }
        if (index < 0) {
            return output;
        }
        // Departures are computed from this machine's clock and the network file's first, last,
        // headway and between values. The public API answers from its real timetables instead.
        int now = serviceSeconds();
        int first = seconds(line.getString("first"));
        int last = seconds(line.getString("last"));
        int headway = line.getInt("headway") * 60;
        int between = line.getInt("between") * 60;
        int[] stopsToGo = {index, stops.size() - 1 - index};
        JSONObject[] termini = {stops.get(0), stops.get(stops.size() - 1)};
        for (int dir = 0; dir < 2; dir++) {
            JSONArray times = new JSONArray();
            // Departures of this service day, then of the next one
            for (int day = 0; day <= DAY; day += DAY) {
                for (int start = first + day; start <= last + day && times.length() < NEXT_DEPARTURES; start += headway) {
                    int time = start + stopsToGo[1 - dir] * between;
                    if (time > now) {
                        times.put(new JSONObject().put("realtimeDeparture", time).put("scheduledDeparture", time));
                    }
                }
            }
            output.put(new JSONObject()
                    .put("pattern", new JSONObject()
                            .put("id", lineId + ":" + dir)
                            .put("dir", dir + 1)
                            .put("desc", termini[dir].getString("name")))
                    .put("times", times));
        }
        return output;
    }

    /** 1 normal, 2 or 3 while a current event names the line, 5 outside its service hours. */
    private JSONObject trafficInfo() throws JSONException {
        JSONObject output = new JSONObject();
        JSONArray lines = mNetwork.getJSONArray("lines");
        int now = serviceSeconds();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            int status = 1;
            if (now < seconds(line.getString("first")) || now >= seconds(line.getString("last")) + line.getInt("headway") * 60) {
                status = 5;
            } else {
                for (JSONObject event : events(true)) {
                    JSONArray named = event.getJSONArray("lines");
                    for (int j = 0; j < named.length(); j++) {
                        if (named.getString(j).equals(line.getString("id"))) {
                            status = Math.max(status, event.getInt("level"));
                        }
                    }
                }
            }
            output.put(line.getString("id").replace(':', '_'), new JSONArray().put(new JSONObject()
                    .put("nsv_id", status)
                    .put("time", System.currentTimeMillis())));
        }
        return output;
    }

    /** The events that are current or to come, keyed by id. */
    private JSONObject events() throws JSONException {
        JSONObject output = new JSONObject();
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        for (JSONObject event : events(false)) {
            StringBuilder names = new StringBuilder();
            JSONArray lines = event.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                names.append(i == 0 ? "Lignes " : ", ").append(line(lines.getString(i)).getString("shortName"));
            }
            output.put(event.getString("id"), new JSONObject()
                    .put("type", event.getString("type"))
                    .put("id", event.getString("id"))
                    .put("dateDebut", LocalDate.now().plusDays(event.getInt("fromDay")).format(format))
                    .put("dateFin", LocalDate.now().plusDays(event.getInt("toDay")).format(format))
                    .put("heureDebut", event.getString("heureDebut"))
                    .put("heureFin", event.getString("heureFin"))
                    .put("latitude", event.getDouble("lat"))
                    .put("longitude", event.getDouble("lon"))
                    .put("listeLigneArret", names.toString())
                    .put("texte", event.getString("texte"))
                    .put("visibleTC", true)
                    .put("visibleVoiture", false)
                    .put("visibleVelo", false)
                    .put("visibleVenteTitres", false)
                    .put("visibleBandeauSite", true)
                    .put("visibleBandeauAppli", true));
        }
        return output;
    }

    /** Events going on now (currentOnly), or now and to come. */
    private List<JSONObject> events(boolean currentOnly) throws JSONException {
        List<JSONObject> output = new ArrayList<>();
        JSONArray events = mNetwork.getJSONArray("events");
        LocalTime time = LocalTime.now().withSecond(0).withNano(0);
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            LocalTime start = LocalTime.parse(event.getString("heureDebut"));
            LocalTime end = LocalTime.parse(event.getString("heureFin"));
            boolean over = event.getInt("toDay") < 0 || event.getInt("toDay") == 0 && time.isAfter(end);
            boolean current = event.getInt("fromDay") <= 0 && !time.isBefore(start) && !time.isAfter(end);
            if (!over && (!currentOnly || current)) {
                output.add(event);
            }
        }
        return output;
    }

    private JSONObject line(String id) throws JSONException {
        JSONArray lines = mNetwork.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).getString("id").equals(id)) {
                return lines.getJSONObject(i);
            }
        }
        return null;
    }

    private List<JSONObject> stopsOf(JSONObject line) throws JSONException {
        List<JSONObject> output = new ArrayList<>();
        JSONArray codes = line.getJSONArray("stops");
        JSONArray stops = mNetwork.getJSONArray("stops");
        for (int i = 0; i < codes.length(); i++) {
            for (int j = 0; j < stops.length(); j++) {
                if (stops.getJSONObject(j).getString("code").equals(codes.getString(i))) {
                    output.add(stops.getJSONObject(j));
                }
            }
        }
        return output;
    }

    private static JSONObject point(JSONObject stop) throws JSONException {
        return new JSONObject().put("type", "Point")
                .put("coordinates", new JSONArray().put(stop.getDouble("lon")).put(stop.getDouble("lat")));
    }

    /** "HH:mm", hours past 24 allowed, in seconds. */
    private static int seconds(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
    }

    /** Now in seconds from the start of the service day: before 03:00 the hours count past 24. */
    private static int serviceSeconds() {
        int now = LocalTime.now().toSecondOfDay();
        return now < 3 * 3600 ? now + DAY : now;
    }
}
