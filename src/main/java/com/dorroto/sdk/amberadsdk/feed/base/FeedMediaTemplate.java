package com.dorroto.sdk.amberadsdk.feed.base;

/**
 * Layout template of a feed ad: the media's height / width ratio, and a level (a higher level
 * adds rows of text under the media).
 */
public class FeedMediaTemplate {
    public final int level;
    /**
     * Height divided by width: 0.5 gives media half as tall as wide.
     */
    public final float ratio;

    public FeedMediaTemplate(int level, float ratio) {
        this.level = level;
        this.ratio = ratio;
    }
}
