package com.dorroto.sdk.amberadsdk.business;

import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Watches every requested ad and destroys it once it is no longer wanted (replaced, failed, or
 * closed); an ad is destroyed here at most once.
 */
public class AdResourceRecycleManager {
    /**
     * Created eagerly, so every caller shares one watch set from class load on.
     */
    private static final AdResourceRecycleManager sInstance = new AdResourceRecycleManager();

    /**
     * Weak, so an ad nobody holds any more is not kept alive by the watch.
     */
    private final Set<IAd> mWatchingAds = Collections.newSetFromMap(new WeakHashMap<IAd, Boolean>());

    private AdResourceRecycleManager() {
    }

    public static AdResourceRecycleManager getInstance() {
        return sInstance;
    }

    /**
     * A null ad is ignored. Adding an ad already watched changes nothing, since the set keeps it
     * once.
     */
    public synchronized void addWatching(IAd ad) {
        if (ad != null) {
            mWatchingAds.add(ad);
        }
    }

    /**
     * reason: 1 replaced or failed, 2 loaded under load method 2 or 4, 3 closed. A null ad, or one
     * not watched (never requested, or destroyed already), is left alone.
     */
    public void destroy(IAd ad, int reason) {
        // The check and the removal happen under one lock, so only one of two racing calls gets
        // past it. ad.destroy() then runs outside the lock.
        synchronized (this) {
            if (ad == null || !mWatchingAds.remove(ad)) {
                return;
            }
        }
        AmberAdLog.v(String.format("AdResourceRecycleManager destroy (reason %d) # %s", reason,
                ad.getAdPlatformName()));
        ad.destroy();
    }
}
