/*
 * Fetches traffic notices through MetroMobiliteService and keeps, for each key containing "SEM",
 * an InfoTraffic with its line, nsv_id list and time list. SetInfos parses the answer and then
 * calls the callback. getInfoTraffics returns the kept entries ordered by line type, then by
 * LinesService's short-name order. Parsing looks lines up in LinesService, which CacheManager
 * fills before calling SetInfos.
 */
package fr.fendenix.metreo.helpers;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;

import fr.fendenix.metreo.models.InfoTraffic;
import fr.fendenix.metreo.models.Line;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description Service for…
 * Storing all traffic informations
 */
public class InfoTrafficService {
    /**
     * Never cleared, so each parse appends to what earlier parses left.
     */
    private static List<InfoTraffic> sInfoTraffics = new ArrayList<>();

    /**
     * @Description Method allows you set informations about all traffic informations
     * @param context context
     * @param callback callback
     */
       public static void SetInfos(final Context context,final OnComplete callback){
            MetroMobiliteService.getInfoTraffic(context, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        parsingInformations(response);
                    } catch (JSONException e) {
                        Log.e("parsing TrafficInfo", e.getMessage());
                    }
                    // Called even when parsing threw, with whatever entries were added before the
                    // error.
                    if(callback != null){
                        callback.doAction(context);
                    }
                }
            });
        }

    /**
     * @Description Method allows you to parse all traffic informations
     * @param response the object with informations
     */
    public static void parsingInformations(JSONObject response) throws JSONException {
        Iterator<String> keyList = response.keys();
        while (keyList.hasNext())
        {
            String key = keyList.next();
            if(key.contains("SEM"))
            {
                List<Integer> nsv_ids = new ArrayList<>();
                List<Long> times = new ArrayList<>();
                JSONObject obj;
                JSONArray array = response.getJSONArray(key);
                // Matches the line id form used by LinesService, as in "SEM_A" becoming "SEM:A".
                key = key.replace('_', ':');
                for(int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);
                    nsv_ids.add(obj.getInt("nsv_id"));
                    times.add(obj.getLong("time"));
                }

                // getLine returns null for an unknown id, and such an entry never matches a line
                // in getInfoTraffics.
                sInfoTraffics.add(new InfoTraffic(LinesService.getLine(key), nsv_ids, times, key));
            }
        }
    }

    /**
     * @Description Method allows you to collect information about incidents for each line
     * @return List<InfoTraffic>
     */
    public static List<InfoTraffic> getInfoTraffics() {
        List<Line> linesSorted = new ArrayList<>();
        List<InfoTraffic> infoTraffics = new ArrayList<>();

        //search index of traffic informations
        int index = -1;

        //add lines in linesSorted, grouped by type
        linesSorted.addAll(LinesService.getLinesByType(LinesService.TRAM));
        linesSorted.addAll(LinesService.getLinesByType(LinesService.CHRONO));
        linesSorted.addAll(LinesService.getLinesByType(LinesService.FLEXO));
        // NAVETTE lines are not listed, so their entries are never returned.
        linesSorted.addAll(LinesService.getLinesByType(LinesService.PROXIMO));

        for (Line line : linesSorted) {
            for(InfoTraffic infoTraffic :  sInfoTraffics) {
                // Compared by identity, so only the very Line object from LinesService matches.
                // When one line has several entries, the last one wins.
                if(infoTraffic.getLine() == line) {
                    index = sInfoTraffics.indexOf(infoTraffic);
                }
            }
            if(index >= 0) {
                infoTraffics.add(sInfoTraffics.get(index));
            }
            // Reset so that a line without an entry does not reuse the previous line's match.
            index = -1;
        }

        return infoTraffics;
    }
}
