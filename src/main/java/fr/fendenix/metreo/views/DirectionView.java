/*
 * Shows one direction of a schedule: the destination in upper case and the waiting time, in
 * minutes, for up to the next two passages. Times are seconds since midnight compared with the
 * current clock. When either shown passage is due or past, the view asks SchedulesService for a
 * fresh schedule and redraws from the same direction position.
 */
package fr.fendenix.metreo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.fendenix.metreo.R;
import fr.fendenix.metreo.helpers.OnResponse;
import fr.fendenix.metreo.helpers.SchedulesService;
import fr.fendenix.metreo.models.Schedule;

import java.util.Calendar;
import java.util.Date;

public class DirectionView extends FrameLayout {
    private Schedule mSchedule;
    private Schedule.Direction mDirection;

    private int mDirectionPosition;
    private TextView nextPassage;
    private TextView nextPassage2;

    private Context mContext;

    public DirectionView(Context context, Schedule schedule, int position) {
        super(context);

        mSchedule = schedule;
        mDirectionPosition = position;
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_direction, this, true);

        TextView directionName = findViewById(R.id.direction_name);
        nextPassage = findViewById(R.id.next_passage);
        nextPassage2 = findViewById(R.id.next_passage2);
        // position must be a valid index into the schedule's directions, or get throws.
        mDirection = schedule.getDirections().get(position);
        directionName.setText(mDirection.getDestination().toUpperCase());

        displayETA();
    }

    private void displayETA(){
        boolean refreshNeeded = false;

        // With no times both labels keep their layout text; with a single time only the first
        // label is set.
        if(mDirection.getTimes().size() > 0){

            int eta = convertSecondsToETA(mDirection.getTimes().get(0));


            // An eta of 0 or less means the passage is due or gone, so new data is fetched once
            // both labels are set.
            if(eta <= 0)
                refreshNeeded = true;

            nextPassage.setText(displayableETA(eta));
        }

        if(mDirection.getTimes().size() > 1){
            int eta = convertSecondsToETA(mDirection.getTimes().get(1));


            if(eta <= 0)
                refreshNeeded = true;

            nextPassage2.setText(displayableETA(eta));
        }

        if(refreshNeeded)
            refresh();
    }

    private int convertSecondsToETA(double seconds){
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int hourNow = cal.get(Calendar.HOUR_OF_DAY);

        // Entre minuit et 3h du matin, les horaires sont comptés au-delà de 24h
        if(hourNow < 3)
            hourNow += 24; // 24 + 3 = 27 ^^

        int minuteNow = cal.get(Calendar.MINUTE);
        int secondsNow = cal.get(Calendar.SECOND);

        double timestamp = hourNow*60*60 + minuteNow*60 + secondsNow;

        // The difference is cast to int before integer division, which truncates toward zero. At
        // 01:10:00 the timestamp is 90600, so a time of 91200 gives 600/60 = 10, and a time 59 s
        // earlier than now gives 0.
        return (int) (seconds - timestamp) / 60;
    }

    /**
     * The callback re-reads the direction at the same position; if the refreshed schedule no
     * longer has it, the times shown stay. If the times are still past, displayETA asks for
     * another refresh.
     */
    private void refresh(){
        SchedulesService.refresh(mContext, mSchedule, new OnResponse<Schedule>() {
            @Override
            public void doAction(Context context, Schedule response) {
                mSchedule = response;
                if (mDirectionPosition < mSchedule.getDirections().size()) {
                    mDirection = mSchedule.getDirections().get(mDirectionPosition);
                    displayETA();
                }
            }
        });
    }

    /**
     * Examples: 1 or less gives "< 1min !", 15 gives "15min", 61 gives "> 1h".
     */
    private String displayableETA(int eta) {
        if (eta <= 1){
            return "< 1min !";
        } else if (eta > 60){
            return "> 1h";
        } else {
            return eta + "min";
        }
    }
}
