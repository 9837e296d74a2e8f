package fr.fendenix.metreo.helpers;

import android.content.Context;

/**
 * @Description Service for callback, the HTTP requests are asynchronous,
 * declare T type objects (Schedule)
 */
public interface OnResponse<T> {
    /**
     * Receives the parsed result of an asynchronous request together with the context.
     */
    void doAction(Context context, T response);

}
