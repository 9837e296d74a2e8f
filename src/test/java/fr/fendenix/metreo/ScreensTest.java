/*
 * Drives the app's screens through the UI as a user would: the lines presets, search with its
 * results and back stack across a recreate, a stop's lines and directions, a line's stop list and
 * its inversion, the stop-line pager with both directions, traffic info and events. Each test
 * launches MainActivity through AppStart, opens a screen from the drawer menu or by clicking shown
 * views, and reads texts back through adapters and view trees with the helpers here and in
 * AppTestCase. Where answers arrive asynchronously, the test polls until the views are filled
 * before asserting.
 */
package fr.fendenix.metreo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import host.AppStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScreensTest extends AppTestCase {

    /**
     * Runs the drawer item's action directly, without opening the drawer, and returns the fragment
     * that then fills the main container.
     */
    static Fragment open(MainActivity main, int menuItem) {
        ((NavigationView) main.findViewById(R.id.main_nav_view)).getMenu().performIdentifierAction(menuItem, 0);
        return shown(main);
    }

    /** What each row of the list shows, as its adapter builds it. */
    static List<String> rows(ListView list) {
        List<String> output = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so rows out of sight
            // are read too; newlines become spaces to keep one row per string.
            output.add(AppStart.text(adapter.getView(i, null, list)).trim().replace('\n', ' '));
        }
        return output;
    }

    static int lineMark(ListView list, int position) {
        ImageView mark = list.getAdapter().getView(position, null, list).findViewById(R.id.LineStopImage);
        // The drawable is identified by the resource it was created from, as Robolectric records
        // it.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void linesShowsIconsByTypeAndOpensALine() {
        MainActivity main = AppStart.launch(true);
        ViewGroup presets = open(main, R.id.menu_ligne).getView().findViewById(R.id.search_presets);
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < presets.getChildCount(); i++) {
            groups.add(AppStart.text(presets.getChildAt(i)).trim().replace('\n', ' '));
        }
        // Each child of the presets is one group of lines, with the trams A and B sharing one.
        assertEquals("[A B, C1, 40, 12, 62]", groups.toString());

        // The label's parent is the clickable tile.
        click((View) withText(presets, "A").get(0).getParent());
        // The line screen's title gives its two termini, one per line.
        assertEquals("Berriat\nÎle Verte", ((TextView) shown(main).getView().findViewById(R.id.LineListTitle)).getText().toString());
    }

    @Test
    public void searchListsStopsByLikenessAndOpensOne() {
        AppStart.launch(true);
        // A controller is kept so this activity can be recreated later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        EditText bar = main.findViewById(R.id.main_search_bar);
        // A full down, move and up touch on the bar opens the search screen.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        }
        View search = shown(main).getView();

        bar.setText("victor hugo");
        ListView results = search.findViewById(R.id.list_results);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_results).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_presets).getVisibility());
        // The first result shows the stop with its line names.
        assertEquals("VICTOR HUGO A C1 62", rows(results).get(0));

        // Clearing the query hides the results and brings the presets back.
        bar.setText("");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_presets).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_results).getVisibility());

        bar.setText("chavant");
        results.performItemClick(null, 0, 0);
        View stop = shown(main).getView();
        assertEquals("Chavant", ((TextView) stop.findViewById(R.id.AroundMeStopName)).getText().toString());

        // Turned, with the query restored in the bar, the phone keeps the stop; Back then goes back a screen a time, and leaves
        controller.recreate();
        main = controller.get();
        assertEquals("Chavant", ((TextView) shown(main).getView().findViewById(R.id.AroundMeStopName)).getText().toString());
        // Back steps from the stop to search, then to the around-me start screen, then finishes
        // the activity.
        main.onBackPressed();
        assertEquals(SearchFragment.class, shown(main).getClass());
        main.onBackPressed();
        assertEquals(AroundMeFragment.class, shown(main).getClass());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void stopScreenShowsEachLineWithItsDirectionsAndOpensOne() {
        MainActivity main = AppStart.launch(true);
        main.changeFragment(StopFragment.newInstance(fr.fendenix.metreo.helpers.StopsService.getStop("SEM_VHUGO")), true);
        View stop = shown(main).getView();
        String shown = AppStart.waitFor(() -> {
            // Times differ from run to run, so every form of ETA becomes one token; 12 tokens
            // split the text into 13 parts, meaning each of the six directions shows both its next
            // times.
            String text = AppStart.text(stop).replaceAll("(< 1min !|\\d+min|> 1h)", "ETA");
            return text.split("ETA", -1).length == 13 ? text : null;
        });
        assertEquals("Victor Hugo\nA\nBERRIAT\nETA\nETA\nÎLE VERTE\nETA\nETA\nC1\nLES ÉCRINS\nETA\nETA\nCAMPUS\nETA\nETA"
                + "\n62\nHÔTEL DE VILLE\nETA\nETA\nVICTOR HUGO\nETA\nETA\n", shown);

        // The direction name sits two levels below the clickable row.
        click((View) withText(stop, "CAMPUS").get(0).getParent().getParent());
        Fragment stopLine = shown(main);
        assertEquals("VICTOR HUGO", ((TextView) stopLine.getView().findViewById(R.id.StopLineName)).getText().toString());
        assertEquals("C1", AppStart.text(((ViewGroup) stopLine.getView().findViewById(R.id.StopLineHeader)).getChildAt(0)).trim());
        // The visible page, found by its user-visible hint, must be the clicked direction once the
        // pager's pages exist.
        View page = AppStart.waitFor(() -> {
            for (Fragment shownPage : stopLine.getChildFragmentManager().getFragments()) {
                if (shownPage.getUserVisibleHint()) return shownPage.getView();
            }
            return null;
        });
        assertEquals("CAMPUS", ((TextView) page.findViewById(R.id.StopLineTerminus)).getText().toString());
    }

    @Test
    public void lineScreenShowsStatusAndStopsInvertsAndOpensAStop() {
        MainActivity main = AppStart.launch(true);
        ViewGroup presets = open(main, R.id.menu_ligne).getView().findViewById(R.id.search_presets);
        click((View) withText(presets, "A").get(0).getParent());
        View line = shown(main).getView();
        assertEquals("A", AppStart.text(((ViewGroup) line.findViewById(R.id.LineListLinear)).getChildAt(0)).trim());
        ImageView status = line.findViewById(R.id.LineListStatus);
        // Line A carries a disrupted status, shown as an exclamation mark tinted red.
        assertEquals(R.drawable.ic_exclamation, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), status.getColorFilter());

        ListView stops = line.findViewById(R.id.LineList);
        assertEquals("[BERRIAT, GARE, ALSACE LORRAINE, VICTOR HUGO, SAINTE CLAIRE, NOTRE DAME, ÎLE VERTE]", rows(stops).toString());
        // First, middle and last rows get different marks, so the list draws the route as a line.
        assertEquals(R.drawable.ic_line_start, lineMark(stops, 0));
        assertEquals(R.drawable.ic_line_middle, lineMark(stops, 3));
        assertEquals(R.drawable.ic_line_end, lineMark(stops, 6));

        click(line.findViewById(R.id.invertButton));
        assertEquals("[ÎLE VERTE, NOTRE DAME, SAINTE CLAIRE, VICTOR HUGO, ALSACE LORRAINE, GARE, BERRIAT]", rows(stops).toString());
        click(line.findViewById(R.id.invertButton));
        assertEquals("BERRIAT", rows(stops).get(0));

        // Inverted again before clicking, so row 1 is NOTRE DAME, the second stop counting from
        // ÎLE VERTE.
        click(line.findViewById(R.id.invertButton));
        stops.performItemClick(null, 1, 0);
        assertEquals("NOTRE DAME", ((TextView) shown(main).getView().findViewById(R.id.StopLineName)).getText().toString());
    }

    @Test
    public void stopLineScreenShowsBothDirectionsAndOpensAnotherStop() {
        MainActivity main = AppStart.launch(true);
        StartTest.aroundMeLoaded(main);
        ViewGroup victorHugo = (ViewGroup) ((ViewGroup) main.findViewById(R.id.AroundMeStopList)).getChildAt(0);
        click((View) withText(victorHugo, "BERRIAT").get(0).getParent().getParent());
        Fragment stopLine = shown(main);
        assertEquals("A", AppStart.text(((ViewGroup) stopLine.getView().findViewById(R.id.StopLineHeader)).getChildAt(0)).trim());
        assertEquals("VICTOR HUGO", ((TextView) stopLine.getView().findViewById(R.id.StopLineName)).getText().toString());
        // Distance in metres, 66 as in the around-me list.
        assertEquals("66 mètres", ((TextView) stopLine.getView().findViewById(R.id.StopLineDistance)).getText().toString());

        ViewPager pager = stopLine.getView().findViewById(R.id.StopLinePager);
        // Waits until both direction pages exist and the second page's hour grid has its adapter.
        List<Fragment> pages = AppStart.waitFor(() -> stopLine.getChildFragmentManager().getFragments().size() == 2
                && ((GridView) pager.getChildAt(1).findViewById(R.id.StopLineHours)).getAdapter() != null
                ? stopLine.getChildFragmentManager().getFragments() : null);
        String[] termini = {"BERRIAT", "ÎLE VERTE"};
        for (int i = 0; i < 2; i++) {
            View page = pages.get(i).getView();
            assertEquals(termini[i], ((TextView) page.findViewById(R.id.StopLineTerminus)).getText().toString());
            GridView hours = page.findViewById(R.id.StopLineHours);
            assertTrue(hours.getAdapter().getCount() > 1);
            // Each hour cell shows a number of minutes followed by a newline.
            assertTrue(AppStart.text(hours.getAdapter().getView(0, null, hours)).matches("\\d+ min\n"));
        }
        ListView map = pages.get(1).getView().findViewById(R.id.StopLineMap);
        // The second page runs the route from the opposite terminus.
        assertEquals("[ÎLE VERTE, NOTRE DAME, SAINTE CLAIRE, VICTOR HUGO, ALSACE LORRAINE, GARE, BERRIAT]", rows(map).toString());
        TextView current = map.getAdapter().getView(3, null, map).findViewById(R.id.LineStopName);
        // Row 3 is the current stop, Victor Hugo, marked by a coloured background.
        assertEquals(Color.parseColor("#3376B8"), ((ColorDrawable) current.getBackground()).getColor());

        map.performItemClick(null, 1, 0);
        assertEquals("NOTRE DAME", ((TextView) shown(main).getView().findViewById(R.id.StopLineName)).getText().toString());
        main.onBackPressed();
        assertEquals("VICTOR HUGO", ((TextView) shown(main).getView().findViewById(R.id.StopLineName)).getText().toString());
        // After going back, only one fragment view is left in the container.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_fragment)).getChildCount());
    }

    @Test
    public void trafficInfoShowsEachLineStatus() {
        MainActivity main = AppStart.launch(true);
        ListView list = open(main, R.id.menu_trafficInfo).getView().findViewById(R.id.infoTrafficList);
        // Line A's disrupted status is the first row and is drawn in red.
        assertEquals("[A Service très perturbé, B Service normal, C1 Service normal, 40 Service normal, 12 Service normal]", rows(list).toString());
        TextView status = list.getAdapter().getView(0, null, list).findViewById(R.id.infoTrafficStatus);
        assertEquals(Color.RED, status.getCurrentTextColor());
    }

    @Test
    public void eventsListTheCurrentAndComingEventsOnceEachTime() {
        MainActivity main = AppStart.launch(true);
        // Opened twice, and each time every event must show once, not repeated on reopening.
        for (int i = 0; i < 2; i++) {
            ListView cards = open(main, R.id.menu_event).getView().findViewById(R.id.eventCards);
            List<String> events = AppStart.waitFor(() -> cards.getAdapter().getCount() > 0 ? rows(cards) : null);
            assertEquals("[Lignes A Travaux sur la voie : trafic interrompu entre Gare et Victor Hugo., "
                    + "Lignes C1, 12 Manifestation place Chavant : déviation des lignes C1 et 12.]", events.toString().replace("\n", " "));
        }
    }
}
