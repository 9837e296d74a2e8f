package fr.fendenix.metreo.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * @Description Service for…
 * caching stops, lines and incident events
 */
public class CacheManager {
    public static final String sSharedPreferencesName = "METRO_DATA";
    private static final String sLastUpdate = "last_update";
    /**
     * One day in seconds (86400), the same unit as the stored timestamp.
     */
    private static final int sObsolete = 3600 * 24;
    /**
     * Only one callback is held. A second updateCache call before the first finishes replaces it,
     * and both completions then run the latest one.
     */
    private static OnComplete sCallback;

    /**
     * @Description Method allowing updating the cache
     * @param context context
     * @param callback callback
     */
    public static void updateCache(final Context context, OnComplete callback){
        sCallback = callback;
        // Lines load before traffic info because InfoTrafficService resolves each entry through
        // LinesService.getLine.
        if(isRefreshNeeded(context)) {
            StopsService.setInfos(context, new OnComplete() {
                @Override
                public void doAction(Context context) {
                    LinesService.setInfos(context, new OnComplete() {
                        @Override
                        public void doAction(Context context) {
                            InfoTrafficService.SetInfos(context, new OnComplete() {
                                @Override
                                public void doAction(Context context) {
                                    // The timestamp is saved only after all three loaders have
                                    // called back, so an interrupted refresh is tried again on the
                                    // next call.
                                    saveLastUpdateTime(context);
                                    executeInitialCallback(context);
                                }
                            });
                        }
                    });
                }
            });
        }
        else{
            // Stops and lines come from preferences synchronously; traffic info is always fetched
            // again.
            StopsService.extractStopsFromCache(context);
            LinesService.extractLinesFromCache(context);
            InfoTrafficService.SetInfos(context, new OnComplete() {
                @Override
                public void doAction(Context context) {
                    executeInitialCallback(context);
                }
            });
        }
    }

    /**
     * @Description Method allows you to save the last updating time
     * @param context context
     */
    private static void saveLastUpdateTime(Context context) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(sSharedPreferencesName, Context.MODE_PRIVATE).edit();
        // Seconds since the epoch.
        prefsEditor.putLong(sLastUpdate, new Date().getTime()/1000);
        prefsEditor.apply();
    }

    /**
     * @Description Method executing initial callback
     * @param context context
     */
    private static void executeInitialCallback(Context context){
        if(sCallback != null){
            sCallback.doAction(context);
        }
    }

    /**
     * @Description Method checks if the cache should be updated
     * @param context context
     * @return boolean
     */

    public static boolean isRefreshNeeded(Context context) {
        // Defaults to 0 when nothing is saved, so the first run always refreshes.
        long lastUpdate = context.getSharedPreferences(sSharedPreferencesName, Context.MODE_PRIVATE).getLong(sLastUpdate, 0);
        long timeNow = new Date().getTime()/1000;

        // Strictly greater: data exactly 86400 seconds old still counts as fresh.
        return timeNow - lastUpdate > sObsolete;
    }
}
