package v3.arch.permissions

/**
 * Decides whether the rationale UI shows before a request.
 */
interface RationalUIStrategy {
    /**
     * calls and rationales are the chain's counts before the coming request.
     */
    fun shouldRational(chain: Chain, calls: Int, rationales: Int): Boolean
}
