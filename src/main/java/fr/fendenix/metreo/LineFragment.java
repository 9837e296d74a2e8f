/*
 * Shows one line: its icon, its name, a status mark and its stops in order, with a button that
 * reverses the stop order. newInstance packs the line id and a status taken from
 * InfoTrafficService into the arguments. onCreateView reads them back, looks the line up in
 * LinesService and fills the views. Tapping a stop opens a StopLineFragment for that line and stop
 * through MainActivity.changeFragment.
 */
package fr.fendenix.metreo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.fendenix.metreo.helpers.InfoTrafficService;
import fr.fendenix.metreo.helpers.LinesService;
import fr.fendenix.metreo.models.InfoTraffic;
import fr.fendenix.metreo.models.Line;
import fr.fendenix.metreo.models.Stop;
import fr.fendenix.metreo.views.LineListAdapter;

import java.util.ArrayList;
import java.util.List;

public class LineFragment extends Fragment {
    View mFragment;
    TextView mTextViewTitle;
    ImageView mImageViewStatus;
    LinearLayout mLinearLayout;
    ListView mListView;
    ImageButton mButton;
    Line mLine;
    LineListAdapter mArrayAdapter;
    String mLineId;
    int mLineStatus;

    /**
     * Called on a throwaway instance and returns a new fragment. The status is the last entry of
     * getNsv_id for the matching notice. If several notices match, the last one wins; if none
     * does, "statusLine" is absent and reads back as 0.
     */
    public LineFragment newInstance(Line l) {
        Bundle b = new Bundle();
        b.putString("idLine", LinesService.getLine(l.getId()).getId());

        for (InfoTraffic infoTraffic : InfoTrafficService.getInfoTraffics()) {
            if (infoTraffic.getLine().getId().equals(LinesService.getLine(l.getId()).getId())){
                b.putInt("statusLine", infoTraffic.getNsv_id().get(infoTraffic.getNsv_id().size()-1));
            }
        }

        Log.d("idLine", LinesService.getLine(l.getId()).getId());

        LineFragment lineFragment = new LineFragment();
        lineFragment.setArguments(b);
        return lineFragment;
    }

    /**
     * With null arguments the fields stay unset, which makes onCreateView fall back to line SEM:A.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            this.mLineId = bundle.getString("idLine");
            this.mLineStatus = bundle.getInt("statusLine");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFragment = inflater.inflate(R.layout.fragment_line, container, false);
        mTextViewTitle = mFragment.findViewById(R.id.LineListTitle);
        mImageViewStatus = mFragment.findViewById(R.id.LineListStatus);
        mListView = mFragment.findViewById(R.id.LineList);
        mButton = mFragment.findViewById(R.id.invertButton);
        mLinearLayout = mFragment.findViewById(R.id.LineListLinear);

        readBundle(this.getArguments());

        // Reached when there are no arguments or no line id among them.
        if(mLineId == null){
            mLineId = "SEM:A";
            mLineStatus = 3; // = Interruption Majeur
        }

        mLine = LinesService.getLine(mLineId);

        // Only 3 and 2 get a mark, red and yellow. 0, the value read when no notice matched, and
        // any other value leave the image unchanged.
        switch(mLineStatus) {
            case 3:
                mImageViewStatus.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_exclamation));
                mImageViewStatus.setColorFilter(Color.RED);
                break;
            case 2:
                mImageViewStatus.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_exclamation));
                mImageViewStatus.setColorFilter(Color.YELLOW);
            default:
                break;
        }

        // Each " / " separator in the long name becomes a line break, so a name such as "X / Y"
        // shows on two lines.
        mTextViewTitle.setText(mLine.getLongName().replace(" / ","\n"));
        // Index 0 puts the icon before the other children of the header layout.
        mLinearLayout.addView(mLine.getIcon(getContext()), 0);
        mArrayAdapter = new LineListAdapter(getContext(), 0, mLine);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stop is read from the adapter at the tapped position, so it matches the
                // order shown, reversed or not.
                StopLineFragment stopLineFragment = new StopLineFragment();
                ((MainActivity) getActivity()).changeFragment(stopLineFragment.newInstance(mLine, mArrayAdapter.getItem(position), 0.0, 0), true);
            }
        });
        mListView.setAdapter(mArrayAdapter);
        mArrayAdapter.addAll(mLine.getStops());

        // Holds the reversed order while it is shown and is empty while the forward order is
        // shown; the click handler uses that emptiness as its state.
        final List<Stop> reversedStops = new ArrayList<>();

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mArrayAdapter.clear();
                if (reversedStops.size() != 0) {
                    reversedStops.clear();
                    mArrayAdapter.addAll(mLine.getStops());
                } else {
                    // Walks from the end. With stops A, B, C, i = 1 adds C, then B, then A.
                    for (int i = 1; i <= mLine.getStops().size(); i++){
                        reversedStops.add(mLine.getStops().get(mLine.getStops().size()-i));
                    }
                    mArrayAdapter.addAll(reversedStops);
                }
            }
        });

        return mFragment;
    }
}
