/*
 * Turns a JSON array of [longitude, latitude] pairs into Coordinates, swapping the order so that
 * index 1, the latitude, is passed first.
 */
package fr.fendenix.metreo.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Path {
    private List<Coordinate> mGeoVectorList;

    public Path(JSONArray array) throws JSONException {
        mGeoVectorList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONArray coordArray = array.getJSONArray(i);
            mGeoVectorList.add(new Coordinate(coordArray.getDouble(1), coordArray.getDouble(0)));
        }
    }
}
