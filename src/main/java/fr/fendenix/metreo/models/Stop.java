package fr.fendenix.metreo.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arret il peut comporte plusieurs lignes qui partent du même point
 */
public class Stop {
    /**
     * Starts empty. Filled by Line.addStops and Line.inflate, which add one entry per call.
     */
    private List<Line> mLinesList;
    private String mCode;
    private String mId;
    private String mLibelle;
    private String mCommune;

    private boolean mlaMetro;
    private boolean mLeGresivaudan;
    private boolean mPaysVoironnais;

    private Coordinate mCoordinates;

    /**
     * Contruit un arret à l'aide d'un objet Json
     *
     * @param object l'arret
     * @throws JSONException lorsqu'un élément ne peut être créé
     */
    public Stop(JSONObject object) throws JSONException {

        JSONObject properties = object.getJSONObject("properties");
        mLinesList = new ArrayList<>();
        mCode = properties.getString("CODE");
        mId = properties.getString("id");
        mLibelle = properties.getString("LIBELLE");
        mCommune = properties.getString("COMMUNE");

        // getBoolean throws if any of these three flags is missing.
        mlaMetro = properties.getBoolean("LaMetro");
        mLeGresivaudan = properties.getBoolean("LeGresivaudan");
        mPaysVoironnais = properties.getBoolean("PaysVoironnais");

        JSONArray coordinates = object.getJSONObject("geometry").getJSONArray("coordinates");
        // Same swap as Path: the JSON is [longitude, latitude].
        mCoordinates = new Coordinate(coordinates.getDouble(1), coordinates.getDouble(0));
    }

    public String getCode() {
        return mCode;
    }

    public String getId() {
        return mId;
    }

    public String getLibelle() {
        return mLibelle;
    }


    public void addLine(Line line) {
        mLinesList.add(line);
    }

    /**
     * Renvoie les lignes de cet arret triées
     *
     * @return une nouvelle liste contenant les trams, puis les chronos, puis les bus
     */
    public List<Line> getLines() {
        List<Line> output = new ArrayList<>();

        List<Line> trams = new ArrayList<>();
        List<Line> chrono = new ArrayList<>();
        List<Line> bus = new ArrayList<>();

        for (Line l : mLinesList) {
            // Every type other than TRAM and CHRONO, such as FLEXO, NAVETTE or PROXIMO, goes into
            // the bus group.
            switch (l.getType()) {
                case "TRAM":
                    trams.add(l);
                    break;
                case "CHRONO":
                    chrono.add(l);
                    break;
                default:
                    bus.add(l);
                    break;
            }
        }

        // Tri les lignes de tram par ordre alphabétique
        Collections.sort(trams, new Comparator<Line>() {
            @Override
            public int compare(Line o1, Line o2) {
                return o1.getShortName().compareTo(o2.getShortName());
            }
        });

        // Tri les lignes de chrono par ordre alphabétique
        Collections.sort(chrono, new Comparator<Line>() {
            @Override
            public int compare(Line o1, Line o2) {
                // Plain string order, so "C10" sorts before "C2".
                return o1.getShortName().compareTo(o2.getShortName());
            }
        });

        // Tri les lignes de bus par leur numéro de ligne
        Collections.sort(bus, new Comparator<Line>() {
            @Override
            public int compare(Line o1, Line o2) {
                // Numbered buses in order of their number; a name that is not a number comes after
                // them.
                int nom1 = o1.getShortName().matches("\\d+") ? Integer.parseInt(o1.getShortName()) : Integer.MAX_VALUE;
                int nom2 = o2.getShortName().matches("\\d+") ? Integer.parseInt(o2.getShortName()) : Integer.MAX_VALUE;
                if (nom1 > nom2) {
                    return 1;
                } else if (nom1 < nom2) {
                    return -1;
                }

                return 0;
            }
        });

        // Ajoute les lignes dans l'ordre tram, chrono, bus
        output.addAll(trams);
        output.addAll(chrono);
        output.addAll(bus);

        return output;
    }

    public Coordinate getCoordinates() {
        return this.mCoordinates;
    }

    /**
     * False for a stop with no lines.
     */
    public boolean containsTram() {
        boolean output = false;
        for (Line l : mLinesList) {
            output |= l.isTram();
        }
        return output;
    }

    public boolean containsBus() {
        boolean output = false;
        for (Line l : mLinesList) {
            output |= l.isBus();
        }

        return output;
    }

}
