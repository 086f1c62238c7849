// Stand-in for skin-support's skin.support.app.SkinAppCompatViewInflater (skin-support is not served here). Only
// handed to SkinCompatManager.addInflater; views are inflated as usual.
package skin.support.app;

public class SkinAppCompatViewInflater {
}
