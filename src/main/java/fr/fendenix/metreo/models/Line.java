/*
 * Describes one transport line built from a JSON route object. addInfos then adds path geometry,
 * and addStops adds the line's stops: it looks each one up through StopsService and registers this
 * line on that stop. Gson skips the stop objects, keeping only their codes in mStopsSerialisation,
 * and inflate rebuilds the stop list from those codes, so StopsService must be loaded first.
 * getIcon and getSmallIcon build a coloured badge view from the type and the hex colours.
 */
package fr.fendenix.metreo.models;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import fr.fendenix.metreo.R;
import fr.fendenix.metreo.helpers.StopsService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ligne de transport de la métro
 */
public class Line {
    private List<Path> mPaths;
    /**
     * Transient, so Gson leaves it out; after deserialization it stays null until inflate is
     * called.
     */
    private transient List<Stop> mStops;
    /**
     * Holds the codes exactly as received, with any ':' kept; StopsService.getStop maps them to
     * its keys.
     */
    private List<String> mStopsSerialisation;

    private String mId;
    private String mGtfsId;
    private String mShortName;
    private String mLongName;
    private String mColor;
    private String mTextColor;
    private String mMode;
    private String mType;

    /**
     * Construit une ligne à l'aide d'un objet Json (une route de transport)
     *
     * @throws JSONException
     */
    public Line(JSONObject obj) throws JSONException {
        mId = obj.getString("id");
        mGtfsId = obj.getString("gtfsId");
        mShortName = obj.getString("shortName");
        mLongName = obj.getString("longName");
        mColor = obj.getString("color");
        mTextColor = obj.getString("textColor");
        mMode = obj.getString("mode");
        mType = obj.getString("type");
    }

    /**
     * Permet d'ajouter les infos de lignes (les routes)
     *
     * @throws JSONException
     */
    public void addInfos(JSONObject obj) throws JSONException {
        // A new list is made on each call, so calling it again replaces the paths instead of
        // adding to them.
        mPaths = new ArrayList<>();

        obj.getJSONObject("properties");
        // Each element of the coordinates array becomes one Path.
        JSONArray paths = obj.getJSONObject("geometry").getJSONArray("coordinates");

        for (int i = 0; i < paths.length(); i++) {
            mPaths.add(new Path(paths.getJSONArray(i)));
        }
    }

    public void addStops(JSONArray stops) throws JSONException {
        mStops = new ArrayList<>();
        mStopsSerialisation = new ArrayList<>();

        for (int i = 0; i < stops.length(); i++) {
            String stopCode = stops.getJSONObject(i).getString("code");
            // A code that is not in StopsService's map gives null, and the addLine call below then
            // throws a NullPointerException, so stops must be loaded first.
            Stop s = StopsService.getStop(stopCode);

            mStopsSerialisation.add(stopCode);

            // Adds the back-reference so each stop knows the lines that serve it; calling addStops
            // or inflate again adds this line to the stop a second time.
            s.addLine(this);
            mStops.add(s);
        }
    }

    /**
     * Needs mStopsSerialisation to be set, meaning addStops ran before the line was serialized;
     * otherwise the loop throws on null.
     */
    public void inflate() {
        mStops = new ArrayList<>();
        for (String stopName : mStopsSerialisation) {
            Stop stop = StopsService.getStop(stopName);
            stop.addLine(this);
            mStops.add(stop);
        }
    }

    public String getType() {
        return mType;
    }

    public String getShortName() {
        return mShortName;
    }

    public String getLongName() {
        return mLongName;
    }

    public String getId() {
        return mId;
    }

    public String getTextColor() {
        return mTextColor;
    }

    public List<Stop> getStops() {
        // Returns a copy, so callers cannot change the line's own stop list.
        return new ArrayList<>(mStops);
    }

    public String getColor() {
        return mColor;
    }

    public View getIcon(Context context) {
        View icon = View.inflate(context, R.layout.tram_icon, null);

        TextView name = icon.findViewById(R.id.txt_icon_tram);
        View bkg = icon.findViewById(R.id.bkg_icon_tram);


        // TRAM and CHRONO get a circle; every other type gets a rounded square.
        if (mType.equals("TRAM") || mType.equals("CHRONO")) {
            bkg.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_icon));
        } else {
            bkg.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_square));
        }

        name.setText(this.mShortName);
        // Colours are stored without a '#', so "FF0000" becomes "#FF0000". A value that is not
        // valid hex makes parseColor throw IllegalArgumentException.
        name.setTextColor(Color.parseColor("#" + mTextColor));

        // There is a single state, enabled, so the tint applies only while the view is enabled.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}
        };

        int[] colors = new int[]{
                Color.parseColor("#" + mColor)
        };

        bkg.setBackgroundTintList(new ColorStateList(states, colors));
        return icon;
    }

    /**
     * Works like getIcon but inflates the smaller layout.
     */
    public View getSmallIcon(Context context) {
        View icon = View.inflate(context, R.layout.tram_icon_small, null);

        TextView name = icon.findViewById(R.id.txt_icon_tram);
        View bkg = icon.findViewById(R.id.bkg_icon_tram);


        if (mType.equals("TRAM") || mType.equals("CHRONO")) {
            bkg.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_icon));
        } else {
            bkg.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_square));
        }

        name.setText(this.mShortName);
        name.setTextColor(Color.parseColor("#" + mTextColor));

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}
        };

        int[] colors = new int[]{
                Color.parseColor("#" + mColor)
        };

        bkg.setBackgroundTintList(new ColorStateList(states, colors));
        return icon;
    }

    public boolean isTram() {
        return this.mType.equals("TRAM");
    }

    public boolean isBus() {
        // CHRONO counts as both a bus here and a circle icon in getIcon; a type in neither list is
        // neither tram nor bus.
        return this.mType.equals("CHRONO") || this.mType.equals("FLEXO") || this.mType.equals("NAVETTE") || this.mType.equals("PROXIMO");
    }
}
