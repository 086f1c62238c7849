package com.dorroto.sdk.amberadsdk.ad.listener.core.extra;

/**
 * Something holding ad resources that its owner must release.
 */
public interface IResourceReference {
    /**
     * Releases the held resources; the owner calls it when done with them.
     */
    void destroy();
}
