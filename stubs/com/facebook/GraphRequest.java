// Stand-in for the Facebook SDK's com.facebook.GraphRequest, which is not served here: only the
// Callback type that AppEventsLogger.updateUserProperties takes (always given null here).
package com.facebook;

public final class GraphRequest {

    public interface Callback {
    }
}
