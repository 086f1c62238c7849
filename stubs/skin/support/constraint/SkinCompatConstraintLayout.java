// Stand-in for skin-support's skin.support.constraint.SkinCompatConstraintLayout (skin-support is
// not served here): a ConstraintLayout whose applySkin() runs when the skin changes.
package skin.support.constraint;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import skin.support.SkinCompatManager;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatConstraintLayout extends ConstraintLayout implements SkinCompatSupportable {

    public SkinCompatConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        SkinCompatManager.getInstance().addSkinView(this);
    }

    /**
     * Empty here; real one reapplies its background.
     */
    @Override
    public void applySkin() {
    }
}
