/*
 * Declares a ViewModel subclass that adds no state, methods or overrides.
 */
package `in`.lastlocal.marriagemantra.viewModels

import android.arch.lifecycle.ViewModel

class LandingViewModel : ViewModel() {

}
