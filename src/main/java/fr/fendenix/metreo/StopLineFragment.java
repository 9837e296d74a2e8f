/*
 * Shows a line at one stop: a header with the line's icon, the stop name and an optional distance,
 * above a pager of the line's directions. newInstance stores the line id, stop code, distance and
 * starting page; onCreateView reads them back through LinesService and StopsService before filling
 * the header and pager.
 */
package fr.fendenix.metreo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fendenix.metreo.helpers.LinesService;
import fr.fendenix.metreo.helpers.StopsService;
import fr.fendenix.metreo.models.Line;
import fr.fendenix.metreo.models.Stop;
import fr.fendenix.metreo.views.StopLinePageAdapter;

/**
 * @Description Fragment of stationline
 */
public class StopLineFragment extends Fragment {

    View mFragment;
    LinearLayout mStopLineHeader;
    TextView mStopLineName;
    TextView mStopLineDistance;
    ViewPager mStopLinePager;

    int mStopDistance;
    int mIndex;
    Line mLine;
    Stop mStop;

    public StopLineFragment newInstance(Line line, Stop stop, double stopDistance, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("idLine", LinesService.getLine(line.getId()).getId());
        bundle.putString("idStop", stop.getCode());
        // The cast drops the fraction: 152.9 becomes 152, and any value under 1 becomes 0, which
        // hides the distance.
        bundle.putInt("stopDistance", (int)stopDistance);
        bundle.putInt("index", index);

        StopLineFragment stopLineFragment = new StopLineFragment();
        stopLineFragment.setArguments(bundle);
        return stopLineFragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            mLine = LinesService.getLine(bundle.getString("idLine"));
            mStop = StopsService.getStop(bundle.getString("idStop"));
            mStopDistance = bundle.getInt("stopDistance");
            mIndex = bundle.getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragment = inflater.inflate(R.layout.fragment_stop_line, container, false);
        mStopLineHeader = mFragment.findViewById(R.id.StopLineHeader);
        mStopLineName = mFragment.findViewById(R.id.StopLineName);
        mStopLineDistance = mFragment.findViewById(R.id.StopLineDistance);
        mStopLinePager = mFragment.findViewById(R.id.StopLinePager);

        readBundle(getArguments());

        // Index 0 puts the icon before the header's other children.
        mStopLineHeader.addView(mLine.getIcon(getContext()),0);
        mStopLineName.setText(mStop.getLibelle());
        // StopLineDirectionFragment opens this screen with distance 0, so its header shows no
        // distance.
        if (mStopDistance > 0) {
            mStopLineDistance.setText(mStopDistance + " mètres");
        }

        // The child fragment manager ties the pages to this fragment rather than to the activity.
        StopLinePageAdapter stopLinePageAdapter = new StopLinePageAdapter(getChildFragmentManager(), mLine, mStop);
        mStopLinePager.setAdapter(stopLinePageAdapter);
        // Called after setAdapter, so the pager has pages to select; the stored index picks the
        // first one shown.
        mStopLinePager.setCurrentItem(mIndex);

        return mFragment;
    }
}
