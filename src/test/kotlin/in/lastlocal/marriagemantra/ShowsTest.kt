/*
 * Drives MainActivity under Robolectric for a signed-in exhibitor (signedIn("1")) and a visitor
 * (visitor(), which logs in over HTTP first). The tests cover the drawer, show lists and detail,
 * enquiries, invite download, announcements, testimonials, feedback, contact links and sign-out.
 * Results are checked in views, started intents, toasts, dialogs, notifications, preferences and
 * BackendServer.db(). The tab and row helpers wait until RecyclerView rows are laid out before
 * touching them. backOnceLoading and awaitAnswered check that a reply arriving after Back stops
 * the spinners and makes the window touchable again.
 */
package `in`.lastlocal.marriagemantra

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Environment
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonParser
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.fragments.AnnouncementFragment
import `in`.lastlocal.marriagemantra.fragments.ContactUsFragment
import `in`.lastlocal.marriagemantra.fragments.FeedbackFragment
import `in`.lastlocal.marriagemantra.fragments.OurExhibFragment
import `in`.lastlocal.marriagemantra.fragments.PastFragment
import `in`.lastlocal.marriagemantra.fragments.ProfileFragment
import `in`.lastlocal.marriagemantra.fragments.ShowDetailFragment
import `in`.lastlocal.marriagemantra.fragments.TestimonialFragment
import `in`.lastlocal.marriagemantra.fragments.UpComingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class ShowsTest : AppTest() {

    /** J12: the exhibitor's drawer opens each screen; the footer opens the site; back pops, then leaves. */
    @Test
    fun drawerOpensEachScreenAndBackReturns() {
        // The exhibitor's drawer has all six items; the visitor's lacks Profile (see
        // visitorRegistersAndSeesCode).
        val main = signedIn("1")
        for ((item, screen) in listOf(R.id.action_exhib to OurExhibFragment::class.java,
                R.id.action_profile to ProfileFragment::class.java,
                R.id.action_announcement to AnnouncementFragment::class.java,
                R.id.action_testimonial to TestimonialFragment::class.java,
                R.id.action_contact to ContactUsFragment::class.java,
                R.id.action_feedback to FeedbackFragment::class.java)) {
            main.menuItem(item)
            // Each load ends by making the window touchable again; the WebView here never finishes.
            waitFor(screen.simpleName) { screen.isInstance(main.screen()) && (main.touchable() || item == R.id.action_feedback) }
        }
        main.findViewById<View>(R.id.footer_item).performClick()
        // The footer starts a view intent for the site; nextStartedActivity takes it off the
        // shadow's queue.
        assertEquals("http://company.example/", shadowOf(main).nextStartedActivity.dataString)
        main.onBackPressed()
        // The first Back returns from feedback to contact us, so each drawer choice went onto the
        // back stack.
        waitFor("back to contact us") { main.screen() is ContactUsFragment }
        // Pops down to one entry, so the next Back has nothing left to pop and finishes the
        // activity.
        while (main.supportFragmentManager.backStackEntryCount > 1) main.supportFragmentManager.popBackStackImmediate()
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /** J12: launch extras open announcements (statusCode "5") or the named show. */
    @Test
    fun launchExtrasOpenAnnouncementsOrShow() {
        // Each call starts a new signed-in MainActivity with its own launch extras.
        val news = signedIn("1", Intent().putExtra("statusCode", "5"))
        waitFor("announcements") { news.screen() is AnnouncementFragment }
        val show = signedIn("1", Intent().putExtra("showId", "2").putExtra("showName", "Marriage Mantra Pune"))
        // The detail shows the show name from the extras in its tvEmail view.
        waitFor("show 2") { show.screen() is ShowDetailFragment && show.textOf(R.id.tvEmail) == "Marriage Mantra Pune" }
    }

    /** J13: Upcoming and Past tabs list the server's shows split by date. */
    @Test
    fun tabsListUpcomingAndPastShows() {
        val main = signedIn("1")
        val tabs = main.find<TabLayout>(R.id.tabLayout)
        // The order of the two tab titles is fixed: upcoming first.
        assertEquals(listOf("Upcoming Shows", "Past Shows"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        // The seeded shows split by date: Mumbai and Pune upcoming, Nagpur and Nashik past.
        // names() reads every row, so all must be laid out.
        assertEquals(listOf("Marriage Mantra Mumbai", "Marriage Mantra Pune"), main.tab<UpComingFragment>().names())
        assertEquals(listOf("Marriage Mantra Nagpur", "Marriage Mantra Nashik"), main.tab<PastFragment>().names())
    }

    /** J14: an upcoming row opens the exhibitor's detail with slider, actions and a geo: map link. */
    @Test
    fun upcomingRowOpensDetailAndVenueOpensMap() {
        val main = signedIn("1")
        main.tab<UpComingFragment>().row(0).performClick()
        waitFor("show detail") { main.screen() is ShowDetailFragment && main.textOf(R.id.tvEmail) == "Marriage Mantra Mumbai" }
        assertEquals("2099-02-14", main.textOf(R.id.tvtestimonial))
        assertEquals("NESCO, Goregaon, Mumbai - Click for directions", main.textOf(R.id.tvshowsAddress))
        // Two slider pages and two indicator dots, compared as one pair so a mismatch shows both
        // counts.
        assertEquals(2 to 2, main.find<ViewPager>(R.id.cviewpager).childCount to main.find<TabLayout>(R.id.indicator).tabCount)
        assertTrue(main.visible(R.id.btn_enquiryNow) && main.visible(R.id.btn_downloadInvite))
        // The registration code row is hidden for an exhibitor; it appears only after a visitor
        // registers.
        assertFalse(main.visible(R.id.tvRegCode))
        main.click(R.id.tvshowsAddress)
        // The map link is geo:lat,lng?q=lat,lng(name), with the show name percent-encoded: its
        // spaces become %20.
        assertEquals("geo:19.1551,72.853?q=19.1551,72.853(Marriage%20Mantra%20Mumbai)", shadowOf(main).nextStartedActivity.dataString)
    }

    /** J14: a past row opens the detail with viaPast, which hides the enquiry and download buttons. */
    @Test
    fun pastRowHidesEnquiryAndDownload() {
        val main = signedIn("1")
        main.tab<PastFragment>().row(0).performClick()
        waitFor("past show detail") { main.screen() is ShowDetailFragment && main.textOf(R.id.tvEmail) == "Marriage Mantra Nagpur" }
        // Opened from a past row, neither button is visible.
        assertFalse(main.visible(R.id.btn_enquiryNow) || main.visible(R.id.btn_downloadInvite))
    }

    /** J15: an enquiry with an empty field sends nothing; a full one goes out trimmed; a second tap says already enquired. */
    @Test
    fun stallEnquirySentOnce() {
        val main = detail()
        main.click(R.id.btn_enquiryNow)
        // A size of one space counts as empty, so a toast is shown and nothing reaches the
        // backend's enquiries list.
        enquiry("A-1", " ")
        assertEquals("Both fields are mandatory", ShadowToast.getTextOfLatestToast())
        assertEquals(0, enquiries().size())
        main.click(R.id.btn_enquiryNow)
        // Padding around the stall number is trimmed before sending, so the stored value is "A-1".
        enquiry(" A-1 ", "10x10")
        assertEquals("Enquiry sent successfully", awaitDialog())
        val sent = enquiries()[0].asJsonObject
        assertEquals("A-1 10x10", sent["stall_no"].asString + " " + sent["stall_size"].asString)
        pressDialog()
        main.click(R.id.btn_enquiryNow)
        // A third tap on the same show is refused locally with already_enquired.
        assertEquals(main.getString(R.string.already_enquired), awaitDialog())
    }

    /** J16 with the visitor's menu: Register shows the registration code (is_register "1"). */
    @Test
    fun visitorRegistersAndSeesCode() {
        val main = visitor()
        val menu = main.findViewById<NavigationView>(R.id.navigation_view).menu
        // The visitor's drawer menu has no Profile item.
        assertNull(menu.findItem(R.id.action_profile))
        main.tab<UpComingFragment>().row(0).performClick()
        waitFor("visitor detail") { main.screen() is ShowDetailFragment && main.visible(R.id.ll_enquiryNow) }
        assertEquals("Register", main.textOf(R.id.btn_enquiryNow))
        // Before registering, a visitor sees Register but neither the download button nor a code.
        assertFalse(main.visible(R.id.btn_downloadInvite) || main.visible(R.id.tvRegCode))
        main.click(R.id.btn_enquiryNow)
        waitFor("registration code") { main.visible(R.id.tvRegCode) }
        // The code shown is "MM" followed by six digits, and the Register button disappears.
        assertTrue(main.textOf(R.id.tvRegCode).matches(Regex("MM\\d{6}")))
        assertFalse(main.visible(R.id.btn_enquiryNow))
    }

    /** J17: the invite download saves the server's invite image and says so. */
    @Test
    fun inviteDownloadSavesImage() {
        // Storage permissions are granted up front so the download starts without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = detail()
        main.click(R.id.btn_downloadInvite)
        assertEquals("Image Saved Successfully", awaitDialog())
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Marriage_Mantra")
        // The saved image is under Pictures/Marriage_Mantra, with a name ending in "_img.jpg" and
        // a non-zero size.
        assertTrue(dir.listFiles()!!.any { it.name.endsWith("_img.jpg") && it.length() > 0 })
        val notices = shadowOf(main.getSystemService(NotificationManager::class.java)).allNotifications
        // Exactly one notification is posted, with this text.
        assertEquals(listOf("Layout Downloaded"), notices.map { it.extras.getString(Notification.EXTRA_TEXT) })
    }

    /** J22: announcements list; a row with a show opens its detail, for the exhibitor and the visitor. */
    @Test
    fun announcementWithShowOpensDetail() {
        // Sessions are lambdas so each one is created inside the loop, after the previous one has
        // run.
        for (session in listOf({ signedIn("1") }, { visitor() })) {
            val main = session()
            main.menuItem(R.id.action_announcement)
            waitFor("announcements") { main.screen() is AnnouncementFragment && main.rowCount() == 2 }
            val list = main.find<RecyclerView>(R.id.rvShows)
            // The second announcement is not clickable; only the first opens a show.
            assertFalse(list.row(1).isClickable)
            list.row(0).performClick()
            waitFor("show 1") { main.screen() is ShowDetailFragment && main.textOf(R.id.tvEmail) == "Marriage Mantra Mumbai" }
        }
    }

    /** J23: testimonials with the thank-you header and its mail link. */
    @Test
    fun testimonialsShowHeaderWithMailLink() {
        val main = signedIn("1")
        main.menuItem(R.id.action_testimonial)
        // Eleven items are expected in total, including the header in row 0 that carries the mail
        // link.
        waitFor("testimonials") { main.screen() is TestimonialFragment && main.rowCount(R.id.recyclerView) == 11 }
        val mail = main.find<RecyclerView>(R.id.recyclerView).row(0).findViewById<TextView>(R.id.tvEmail)
        assertEquals(View.VISIBLE, mail.visibility)
        mail.performClick()
        assertEquals("mailto:" + main.getString(R.string.email), shadowOf(main).nextStartedActivity.dataString)
    }

    /** J24: the feedback WebView loads the exhibitor's or the visitor's form. */
    @Test
    fun feedbackLoadsFormByUserType() {
        // Collects the URL loaded by the feedback WebView, first for the exhibitor and then for
        // the visitor, and each must name its own form.
        val forms = listOf({ signedIn("1") }, { visitor() }).map { session ->
            val main = session()
            main.menuItem(R.id.action_feedback)
            waitFor("feedback") { main.screen() is FeedbackFragment }
            shadowOf(main.find<WebView>(R.id.webview)).lastLoadedUrl
        }
        assertTrue(forms[0].contains("1ejSf-oOt6gTaqMd0OAxRvbqxb1WtjCSAU8DpCN5l1GU"))
        assertTrue(forms[1].contains("18gfmQKXnObbEv4-2ZlslseJC0we3P2LCJvO-mqFxUbM"))
    }

    /** J25: contact us opens the map, web, mail, dialer and social links. */
    @Test
    fun contactUsStartsIntents() {
        val main = signedIn("1")
        main.menuItem(R.id.action_contact)
        waitFor("contact us") { main.screen() is ContactUsFragment }
        val started = listOf(R.id.tv_location, R.id.tv_website, R.id.tv_email, R.id.tv_contact, R.id.iv_fb, R.id.iv_insta, R.id.iv_twitter)
                .map { main.click(it); shadowOf(main).nextStartedActivity }
        // The location link's scheme-specific part is "0,0?q=" followed by the address text shown.
        assertEquals("0,0?q=" + main.textOf(R.id.tv_location), started[0].data!!.schemeSpecificPart)
        assertEquals(listOf("https://www.examplevenue.example/", "mailto:" + main.getString(R.string.email), "tel:02200000000",
                "https://www.facebook.com/examplevenue", "https://www.instagram.com/examplevenue_events/", "https://twitter.com/examplevenue"),
                started.drop(1).map { it.dataString })
        // Index 3 is the phone number, which opens the dialer rather than calling.
        assertEquals(Intent.ACTION_DIAL, started[3].action)
    }

    /** J26: signing out (a Google visitor) clears USER_ID and IS_USER_VERIFIED and opens RegsActivity. */
    @Test
    fun signOutClearsSession() {
        // LOGIN_VIA "2" is stored before the visitor session starts, so sign-out runs with a
        // Google login recorded.
        save(PreferencesHelper.LOGIN_VIA, "2")
        val main = visitor()
        main.menuItem(R.id.action_signOut)
        assertSignedOut(main)
    }

    /** J26: a 401 answer on the show detail logs out. */
    @Test
    fun unauthorizedShowDetailLogsOut() {
        val main = signedIn("1")
        // The token is overwritten after sign-in, so the next request, the show detail, gets the
        // server's refusal.
        save(PreferencesHelper.ACCESS_TOKEN, "wrongtoken")
        main.tab<UpComingFragment>().row(0).performClick()
        assertEquals(main.getString(R.string.unAuthorize), awaitDialog())
        pressDialog()
        // Confirming the unAuthorize dialog signs out just as the menu item does.
        assertSignedOut(main)
    }

    /** J13-J15, J22, J24, J12: Back while a screen still loads; its late reply neither crashes nor leaves touches blocked. */
    @Test
    fun leavingWhileLoadingDoesNotCrash() {
        for (session in listOf({ signedIn("1") }, { visitor() })) {
            val main = session()
            main.menuItem(R.id.action_testimonial)
            // The window must be touchable before the feedback screen opens, so a blocked window
            // later can only come from feedback.
            waitFor("testimonials") { main.screen() is TestimonialFragment && main.touchable() }
            // The form never finishes loading here; it finishes only after the screen has gone.
            main.menuItem(R.id.action_feedback)
            waitFor("feedback") { main.screen() is FeedbackFragment }
            val web = main.find<WebView>(R.id.webview)
            main.onBackPressed()
            waitFor("back from feedback") { main.screen() is TestimonialFragment && main.touchable() }
            // onPageFinished is called by hand on the detached WebView to act as the late finish.
            // It must not crash or block touch.
            web.webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
            // The lists: Back as soon as they have asked.
            main.awaitAnswered(main.backOnceLoading(AnnouncementFragment::class.java) { main.menuItem(R.id.action_announcement) })
            // Our exhibitions resumes two child tabs, and Back waits until both have resumed.
            main.awaitAnswered(main.backOnceLoading(UpComingFragment::class.java, PastFragment::class.java) { main.menuItem(R.id.action_exhib) })
            // A row's detail: Back right after the tap.
            main.menuItem(R.id.action_announcement)
            waitFor("announcements") { main.screen() is AnnouncementFragment && main.rowCount() == 2 && main.touchable() }
            // The spinner is captured before the tap, because after Back the announcements view is
            // no longer the current screen.
            val news = main.find<View>(R.id.progressBar)
            main.find<RecyclerView>(R.id.rvShows).row(0).performClick()
            main.onBackPressed()
            main.awaitAnswered(listOf(news))
            main.menuItem(R.id.action_exhib)
            waitFor("our exhibitions") { main.screen() is OurExhibFragment }
            val upcoming = main.tab<UpComingFragment>()
            waitFor("upcoming") { main.touchable() }
            upcoming.row(0).performClick()
            main.onBackPressed()
            // The spinner is looked up beside the tab's list, under the list's parent view.
            main.awaitAnswered(listOf((upcoming.parent as View).findViewById<View>(R.id.progressBar)))
            // The detail's own request, and the stall enquiry.
            main.menuItem(R.id.action_exhib)
            waitFor("our exhibitions") { main.screen() is OurExhibFragment }
            main.awaitAnswered(main.backOnceLoading(ShowDetailFragment::class.java) { main.tab<UpComingFragment>().row(0).performClick() })
            // Only the exhibitor (user type "1") has the stall enquiry, so visitors skip this
            // part.
            if (main.preferencesHelper.user_type == "1") {
                main.tab<UpComingFragment>().row(0).performClick()
                waitFor("show detail") { main.screen() is ShowDetailFragment && main.visible(R.id.ll_enquiryNow) }
                val spinner = main.find<View>(R.id.progressBar)
                main.click(R.id.btn_enquiryNow)
                // The backend answers under its class lock: held, the reply waits until Back has been pressed.
                synchronized(BackendServer::class.java) {
                    // The enquiry is submitted while the lock is held, so its reply cannot come
                    // before Back.
                    enquiry("A-1", "10x10")
                    main.onBackPressed()
                }
                main.awaitAnswered(listOf(spinner))
            }
        }
        // A show opened by launch extras: Back closes the app before the reply.
        val launched = synchronized(BackendServer::class.java) {
            val app = Robolectric.buildActivity(MainActivity::class.java,
                    Intent().putExtra("showId", "2").putExtra("showName", "Marriage Mantra Pune")).setup()
            app.get().onBackPressed()
            app.pause().stop().destroy().get()
        }
        // The destroyed instance's spinner hides once the late reply is handled, which shows the
        // reply was processed without a crash.
        waitFor("the launched show's reply") { launched.progress_bar.visibility != View.VISIBLE }
    }

    /** J11 from Our exhibitions: DEVICE_ID is kept only once device_update has reached the server. */
    @Test
    fun deviceIdKeptOnlyOnceSent() {
        val network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        val online = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // Clearing the active network makes the first session offline, so its device update fails
        // and no device id may be stored.
        network.setActiveNetworkInfo(null)
        val offline = signedIn("1")
        assertEquals("", PreferencesHelper(offline).device_id)
        network.setActiveNetworkInfo(online)
        val main = signedIn("1")
        val token = FirebaseInstanceId.getInstance().token
        waitFor("device id") { PreferencesHelper(main).device_id == token }
        val user = JsonParser().parse(BackendServer.db()).asJsonObject.getAsJsonArray("users")[0].asJsonObject
        // Only once online does the token both reach the server's first user and get kept locally.
        assertEquals(token, user["device_id"].asString)
    }

    /** J17: storage refused with "never ask again" starts no download. */
    @Test
    fun inviteDownloadRefusedStartsNothing() {
        val main = detail()
        main.click(R.id.btn_downloadInvite)
        // Feeds a denied result for both storage permissions, using request code 100, straight to
        // the activity.
        main.onRequestPermissionsResult(100, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast())
    }

    private fun assertSignedOut(main: MainActivity) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(main)
        // getString defaults to null here, so "" means the value was stored empty rather than left
        // absent.
        assertEquals("" to "", prefs.getString(PreferencesHelper.USER_ID, null) to prefs.getString(PreferencesHelper.IS_USER_VERIFIED, null))
        // Sign-out must start RegsActivity and finish MainActivity.
        assertEquals(RegsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    /**
     * A missing adapter gives -1, so a list not yet set up never matches a real count, not even 0.
     */
    private fun MainActivity.rowCount(list: Int = R.id.rvShows) = find<RecyclerView>(list).adapter?.itemCount ?: -1

    /** The list of a tab of Our exhibitions, once loaded. */
    private inline fun <reified T : Fragment> MainActivity.tab(): RecyclerView {
        // T is reified so the child fragment can be found by type. Rows are laid out only once
        // childCount is above zero.
        val tab = (screen() as OurExhibFragment).childFragmentManager.fragments.first { it is T }
        val list = tab.view!!.findViewById<RecyclerView>(R.id.rvShows)
        waitFor("${T::class.java.simpleName} rows") { list.childCount > 0 }
        return list
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
     * then throws.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * This iterates the adapter's full count, so every row must be laid out or row() throws.
     */
    private fun RecyclerView.names() = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.tvEmail).text.toString() }

    /** Does [open], then presses Back as soon as screens of all [types] have resumed, i.e. sent their requests; returns their spinners. */
    private fun MainActivity.backOnceLoading(vararg types: Class<out Fragment>, open: () -> Unit): List<View> {
        val spinners = mutableListOf<View>()
        // The true flag registers the callbacks recursively, so child fragments such as the two
        // exhibition tabs are seen too.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                // Each resumed fragment of a wanted type adds its spinner; other fragments add
                // nothing.
                if (types.any { it.isInstance(f) }) spinners += f.view!!.findViewById<View>(R.id.progressBar)
                if (spinners.size == types.size) {
                    // Unregistering before Back keeps later resumes, such as the screen Back
                    // returns to, from pressing Back again.
                    supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
                    onBackPressed()
                }
            }
        }, true)
        open()
        // The list is filled as fragments resume, so it may still be empty here; awaitAnswered
        // waits for it.
        return spinners
    }

    /** Waits until the screens left behind have their replies: their spinners stopped, the window touchable. */
    private fun MainActivity.awaitAnswered(spinners: List<View>) =
            waitFor("the replies") { spinners.isNotEmpty() && spinners.all { it.visibility != View.VISIBLE } && touchable() }

    /** The exhibitor on the first upcoming show's detail. */
    private fun detail(): MainActivity {
        val main = signedIn("1")
        main.tab<UpComingFragment>().row(0).performClick()
        waitFor("show detail") { main.screen() is ShowDetailFragment && main.visible(R.id.ll_enquiryNow) }
        return main
    }

    private fun enquiry(stallNo: String, stallSize: String) {
        val dialog = ShadowDialog.getLatestDialog()
        // The fields are filled on the most recent dialog, which must be the enquiry dialog opened
        // just before.
        dialog.findViewById<EditText>(R.id.et_stllNo).setText(stallNo)
        dialog.findViewById<EditText>(R.id.et_stallSize).setText(stallSize)
        pressDialog()
    }

    /** A visitor signed in through the backend's visitor_login, on the main screen. */
    private fun visitor(): MainActivity {
        val login = URL(System.getProperty("base_url") + "user/visitor_login").openConnection() as HttpURLConnection
        login.doOutput = true
        // Social type 2 with a fixed id and email. The reply's data object holds USER_ID and
        // ACCESS_TOKEN.
        login.outputStream.use { it.write("social_type_id=2&social_id=g-1&email_id=v%40example.com".toByteArray()) }
        val data = JsonParser().parse(login.inputStream.reader().readText()).asJsonObject.getAsJsonObject("data")
        save(PreferencesHelper.USER_ID, data["USER_ID"].asString)
        save(PreferencesHelper.ACCESS_TOKEN, data["ACCESS_TOKEN"].asString)
        // With the id and token stored, signedIn("2") opens MainActivity as this visitor.
        return signedIn("2")
    }

    /**
     * Reads the backend's stored enquiries, as a JSON array, from its database dump.
     */
    private fun enquiries() = JsonParser().parse(BackendServer.db()).asJsonObject.getAsJsonArray("enquiries")
}
