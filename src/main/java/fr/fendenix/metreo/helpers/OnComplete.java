package fr.fendenix.metreo.helpers;

import android.content.Context;

/**
 * @Description Service for callback, the HTTP requests are asynchronous
 */
public interface OnComplete {
    /**
     * Runs once the asynchronous work finishes, with the context passed along.
     */
    void doAction(Context context);
}
