/*
 * Declares AppRepository, a class that has no members, fields or methods.
 */
package `in`.lastlocal.marriagemantra.ModelLayer

class AppRepository {

}
