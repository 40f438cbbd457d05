/*
 * Lazily created singleton. notifyObservers writes on the caller's thread, one add per message,
 * and this class filters nothing, so a repeated event is stored again.
 */
package com.velvonex.core.server.observer;

import com.velvonex.core.db.AnalysisEventDao;

/**
 * Records every event as one row of the analysis table, which AnalysisService uploads later.
 */
public class ObserverManager {

    private static ObserverManager sInstance;

    private ObserverManager() {
    }

    public static synchronized ObserverManager getInstance() {
        if (sInstance == null) {
            sInstance = new ObserverManager();
        }
        return sInstance;
    }

    public void notifyObservers(EventMessage message) {
        // The DAO gets the application context, whatever kind of context the message carried.
        AnalysisEventDao.getInstance(message.getContext().getApplicationContext()).add(message.getEvent());
    }
}
