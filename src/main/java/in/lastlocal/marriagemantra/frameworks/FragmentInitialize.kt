/*
 * Declares one setup method that takes a View from a fragment.
 */
package `in`.lastlocal.marriagemantra.frameworks

import android.view.View

interface FragmentInitialize {
    fun initialize(fragmentContextView:View)
}
