/*
 * Builds GET requests against a transport-data web API and queues them on one shared Volley queue.
 * Each public method picks a path, sometimes filling in a line id or stop code, and hands the
 * parsed JSON array or object to the caller's listener. The base URL is looked up from a system
 * property each time a request is built, so changing the property redirects later requests only.
 * Failures of every request go to one shared error listener that only logs them, so a caller's
 * listener is called on success alone.
 */
package fr.fendenix.metreo.helpers;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import fr.fendenix.metreo.models.Line;
import fr.fendenix.metreo.models.Stop;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description Service for…
 * calling the transport-data web API; each answer goes to the caller's listener
 */
public class MetroMobiliteService {
    /**
     * Created on first use and then reused by every request; AppTestCase reaches it by reflection
     * to cancel what is still pending after each test.
     */
    private static RequestQueue sQueue;

    /**
     * Shared by all requests and given no caller to notify, so on a failed request the caller's
     * listener is simply not called.
     */
    private static final Response.ErrorListener sErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("MetroMobiliteService", String.valueOf(error));
        }
    };

    /**
     * Base URL of the API: the system property "metromobilite.url", read at each request.
     */
    private static String url() {
        return System.getProperty("metromobilite.url", "https://data.metromobilite.fr/api");
    }

    private static void addArrayRequest(Context context, String path, Response.Listener<JSONArray> listener) {
        // This JsonArrayRequest constructor makes a GET with no body.
        getQueue(context).add(new JsonArrayRequest(url() + path, listener, sErrorListener));
    }

    private static void addObjectRequest(Context context, String path, Response.Listener<JSONObject> listener) {
        // A GET with a null body whose answer is parsed as one JSON object rather than an array.
        getQueue(context).add(new JsonObjectRequest(Request.Method.GET, url() + path, null, listener, sErrorListener));
    }

    private static RequestQueue getQueue(Context context) {
        if (sQueue == null) {
            // The application context is kept, not the given one, so an activity passed in is not
            // held by the static queue.
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sQueue;
    }

    public static void getStopsJSON(Context context, Response.Listener<JSONArray> listener) {
        addArrayRequest(context, "/points/json?types=arret", listener);
    }

    public static void getLinesInfosJSON(Context context, Response.Listener<JSONArray> listener) {
        addArrayRequest(context, "/routers/default/index/routes", listener);
    }

    public static void getLinesAdditionnalInfosJSON(Context context, Response.Listener<JSONArray> listener) {
        addArrayRequest(context, "/lines/json?types=ligne", listener);
    }

    public static void getStopsOrderedOfLine(Context context, Line line, Response.Listener<JSONArray> listener) {
        addArrayRequest(context, "/routers/default/index/routes/" + line.getId() + "/stops", listener);
    }

    public static void getSchedulesJSON(Context context, Stop stop, Line line, Response.Listener<JSONArray> listener) {
        // The stop code goes in the path and the line id in the query, so the answer holds the
        // times of that one line at that stop.
        addArrayRequest(context, "/routers/default/index/stops/" + stop.getCode() + "/stoptimes?route=" + line.getId(), listener);
    }

    public static void getInfoTraffic(Context context, Response.Listener<JSONObject> listener) {
        addObjectRequest(context, "/dyn/indiceTc/json", listener);
    }

    public static void getEvent(Context context, Response.Listener<JSONObject> listener) {
        addObjectRequest(context, "/dyn/evtTC/json", listener);
    }
}
