package fr.fendenix.metreo.helpers;

/**
 * @Description Service for …
 * update list for notify event
 */
public interface Observer {
    /**
     * Carries no data; the observer must query the new state itself.
     */
    void update();
}
