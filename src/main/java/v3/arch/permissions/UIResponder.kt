package v3.arch.permissions

/**
 * The answer of the rationale or permanently-denied UI, back to the hold fragment.
 */
interface UIResponder {

    /**
     * The hold delegate decides what each answer means, depending on which dialog is up.
     */
    fun onAccept(chain: Chain)

    fun onRefuse(chain: Chain)
}
