/*
 * Tests the app's start-up end to end in Robolectric against the local transport API. It covers
 * the splash screen's animations and its download into the shared-preferences cache, reading that
 * cache on a later start, the Around me list of nearby stops, and the location-permission dialog.
 * aroundMe flattens each visible row of the stop list into text and replaces departure times with
 * "ETA", so the expected strings do not depend on the clock. aroundMeLoaded runs the main looper
 * until the list is complete. Each test starts through AppStart, which places the device at a
 * fixed point near the stops and grants or withholds location permission.
 */
package fr.fendenix.metreo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fendenix.metreo.helpers.CacheManager;
import host.AppStart;
import fr.fendenix.metreo.helpers.StopsService;
import fr.fendenix.metreo.models.Line;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestCase {

    /** The stop rows of Around me: name and distance, then each line with its next departures. */
    static List<String> aroundMe(MainActivity main) {
        LinearLayout list = main.findViewById(R.id.AroundMeStopList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
                // At each position the alternatives are tried left to right, so "< 1min !" becomes
                // one "ETA" rather than "< ETA !". For example "BERRIAT\n4min\n> 1h" becomes
                // "BERRIAT\nETA\nETA".
                rows.add(AppStart.text(list.getChildAt(i)).trim().replaceAll("(< 1min !|\\d+min|> 1h)", "ETA"));
            }
        }
        return rows;
    }

    static List<String> aroundMeLoaded(MainActivity main) {
        return AppStart.waitFor(() -> {
            List<String> rows = aroundMe(main);
            // Returning null keeps AppStart.waitFor running the looper, for at most 20 s. Five
            // rows matches the nearby stops expected below, and a row without "ETA" means its
            // departures have not come yet.
            return rows.size() == 5 && rows.stream().allMatch(r -> r.contains("ETA")) ? rows : null;
        });
    }

    @Test
    public void startDownloadsAndCachesThenOpensMain() {
        AppStart.device(true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The eight logos are looked up by resource name, from logo_metro_1 to logo_metro_8. Each
        // must have an animation set while the splash runs.
        for (int i = 1; i <= 8; i++) {
            View logo = splash.findViewById(splash.getResources().getIdentifier("logo_metro_" + i, "id", splash.getPackageName()));
            assertNotNull(logo.getAnimation());
        }
        MainActivity main = AppStart.main(splash);
        // The download is stored under the keys "STOPS" and "lines" of the app's cache
        // preferences. Right after that download no refresh is due.
        SharedPreferences cache = main.getSharedPreferences(CacheManager.sSharedPreferencesName, 0);
        assertTrue(cache.getString("STOPS", "").contains("VICTOR HUGO"));
        assertTrue(cache.getString("lines", "").contains("Berriat / Île Verte"));
        assertFalse(CacheManager.isRefreshNeeded(main));
        // The row gives the stop and its distance, then for each line its short name and both
        // direction names, each followed by two departures.
        assertEquals("Victor Hugo - 66m\nA\nBERRIAT\nETA\nETA\nÎLE VERTE\nETA\nETA\nC1\nLES ÉCRINS\nETA\nETA\nCAMPUS\nETA\nETA"
                + "\n62\nHÔTEL DE VILLE\nETA\nETA\nVICTOR HUGO\nETA\nETA", aroundMeLoaded(main).get(0));
    }

    @Test
    public void startAgainWithinADayReadsTheCacheAndShowsTheSame() throws Exception {
        // The first launch downloads the data. The second launch, after newProcess, must show the
        // same rows from the cache.
        List<String> first = aroundMeLoaded(AppStart.launch(true));
        newProcess();

        MainActivity again = AppStart.launch(true);
        assertEquals(first, aroundMeLoaded(again));
        List<String> lines = new ArrayList<>();
        // The stop's lines must be available again after the second start, in the order A, B, C1.
        for (Line l : StopsService.getStop("SEM_SCLAIRE").getLines()) {
            lines.add(l.getShortName());
        }
        assertEquals("[A, B, C1]", lines.toString());
    }

    @Test
    public void aroundMeListsNearbyStopsNearestFirst() {
        List<String> rows = aroundMeLoaded(AppStart.launch(true));
        List<String> titles = new ArrayList<>();
        for (String row : rows) {
            // The title of a row is its first line, the stop name and its distance in metres.
            titles.add(row.substring(0, row.indexOf('\n')));
        }
        assertEquals("[Victor Hugo - 66m, Sainte Claire - 271m, Alsace Lorraine - 357m, Chavant - 388m, Notre Dame - 419m]", titles.toString());
        // With permission granted, no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutPermissionADialogAsksForIt() {
        MainActivity main = AppStart.launch(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Localisation", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Without permission the list is not filled while the dialog is up.
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.AroundMeStopList)).getChildCount());

        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE));
        // The looper must run for the click to close the dialog.
        AppStart.runLooper();
        assertFalse(dialog.isShowing());
        // Refusing in the dialog asks the system for nothing.
        assertNull(shadowOf(main).getLastRequestedPermission());

        // A new start without permission shows the dialog again. Accepting it requests fine
        // location.
        MainActivity second = AppStart.launch(false);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppStart.runLooper();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(second).getLastRequestedPermission().requestedPermissions[0]);
    }
}
