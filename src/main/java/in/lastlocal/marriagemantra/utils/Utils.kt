/*
 * Static Android helpers grouped on one companion object: a network check, alert dialogs, keyboard
 * hiding, email and phone checks, fragment swapping, string preference saving, toolbar and custom
 * app-bar setup, full-screen mode, list height sizing and regex code extraction. The only shared
 * state is the lateinit toolbar fields, which setupToolbar fills. Calls need an order:
 * setupToolbar needs the activity's content view to already hold R.id.toolbar, and the pre-Jelly
 * Bean path of hideStatusBar must run before the activity sets its content. actionBar changes only
 * RegsActivity and MainActivity screens and does nothing for other activities.
 */
package `in`.lastlocal.marriagemantra.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ListView
import android.widget.TextView
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Holds no instance state; every member sits in the companion object, so callers use Utils.name
 * without creating an instance.
 */
class Utils {
    companion object {
        /**
         * Assigned by setupToolbar; both lateinit fields throw
         * UninitializedPropertyAccessException if read before they are set.
         */
        lateinit var mToolbar: Toolbar
        lateinit var toolbarTitle: TextView
        /**
         * Returns true only when the connectivity service exists and its active network reports
         * connected; a null active network gives false.
         */
        internal fun isConnectingToInternet(context: Context): Boolean {
            var connected = false
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            // The is check handles a null or unexpected service and smart-casts in one step.
            if (connManager is ConnectivityManager) {
                val activeNetwork = connManager.activeNetworkInfo
                if (activeNetwork != null) {
                    connected = activeNetwork.isConnected()
                }
            }
            return connected
        }

        /**
         * The title comes from app_name, and the dialog is cancelable, so back press can also
         * close it besides the OK button.
         */
        internal fun showDialog(context: Context, message: String) {
            val alert: AlertDialog.Builder = AlertDialog.Builder(context)
            alert.setTitle(context.getString(R.string.app_name))
            alert.setMessage(message)
            alert.setCancelable(true)
            alert.setPositiveButton(
                "OK"
            ) { dialog, which -> dialog.dismiss() }
            alert.create().show()
        }

        /**
         * The dialog is not cancelable, and each button is added only when its listener is
         * non-null; with both listeners null, it shows no buttons and back press does not close
         * it.
         */
        internal fun showDialog(context: Context, message: String, plabel: String?, nlabel: String?, plistener: DialogInterface.OnClickListener?, nlistener: DialogInterface.OnClickListener?) {
            val alert: AlertDialog.Builder = AlertDialog.Builder(context)
            alert.setMessage(message)
            alert.setCancelable(false)
            if (nlistener != null)
                alert.setNegativeButton(nlabel, nlistener)
            if (plistener != null)
                alert.setPositiveButton(plabel, plistener)
            alert.create().show()
        }

        /**
         * currentFocus is null when no view has focus, so a new View is used instead of
         * dereferencing null.
         */
        internal fun hideKeyboard(activity: AppCompatActivity) {
            val inputMethodManager = activity.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow((activity.currentFocus
                ?: View(activity)).windowToken, 0)
        }

        internal fun View.hideKeyboard() {
            val inputMethodManager = context.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
        }

        internal fun emailValidator(email: String): Boolean {
            val pattern: Pattern
            val matcher: Matcher
            val EMAIL_PATTERN = Patterns.EMAIL_ADDRESS;
            pattern = EMAIL_PATTERN;
            matcher = pattern.matcher(email);
            return matcher.matches()
        }

        /**
         * Also a whole-string match, here against Android's built-in PHONE pattern.
         */
        internal fun isValidMobile(phone: String): Boolean{
            return Patterns.PHONE.matcher(phone).matches()
        }

        /**
         * context must be a FragmentActivity or the cast throws ClassCastException. The tag and
         * back-stack name are built from the class's simple name, so a class named X gets tag
         * "tagX" and stack entry "stackX". commit() runs the transaction later, not at once.
         */
        internal fun replaceFragment(context: Context, fragment: Fragment, bundle: Bundle?, frameId: Int, addToBackStack: Boolean) {
            val fm = (context as FragmentActivity).supportFragmentManager
            // A null bundle leaves any arguments already on the fragment in place.
            if (null != bundle) {
                fragment.arguments = bundle
            }
            val transaction = fm.beginTransaction()
            Log.e("Replace Fragment: ", " -> " + fragment.javaClass.simpleName)
            transaction.replace(frameId, fragment, "tag" + fragment.javaClass.simpleName)
            if (addToBackStack) transaction.addToBackStack("stack" + fragment.javaClass.simpleName) else transaction.disallowAddToBackStack()
            transaction.commit()
        }

        /**
         * The value goes into the default shared preferences under key; apply() writes to disk in
         * the background, and the value is logged only when Constant.isDebug() is true.
         */
        fun saveUserPreference(context: Context, key: String, value: String) {
            if (Constant.isDebug()) {
                Log.i("Shared Preference", " Value:- " + value + " For the key:- " + key)
            }
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = preferences.edit()
            editor.putString(key, value)
            editor.apply()
        }

        /**
         * Whitespace-only input counts as empty: "  " returns emptyHolder, while " a " is returned
         * as is, untrimmed.
         */
        fun ifStringNullOrEmpty(value: String?, emptyHolder: String): String {
            return if (value == null || value.trim().isEmpty()) {
                emptyHolder
            } else {
                value
            }
        }

        /**
         * activity must be an AppCompatActivity whose layout has R.id.toolbar. A null or empty
         * title keeps the action bar's current title.
         */
        fun setupToolbar(activity: Activity, title: String?, clickListener: View.OnClickListener): Toolbar {
            mToolbar = activity.findViewById(R.id.toolbar) as Toolbar
            (activity as AppCompatActivity).setSupportActionBar(mToolbar)
            if (!TextUtils.isEmpty(title)) {
                activity.getSupportActionBar()!!.setTitle(title)
            }
            return mToolbar
        }

        /**
         * On API 16 and up the window goes full screen with immersive layout flags. Older devices
         * also drop the title bar, and requestWindowFeature must come before the content view is
         * set.
         */
        fun hideStatusBar(activity: Activity){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
                // lay the content out behind the hidden status bar
                activity.window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
            } else {
                activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
                activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }

        /**
         * Fills the activity's own appBar, tvTitle, tvNext and ivBack views after hiding the
         * support action bar. In the RegsActivity branch, hideBar = true hides the whole bar and
         * skips the rest. Whenever the bar is shown, title must be non-null, and nextText too
         * unless hideNextBtn is set, or the !! throws.
         */
        fun actionBar(activity: Activity?, hideBar: Boolean, title: String?, nextText: String?, hideNextBtn: Boolean, hideBackbtn: Boolean, onClickListener: View.OnClickListener?) {
            if (activity is RegsActivity) {
                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar()!!.hide()
                }
                if (hideBar) {
                    activity.appBar!!.setVisibility(View.GONE)
                } else {
                    activity.appBar!!.setVisibility(View.VISIBLE)
                    activity.ivBack!!.setVisibility(View.VISIBLE)
                    activity.tvTitle!!.setVisibility(View.VISIBLE)
                    activity.tvTitle!!.setText(title!!)
                    if (!hideNextBtn) {
                        activity.tvNext!!.setVisibility(View.VISIBLE)
                        activity.tvNext!!.setText(nextText!!)
                        // The wrapper looks up onClickListener only on tap, so a null listener
                        // fails at click time, not here.
                        activity.tvNext!!.setOnClickListener(View.OnClickListener { onClickListener!!.onClick(it) })
                    } else {
                        activity.tvNext!!.setVisibility(View.GONE)
                    }
                    if (!hideBackbtn) {
                        activity.ivBack!!.setVisibility(View.VISIBLE)
                    } else {
                        activity.ivBack!!.setVisibility(View.GONE)
                    }
                    // The back icon routes to onBackPressed, matching the system back key.
                    activity.ivBack!!.setOnClickListener(View.OnClickListener { activity.onBackPressed() })
                }
            } else if (activity is MainActivity) {
                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar()!!.hide()
                }
                activity.appBar!!.setVisibility(View.VISIBLE)
                activity.ivBack!!.setVisibility(View.VISIBLE)
                activity.tvTitle!!.setVisibility(View.VISIBLE)
                activity.tvTitle!!.setText(title!!)
                if (!hideNextBtn) {
                    activity.tvNext!!.setVisibility(View.VISIBLE)
                    activity.tvNext!!.setText(nextText!!)
                } else {
                    activity.tvNext!!.setVisibility(View.GONE)
                }
                if (!hideBackbtn) {
                    activity.ivBack!!.setVisibility(View.VISIBLE)
                } else {
                    activity.ivBack!!.setVisibility(View.GONE)
                }
                activity.ivBack!!.setOnClickListener(View.OnClickListener { activity.onBackPressed() })
            }
        }

        /**
         * The height is not measured from the children but set as size rows of 48dp each. At
         * density 2.0 a row is 96px, so size 5 gives 480px. With no adapter, it returns before
         * changing anything.
         */
        internal fun setListViewHeightBasedOnChildren(listView: ListView, size: Int) {
            Log.e("Listview Size ", "" + listView.count)
            val listAdapter = listView.adapter ?: return
            // Resources.getSystem() supplies the system display metrics, not the activity's own
            // resources.
            val totalHeight = size * ((48 * Resources.getSystem().displayMetrics.density).toInt()) //convert dp to pixel

            Log.i("Updated ListView Height: ",  totalHeight.toString())
            val params = listView.layoutParams
            params.height = totalHeight
            listView.dividerHeight * (listAdapter.getCount() - 1)
            listView.layoutParams = params
            listView.requestLayout()
        }

        /**
         * Compiles regex on each call and returns capture group 1 of the first match anywhere in
         * input, or null when nothing matches. The regex needs at least one group, or m.group(1)
         * throws. For example, "code (\\d{6})" on "Your code 123456" returns "123456".
         */
        internal fun getSmsCode(input: String, regex: String): String? {
            // Create a Pattern object
            val r = Pattern.compile(regex)

            // Now create matcher object.
            val m = r.matcher(input)
            return if (m.find()) {
                m.group(1)
            } else {
                null
            }
        }
    }
}
