// Stand-in for skin-support's skin.support.design.app.SkinMaterialViewInflater (skin-support is not served here). Only
// handed to SkinCompatManager.addInflater; views are inflated as usual.
package skin.support.design.app;

public class SkinMaterialViewInflater {
}
