/*
 * Declares an empty ViewModel subclass with no fields, methods or lifecycle overrides.
 */
package `in`.lastlocal.marriagemantra.viewModels

import android.arch.lifecycle.ViewModel

class MainViewModel : ViewModel() {

}
