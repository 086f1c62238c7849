// Stand-in for skin-support's skin.support.widget.SkinCompatView (skin-support is not served
// here): a View whose applySkin() runs when the skin changes; subclasses re-read their colours.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.SkinCompatManager;

public class SkinCompatView extends View implements SkinCompatSupportable {

    public SkinCompatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SkinCompatManager.getInstance().addSkinView(this);
    }

    /**
     * Empty; real one reapplies background.
     */
    @Override
    public void applySkin() {
    }
}
