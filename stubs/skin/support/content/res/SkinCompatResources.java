// Stand-in for skin-support's skin.support.content.res.SkinCompatResources (skin-support is not
// served here). While a skin is loaded (SkinPreference's name, e.g. "light") a colour or drawable
// comes from the same-type resource named "<name>_<skin>" when the app has one, else from the
// resource asked for.
package skin.support.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import skin.support.utils.SkinPreference;

public class SkinCompatResources {

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, skinId(context, resId));
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, skinId(context, resId));
    }

    private static int skinId(Context context, int resId) {
        String skin = SkinPreference.getInstance().getSkinName();
        if (skin == null || skin.isEmpty()) {
            return resId;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(res.getResourceEntryName(resId) + "_" + skin,
                res.getResourceTypeName(resId), res.getResourcePackageName(resId));
        return id != 0 ? id : resId;
    }
}
