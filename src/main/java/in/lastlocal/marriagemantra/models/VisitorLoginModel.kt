/*
 * Pairs a message with optional login data; either may be null.
 */
package `in`.lastlocal.marriagemantra.models

data class VisitorLoginModel(val message: String?, val data: VisitorLoginData?)
