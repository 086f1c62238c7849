// Stand-in for skin-support's skin.support.utils.SkinPreference (skin-support is not served
// here): the loaded skin's name ("" for the default theme), kept in SharedPreferences once
// SkinCompatManager.withoutActivity has run, else in memory only.
package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SkinPreference {

    private static final String KEY_SKIN_NAME = "skin-name";
    private static final SkinPreference INSTANCE = new SkinPreference();

    private SharedPreferences mPrefs;
    private String mSkinName = "";

    public static void init(Context context) {
        INSTANCE.mPrefs = context.getSharedPreferences("meta-data", Context.MODE_PRIVATE);
        INSTANCE.mSkinName = INSTANCE.mPrefs.getString(KEY_SKIN_NAME, "");
    }

    public static SkinPreference getInstance() {
        return INSTANCE;
    }

    public String getSkinName() {
        return mSkinName;
    }

    public void setSkinName(String skinName) {
        mSkinName = skinName;
        if (mPrefs != null) {
            mPrefs.edit().putString(KEY_SKIN_NAME, skinName).apply();
        }
    }
}
