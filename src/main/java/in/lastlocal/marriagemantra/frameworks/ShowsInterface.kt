/*
 * Declares one method that gives implementers an Android Bundle to show.
 */
package `in`.lastlocal.marriagemantra.frameworks

import android.os.Bundle

interface ShowsInterface {
    fun showData(bundle: Bundle)
}
