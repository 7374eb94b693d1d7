/*
 * Holds one lazily created, process-wide list of change callbacks. notifyListeners calls onChanged
 * on each registered listener in the order they were added, and every list operation locks the
 * instance.
 */
package com.cmcm.cmgame.home;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {
    private List<Listener> listeners = new ArrayList<>();

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void clear() {
        listeners.clear();
    }

    public synchronized void addListener(Listener listener) {
        // Null listeners and ones already in the list (by equals) are ignored, so registering
        // twice never causes a second onChanged call.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void notifyListeners() {
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    public interface Listener {
        void onChanged();
    }

    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call.
     */
    private static final class SingletonHolder {
        private static final ListenerRegistry INSTANCE = new ListenerRegistry();
    }
}
