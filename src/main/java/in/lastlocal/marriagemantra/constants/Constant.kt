package `in`.lastlocal.marriagemantra.constants

class Constant {

    companion object {

        val isDebug: Boolean = false
        /**
         * Private setters mean only this companion can reassign these values.
         */
        var base_url: String = "https://backend.example/sme/marriage_mantra/api/"
            private set

        var appName: String = "Marriage Mantra"
            private set

        var deviceType: String = "android"
            private set
    }
}
