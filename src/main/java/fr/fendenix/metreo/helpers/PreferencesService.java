/*
 * Keeps tram and bus visibility switches in one shared instance, saves them to private shared
 * preferences and calls each subscribed observer after a change. Both default to true, and the
 * setters never turn off the last visible one.
 */
package fr.fendenix.metreo.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description Service for…
 * saving, loading, modification of preferences
 */
public class PreferencesService implements Observable{

    private boolean mTramVisible, mBusVisible;
    private SharedPreferences mSharedPreferences;
    private static PreferencesService instance;
    private List<Observer> mObservers = new ArrayList<>();

    private static final String PREF_NAME = "toggle_preferences";
    private static final String PREF_TRAM = "tram";
    private static final String PREF_BUS = "bus";

    private PreferencesService(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mTramVisible = mSharedPreferences.getBoolean(PREF_TRAM, true);
        mBusVisible = mSharedPreferences.getBoolean(PREF_BUS, true);
        // No observer can have subscribed yet, so this reaches nobody.
        notifyObservers();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static PreferencesService getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesService(context);
        }
        return instance;
    }

    public boolean isTramVisible() {
        return mTramVisible;
    }

    public void setTramVisible(boolean visible) {
        // With bus already hidden, setTramVisible(false) returns without saving or notifying.
        if (!visible && !mBusVisible) {
            return;
        }
        mTramVisible = visible;
        mSharedPreferences.edit().putBoolean(PREF_TRAM, visible).apply();
        notifyObservers();
    }


    public boolean isBusVisible() {
        return mBusVisible;
    }

    public void setBusVisible(boolean visible) {
        if (!visible && !mTramVisible) {
            return;
        }
        mBusVisible = visible;
        mSharedPreferences.edit().putBoolean(PREF_BUS, visible).apply();
        notifyObservers();
    }

    @Override
    public void subscribe(Observer obs) {
        // Duplicates are kept, so an observer subscribed twice is updated twice; unsubscribe
        // removes one occurrence.
        mObservers.add(obs);
    }

    @Override
    public void unsubscribe(Observer obs) {
        mObservers.remove(obs);
    }

    @Override
    public void notifyObservers() {
        // Runs synchronously on the caller's thread, in subscription order.
        for (Observer obs : mObservers) {
            obs.update();
        }
    }
}
