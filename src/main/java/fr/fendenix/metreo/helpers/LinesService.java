package fr.fendenix.metreo.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.fendenix.metreo.models.Line;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description Service for…
 * storing, finding line
 */
public class LinesService {
    public static final String TRAM = "TRAM";
    public static final String CHRONO = "CHRONO";
    public static final String PROXIMO = "PROXIMO";
    public static final String FLEXO = "FLEXO";
    public static final String NAVETTE = "NAVETTE";

    private static final String LINES = "lines";

    /**
     * Appended to by parsingFirstInformations and replaced wholesale by extractLinesFromCache.
     */
    private static List<Line> mLines = new ArrayList<>();
    /**
     * Set only in setInfos, which must run before cacheInfoLines uses it.
     */
    private static SharedPreferences preferences;
    private static final Gson gson = new Gson();


    /**
     * @Description Method allow you to get information about lines
     * @param context context
     * @param callback callback
     */
    public static void setInfos(final Context context, final OnComplete callback) {
        preferences = context.getSharedPreferences(CacheManager.sSharedPreferencesName, Context.MODE_PRIVATE);
            MetroMobiliteService.getLinesInfosJSON(context, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        parsingFirstInformations(response);
                        parsingAdditionalInformations(context, callback);
                    }catch (JSONException e) {
                        Log.e("Parsing mLine", e.getMessage());
                    }
                }
            });
    }

    /**
     * @Description Method allows you to parse information about line when application open
     * @param response the object with informations
     */
    private static void parsingFirstInformations(JSONArray response) throws JSONException {
        JSONObject jLine;
        for (int i = 0; i < response.length(); i++) {
            jLine = response.getJSONObject(i);
            // getString throws when "type" is missing, which aborts the whole parse.
            String t = jLine.getString("type");
            //check if jobject is a line
            if (isFromMetroMobilite(t)) {
                // The later parsing steps add data to these same Line objects.
                mLines.add(new Line(jLine));
            }
        }
    }

    /**
     * @Description Method allows you to parse additional information about line
     * @param context context
     * @param callback callback
     */
    private static void parsingAdditionalInformations(final Context context, final OnComplete callback){
            MetroMobiliteService.getLinesAdditionnalInfosJSON(context, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    for (int i = 0; i < response.length() ; i++) {
                        try{
                            JSONObject l = response.getJSONObject(i);
                            // CODE uses underscores, so they are replaced with colons to match
                            // line ids. Codes with no matching line are skipped.
                            Line currentLine = LinesService.getLine(l.getJSONObject("properties").getString("CODE").replace('_', ':'));
                            if(currentLine != null){
                                currentLine.addInfos(l);
                            }
                            Log.d("JE SUIS LA", l.getJSONObject("properties").getString("CODE"));
                        }catch (JSONException json){
                            json.printStackTrace();
                        }
                    }
                    // Starts only after every additional-info entry has been handled.
                    parsingOrderedStops(context, mLines.iterator(), callback);
                }
            });
    }

    /**
     * @Description Method allows you to parse ordered stops
     * @param context context
     * @param lineIterator line iterator
     * @param callback callback
     */
    private static void parsingOrderedStops(final Context context, final Iterator<Line> lineIterator,final OnComplete callback){
        // One request at a time: the next line is fetched only from the previous response, in list
        // order. mLines must not be modified while this iterator is live.
        if(lineIterator.hasNext()){
            final Line l = lineIterator.next();
            MetroMobiliteService.getStopsOrderedOfLine(context, l, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try{
                        Log.d("'parsing", l.getId());
                        l.addStops(response);
                    }catch (JSONException json){
                        Log.d("Pars.Ordered.Stops", json.getMessage());
                    }

                    parsingOrderedStops(context, lineIterator, callback);
                }
            });
        }
        else{
            executeInitialCallback(context, callback);
        }
    }

    /**
     * @Description Method allows to execute initial callback
     * @param context context
     * @param callback callback
     */
    private static void executeInitialCallback(Context context, OnComplete callback){
        // The cache is written before notifying. apply updates the in-memory preferences at once,
        // so the callback already sees the lines.
        cacheInfoLines();

        if(callback != null){
            callback.doAction(context);
        }
    }

    /**
     * @Description Method allows to extract all lines from cache
     * @param context context
     */
    public static void extractLinesFromCache(Context context){
        // The "[]" default yields an empty list when nothing is cached.
        String linesjson = context.getSharedPreferences(CacheManager.sSharedPreferencesName, Context.MODE_PRIVATE).getString(LINES, "[]");

        // A TypeToken is needed because List<Line> loses its element type at runtime.
        Type listType = new TypeToken<List<Line>>(){}.getType();
        mLines =  gson.fromJson(linesjson, listType);
        for (Line l: mLines) {
            l.inflate();
        }
    }

    /**
     * @Description Method allows to cache lines after part or full collection of information
     */
    private static void cacheInfoLines() {
        String json = gson.toJson(mLines);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(LINES, json);
        prefsEditor.apply();
    }

    /**
     * @Description Method tests if line is next line type
     * @param t type of line
     * @return boolean
     */
    private static boolean isFromMetroMobilite(String t) {
        // Any other type is dropped by parsingFirstInformations.
        return  t.equals(CHRONO) ||
                t.equals(TRAM) ||
                t.equals(PROXIMO) ||
                t.equals(FLEXO) ||
                t.equals(NAVETTE);
    }

    /**
     * @Description Method allows to get a line
     * @param id line id
     * @return Line
     */
    public static Line getLine(String id) {
        // Exact, case-sensitive match; returns null when no line has the id, so callers must
        // handle null.
        for (Line l : mLines) {
            if (l.getId().equals(id)) {
                return l;
            }
        }
        return null;
    }

    /**
     * @Description Method allows to get a line list
     * @return List<Line>
     */
    public static List<Line> getLines(){
        // Returns the live list, not a copy.
        return mLines;
    }

    /**
     * @Description Method allows to get a line list by type
     * @return List<Line>
     */
    public static List<Line> getLinesByType(String lineType) {
        // A new list is built on each call, so sorting it leaves mLines in its own order.
        final ArrayList<Line> output = new ArrayList<Line>();

        for (final Line line : mLines) {
            if (line.getType().equals(lineType)) {
                output.add(line);
            }
        }

        // Order list of lines
        Collections.sort(output, new Comparator<Line>() {
            @Override
            public int compare(Line o1, Line o2) {
                // Shorter names first, so "2" comes before "10"; names of one length by character.
                int byLength = o1.getShortName().length() - o2.getShortName().length();
                return byLength != 0 ? byLength : o1.getShortName().compareTo(o2.getShortName());
            }
        });

        return output;
    }
}
