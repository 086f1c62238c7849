package arch.talent.permissions

import v3.arch.permissions.Chain

/**
 * Java-style rationale callbacks; see SessionBuilder.rationCallbacks.
 */
interface RationaleCallbacks {

    /**
     * The receiver gets the request's Chain with either answer.
     */
    fun onRationaleAccepted(chain: Chain)

    fun onRationaleDenied(chain: Chain)
}
