/*
 * Checks the main screen's navigation drawer: its tram and bus switches show and update the stored
 * preferences and filter the stops listed around the user, and the burger button opens a drawer
 * whose items open their screens and then close it. The StartTest helpers supply the loaded
 * around-me list, and AppTestCase's reset lets a test read back what was stored as a new process
 * would.
 */
package fr.fendenix.metreo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.Menu;

import fr.fendenix.metreo.helpers.PreferencesService;
import host.AppStart;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestCase {

    /**
     * The switches sit in the action views of the preferences submenu; the tests read index 0 as
     * the tram switch and 1 as the bus one.
     */
    static SwitchCompat toggle(MainActivity main, int index) {
        Menu menu = ((NavigationView) main.findViewById(R.id.main_nav_view)).getMenu();
        return menu.findItem(R.id.preferences_item).getSubMenu().getItem(index).getActionView().findViewById(R.id.switcher);
    }

    @Test
    public void drawerSwitchesShowTheStoredPreferences() {
        // Written before the activity is built, so the switches must take their state from storage
        // at creation; bus is left unset and shows on.
        RuntimeEnvironment.getApplication().getSharedPreferences("toggle_preferences", 0).edit().putBoolean("tram", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(toggle(main, 0).isChecked());
        assertTrue(toggle(main, 1).isChecked());
    }

    @Test
    public void tramAndBusSwitchesHideTheirLinesAndStopsAndAreKept() throws Exception {
        MainActivity main = AppStart.launch(true);
        StartTest.aroundMeLoaded(main);
        Menu menu = ((NavigationView) main.findViewById(R.id.main_nav_view)).getMenu();

        menu.performIdentifierAction(R.id.tram_toggle, 0);
        assertFalse(toggle(main, 0).isChecked());
        List<String> rows = StartTest.aroundMe(main);
        assertEquals("[Victor Hugo - 66m, Sainte Claire - 271m, Alsace Lorraine - 357m, Chavant - 388m]", titles(rows));
        // No row may hold A or B as a line of its own, so no tram line is left under any stop,
        // while C1 still shows at Victor Hugo.
        assertFalse(String.join("\n", rows).matches("(?s).*\\n[AB]\\n.*"));
        assertTrue(rows.get(0).contains("\nC1\n"));

        // One type always stays on
        menu.performIdentifierAction(R.id.bus_toggle, 0);
        assertTrue(toggle(main, 1).isChecked());

        // Tram is turned back on first, so that bus may then be turned off.
        menu.performIdentifierAction(R.id.tram_toggle, 0);
        menu.performIdentifierAction(R.id.bus_toggle, 0);
        assertFalse(toggle(main, 1).isChecked());
        assertEquals("[Victor Hugo - 66m, Sainte Claire - 271m, Alsace Lorraine - 357m, Notre Dame - 419m]", titles(StartTest.aroundMe(main)));

        // Static state is wiped as in a new process, so the values read next come from what the
        // switches stored, not from memory.
        newProcess();
        assertFalse(PreferencesService.getInstance(main).isBusVisible());
        assertTrue(PreferencesService.getInstance(main).isTramVisible());
    }

    static String titles(List<String> rows) {
        StringBuilder output = new StringBuilder();
        for (String row : rows) {
            // Keeps only the text before each row's first newline, the stop title with its
            // distance.
            output.append(output.length() == 0 ? "[" : ", ").append(row, 0, row.indexOf('\n'));
        }
        return output + "]";
    }

    @Test
    public void burgerOpensTheDrawerWhoseItemsOpenTheirScreens() {
        MainActivity main = AppStart.launch(true);
        DrawerLayout drawer = main.findViewById(R.id.mainLayout);
        // android.R.id.home is the toolbar's burger button.
        shadowOf(main).clickMenuItem(android.R.id.home);
        // The host draws no frames, so the drawer's slide is moved on as drawing would
        AppStart.waitFor(() -> {
            drawer.computeScroll();
            // The wait ends on a non-null result, so a drawer not yet open yields null rather than
            // false.
            return drawer.isDrawerOpen(Gravity.START) ? true : null;
        });

        Menu menu = ((NavigationView) main.findViewById(R.id.main_nav_view)).getMenu();
        // Items and screens pair up by index; the last item leads back to the start screen.
        int[] items = {R.id.menu_ligne, R.id.menu_trafficInfo, R.id.menu_event, R.id.menu_around};
        Class<?>[] screens = {SearchFragment.class, InfoTrafficFragment.class, EventFragment.class, AroundMeFragment.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i], shown(main).getClass());
            // Each item also closes the drawer, and the next item is tried only once it has slid
            // shut.
            AppStart.waitFor(() -> {
                drawer.computeScroll();
                return drawer.isDrawerOpen(Gravity.START) ? null : true;
            });
        }
    }
}
