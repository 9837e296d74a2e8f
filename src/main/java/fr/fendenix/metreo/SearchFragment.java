/*
 * Line and stop search screen. With no query it shows preset rows, one wrapping row of line icons
 * per line type from LinesService, and each icon opens that line's LineFragment. MainActivity
 * calls refresh with the search bar text. A non-empty query swaps the presets for a list of stops
 * from StopsService, and tapping a result opens its StopFragment.
 */
package fr.fendenix.metreo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import fr.fendenix.metreo.helpers.LinesService;
import fr.fendenix.metreo.helpers.StopsService;
import fr.fendenix.metreo.models.Line;
import fr.fendenix.metreo.models.Stop;
import fr.fendenix.metreo.views.SearchResultAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

    private ArrayAdapter<String> mAdapter;
    private View mFragment;
    private SearchResultAdapter mSearchResultAdapter;
    /**
     * The stops last shown by refresh. The result click handler indexes it by list position, which
     * holds because the adapter is filled from this same list.
     */
    private List<Stop> mStops;
    private List<String> mStopsNames = new ArrayList<>();
    private ListView mListView;

    private ViewGroup mPresetLayout;
    private ViewGroup mResultsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragment = inflater.inflate(R.layout.fragment_search, container, false);

        mPresetLayout = mFragment.findViewById(R.id.search_presets);
        mResultsLayout = mFragment.findViewById(R.id.search_results);
        mListView = mFragment.findViewById(R.id.list_results);

        // Rows are added in this order. Each is built after mFragment is set, because
        // getFlexboxLayout takes its context from it.
        mPresetLayout.addView(getFlexboxLayout("TRAM"));
        mPresetLayout.addView(getFlexboxLayout("CHRONO"));
        mPresetLayout.addView(getFlexboxLayout("FLEXO"));
        mPresetLayout.addView(getFlexboxLayout("PROXIMO"));
        mPresetLayout.addView(getFlexboxLayout("NAVETTE"));

        // Results start INVISIBLE, which keeps their space, while refresh later uses GONE; presets
        // show until a query arrives.
        mResultsLayout.setVisibility(View.INVISIBLE);
        mPresetLayout.setVisibility(View.VISIBLE);

        mSearchResultAdapter = new SearchResultAdapter(getContext(), 0);
        mListView.setAdapter(mSearchResultAdapter);
        // Cast once here, and the click handler reuses this activity.
        final MainActivity mainActivity = (MainActivity) getActivity();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StopFragment stopFragment = StopFragment.newInstance(mStops.get(position));
                mainActivity.changeFragment(stopFragment, true);
            }
        });


        return mFragment;
    }

    /**
     * Returns an empty row when LinesService has no lines of that type. The bottom margin of 40 is
     * in pixels, the unit setMargins takes.
     */
    private FlexboxLayout getFlexboxLayout(String lineType) {

        FlexboxLayout tramLayout = new FlexboxLayout(getContext());
        tramLayout.setFlexDirection(FlexDirection.ROW);
        tramLayout.setFlexWrap(FlexWrap.WRAP);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,40);
        tramLayout.setLayoutParams(params);

        for (final Line li : LinesService.getLinesByType(lineType)) {
            View icon = li.getIcon(mFragment.getContext());
            icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Lignes", "j'ai presser " + li.getShortName());
                    LineFragment lineFragment = new LineFragment();
                    ((MainActivity) getActivity()).changeFragment(lineFragment.newInstance(li), true);
                }
            });
            tramLayout.addView(icon);
        }
        return tramLayout;
    }

    /**
     * Any non-empty string, even a single space, counts as a query and hides the presets. The
     * adapter is cleared first so results do not pile up between keystrokes.
     */
    public void refresh(String searchString){
        if (searchString.equals(""))
        {
            mResultsLayout.setVisibility(View.GONE);
            mPresetLayout.setVisibility(View.VISIBLE);
        } else
        {
            mResultsLayout.setVisibility(View.VISIBLE);
            mPresetLayout.setVisibility(View.GONE);
            mStops = StopsService.getListOfStops(searchString);
            mSearchResultAdapter.clear();
            mSearchResultAdapter.addAll(mStops);
        }
    }
}
