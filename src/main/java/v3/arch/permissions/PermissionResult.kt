/*
 * The outcome of a request, each carrying an integer data code.
 */
package v3.arch.permissions

enum class PermissionResult(val data: Int) {
    GRANTED(0),
    DENIED(1),
    PERMANENTLY_DENIED(2),
    ERROR(-1),
    IGNORE(3)
}
