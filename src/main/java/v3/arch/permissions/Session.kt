package v3.arch.permissions

/**
 * 一次权限访问的过程，他的内部绑定了权限访问的目标对象和请求进度，以及结果报告端机制
 */
data class Session(
    internal var sessionPort: PermissionPort,
    val target: ClientTarget,
    val chain: Chain,
    val grantedCall: ((Int, List<String>, Boolean) -> Unit)?,
    val deniedCall: ((Int, List<String>, List<String>) -> Unit)?,
    val finishCall: ((PermissionResult) -> Unit)?,
    val allowRationaleCall: ((Chain) -> Unit)?,
    val refuseRationaleCall: ((Chain) -> Unit)?,
    val block: (() -> Unit)?,
)
