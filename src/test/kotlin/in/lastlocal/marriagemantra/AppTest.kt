package `in`.lastlocal.marriagemantra

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import backend.BackendServer
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.activities.MainActivity
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the app against the backend stand-in; the helpers drive the screens as a user would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startBackend() {
        BackendServer.start()
        BackendServer.reset()
    }

    /** Runs the main looper until [done] holds, while the backend answers on its own threads. */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** The activity that the manifest names as the launcher, started as the home screen starts it. */
    fun launch(): AppCompatActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun save(key: String, value: String) =
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit()

    /** The seeded, verified exhibitor (or a visitor) signed in, on the main screen. */
    fun signedIn(userType: String = "1", intent: Intent? = null): MainActivity {
        if (userType == "1") {
            save(PreferencesHelper.USER_ID, "1")
            save(PreferencesHelper.ACCESS_TOKEN, "seedtoken0000000000000000000001")
        }
        save(PreferencesHelper.IS_USER_VERIFIED, "1")
        save(PreferencesHelper.USER_TYPE, userType)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitFor("the first screen") { main.screen() != null }
        return main
    }

    /** Picks the drawer's menu item [id]. */
    fun MainActivity.menuItem(id: Int) = findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(id, 0)

    fun Activity.screen(): Fragment? =
        (this as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.frameContainer)

    fun <T : View> Activity.find(id: Int): T = screen()!!.view!!.findViewById<T>(id)!!

    fun Activity.type(id: Int, text: String) = find<TextView>(id).setText(text)

    fun Activity.click(id: Int) = find<View>(id).performClick()

    fun Activity.textOf(id: Int) = find<TextView>(id).text.toString()

    fun Activity.visible(id: Int) = find<View>(id).visibility == View.VISIBLE

    /** False while a request holds the window untouchable. */
    fun Activity.touchable() = window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0

    /** Waits until the screen's request is answered and its spinner is gone. */
    fun Activity.awaitLoaded() = waitFor("loading") { screen()?.view != null && !visible(R.id.progressBar) }

    /** The message of the newest dialog that is showing, or null. */
    fun dialogMessage(): String? {
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog == null || !dialog.isShowing) return null
        return dialog.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    /** Waits for a dialog and returns its message. */
    fun awaitDialog(): String {
        waitFor("a dialog") { dialogMessage() != null }
        return dialogMessage()!!
    }

    /** Presses a button of the newest dialog and closes it. */
    fun pressDialog(which: Int = DialogInterface.BUTTON_POSITIVE) {
        val dialog = ShadowDialog.getLatestDialog()
        val button = when (dialog) {
            is android.support.v7.app.AlertDialog -> dialog.getButton(which)
            else -> (dialog as android.app.AlertDialog).getButton(which)
        }
        button.performClick()
        if (dialog.isShowing) dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
    }

    inline fun <reified T : Activity> Activity.started(): T {
        val intent = shadowOf(this).nextStartedActivity
        check(intent.component!!.className == T::class.java.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }
}
