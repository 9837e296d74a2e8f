/*
 * Declares one method through which an implementer supplies an Android Context.
 */
package fr.fendenix.metreo.helpers;

import android.content.Context;

public interface ContextProvider {
    public Context getContext();
}
