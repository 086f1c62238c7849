package com.dorroto.sdk.amberadsdk.ad.listener.core.extra;

/**
 * Marks an ad whose resources are released by the recycle manager once it is handed over after a
 * parallel load (methods 2 and 4).
 */
public interface IAdObserverOwner {
}
