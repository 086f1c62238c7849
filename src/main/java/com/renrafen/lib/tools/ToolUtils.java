package com.renrafen.lib.tools;

import android.content.Context;

public class ToolUtils {

    /**
     * dp to whole pixels for the context's display density, rounded.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to nearest: 10 dp at density 2.625 is
        // 26.25, giving 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
