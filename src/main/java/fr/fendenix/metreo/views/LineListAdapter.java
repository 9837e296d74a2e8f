/*
 * Shows the stops of one line as a vertical route. Each row has the stop name and a marker image:
 * start for the first stop, end for the last and middle for the rest, all tinted with the line's
 * colour. The stops are held in the adapter's own list, which addAll replaces and which getCount,
 * getItem and getPosition read.
 */
package fr.fendenix.metreo.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.fendenix.metreo.R;
import fr.fendenix.metreo.models.Line;
import fr.fendenix.metreo.models.Stop;

import java.util.ArrayList;
import java.util.Collection;

public class LineListAdapter extends ArrayAdapter<Stop> {

    private final Context mContext;
    private final ArrayList<Stop> mStops;
    /**
     * Its getColor value is used as hex digits after a "#", so it must form a colour
     * Color.parseColor accepts; otherwise parseColor throws IllegalArgumentException while a row
     * is drawn.
     */
    private final Line mLine;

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

    public LineListAdapter(@NonNull Context context, int ressource, Line line) {
        super(context, ressource);
        mContext = context;
        mStops = new ArrayList<>();

        mLine = line;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent){
        // Rows are inflated fresh on each call, ignoring convertView.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.view_line_stop, parent, false);



        // récupérer les elements dans le layout
        TextView textViewStop = rowView.findViewById(R.id.LineStopName);
        ImageView imageViewStop = rowView.findViewById(R.id.LineStopImage);

        // modifier les textes
        String stopName = mStops.get(position).getLibelle();
        textViewStop.setText(stopName);

        // modifier les images
        if(position == 0) {
            imageViewStop.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_line_start));
            imageViewStop.setColorFilter(Color.parseColor("#"+mLine.getColor()));
        }
        else if(position == mStops.size() - 1) {
            imageViewStop.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_line_end));
            imageViewStop.setColorFilter(Color.parseColor("#"+mLine.getColor()));
        }
        else {
            imageViewStop.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_line_middle));
            imageViewStop.setColorFilter(Color.parseColor("#"+mLine.getColor()));
        }

        return rowView;
    }

    /**
     * Replaces rather than appends, then redraws; an empty collection clears the route.
     */
    public void addAll (@NonNull Collection<? extends Stop> collection) {
        mStops.clear();
        mStops.addAll(collection);

        notifyDataSetChanged();
    }
}
