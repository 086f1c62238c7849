// Stand-in for skin-support's androidx.appcompat.app.SkinAppCompatDelegateImpl (skin-support is
// not served here). It hands each activity one ordinary AppCompatDelegate; skinned colours come
// from SkinCompatResources and the skinnable views, not from the delegate.
package androidx.appcompat.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class SkinAppCompatDelegateImpl {

    private static final Map<Activity, WeakReference<AppCompatDelegate>> sDelegates = new WeakHashMap<>();

    /** The activity's delegate, made on the first call and the same on every later call. */
    public static synchronized AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        WeakReference<AppCompatDelegate> ref = sDelegates.get(activity);
        AppCompatDelegate delegate = ref == null ? null : ref.get();
        if (delegate == null) {
            delegate = AppCompatDelegate.create(activity, callback);
            sDelegates.put(activity, new WeakReference<>(delegate));
        }
        return delegate;
    }
}
