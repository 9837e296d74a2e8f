/*
 * Turns search results into rows with the stop's name followed by a small icon for each line
 * serving it. Results are kept in the adapter's own list, which addAll replaces and which
 * getCount, getItem and getPosition read, so the getItem call in getView resolves against that
 * list.
 */
package fr.fendenix.metreo.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fendenix.metreo.R;
import fr.fendenix.metreo.models.Line;
import fr.fendenix.metreo.models.Stop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<Stop> {

    /**
     * Set at declaration so lookups on a fresh adapter see an empty list before the first addAll.
     */
    private List<Stop> mStops = new ArrayList<>();
    private Context mContext;

    public SearchResultAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
    }

    @Override
    public int getPosition(Stop item) {
        return mStops.indexOf(item);
    }

    @Override
    public int getCount() {
        return mStops.size();
    }

    @Override
    public Stop getItem(int position) {
        return mStops.get(position);
    }

    @Override
    public void addAll(@NonNull Collection<? extends Stop> collection) {
        mStops.clear();
        mStops.addAll(collection);

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.result_search_item, parent, false);

        TextView stopName = rowView.findViewById(R.id.search_result_text);
        Stop stopToShow = getItem(position);
        stopName.setText(stopToShow.getLibelle());

        LinearLayout lines = rowView.findViewById(R.id.search_result_lines);
        // Icons are appended in the order getLines returns them; a stop with no lines shows only
        // its name.
        for (Line l : stopToShow.getLines()) {
            lines.addView(l.getSmallIcon(mContext));
        }

        return rowView;
    }
}
