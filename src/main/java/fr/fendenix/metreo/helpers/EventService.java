package fr.fendenix.metreo.helpers;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;

import fr.fendenix.metreo.models.Event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description Service for…
 * Storing all incident events
 */
public class EventService {
    /**
     * Emptied before each answer is parsed, so it holds the events of the last answer.
     */
    private static List<Event> sEvents = new ArrayList<>();


    /**
     * @Description Method allows you set information about all incident events
     * @param context context
     * @param callback callback
     */
    public static void SetInfos(final Context context,final OnComplete callback) {
        MetroMobiliteService.getEvent(context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On a parse error the message is logged and the callback still runs. Events
                // parsed before the error stay in the list.
                try {
                    parsingInformations(response);
                } catch (JSONException e) {
                    Log.e("parsing Event", e.getMessage());
                }
                if(callback != null){
                    callback.doAction(context);
                }
            }
        });
    }

    /**
     * @Description Method allows you to parse informations about all incident events
     * @param response the object with informations
     */
    public static void parsingInformations(JSONObject response) throws JSONException {
        sEvents.clear();
        Iterator<String> keyList = response.keys();
        while (keyList.hasNext()) {
            String key = keyList.next();
            // Every value must be a JSON object; any other value makes the cast throw, which is
            // not caught here.
            JSONObject obj = (JSONObject) response.get(key);
            sEvents.add(new Event(key, obj));
        }
    }

    /**
     * @Description Method return list of events
     * @return List<Event>
     */
    public static List<Event> getEvents() {
        return sEvents;
    }
}
