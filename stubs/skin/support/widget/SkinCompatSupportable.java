// Stand-in for skin-support's skin.support.widget.SkinCompatSupportable (skin-support is not
// served here): a view that SkinCompatManager tells about a skin change.
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
