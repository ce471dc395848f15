/*
 * Declares an empty ViewModel subclass with no fields, methods or overrides.
 */
package `in`.lastlocal.marriagemantra.viewModels

import android.arch.lifecycle.ViewModel

class SplashViewModel : ViewModel() {
}
