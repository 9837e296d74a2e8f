/*
 * Base for the app's Robolectric tests. Before each test it replaces, by reflection, the static
 * caches of the stop, line, traffic, event and schedule services, the preferences singleton and
 * the cache callback, then calls AppStart.serve; after each test it cancels every request left on
 * the shared Volley queue. Subclasses also get helpers to read the fragment in the main container,
 * find views by exact text and click a view.
 */
package fr.fendenix.metreo;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.RequestQueue;
import android.view.ViewGroup;

import fr.fendenix.metreo.helpers.CacheManager;
import host.AppStart;
import fr.fendenix.metreo.helpers.EventService;
import fr.fendenix.metreo.helpers.InfoTrafficService;
import fr.fendenix.metreo.helpers.LinesService;
import fr.fendenix.metreo.helpers.MetroMobiliteService;
import fr.fendenix.metreo.helpers.PreferencesService;
import fr.fendenix.metreo.helpers.SchedulesService;
import fr.fendenix.metreo.helpers.StopsService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts as a new process would: the app's services hold nothing yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Fields are swapped for new empty values rather than cleared, so lists a previous test still
     * holds are untouched; MainActivityTest calls this again mid-test to see what survives in
     * stored preferences.
     */
    @Before
    public void newProcess() throws Exception {
        set(StopsService.class, "mStops", new HashMap<>());
        set(LinesService.class, "mLines", new ArrayList<>());
        set(InfoTrafficService.class, "sInfoTraffics", new ArrayList<>());
        set(EventService.class, "sEvents", new ArrayList<>());
        set(SchedulesService.class, "cachedSchedules", new ArrayList<>());
        set(PreferencesService.class, "instance", null);
        set(CacheManager.class, "sCallback", null);
        AppStart.serve();
    }

    /** Requests still running belong to the test that made them. */
    @After
    public void cancelRequests() throws Exception {
        Field queue = MetroMobiliteService.class.getDeclaredField("sQueue");
        queue.setAccessible(true);
        // The queue exists only once some request has been made; the predicate accepting every
        // request cancels all of them, so late answers never land in the next test's fresh state.
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).cancelAll(request -> true);
        }
    }

    /**
     * Only for static fields: the null target given to Field.set makes it fail on an instance
     * field.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The screen shown in the main container, once its transaction has run. */
    static Fragment shown(MainActivity main) {
        AppStart.runLooper();
        // Looked up by container id, so this is whichever fragment was added or replaced there
        // last.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** The views under the view that show this text. */
    static List<View> withText(View view, String text) {
        List<View> output = new ArrayList<>();
        // The whole text must match exactly, so a label inside a longer text is not found; a view
        // is checked before its children, giving depth-first order.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
            output.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                output.addAll(withText(((ViewGroup) view).getChildAt(i), text));
            }
        }
        return output;
    }

    static void click(View view) {
        // The checked click fails the test when the view is not shown or not enabled, rather than
        // clicking it anyway.
        shadowOf(view).checkedPerformClick();
    }
}
