/*
 * Links a line to an id and to two lists, one of integers and one of longs, and keeps all of them
 * as given; the lists are stored by reference and not copied.
 */
package fr.fendenix.metreo.models;

import java.util.List;

import org.json.JSONException;

public class InfoTraffic {
    Line mLine;

    private List<Integer> mNsv_id;
    private List<Long> mTime;

    private String mId;

    public InfoTraffic(Line line, List<Integer> nsv_id, List<Long> time, String id) throws JSONException {
        mLine = line;
        mNsv_id = nsv_id;
        mTime = time;
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public Line getLine() {
        return mLine;
    }

    public List<Integer> getNsv_id() {
        return mNsv_id;
    }

    public List<Long> getTime() {
        return mTime;
    }
}
