/*
 * Holds one network disruption read from a JSON object. The constructor copies each field, and it
 * throws JSONException if any required key is missing or has the wrong type; "weekend" is the only
 * optional key. Dates and hours stay as raw strings and are not parsed. The caller passes the
 * event id separately, and it is distinct from the "id" field in the JSON.
 */
package fr.fendenix.metreo.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Evenement traitant un incident sur la ligne (Grève, travaux, etc.)
 */
public class Event {
    /**
     * Set from the constructor argument, not from the JSON; mId holds the JSON "id".
     */
    private String mEventId;
    private String mType;

    private String mId;
    private String mDateDebut;
    private String mDateFin;

    private String mHeureDebut;
    private String mHeureFin;

    private double mLatitude;
    private double mLongitude;

    /**
     * Null when the JSON has no "weekend" key.
     */
    private String mWeekEnd;

    /**
     * Kept as the raw string from the API, not split into lines or stops.
     */
    private String mListeLigneArret;
    private String mTexte;

    private boolean mVisibleTC;
    private boolean mVisibleVoiture;
    private boolean mVisibleVelo;

    /**
     * Filled from the "visibleVenteTitres" key.
     */
    private boolean mVenteTitres;

    private boolean mVisibleBandeauSite;
    private boolean mVisibleBandeauAppli;

    /**
     * Construit un évenement en décomposant le json pour ne plus avoir de json
     *
     * @param eventId id de l'evenement
     * @param obj     json de l'evenement
     * @throws JSONException
     */
    public Event(String eventId, JSONObject obj) throws JSONException {
        mEventId = eventId;
        mType = obj.getString("type");

        mId = obj.getString("id");

        mDateDebut = obj.getString("dateDebut");
        mDateFin = obj.getString("dateFin");

        mHeureDebut = obj.getString("heureDebut");
        mHeureFin = obj.getString("heureFin");

        mLatitude = obj.getDouble("latitude");
        mLongitude = obj.getDouble("longitude");

        // This is the only field the constructor reads conditionally; every other getX call throws
        // if its key is missing.
        if (obj.has("weekend"))
            mWeekEnd = obj.getString("weekend");

        mListeLigneArret = obj.getString("listeLigneArret");

        mTexte = obj.getString("texte");

        mVisibleTC = obj.getBoolean("visibleTC");
        mVisibleVoiture = obj.getBoolean("visibleVoiture");
        mVisibleVelo = obj.getBoolean("visibleVelo");

        // The JSON key carries the "visible" prefix, but the field name and its getter do not.
        mVenteTitres = obj.getBoolean("visibleVenteTitres");

        mVisibleBandeauSite = obj.getBoolean("visibleBandeauSite");
        mVisibleBandeauAppli = obj.getBoolean("visibleBandeauAppli");
    }

    public String getEventId() {
        return mEventId;
    }

    public String getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    public String getDateDebut() {
        return mDateDebut;
    }

    public String getDateFin() {
        return mDateFin;
    }

    public String getHeureDebut() {
        return mHeureDebut;
    }

    public String getHeureFin() {
        return mHeureFin;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getWeekEnd() {
        return mWeekEnd;
    }

    public String getListeLigneArret() {
        return mListeLigneArret;
    }

    public String getTexte() {
        return mTexte;
    }

    public boolean isVisibleTC() {
        return mVisibleTC;
    }

    public boolean isVisibleVoiture() {
        return mVisibleVoiture;
    }

    public boolean isVisibleVelo() {
        return mVisibleVelo;
    }

    public boolean isVenteTitres() {
        return mVenteTitres;
    }

    public boolean isVisibleBandeauSite() {
        return mVisibleBandeauSite;
    }

    public boolean isVisibleBandeauAppli() {
        return mVisibleBandeauAppli;
    }
}
