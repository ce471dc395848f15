/*
 * Holds app-wide settings readable everywhere but assignable only inside this class.
 */
package `in`.lastlocal.marriagemantra.constants

class Constant {

    companion object {

        const val isDebug: Boolean = false
        fun isDebug() = isDebug
        /**
         * A base_url system property, when set, replaces the built-in endpoint.
         */
        var base_url: String = System.getProperty("base_url") ?: "https://backend.example/sme/marriage_mantra/api/"
            private set

        var appName: String = "Marriage Mantra"
            private set

        var deviceType: String = "android"
            private set
    }
}
