package v3.arch.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * What carries a request out: asks the system for permissions and opens settings pages for a
 * result. Java, so subclasses may override requestPermission with Array<String> or
 * Array<out String>, and Kotlin callers may read packageName or call getPackageName().
 */
public abstract class HolderTarget {

    private final Activity activity;
    private final Context context;

    public HolderTarget(Activity activity) {
        // No fallback context, so getContext is the activity alone.
        this(activity, null);
    }

    /**
     * The context is used when there is no activity.
     */
    public HolderTarget(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public Context getContext() {
        // The activity wins. When both are null, the result is null and getPackageName returns
        // null.
        return activity != null ? activity : context;
    }

    public String getPackageName() {
        Context c = getContext();
        return c == null ? null : c.getPackageName();
    }

    public abstract void requestPermission(String[] permissions, int code);

    public abstract void startActivityForResult(Intent intent, int code);
}
