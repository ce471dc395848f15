/*
 * Wraps a nullable message and nullable login data; it is a plain class, so equality compares
 * references.
 */
package `in`.lastlocal.marriagemantra.models

class ExhibitorLoginModel (
    val message : String?,
    val data : ExhibitorLoginData?
)
