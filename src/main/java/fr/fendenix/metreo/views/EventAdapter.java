/*
 * Adapts a list of Event objects to ListView rows, each showing the event's line-and-stop list as
 * title and its text as body. Items live in the adapter's own list, which getCount, getItem and
 * getPosition read instead of ArrayAdapter's storage, so addAll is the way to load data.
 */
package fr.fendenix.metreo.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.fendenix.metreo.R;
import fr.fendenix.metreo.models.Event;

import java.util.ArrayList;
import java.util.Collection;

public class EventAdapter extends ArrayAdapter<Event> {

    private final Context mContext;
    /**
     * Backing list for every lookup, replaced wholesale by addAll.
     */
    private final ArrayList<Event> mEvents;

    @Override
    public int getPosition(Event item) {
        return mEvents.indexOf(item);
    }

    @Override
    public int getCount() {
        return mEvents.size();
    }

    @Override
    public Event getItem(int position) {
        return mEvents.get(position);
    }

    public EventAdapter(@NonNull Context context, int ressource) {
        super(context, ressource);
        mContext = context;
        mEvents = new ArrayList<>();
    }

    /**
     * A new row is inflated on each call; convertView is not reused.
     */
    @Override
    public View getView (int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.view_event, parent, false);

        // récupérer les elements dans le layout
        TextView textViewTitle = rowView.findViewById(R.id.eventCardViewTitle);
        TextView textViewBody = rowView.findViewById(R.id.eventCardViewBody);

        // modifier les textes
        textViewTitle.setText(mEvents.get(position).getListeLigneArret());
        textViewBody.setText(mEvents.get(position).getTexte());

        return rowView;
    }

    /**
     * Replaces the contents rather than appending, then asks attached views to redraw; an empty
     * collection clears the list.
     */
    @Override
    public void addAll(@NonNull Collection<? extends Event> collection) {
        mEvents.clear();
        mEvents.addAll(collection);

        notifyDataSetChanged();
    }
}
