/*
 * Runs the app's main screen: a toolbar, a navigation drawer whose menu depends on the stored user
 * type, and one container, frameContainer, into which each screen is swapped as a fragment through
 * Utils.replaceFragment. onCreate binds the views and opens OurExhibFragment. Then, depending on
 * the launching intent, it either opens announcements or loads one show's details over the network
 * and opens them in ShowDetailFragment. The drawer's sign-out and the 401 dialog share one exit
 * path: clear the stored user id and verification flag, start RegsActivity and finish. A Google
 * API client lives between onStart and onStop so the drawer's Google sign-out has a client, and
 * activity and permission results are passed on to every attached fragment.
 */
package `in`.lastlocal.marriagemantra.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.gson.GsonBuilder

import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.ModelLayer.NetworkLayer.EndPointInterface.WebServices
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.customView.FragmentNavigationDrawer
import `in`.lastlocal.marriagemantra.fragments.AnnouncementFragment
import `in`.lastlocal.marriagemantra.fragments.BookingDetailFragment
import `in`.lastlocal.marriagemantra.fragments.ContactUsFragment
import `in`.lastlocal.marriagemantra.fragments.FeedbackFragment
import `in`.lastlocal.marriagemantra.fragments.OurExhibFragment
import `in`.lastlocal.marriagemantra.fragments.ProfileFragment
import `in`.lastlocal.marriagemantra.fragments.ShowDetailFragment
import `in`.lastlocal.marriagemantra.fragments.TestimonialFragment
import `in`.lastlocal.marriagemantra.models.VisitorShowsDetailModel
import `in`.lastlocal.marriagemantra.utils.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The toolbar and footer views are public nullable fields bound in initView, so they stay null
 * until onCreate has run initView.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Built on first use, not at construction. It reads user_id and access_token from
     * preferencesHelper at that moment, so it must not be touched before onCreate assigns
     * preferencesHelper, and later changes to those stored values are not seen by this instance.
     */
    private val webServices by lazy {
        Log.i(TAG, "" + preferencesHelper.user_id)
        WebServices.create(preferencesHelper.user_id, preferencesHelper.access_token)
    }
    val TAG = MainActivity::class.java.simpleName
    /**
     * All of these stay null until initView binds them, which is why every use goes through ?.
     * calls.
     */
    var appBar: AppBarLayout? = null
    var ivBack: ImageView? = null
    var tvTitle: TextView? = null
    var tvNext: TextView? = null
    var footer_item: TextView? = null
    var fragNaviDrawer: FragmentNavigationDrawer? = null
    /**
     * Bound in initView; reading any of these lateinit fields before they are assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mToolbar: Toolbar
    lateinit var progress_bar: ProgressBar
    lateinit var preferencesHelper: PreferencesHelper
    /**
     * Assigned in onStart and disconnected in onStop; the Google branch of the drawer sign-out
     * relies on it having been assigned.
     */
    lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * Holds this activity; the network callbacks and their dialogs use it as their Context.
     */
    lateinit var contex: Context

    /**
     * initView runs before the preferencesHelper field is assigned, which is why initView creates
     * its own PreferencesHelper. initView always opens OurExhibFragment, and the extras checked
     * below may then replace it. Example: statusCode "5" opens AnnouncementFragment; no statusCode
     * "5" but both showId and showName set starts a show-details fetch; any other intent leaves
     * OurExhibFragment showing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        contex = this
        initView()
        // Must be assigned before the first use of webServices, whose lazy initializer reads
        // user_id and access_token from it.
        preferencesHelper = PreferencesHelper(this)


        // The statusCode check wins: if it equals "5", showId and showName are ignored. A missing
        // extra comes back as null, and null compared with "5" is false.
        if (intent.getStringExtra("statusCode") == "5") {
            Utils.replaceFragment(
                    this,
                    AnnouncementFragment.newInstance(),
                    null,
                    R.id.frameContainer,
                    true
            )
        } else if (intent.getStringExtra("showId") != null && intent.getStringExtra("showName") != null) {
            // Both extras must be present. A show id without a name, or a name without an id,
            // falls through and nothing is fetched. The spinner is shown here, before
            // fetchShowDetails checks whether the device is online.
            progress_bar.visibility = View.VISIBLE

            Log.i(TAG, "Show Id: " + intent.getStringExtra("showId") + " , " + intent.getStringExtra("showName"))
            // The extras are read again here; both were checked non-null just above, which lets
            // them pass as the non-null String parameters.
            fetchShowDetails(intent.getStringExtra("showId"), intent.getStringExtra("showName"))
        }
    }

    // Binds the views and sets up the toolbar and the navigation drawer.
    private fun initView() {
        appBar = findViewById(R.id.appBar)
        ivBack = findViewById(R.id.ivBack)
        tvTitle = findViewById(R.id.toolbar_title)
        tvNext = findViewById(R.id.toolbar_logo)
        footer_item = findViewById(R.id.footer_item)
        progress_bar = findViewById(R.id.progress_bar)
        // The footer closes the drawer first and then opens its web address in whatever app
        // handles ACTION_VIEW.
        footer_item?.setOnClickListener({
            // Closing drawer on item click
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/")))

        })
        mToolbar = findViewById<Toolbar>(R.id.toolbar)
        // The next button and the back icon start hidden, and the title starts as the exhibition
        // heading.
        tvNext?.visibility = View.GONE
        ivBack?.visibility = View.GONE
        tvTitle?.text = getString(R.string.ourExhibition)
        // Walks every attached fragment. For the one tagged tagBookingDetailFragment, it sets
        // isForUploadImg before calling requestPermission, so the flag is already set when that
        // request runs. The permission result comes back through onRequestPermissionsResult, which
        // forwards it to every fragment.
        tvNext?.setOnClickListener({
            for (frag in supportFragmentManager.fragments) {
                Log.i("Fragment Tag", frag.tag)
                if (frag.tag == "tagBookingDetailFragment") {
                    val frag_ = frag as BookingDetailFragment
                    frag_.isForUploadImg = true
                    frag_.requestPermission()
                }
            }
        })

        // The anonymous subclass only calls through to the base drawer callbacks, so it behaves
        // like a plain ActionBarDrawerToggle wired to this drawer and toolbar.
        val drawerToggle = object : ActionBarDrawerToggle(
                this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar),
                R.string.drawer_open, R.string.drawer_close
        ) {
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
            }
        }
        drawerToggle.setDrawerIndicatorEnabled(true)

        // The toggle listens to the drawer so the toolbar icon follows opening and closing.
        // syncState then matches the icon to the drawer's current state.
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(drawerToggle)
        drawerToggle.syncState()

        // A local helper is needed because the field is assigned only after initView returns. The
        // sign-out branch below captures this local, not the field.
        val preferencesHelper = PreferencesHelper(this)
        // user_type "1" gets the exhibitor drawer menu; every other value, including null, gets
        // the visitor menu.
        if (preferencesHelper.user_type == "1") {
            findViewById<NavigationView>(R.id.navigation_view).inflateMenu(R.menu.exhibitor_menu)
        } else {
            findViewById<NavigationView>(R.id.navigation_view).inflateMenu(R.menu.visitor_menu)
        }

        // Each screen item swaps its fragment into frameContainer and then closes the drawer;
        // unknown items only close it.
        findViewById<NavigationView>(R.id.navigation_view).setNavigationItemSelectedListener(
                object : NavigationView.OnNavigationItemSelectedListener {
                    override fun onNavigationItemSelected(item: MenuItem): Boolean {

                        when (item.itemId) {
                            // Each case builds a new fragment instance, even when the same screen
                            // is already showing.
                            R.id.action_exhib -> {

                                Utils.replaceFragment(
                                        this@MainActivity,
                                        OurExhibFragment.newInstance(),
                                        null,
                                        R.id.frameContainer,
                                        true
                                )
                                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                            }
                            R.id.action_profile -> {

                                Utils.replaceFragment(
                                        this@MainActivity,
                                        ProfileFragment.newInstance(),
                                        null,
                                        R.id.frameContainer,
                                        true
                                )
                                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                            }

                            R.id.action_announcement -> {

                                Utils.replaceFragment(
                                        this@MainActivity,
                                        AnnouncementFragment.newInstance(),
                                        null,
                                        R.id.frameContainer,
                                        true
                                )
                                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                            }

                            R.id.action_testimonial -> {

                                Utils.replaceFragment(
                                        this@MainActivity,
                                        TestimonialFragment.newInstance(),
                                        null,
                                        R.id.frameContainer,
                                        true
                                )
                                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                            }

                            R.id.action_feedback -> {

                                Utils.replaceFragment(
                                        this@MainActivity,
                                        FeedbackFragment.newInstance(),
                                        null,
                                        R.id.frameContainer,
                                        true
                                )
                                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                            }

                            R.id.action_contact -> {

                                Utils.replaceFragment(
                                        this@MainActivity,
                                        ContactUsFragment.newInstance(),
                                        null,
                                        R.id.frameContainer,
                                        true
                                )
                                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                            }

                            // Sign-out closes the drawer, ends the provider session recorded in
                            // login_via, clears the stored user id and verification flag, then
                            // restarts at RegsActivity.
                            R.id.action_signOut -> {
                                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)

                                // login_via "1" calls the Facebook LoginManager and "2" calls the
                                // Google sign-in API with the client built in onStart. An empty or
                                // any other value skips both, so only the stored preferences are
                                // cleared.
                                if (preferencesHelper.login_via.length != 0) {
                                    if (preferencesHelper.login_via.equals("1")) {
                                        LoginManager.getInstance().logOut()

                                    } else if (preferencesHelper.login_via.equals("2")) {
                                        Auth.GoogleSignInApi.signOut(mGoogleApiClient)
                                    }
                                }

                                // Both keys are overwritten with an empty string before
                                // RegsActivity is started.
                                Utils.saveUserPreference(
                                        this@MainActivity,
                                        PreferencesHelper.USER_ID,
                                        ""
                                )
                                Utils.saveUserPreference(
                                        this@MainActivity,
                                        PreferencesHelper.IS_USER_VERIFIED,
                                        ""
                                )
                                val intent = Intent(this@MainActivity, RegsActivity::class.java)

                                // finish() removes this activity, so Back from RegsActivity does
                                // not return here. CLEAR_TOP also drops anything above an existing
                                // RegsActivity instance in the task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(intent)
                                finish()
                            }
                            else -> {
                                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                            }
                        }

                        // Returning true for every item marks the tapped item as the drawer's
                        // selected item.
                        return true
                    }

                }
        )
        // This is the default screen on every run of initView; the intent handling in onCreate
        // runs after it and may replace it.
        Utils.replaceFragment(
                this,
                OurExhibFragment.newInstance(),
                null,
                R.id.frameContainer,
                true
        )

    }


    /**
     * Locks or unlocks the drawer and shows or removes the toolbar's navigation icon. Example:
     * enabled=false gives LOCK_MODE_LOCKED_CLOSED, so a swipe cannot open the drawer, and the icon
     * is set to null. enabled=true gives LOCK_MODE_UNLOCKED and restores ic_nav_drawer. The
     * context is used only for its theme on Lollipop and later.
     */
    fun setDrawerEnabled(context: Context, enabled: Boolean) {
        val lockMode: Int
        if (enabled)
            lockMode = DrawerLayout.LOCK_MODE_UNLOCKED
        else
            lockMode = DrawerLayout.LOCK_MODE_LOCKED_CLOSED

        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(lockMode)
        if (!enabled) {
            findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
        } else {
            // getDrawable with a theme argument exists from API 21; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById<Toolbar>(R.id.toolbar).navigationIcon = resources.getDrawable(R.mipmap.ic_nav_drawer, context.theme)
            } else {
                findViewById<Toolbar>(R.id.toolbar).navigationIcon = resources.getDrawable(R.mipmap.ic_nav_drawer)
            }
        }
        val toggle = ActionBarDrawerToggle(this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar), R.string.drawer_open, R.string.drawer_close)
        toggle.isDrawerIndicatorEnabled = enabled
    }

    private fun toast(context: Context, message: String) {
        Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Every attached fragment receives every activity result, so each one must check requestCode
     * itself to pick out its own.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Permission results fan out the same way, including the one BookingDetailFragment requests
     * from the toolbar's next button.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for (fragment in supportFragmentManager.fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * A new client is built and connected on every start, because the Google sign-out in the
     * drawer needs a client from this activity. onStop disconnects it.
     */
    override fun onStart() {

        // [START config_signin]
        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        // [END config_signin]

        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
        // connect() is asynchronous; the client can serve the drawer's Google sign-out only once
        // the connection has completed.
        mGoogleApiClient.connect()
        super.onStart()
    }
    override fun onStop() {
        // Pairs with the connect in onStart. The next onStart builds a fresh client rather than
        // reusing this one.
        mGoogleApiClient.disconnect()
        super.onStop()
    }
    /**
     * Back pops one fragment at a time and closes the task's activities when one back stack entry
     * is left. Example: with 3 entries, Back pops to 2. With 1 entry, finishAffinity finishes this
     * activity and those below it with the same affinity.
     */
    override fun onBackPressed() {
        val fm = supportFragmentManager
        if (fm.backStackEntryCount == 1) {
            finishAffinity()
        } else {
            fm.popBackStack()
        }
    }
    /**
     * Loads one show's details and opens ShowDetailFragment with them. Exhibitors (user_type "1")
     * call exhibitorShowDetail and all other users call visitorShowDetail; both callbacks handle
     * the response in the same way. While the request runs, the spinner is visible and the window
     * takes no touches, and each callback undoes both before doing anything else.
     */
    private fun fetchShowDetails(showId: String, showName: String) {
        if (Utils.isConnectingToInternet(this)) {


            // These are the arguments for ShowDetailFragment. viaPast is always false on this
            // path, and onDetailSuccess adds showImages before the fragment is created.
            val bundle = Bundle()
            bundle.putString("showId", showId)
            bundle.putString("showName", showName)
            bundle.putBoolean("viaPast", false)

            progress_bar.visibility = View.VISIBLE
            // Tints the indeterminate spinner with colorPrimary; SRC_IN keeps the drawable's shape
            // and replaces its colour.
            progress_bar.getIndeterminateDrawable()?.setColorFilter(
                    resources.getColor(R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN
            )
            // Block touches until the request finishes
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

            if (preferencesHelper.user_type == "1") {
                // Exhibitor path; the visitor branch further down repeats this handling against a
                // different endpoint.
                webServices.exhibitorShowDetail(showId).enqueue(
                        object : Callback<VisitorShowsDetailModel> {
                            // On a network or conversion failure, restores the UI and then shows
                            // the generic error unless the activity is closing.
                            override fun onFailure(
                                    call: Call<VisitorShowsDetailModel>?,
                                    t: Throwable?
                            ) {
                                // Touches are restored before the isFinishing check, so the window
                                // is never left untouchable, even when the activity is on its way
                                // out.
                                progress_bar.visibility = View.GONE
                                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                // Showing a dialog on a finishing or destroyed activity fails for
                                // lack of a valid window, so nothing is shown then.
                                if (isFinishing || isDestroyed) return
                                onError(null)
                            }

                            override fun onResponse(
                                    call: Call<VisitorShowsDetailModel>?,
                                    response: Response<VisitorShowsDetailModel>?
                            ) {
                                progress_bar.visibility = View.GONE
                                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                if (isFinishing || isDestroyed) return
                                // The outcome depends on the status. A 200 with a body goes to
                                // onDetailSuccess, and any other 2xx code gives the generic error.
                                // A non-2xx 401 opens the forced log-out dialog, and any other
                                // status, such as 404 or 500, goes to onError(null).
                                response?.run {
                                    Log.i(TAG, "Response" + code())
                                    if (isSuccessful) {
                                        when (code()) {
                                            200 -> body()?.run {

                                                if (Constant.isDebug()) {
                                                    Log.i(TAG, "Login API response: " + body())
                                                }

                                                // run makes the body the receiver, so body() here
                                                // resolves to the Response's method again. The !!
                                                // holds because this block runs only when the body
                                                // is non-null.
                                                onDetailSuccess(body()!!,bundle)

                                            }

                                            401 -> {
                                                body()?.let {

                                                    val builder = AlertDialog.Builder(contex)
                                                    builder.setTitle(resources.getString(R.string.app_name))
                                                    builder.setMessage(resources.getString(R.string.unAuthorize))
                                                    builder.setCancelable(false)
                                                    builder.setPositiveButton(resources.getString(R.string.logOut),
                                                            object : DialogInterface.OnClickListener {
                                                                override fun onClick(di: DialogInterface, i: Int) {

                                                                    Utils.saveUserPreference(
                                                                            contex,
                                                                            PreferencesHelper.USER_ID,
                                                                            ""
                                                                    )
                                                                    Utils.saveUserPreference(
                                                                            contex,
                                                                            PreferencesHelper.IS_USER_VERIFIED,
                                                                            ""
                                                                    )
                                                                    val intent = Intent(contex, RegsActivity::class.java)

                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                    startActivity(intent)
                                                                    finish()
                                                                }
                                                            })
                                                    builder.show()
                                                } ?: onError(null)
                                            }
                                            else -> onError(null)
                                        }
                                    } else if (code() == 401) {
                                        // A 401 is not a successful response, so it lands here.
                                        // The dialog cannot be dismissed with Back or an outside
                                        // tap, and its only button clears the stored user id and
                                        // verification flag, then restarts at RegsActivity.
                                        val builder = AlertDialog.Builder(contex)
                                        builder.setTitle(contex.resources.getString(R.string.app_name))
                                        builder.setMessage(contex.resources.getString(R.string.unAuthorize))
                                        builder.setCancelable(false)
                                        builder.setPositiveButton(contex.resources.getString(R.string.logOut),
                                                object : DialogInterface.OnClickListener {
                                                    override fun onClick(
                                                            di: DialogInterface,
                                                            i: Int
                                                    ) {

                                                        Utils.saveUserPreference(
                                                                contex,
                                                                PreferencesHelper.USER_ID,
                                                                ""
                                                        )
                                                        Utils.saveUserPreference(
                                                                contex,
                                                                PreferencesHelper.IS_USER_VERIFIED,
                                                                ""
                                                        )
                                                        val intent = Intent(contex, RegsActivity::class.java)

                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                        startActivity(intent)
                                                        // finish() follows the start of RegsActivity, so
                                                        // this screen leaves the stack.
                                                        finish()
                                                    }
                                                })
                                        builder.show()
                                    } else onError(null)
                                }
                            }
                        })

            } else {
                // Visitor path, with the same request and response handling as the exhibitor
                // branch above, against visitorShowDetail.
                webServices.visitorShowDetail(showId).enqueue(
                        object : Callback<VisitorShowsDetailModel> {
                            override fun onFailure(
                                    call: Call<VisitorShowsDetailModel>?,
                                    t: Throwable?
                            ) {
                                progress_bar.visibility = View.GONE
                                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                if (isFinishing || isDestroyed) return
                                onError(null)
                            }

                            override fun onResponse(
                                    call: Call<VisitorShowsDetailModel>?,
                                    response: Response<VisitorShowsDetailModel>?
                            ) {
                                // Same order as the exhibitor callback: hide the spinner and
                                // restore touches first, then stop if the activity is closing.
                                progress_bar.visibility = View.GONE
                                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                if (isFinishing || isDestroyed) return
                                response?.run {
                                    Log.i(TAG, "Response" + code())
                                    if (isSuccessful) {
                                        when (code()) {
                                            200 -> body()?.run {

                                                if (Constant.isDebug()) {
                                                    Log.i(TAG, "Login API response: " + body())
                                                }

                                                onDetailSuccess(body()!!,bundle)

                                            }

                                            401 -> {
                                                body()?.let {

                                                    val builder = AlertDialog.Builder(contex)
                                                    builder.setTitle(contex.resources.getString(R.string.app_name))
                                                    builder.setMessage(contex.resources.getString(R.string.unAuthorize))
                                                    builder.setCancelable(false)
                                                    builder.setPositiveButton(contex.resources.getString(R.string.logOut),
                                                            object : DialogInterface.OnClickListener {
                                                                override fun onClick(
                                                                        di: DialogInterface,
                                                                        i: Int
                                                                ) {

                                                                    Utils.saveUserPreference(
                                                                            contex,
                                                                            PreferencesHelper.USER_ID,
                                                                            ""
                                                                    )
                                                                    Utils.saveUserPreference(
                                                                            contex,
                                                                            PreferencesHelper.IS_USER_VERIFIED,
                                                                            ""
                                                                    )
                                                                    val intent = Intent(contex, RegsActivity::class.java)

                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                    startActivity(intent)
                                                                    finish()
                                                                }
                                                            })
                                                    builder.show()
                                                } ?: onError(null)
                                            }
                                            else -> onError(null)
                                        }
                                    } else if (code() == 401) {
                                        val builder = AlertDialog.Builder(contex)
                                        builder.setTitle(contex.resources.getString(R.string.app_name))
                                        builder.setMessage(contex.resources.getString(R.string.unAuthorize))
                                        builder.setCancelable(false)
                                        builder.setPositiveButton(contex.resources.getString(R.string.logOut),
                                                object : DialogInterface.OnClickListener {
                                                    override fun onClick(
                                                            di: DialogInterface,
                                                            i: Int
                                                    ) {

                                                        Utils.saveUserPreference(
                                                                contex,
                                                                PreferencesHelper.USER_ID,
                                                                ""
                                                        )
                                                        Utils.saveUserPreference(
                                                                contex,
                                                                PreferencesHelper.IS_USER_VERIFIED,
                                                                ""
                                                        )
                                                        val intent = Intent(contex, RegsActivity::class.java)

                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                        startActivity(intent)
                                                        finish()
                                                    }
                                                })
                                        builder.show()
                                    } else onError(null)
                                }
                            }
                        })
            }

        } else {
            // When offline, only a dialog is shown and no request is made, so neither callback
            // ever runs.
            Utils.showDialog(contex, contex.getString(R.string.noInternet))
        }
    }

    /**
     * Every caller in this class passes null, so the dialog gets the fallback text handed to
     * Utils.ifStringNullOrEmpty.
     */
    private fun onError(message: String?) {
        Utils.showDialog(contex, Utils.ifStringNullOrEmpty(message, "Something went wrong"))
    }

    /**
     * Turns the response's image list into a pretty-printed JSON string with Gson, so the list
     * travels in the Bundle as a single String under showImages. It sits next to showId, showName
     * and viaPast, and that bundle goes to ShowDetailFragment in frameContainer.
     */
    private fun onDetailSuccess( response: VisitorShowsDetailModel,bundle: Bundle) {

        val gson = GsonBuilder().setPrettyPrinting().create()
        val json = gson.toJson(response.data.images)

        bundle.putString("showImages",json)

        Utils.replaceFragment(
                contex,
                ShowDetailFragment.newInstance(),
                bundle,
                R.id.frameContainer,
                true
        )

    }

    fun showDrawerIcon() {}
}
