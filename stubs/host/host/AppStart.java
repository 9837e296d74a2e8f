/*
 * The host's part of a start, in Robolectric (which stands in for the device): runs the web API
 * stand-in, points MetroMobiliteService at it, sets the device's last known location near the
 * network's stops, grants location permission, launches SplashScreenActivity as the launcher does,
 * runs the main looper while it downloads, follows its intent into MainActivity, then prints what
 * the main screen shows and saves a picture of it as target/main-screen.png.
 * Run it with the README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.fendenix.metreo.MainActivity;
import fr.fendenix.metreo.SplashScreenActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import transportapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    public static final double LATITUDE = 45.1900;
    public static final double LONGITUDE = 5.7250;
    private static ApiServer sServer;

    @Test
    public void start() throws Exception {
        MainActivity main = launch(true);
        View screen = main.getWindow().getDecorView();
        // Shown once the departures have come and the screen stays the same for a while
        System.out.println(waitFor(() -> {
            String before = text(screen);
            for (int i = 0; i < 10; i++) {
                runLooper();
            }
            return before.contains("min") && before.equals(text(screen)) ? before : null;
        }));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    /** The device with or without location permission; starts the app and returns its main screen. */
    public static MainActivity launch(boolean permission) {
        device(permission);
        return main(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
    }

    /** Places the device near the network's stops, with or without location permission. */
    public static void device(boolean permission) {
        serve();
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        if (permission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /** Runs the splash screen until it starts the main screen, and starts that. */
    public static MainActivity main(Activity splash) {
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        runLooper();
        return main;
    }

    /** Starts the API stand-in once for the whole run. */
    public static synchronized void serve() {
        if (sServer == null) {
            try {
                sServer = new ApiServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("metromobilite.url", sServer.getUrl());
        }
    }

    /** Runs the main looper until the value is there, for 20 seconds at most. */
    public static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20000;
        T result = value.get();
        while (result == null && System.currentTimeMillis() < end) {
            runLooper();
            result = value.get();
        }
        if (result == null) {
            throw new AssertionError("Nothing came within 20 s");
        }
        return result;
    }

    /** Runs what the main looper has due, after letting the network answer. */
    public static void runLooper() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The text of every shown TextView under the view, a line each. */
    public static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder output = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                output.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return output.toString();
    }
}
