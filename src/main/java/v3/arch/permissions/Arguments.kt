package v3.arch.permissions

/**
 * Texts and theme of the rationale or permanently-denied dialog; null texts use the defaults.
 */
class Arguments {
    var title: String? = null
    var description: String? = null
    var positive: String? = null
    var negative: String? = null
    /**
     * 0 lets AlertDialog.Builder take the activity's default dialog theme.
     */
    var theme: Int = 0
}
