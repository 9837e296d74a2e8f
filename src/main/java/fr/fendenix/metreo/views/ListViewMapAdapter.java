/*
 * Draws a line's stops as a route with the current stop highlighted. Markers are start, end or
 * middle by position, and their colour depends on where the row sits relative to the given stop.
 * Stops before it get the line colour, stops after it light gray. The stop itself is inverted,
 * with text colour on a line-coloured background for both marker and name.
 */
package fr.fendenix.metreo.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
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

public class ListViewMapAdapter extends ArrayAdapter<Stop> {

    private final Context mContext;
    private final ArrayList<Stop> mStops;
    private final Stop mStop;
    private final Line mLine;
    private final int mIndex;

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

    public ListViewMapAdapter(@NonNull Context context, int ressource, int index, Line line, Stop stop) {
        super(context, ressource);
        mContext = context;
        mLine = line;
        mIndex = index;
        mStop = stop;
        mStops = new ArrayList<>();
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent){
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
        }
        else if(position == mStops.size() - 1) {
            imageViewStop.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_line_end));
        }
        else {
            imageViewStop.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_line_middle));
        }

        // Modifier la couleur
        if(position < mStops.indexOf(mStop)) {
            imageViewStop.setColorFilter(Color.parseColor("#" + mLine.getColor()));
        }
        else if (position > mStops.indexOf(mStop)) {
            imageViewStop.setColorFilter(ResourcesCompat.getColor(mContext.getResources(), R.color.lightGray, null));
        } else {
            // Both getColor and getTextColor are read as hex digits after "#"; Color.parseColor
            // throws IllegalArgumentException on anything it cannot parse.
            imageViewStop.setColorFilter(Color.parseColor("#" + mLine.getTextColor()));
            imageViewStop.setBackgroundColor(Color.parseColor("#" + mLine.getColor()));

            textViewStop.setBackgroundColor(Color.parseColor("#" + mLine.getColor()));
            textViewStop.setTextColor(Color.parseColor("#" + mLine.getTextColor()));
        }

        return rowView;
    }

    public void addAll (@NonNull Collection<? extends Stop> collection) {
        mStops.clear();
        mStops.addAll(collection);

        notifyDataSetChanged();
    }
}
