/*
 * Shows the traffic notices held by InfoTrafficService in a list, reading them once when the view
 * is created.
 */
package fr.fendenix.metreo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.fendenix.metreo.helpers.InfoTrafficService;
import fr.fendenix.metreo.models.InfoTraffic;
import fr.fendenix.metreo.views.InfoTrafficAdapter;

import java.util.List;

public class InfoTrafficFragment extends Fragment {

    View mFragment;
    ListView mListView;
    List<InfoTraffic> mInfoTraffics;
    InfoTrafficAdapter mArrayAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragment = inflater.inflate(R.layout.fragment_infotraffic, container, false);
        mListView = mFragment.findViewById(R.id.infoTrafficList);
        mArrayAdapter = new InfoTrafficAdapter(getContext(), 0);
        mListView.setAdapter(mArrayAdapter);
        // Read with no callback, so the list holds whatever the service has at this moment; later
        // changes are not shown until the view is created again.
        mInfoTraffics = InfoTrafficService.getInfoTraffics();
        mArrayAdapter.addAll(mInfoTraffics);
        return mFragment;
    }


}
