package com.dorroto.sdk.amberadsdk.helper;

import android.content.res.Resources;

import com.dorroto.sdk.amberadsdk.feed.base.FeedMediaTemplate;

/**
 * Sizes of a feed template beyond its media.
 */
public class FeedSizeMeasure {
    /**
     * Height of one row of text under the media.
     */
    private static final int TEXT_ROW_HEIGHT_DP = 24;

    private FeedSizeMeasure() {
    }

    /**
     * Height in px of the template's text rows, one per level: level 2 gives 48 dp.
     */
    public static int getExtraSize(FeedMediaTemplate template) {
        // Uses the system density, not a context's. A negative level counts as zero. At density
        // 2.0, level 2 gives 48 dp, or 96 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(Math.max(template.level, 0) * TEXT_ROW_HEIGHT_DP * density);
    }
}
