/*
 * Shows one direction of a line at a chosen stop: the terminus name, the stop's times in a grid
 * and the line's stops in a list. newInstance stores a direction index, the line id and the stop
 * code; onCreateView rebuilds the line and stop through LinesService and StopsService, then fills
 * the views. Index 0 keeps the stored stop order and the first schedule direction, while index 1
 * reverses the stops and takes the second. The grid is filled later, when SchedulesService calls
 * back.
 */
package fr.fendenix.metreo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import fr.fendenix.metreo.helpers.LinesService;
import fr.fendenix.metreo.helpers.OnResponse;
import fr.fendenix.metreo.helpers.SchedulesService;
import fr.fendenix.metreo.helpers.StopsService;
import fr.fendenix.metreo.models.Line;
import fr.fendenix.metreo.models.Schedule;
import fr.fendenix.metreo.models.Stop;
import fr.fendenix.metreo.views.GridViewHoursAdapter;
import fr.fendenix.metreo.views.ListViewMapAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description Fragment displays times and side of a bus stop
 */
public class StopLineDirectionFragment extends Fragment {

    View mFragment;
    TextView mTextViewTerminus;
    GridView mGridViewHours;
    ListView mListViewMap;

    int mIndex;
    String mTerminus;
    /**
     * Replaced in readBundle by the line's own stop list; the empty list stays only when there are
     * no arguments.
     */
    List<Stop> mStops = new ArrayList<>();
    Line mLine;
    Stop mStop;

    public static StopLineDirectionFragment newInstance(int index, Line line,Stop stop) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("line", line.getId());
        bundle.putString("stop", stop.getCode());

        StopLineDirectionFragment stopLineDirectionFragment = new StopLineDirectionFragment();
        stopLineDirectionFragment.setArguments(bundle);
        return stopLineDirectionFragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            mIndex = bundle.getInt("index");
            mTerminus = bundle.getString("terminus");
            mLine = LinesService.getLine(bundle.getString("line"));
            mStops = mLine.getStops();
            mStop = StopsService.getStop(bundle.getString("stop"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragment = inflater.inflate(R.layout.view_stop_line_pager, container, false);

        mTextViewTerminus = mFragment.findViewById(R.id.StopLineTerminus);
        mGridViewHours = mFragment.findViewById(R.id.StopLineHours);
        mListViewMap = mFragment.findViewById(R.id.StopLineMap);

        mListViewMap.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // StopLineFragment.newInstance is an instance method, so this throwaway fragment
                // exists only to call it; the returned fragment is the one shown.
                StopLineFragment stopLineFragment = new StopLineFragment();

                // Stacked: a screen put in without a back stack entry would stay on, under the
                // screen that Back brings back.
                ((MainActivity)getActivity()).changeFragment(stopLineFragment.newInstance(mLine,mStops.get(position),0, mIndex), true);
            }
        });

        // Runs after the listener is set, which works because the listener reads mLine and mStops
        // only when a row is tapped.
        readBundle(getArguments());

        if (mIndex == 0) {
            mTextViewTerminus.setText(mStops.get(0).getLibelle());

            SchedulesService.getSchedules(getContext(), mStop, mLine, new OnResponse<Schedule>() {
                @Override
                public void doAction(Context context, Schedule response) {
                    // The times of the first direction in the answer feed the grid.
                    List<Long> times =  response.getDirections().get(0).getTimes();
                    GridViewHoursAdapter gridViewHoursAdapter = new GridViewHoursAdapter(getContext(), times);
                    mGridViewHours.setAdapter(gridViewHoursAdapter);
                }
            });

            // The index and the stop are passed to the adapter; its rows come from addAll after it
            // is set on the list.
            ListViewMapAdapter listViewMapAdapter = new ListViewMapAdapter(getContext(),0, mIndex, mLine, mStop);
            mListViewMap.setAdapter(listViewMapAdapter);
            listViewMapAdapter.addAll(mStops);
        }

        if (mIndex == 1) {
            // The title is read before reversing: for stops A, B, C the title is C and the list
            // then shows C, B, A, so tapped positions match the reversed list.
            mTextViewTerminus.setText(mStops.get(mStops.size() - 1).getLibelle());
            Collections.reverse(mStops);

            SchedulesService.getSchedules(getContext(), mStop, mLine, new OnResponse<Schedule>() {
                @Override
                public void doAction(Context context, Schedule response) {
                    List<Long> times;
                    GridViewHoursAdapter gridViewHoursAdapter;
                    // Any other direction count, such as one, gives a grid holding a single time
                    // of 0 instead.
                    if(response.getDirections().size() == 2){
                        times = response.getDirections().get(1).getTimes();
                        gridViewHoursAdapter = new GridViewHoursAdapter(getContext(), times);
                    }
                    else{
                        List<Long> fakeHour = new ArrayList<>();
                        fakeHour.add(0L);
                        gridViewHoursAdapter = new GridViewHoursAdapter(getContext(), fakeHour);
                    }
                    mGridViewHours.setAdapter(gridViewHoursAdapter);
                }
            });

            // Same adapter arguments as direction 0 except the index, filled with the reversed
            // stops.
            ListViewMapAdapter listViewMapAdapter = new ListViewMapAdapter(getContext(),0, mIndex, mLine, mStop);
            mListViewMap.setAdapter(listViewMapAdapter);
            listViewMapAdapter.addAll(mStops);
        }

        return mFragment;
    }
}
