// Stand-in for skin-support's skin.support.SkinCompatManager (skin-support is not served here).
// Only the built-in strategy is known: loading skin "light" makes SkinCompatResources answer with
// the "<name>_light" resources. The skin name is kept in SkinPreference, and every live
// SkinCompatView / SkinCompatConstraintLayout gets applySkin() when the skin changes.
package skin.support;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {

    private static final SkinCompatManager INSTANCE = new SkinCompatManager();

    private final List<Object> mInflaters = new ArrayList<>();
    private final Map<SkinCompatSupportable, Boolean> mSkinViews =
            Collections.synchronizedMap(new WeakHashMap<SkinCompatSupportable, Boolean>());

    public static SkinCompatManager withoutActivity(Application application) {
        SkinPreference.init(application);
        return INSTANCE;
    }

    public static SkinCompatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stored, never used here; real skin-support inflates views through them.
     */
    public SkinCompatManager addInflater(Object inflater) {
        mInflaters.add(inflater);
        return this;
    }

    /** Loads the skin stored in SkinPreference (none: the default theme). */
    public void loadSkin() {
        notifyUpdateSkin();
    }

    /**
     * Strategy ignored here; real skin-support picks its loader by it.
     */
    public void loadSkin(String skinName, int strategy) {
        SkinPreference.getInstance().setSkinName(skinName);
        notifyUpdateSkin();
    }

    public void restoreDefaultTheme() {
        SkinPreference.getInstance().setSkinName("");
        notifyUpdateSkin();
    }

    /** Called by the skinnable views when they are made; held weakly. */
    public void addSkinView(SkinCompatSupportable view) {
        mSkinViews.put(view, Boolean.TRUE);
    }

    private void notifyUpdateSkin() {
        List<SkinCompatSupportable> views;
        synchronized (mSkinViews) {
            views = new ArrayList<>(mSkinViews.keySet());
        }
        for (SkinCompatSupportable view : views) {
            view.applySkin();
        }
    }
}
