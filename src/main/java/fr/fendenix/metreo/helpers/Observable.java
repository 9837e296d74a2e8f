package fr.fendenix.metreo.helpers;

/**
 * @Description Service for…
 * adding or removing observers
 */
public interface Observable {
    /**
     * Each observer registered here gets update() every time notifyObservers runs.
     */
    void subscribe(Observer observer);

    void unsubscribe(Observer observer);

    void notifyObservers();
}
