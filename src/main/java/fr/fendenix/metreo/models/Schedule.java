/*
 * Holds the next departures of one line at one stop, grouped by direction. SchedulesService
 * creates it and calls addDirection once per JSON element; on refresh it calls flush and then
 * addDirection again on the same object, so anything holding it sees the new times. getDirections
 * returns the live list.
 */
package fr.fendenix.metreo.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represente la demande des prochains passage d'une ligne à un arrêt
 */
public class Schedule {
    private Stop mStop;
    private Line mLine;
    private List<Direction> mDirections;

    public Schedule(Stop stop, Line line) {
        mStop = stop;
        mLine = line;
        mDirections = new ArrayList<>();
    }

    /**
     * Réinitialise cet objet et permet de reconstruire l'objet
     */
    public void flush() {
        mDirections.clear();
    }

    /**
     * Permet d'ajouter les horaires d'un json
     * @throws JSONException
     */
    public void addDirection(JSONObject obj) throws JSONException {
        // Each object needs "pattern" with "dir" and "desc", plus a "times" array. A missing key
        // throws before the add below, so a half-built direction is never stored.
        Direction dir = new Direction(obj.getJSONObject("pattern").getInt("dir"), obj.getJSONObject("pattern").getString("desc"));
        JSONArray times = obj.getJSONArray("times");
        for (int i = 0; i < times.length(); i++) {
            // Times keep the order in which they arrive and are not sorted.
            dir.addTime(times.getJSONObject(i).getLong("realtimeDeparture"));
        }
        mDirections.add(dir);
    }

    public Stop getStop() {
        return mStop;
    }

    public Line getLine() {
        return mLine;
    }

    public List<Direction> getDirections() {
        return mDirections;
    }

    /**
     * sens is stored but nothing here reads it back; only the destination and the times are
     * exposed.
     */
    public class Direction {
        private int sens;
        private String destination;
        private List<Long> times;

        public Direction(int sens, String destination) {
            this.sens = sens;
            this.destination = destination;
            this.times = new ArrayList<>();
        }

        public void addTime(long time) {
            this.times.add(time);
        }

        public String getDestination() {
            return this.destination;
        }

        public List<Long> getTimes() {
            return times;
        }
    }
}
