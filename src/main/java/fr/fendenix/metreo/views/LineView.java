/*
 * Row for one line at one stop. It loads the schedule for that line and stop, then adds the line
 * icon and one clickable DirectionView per direction. Clicking a direction opens a
 * StopLineFragment for the line, stop, distance and that direction index through the hosting
 * MainActivity.
 */
package fr.fendenix.metreo.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fr.fendenix.metreo.MainActivity;
import fr.fendenix.metreo.R;
import fr.fendenix.metreo.StopLineFragment;
import fr.fendenix.metreo.helpers.OnResponse;
import fr.fendenix.metreo.helpers.SchedulesService;
import fr.fendenix.metreo.models.Line;
import fr.fendenix.metreo.models.Schedule;
import fr.fendenix.metreo.models.Stop;

public class LineView extends FrameLayout {
    Stop mStop;
    Line mLine;

    public LineView(final Context context, Stop stop, final Line line, final LinearLayout list, final double stopDistance) {
        super(context);

        mStop = stop;
        mLine = line;
        LayoutInflater.from(context).inflate(R.layout.view_line, this, true);
        final LinearLayout directionsList = findViewById(R.id.AroundMeDirectionsList);
        // The inflated layout starts empty; the icon and directions appear only when this callback
        // runs.
        SchedulesService.getSchedules(context, mStop, mLine, new OnResponse<Schedule>() {
            @Override
            public void doAction(Context c, Schedule response) {
                // With no directions the row removes itself from the parent list; the icon is
                // still added to the detached view afterwards.
                if(response.getDirections().size() == 0)
                    list.removeView(LineView.this);

                LineView.this.addView(mLine.getIcon(c), 0);

                for (int i = 0; i < response.getDirections().size(); i++) {
                    // A final copy of the loop counter gives each click listener its own direction
                    // index.
                    final int index = i;
                    DirectionView aroundMeDirectionView = new DirectionView(c, response, i);
                    aroundMeDirectionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StopLineFragment stopLineFragment = new StopLineFragment();
                            ((MainActivity)getActivity()).changeFragment(stopLineFragment.newInstance(mLine, mStop, stopDistance, index), true);
                        }
                    });
                    directionsList.addView(aroundMeDirectionView);
                }
            }
        });
    }

    /**
     * Walks down the chain of ContextWrapper base contexts until it finds an Activity, returning
     * null if the chain ends without one; the click handler casts the result to MainActivity.
     */
    private Activity getActivity(){
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
}
