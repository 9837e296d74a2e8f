/*
 * Builds one card for a stop near the user: a title with the stop name and distance, then one
 * LineView per line serving the stop, stacked in a LinearLayout. Each line's row is shown or
 * hidden according to the bus and tram visibility preferences. These are applied once at
 * construction and again each time the Observer subscribed for that line has update called.
 */
package fr.fendenix.metreo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fendenix.metreo.R;
import fr.fendenix.metreo.helpers.Observer;
import fr.fendenix.metreo.helpers.PreferencesService;
import fr.fendenix.metreo.helpers.StopsService;
import fr.fendenix.metreo.models.Line;

import org.apache.commons.text.WordUtils;

public class AroundMeStopView extends FrameLayout {
    private StopsService.StopDistance mStopDistance;
    private PreferencesService mPreferencesService;

    public AroundMeStopView(Context context, final StopsService.StopDistance stopDistance) {
        super(context);

        mStopDistance = stopDistance;
        mPreferencesService = PreferencesService.getInstance(context);
        LayoutInflater.from(context).inflate(R.layout.view_around_me_stop, this, true);

        TextView stopName = findViewById(R.id.AroundMeStopName);
        final LinearLayout list = findViewById(R.id.LinearAroundMe);
        // The distance is cast to int, so it is truncated, not rounded: a distance of 152.9 is
        // shown as 152m after the capitalised stop name.
        stopName.setText(WordUtils.capitalizeFully(mStopDistance.getStop().getLibelle()) + " - " + (int)stopDistance.getDist() + "m");
        for (final Line l : mStopDistance.getStop().getLines()) {
            final LineView amlv = new LineView(context, mStopDistance.getStop(), l, list, stopDistance.getDist());

            list.addView(amlv);
            refreshView(l, amlv);
            // One observer per line, each capturing its own Line and LineView, so a preference
            // change re-evaluates every row of this card.
            mPreferencesService.subscribe(new Observer() {
                @Override
                public void update() {
                    refreshView(l, amlv);
                }
            });
        }
    }

    /**
     * Checks run bus then tram, so a line that reports both types ends with the tram setting; a
     * line that is neither keeps its current visibility.
     */
    private void refreshView(Line l, LineView amlv) {
        // On check si on doit ajouter
        if(l.isBus() && !mPreferencesService.isBusVisible())
            amlv.setVisibility(GONE);

        if(l.isBus() && mPreferencesService.isBusVisible())
            amlv.setVisibility(VISIBLE);

        if(l.isTram() && !mPreferencesService.isTramVisible())
            amlv.setVisibility(GONE);

        if(l.isTram() && mPreferencesService.isTramVisible())
            amlv.setVisibility(VISIBLE);
    }

    public StopsService.StopDistance getStopDistance() {
        return mStopDistance;
    }
}
