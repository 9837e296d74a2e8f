/*
 * Shows the events from EventService as cards in a list. The adapter starts empty and is attached
 * at once. EventService.SetInfos gets a completion callback, and only when it fires are the events
 * read with getEvents and added to the adapter, which refreshes the list.
 */
package fr.fendenix.metreo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fr.fendenix.metreo.helpers.EventService;
import fr.fendenix.metreo.helpers.OnComplete;
import fr.fendenix.metreo.models.Event;
import fr.fendenix.metreo.views.EventAdapter;

import java.util.List;

public class EventFragment extends Fragment {

    View mFragment;
    TextView mTextViewTitle;
    ListView mListView;
    List<Event> mEvents;
    EventAdapter mArrayAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFragment = inflater.inflate(R.layout.fragment_event, container, false);
        mTextViewTitle = mFragment.findViewById(R.id.eventTitle);
        mListView = mFragment.findViewById(R.id.eventCards);
        mArrayAdapter = new EventAdapter(getContext(), 0);
        mListView.setAdapter(mArrayAdapter);
        mTextViewTitle.setText("test");
        // getEvents is read inside the callback, after SetInfos reports completion, rather than
        // straight away.
        EventService.SetInfos(getContext(), new OnComplete() {
            @Override
            public void doAction(Context context) {
                mEvents = EventService.getEvents();
                mArrayAdapter.addAll(mEvents);
            }
        });

        return mFragment;
    }
}
