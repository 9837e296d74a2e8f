/*
 * Supplies a pager with exactly two pages, each a StopLineDirectionFragment for the same line and
 * stop, with the page position passed as the fragment's first argument.
 */
package fr.fendenix.metreo.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fr.fendenix.metreo.StopLineDirectionFragment;
import fr.fendenix.metreo.models.Line;
import fr.fendenix.metreo.models.Stop;

public class StopLinePageAdapter extends FragmentPagerAdapter {

    Context mContext;

    Line mLine;
    Stop mStop;

    public StopLinePageAdapter(FragmentManager mgr, Line line, Stop stop) {
        super(mgr);

        mLine = line;
        mStop = stop;
    }

    @Override
    public Fragment getItem(int i) {
        return StopLineDirectionFragment.newInstance(i, mLine, mStop);
    }

    @Override
    public int getCount() {
        // Fixed at two, so positions 0 and 1 are the only ones getItem receives.
        return 2;
    }

}
