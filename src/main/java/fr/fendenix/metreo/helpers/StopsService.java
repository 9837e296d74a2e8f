/*
 * Holds the stops of the transport network in one static map keyed by stop code, and fills it in
 * one of two ways: setInfos downloads the stop list through MetroMobiliteService, and
 * extractStopsFromCache reads back a Gson copy saved in shared preferences. setInfos keeps only
 * entries whose id contains "SEM", saves the map to preferences and then runs the optional
 * callback. getStop, getListOfStops and getStopsRange all read that shared map, so they find
 * nothing until one of the two loaders has run. Name search ranks stops by Jaro-Winkler score, and
 * nearby search filters stops by distance and sorts them.
 */
package fr.fendenix.metreo.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.fendenix.metreo.models.Coordinate;
import fr.fendenix.metreo.models.Stop;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.text.similarity.JaroWinklerDistance;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * StopsService sert d'intermédiaire entre l'application et l'API de métromobilité.
 */
public class StopsService {
    /**
     * Preferences key for the serialized stop map; cacheInfoArrets writes it and
     * extractStopsFromCache reads it, so both must keep the same key.
     */
    private static final String STOPS = "STOPS";
    /**
     * Keyed by each stop's CODE property. Replaced wholesale by setInfos or extractStopsFromCache.
     */
    private static HashMap<String, Stop> mStops = new HashMap<>();

    /**
     * One Gson instance does both the save in cacheInfoArrets and the load in
     * extractStopsFromCache, and the map shape must match on both sides.
     */
    private static Gson gson = new Gson();

    /**
     * Permet de garantir que les arrêts soient présent en les téléchargent
     *
     * @param callback peut etre null si on doit continuer après le téléchargement
     */
    public static void setInfos(final Context context, final OnComplete callback) {
        // The preferences are fetched before the request is sent, so the response listener can
        // write the cache.
        final SharedPreferences preferences = context.getSharedPreferences(CacheManager.sSharedPreferencesName, Context.MODE_PRIVATE);

        MetroMobiliteService.getStopsJSON(context, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // The map is cleared only once a response arrives, so the old stops stay
                    // readable while the request is in flight. A JSONException partway through
                    // leaves the map partly filled and skips both the caching and the callback.
                    mStops.clear();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jLine = response.getJSONObject(i);
                        // Ne garde que les arrêts du réseau SEM
                        if (isFromMetroMobilite(jLine.getJSONObject("properties").getString("id"))) {
                            // The key is the CODE property; getStop looks codes up in this map
                            // after turning ':' into '_'.
                            mStops.put(jLine.getJSONObject("properties").getString("CODE"), new Stop(jLine));
                        }
                    }
                    // The cache is written only after the whole array has parsed without error.
                    cacheInfoArrets(preferences);

                    // A null callback is allowed, and then nothing runs after loading.
                    if (callback != null) {
                        callback.doAction(context);
                    }
                } catch (JSONException e) {
                    Log.e("Parsing mStops", e.getMessage());
                }
            }
        });
    }

    private static boolean isFromMetroMobilite(String string) {
        // A case-sensitive substring test, so "SEM" matches anywhere in the id.
        return string.contains("SEM");
    }

    private static void cacheInfoArrets(SharedPreferences preferences) {

        // The whole map becomes one JSON object whose keys are the stop codes.
        String json = gson.toJson(mStops);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(STOPS, json);
        // apply() writes to disk in the background, so the method returns before the data is
        // stored.
        prefsEditor.apply();
    }

    protected static void extractStopsFromCache(Context context) {

        // When nothing is cached, the default "{}" gives an empty map instead of null.
        String stopsjson = context.getSharedPreferences(CacheManager.sSharedPreferencesName, Context.MODE_PRIVATE).getString(STOPS, "{}");

        Type mapType = new TypeToken<HashMap<String, Stop>>() {
        }.getType();
        // This swaps in a new map object, so callers holding the map from getStops keep the old
        // one.
        mStops = gson.fromJson(stopsjson, mapType);
    }

    public static HashMap<String, Stop> getStops() {
        // This returns the live map, not a copy, so changes made by a caller reach every lookup.
        return mStops;
    }

    /**
     * Compares the normalized query with each normalized stop name, keeps scores above 0.5, sorts
     * them best first and returns at most 10 stops; a query that matches nothing gives an empty
     * list.
     */
    public static List<Stop> getListOfStops(String searchString) {
        List<DistanceResult> distances = new ArrayList<>();
        String s = formatString(searchString);
        JaroWinklerDistance comparer = new JaroWinklerDistance();

        for (Stop arret : mStops.values()) {
            String stopName = formatString(arret.getLibelle());
            // The rest of the method treats a higher value as a closer match: it filters on more
            // than 0.5 and orders results from high to low.
            double dist = comparer.apply(stopName, s);

            if (dist > 0.5d) {
                distances.add(new DistanceResult(dist, arret));
            }
        }
        if (!distances.isEmpty()) {
            Log.d("Before", distances.get(distances.size() - 1).arret.getLibelle());
        }

        // This sorts the scores in ascending order, and the reverse below turns that into best
        // first. Because the sort is stable, the reverse also flips the order of equal scores.
        Collections.sort(distances, new Comparator<DistanceResult>() {
            @Override
            public int compare(DistanceResult o1, DistanceResult o2) {
                if (o1.dist < o2.dist) {
                    return -1;
                } else if (o1.dist == o2.dist) {
                    return 0;
                }
                return 1;
            }
        });

        if (!distances.isEmpty()) {
            Log.d("After", distances.get(distances.size() - 1).arret.getLibelle());
        }
        Collections.reverse(distances);

        ArrayList<Stop> output = new ArrayList<>();

        // The end index is min(size, 10); for example, 4 matches gives subList(0, 4) and 25
        // matches gives subList(0, 10).
        for (DistanceResult dr : distances.subList(0, distances.size() < 10 ? distances.size() : 10)) {
            output.add(dr.arret);
        }
        return output;
    }

    private static String formatString(String s) {
        // Uppercases, then drops everything that is not an ASCII letter or digit, so "Gare - Nord
        // 2" becomes "GARENORD2"; accented letters are dropped too.
        return s.toUpperCase()
                .replace(" ", "")
                .replaceAll("[^A-Za-z0-9]", "");
    }

    public static Stop getStop(String codeStop) {
        // A code that contains ':' matches the key stored with '_' in its place. An unknown code
        // returns null.
        return mStops.get(codeStop.replace(':', '_'));
    }

    /**
     * Keeps only stops strictly closer than radius, compared with the value distanceTo returns,
     * and sorts them nearest first.
     */
    public static List<StopDistance> getStopsRange(int radius, Location position) {
        List<StopDistance> output = new ArrayList<>();

        for (Stop s : mStops.values()) {
            Coordinate coordonneesStop = s.getCoordinates();
            double dist = coordonneesStop.getLocation().distanceTo(position);
            if (dist < radius) {
                output.add(new StopDistance(dist, s));
            }
        }
        Collections.sort(output, new Comparator<StopDistance>() {
            @Override
            public int compare(StopDistance o1, StopDistance o2) {
                if (o1.dist < o2.dist) {
                    return -1;
                } else if (o1.dist > o2.dist) {
                    return 1;
                }
                return 0;
            }
        });
        return output;
    }

    /**
     * Pairs a stop with its computed distance so callers can show both together.
     */
    public static class StopDistance {
        private double dist;
        private Stop stop;

        public StopDistance(double dist, Stop stop) {

            this.dist = dist;
            this.stop = stop;
        }

        public double getDist() {
            return dist;
        }

        public Stop getStop() {
            return stop;
        }
    }

    /**
     * Pairs a stop with its match score; only getListOfStops uses it, for ranking.
     */
    private static class DistanceResult {
        public double dist;
        public Stop arret;

        public DistanceResult(double dist, Stop arret) {
            this.dist = dist;
            this.arret = arret;
        }
    }
}
