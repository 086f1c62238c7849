package v3.arch.permissions

/**
 * The global settings: the registered ports, the UI and the rationale strategy.
 */
class DefaultProfiles {

    /**
     * Read and frozen by the client on first use.
     */
    internal val ports = mutableListOf<PermissionPort>()

    val uiFactory = UIProfile()

    /**
     * By default the rationale shows at most Chain.maxRationaleCount times.
     */
    var globalRationalStrategy: RationalUIStrategy = object : RationalUIStrategy {
        // Only the rationale count matters here; calls is not used.
        override fun shouldRational(chain: Chain, calls: Int, rationales: Int): Boolean =
            rationales < chain.maxRationaleCount
    }

    /**
     * Configures the registered port implementation with this name, if any.
     */
    fun setPort(name: String, block: (PermissionPortImpl) -> Unit) {
        // Only PermissionPortImpl ports have a name. An unknown name does nothing.
        ports.filterIsInstance<PermissionPortImpl>().firstOrNull { it.name == name }?.let(block)
    }

    fun newPort(port: PermissionPortImpl) {
        ports.add(port)
    }
}
