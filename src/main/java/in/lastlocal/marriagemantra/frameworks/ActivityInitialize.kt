/*
 * Declares one setup method that takes a View from an activity.
 */
package `in`.lastlocal.marriagemantra.frameworks

import android.view.View

interface ActivityInitialize {
    fun initialize(activityContextView:View)
}
