package com.renrafen.lib.statistical;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans analytics events out to the registered channels by type. Types are bits (4 Firebase,
 * 16 Facebook): sendEvent reaches every channel whose type bit is in the given type, sendAllEvent
 * every channel of the default types.
 */
public class StatisticalManager {

    private static volatile StatisticalManager sInstance;

    /**
     * Copy-on-write, so a send that is iterating the channels is not disturbed by a channel added
     * meanwhile.
     */
    private final List<EventAble> mEventAbles = new CopyOnWriteArrayList<>();
    /**
     * This starts at 0, so sendAllEvent reaches no channel until addDefaultType is called. Adding
     * 4 and then 16 gives 20.
     */
    private volatile int mDefaultTypes;

    private StatisticalManager() {
    }

    public static StatisticalManager getInstance() {
        if (sInstance == null) {
            synchronized (StatisticalManager.class) {
                if (sInstance == null) {
                    sInstance = new StatisticalManager();
                }
            }
        }
        return sInstance;
    }

    public void addEventAble(EventAble eventAble) {
        if (!mEventAbles.contains(eventAble)) {
            mEventAbles.add(eventAble);
        }
    }

    public void addDefaultType(int type) {
        mDefaultTypes |= type;
    }

    public void sendAllEvent(Context context, String eventName) {
        sendEvent(context, mDefaultTypes, eventName, null);
    }

    public void sendAllEvent(Context context, String eventName, Map<String, String> values) {
        sendEvent(context, mDefaultTypes, eventName, values);
    }

    public void sendEvent(Context context, int type, String eventName, Map<String, String> values) {
        for (EventAble eventAble : mEventAbles) {
            // A type of 4 reaches only the Firebase channel; 20 reaches both.
            if ((eventAble.getEventType() & type) != 0) {
                eventAble.sendEvent(context, eventName, values);
            }
        }
    }
}
