/*
 * Feeds a grid with one plain TextView per passage time, showing the minutes left until that time,
 * such as "7 min". Times are seconds since midnight, counted past 24h in the small hours, and are
 * converted against the clock each time a cell is drawn.
 */
package fr.fendenix.metreo.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GridViewHoursAdapter extends BaseAdapter {

    Context mContext;
    List<Long> mTimes;

    public GridViewHoursAdapter(Context ctx, List<Long> l){
        mContext = ctx;
        mTimes = l;
    }

    @Override
    public int getCount() {
        return mTimes.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = new TextView(mContext);
        textView.setText(convertSecondsToETA(mTimes.get(i)) + " min");
        return textView;
    }

    private int convertSecondsToETA(double seconds){
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int hourNow = cal.get(Calendar.HOUR_OF_DAY);

        if(hourNow < 3)
            hourNow += 24;

        int minuteNow = cal.get(Calendar.MINUTE);
        int secondsNow = cal.get(Calendar.SECOND);

        double timestamp = hourNow*60*60 + minuteNow*60 + secondsNow;

        // Truncating integer division: 300 seconds ahead gives 5, and 90 seconds behind gives -1.
        return (int) (seconds - timestamp) / 60;
    }
}
