package v3.arch.permissions

/**
 * One request's progress. Compared by identity, as it keys its session.
 */
class Chain(
    val permissions: Array<String>,
    val rationaleArgs: Arguments?,
    val permanentlyDeniedArgs: Arguments?,
    val maxRetryCount: Int,
    val maxRationaleCount: Int,
    val flag: Int,
    val strategy: RationalUIStrategy
) {
    /**
     * Requests made so far; a callback's request code is calls - 1.
     */
    var calls: Int = 0
        /**
         * HoldDelegate raises this before each request.
         */
        internal set

    /**
     * Rationale showings so far.
     */
    var rationales: Int = 0
        private set

    /**
     * Counted so that the strategy can cap how often the rationale shows.
     */
    fun rationale() {
        rationales++
    }
}
