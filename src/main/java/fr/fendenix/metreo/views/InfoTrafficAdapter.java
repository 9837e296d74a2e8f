/*
 * Lists traffic notices, one row per InfoTraffic, each with a text status and the icon of the
 * affected line placed first in the row's line layout. The status comes from the last code in the
 * item's nsv_id list, mapped to a label and, for codes 1, 2, 3 and 5, a text colour. Items are
 * kept in the adapter's own list, which addAll replaces and every lookup reads.
 */
package fr.fendenix.metreo.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fendenix.metreo.R;
import fr.fendenix.metreo.models.InfoTraffic;

import java.util.ArrayList;
import java.util.Collection;

public class InfoTrafficAdapter extends ArrayAdapter<InfoTraffic> {

    private final Context mContext;
    private ArrayList<InfoTraffic> mInfoTraffics;
    /**
     * These fields hold the widgets and strings of the row most recently built by getView;
     * getStatus colours whatever infoTrafficStatus points to at the time.
     */
    TextView infoTrafficStatus;
    LinearLayout infoTrafficLine;
    TextView infoTrafficLastUpdate;
    String status;
    String lastUpdate;

    public InfoTrafficAdapter(@NonNull Context context, int ressource) {
        super(context, ressource);
        mContext = context;
        mInfoTraffics = new ArrayList<>();
    }

    @Override
    public int getPosition(InfoTraffic item) {
        return mInfoTraffics.indexOf(item);
    }

    @Override
    public int getCount() {
        return mInfoTraffics.size();
    }

    @Override
    public InfoTraffic getItem(int position) {
        return mInfoTraffics.get(position);
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.view_infotraffic, parent, false);

        // récupérer les elements dans le layout
        infoTrafficStatus = rowView.findViewById(R.id.infoTrafficStatus);
        infoTrafficLine = rowView.findViewById(R.id.infoTrafficLine);

        status = getStatus(position);

        infoTrafficStatus.setText(status);

        Log.d("ligneId :", mInfoTraffics.get(position).getId());

        // Index 0 puts the line icon before any children the layout already has.
        infoTrafficLine.addView(mInfoTraffics.get(position).getLine().getIcon(mContext),0);

        return rowView;
    }

    public void addAll (@NonNull Collection<? extends InfoTraffic> collection) {
        mInfoTraffics.clear();
        mInfoTraffics.addAll(collection);

        notifyDataSetChanged();
    }

    private String getStatus(int position){
        String status;

        //Dernier element
        int idStatus = mInfoTraffics.get(position).getNsv_id().get(mInfoTraffics.get(position).getNsv_id().size() - 1);

        // Codes 1, 2, 3 and 5 set both label and colour; 0 and any other code, such as 4, only set
        // a label and leave the text colour from the layout.
        switch(idStatus) {
            case 0:
                status = "n.c.";
                break;
            case 1:
                status = "Service normal";
                infoTrafficStatus.setTextColor(Color.WHITE);
                break;
            case 2:
                status = "Service perturbé";
                infoTrafficStatus.setTextColor(Color.YELLOW);
                break;
            case 3:
                status = "Service très perturbé";
                infoTrafficStatus.setTextColor(Color.RED);
                break;
            case 5:
                status = "Hors horaire de service";
                infoTrafficStatus.setTextColor(Color.LTGRAY);
                break;

            default:
                status = "n.c";
                break;
        }

        return  status;
    }
}
