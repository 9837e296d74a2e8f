/*
 * Builds the view of one stop: its name title-cased, then one LineView row per line serving it.
 * newInstance puts only the stop's code in the arguments, and onCreateView fetches the stop from
 * StopsService by that code each time the view is built.
 */
package fr.fendenix.metreo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fendenix.metreo.helpers.StopsService;
import fr.fendenix.metreo.models.Line;
import fr.fendenix.metreo.models.Stop;
import fr.fendenix.metreo.views.LineView;

import org.apache.commons.text.WordUtils;

/**
 * @Description Fragment displays around stops
 */
public class StopFragment extends Fragment {
    /**
     * Looked up again in StopsService from the code that newInstance keeps in the arguments, so a
     * recreated fragment has it too.
     */
    private Stop mStop;

    public static StopFragment newInstance(Stop stop) {
        Bundle bundle = new Bundle();
        bundle.putString("idStop", stop.getCode());
        StopFragment output = new StopFragment();
        output.setArguments(bundle);
        return output;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mStop = StopsService.getStop(getArguments().getString("idStop"));
        View fragment = inflater.inflate(R.layout.fragment_stop, container, false);

        LinearLayout layout = fragment.findViewById(R.id.layout_stop_fragment);
        // Inflated without attaching, then added to the fragment's own layout rather than to the
        // parent container it was measured against.
        View stopView = inflater.inflate(R.layout.view_around_me_stop, container, false);
        TextView stopName = stopView.findViewById(R.id.AroundMeStopName);
        stopName.setText(WordUtils.capitalizeFully(mStop.getLibelle()));

        LinearLayout list = stopView.findViewById(R.id.LinearAroundMe);

        // Rows follow the order of getLines(); a stop with no lines shows just its name.
        for (Line l : mStop.getLines()) {
            LineView amlv = new LineView(getContext(), mStop, l, list, 0);
            list.addView(amlv);
        }

        // Added last, after its rows are in place.
        layout.addView(stopView);

        return fragment;
    }
}
