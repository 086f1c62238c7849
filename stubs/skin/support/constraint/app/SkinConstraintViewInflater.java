// Stand-in for skin-support's skin.support.constraint.app.SkinConstraintViewInflater (skin-support is not served here). Only
// handed to SkinCompatManager.addInflater; views are inflated as usual.
package skin.support.constraint.app;

public class SkinConstraintViewInflater {
}
