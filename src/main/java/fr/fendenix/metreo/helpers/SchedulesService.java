package fr.fendenix.metreo.helpers;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;

import fr.fendenix.metreo.models.Line;
import fr.fendenix.metreo.models.Schedule;
import fr.fendenix.metreo.models.Stop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Permet de demander les horaires de passage d'une ligne à un arrêt d'une manière simple.
 * Ceci permet d'éviter les appels redondants.
 */
public class SchedulesService {
    /**
     * Shared by all calls and never emptied. Once an entry is added, every later request for the
     * same line and stop reuses it.
     */
    private static List<Schedule> cachedSchedules = new ArrayList<>();

    /**
     * Permet de récupérer les horaires d'une ligne à un arrêt. S'ils ne sont pas encore dans le cache, l'api est consommée
     *
     * @param stop     arret de bus
     * @param line     ligne de bus qui passe par cet arret
     * @param callback permet de faire une action avec les horaires demandés lorsqu'ils auront été trouvés
     */
    public static void getSchedules(final Context context, final Stop stop, final Line line, final OnResponse<Schedule> callback) {
        // Vérifie si l'element n'est pas déjà dans le cache
        for (Schedule s : cachedSchedules) {
            // A hit needs both line and stop to be equal. The callback then runs synchronously,
            // before this method returns.
            if (s.getLine().equals(line) && s.getStop().equals(stop)) {
                callback.doAction(context, s);
                return;
            }
        }

        // Interroge l'api et ajoute le résultat au cache
        MetroMobiliteService.getSchedulesJSON(context, stop, line, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The cache is not checked again here. Two requests for the same pair made before
                // the first answer arrives each add their own entry.
                Schedule schedule = new Schedule(stop, line);
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        schedule.addDirection(obj);
                    } catch (JSONException e) {
                        // A direction that fails to parse is logged and skipped. The other
                        // directions are still added and the callback still runs.
                        Log.e("parsing sche", e.getMessage());
                    }
                }
                cachedSchedules.add(schedule);
                callback.doAction(context, schedule);
            }
        });
    }

    /**
     * Permet de raffraichir les horaires demandés
     *
     * @param schedule horaire à raffraichir
     * @param callback action à effectuer une fois les horaires reçus
     */
    public static void refresh(final Context context, final Schedule schedule, final OnResponse<Schedule> callback) {
        MetroMobiliteService.getSchedulesJSON(context, schedule.getStop(), schedule.getLine(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Empties the existing object in place, so every holder of this Schedule,
                // including its cache entry, sees the new directions.
                schedule.flush(); // vide les directions
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        schedule.addDirection(obj);
                    } catch (JSONException e) {
                        Log.e("parsing sche", e.getMessage());
                    }
                }
                callback.doAction(context, schedule);
            }
        });
    }
}
