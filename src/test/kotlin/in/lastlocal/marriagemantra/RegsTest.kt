/*
 * Drives the registration activity under Robolectric against BackendServer, from the Landing
 * choice through exhibitor login, sign-up with its SMS code, password reset and visitor social
 * sign-in. Results are read back from the default shared preferences and from the backend's
 * recorded SMS and database. Most tests start from landingThen, which launches, waits for Landing,
 * taps one button and waits for the expected fragment. login, signUpScreen, resetOtpScreen and
 * newPasswordSubmitted build on it, so each later step starts from a known screen. deliverSms
 * fakes an incoming SMS broadcast, and post calls the backend over HTTP to create users without
 * the UI.
 */
package `in`.lastlocal.marriagemantra

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import backend.BackendServer
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInApi
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.fragments.LandingFragment
import `in`.lastlocal.marriagemantra.fragments.LoginFragment
import `in`.lastlocal.marriagemantra.fragments.OTPFragment
import `in`.lastlocal.marriagemantra.fragments.OurExhibFragment
import `in`.lastlocal.marriagemantra.fragments.ResetFragment
import `in`.lastlocal.marriagemantra.fragments.ResetPassFragment
import `in`.lastlocal.marriagemantra.fragments.ShowDetailFragment
import `in`.lastlocal.marriagemantra.fragments.UpComingFragment
import `in`.lastlocal.marriagemantra.fragments.VisitorLoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class RegsTest : AppTest() {

    /**
     * A missing key reads as "", so the tests compare against "" to mean nothing stored, e.g.
     * USER_ID after a refused login.
     */
    private fun pref(key: String) = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "")

    /**
     * Takes the first run of four digits in the last SMS the backend recorded for that number; for
     * a text such as "Your code is 4821" it returns "4821". Either !! throws when no SMS was sent
     * or no such run exists, which fails the test at the right step.
     */
    private fun otpSentTo(mobile: String) = Regex("\\d{4}").find(BackendServer.lastSms(mobile)!!)!!.value

    /** Landing, then the button with [id], until [T] shows. */
    private inline fun <reified T> landingThen(id: Int): AppCompatActivity {
        // The function is inline with a reified T so that the `is T` check below can test the
        // fragment type at run time.
        val activity = launch()
        waitFor("landing") { activity.screen() is LandingFragment }
        activity.click(id)
        waitFor(T::class.java.simpleName) { activity.screen() is T }
        return activity
    }

    private fun login(email: String, password: String): AppCompatActivity {
        // The Exhibitor button leads to LoginFragment. landingThen has already waited for that
        // fragment, so the fields typed next exist.
        val activity = landingThen<LoginFragment>(R.id.btnExhibitor)
        activity.type(R.id.et_email, email)
        activity.type(R.id.etPass, password)
        activity.click(R.id.btnLogin)
        return activity
    }

    @Test
    fun startStoresTokenAndRoutesVerifiedUserToMain() {
        // With a user id and the verified flag already stored, launching should skip Landing and
        // hand over to MainActivity.
        save(PreferencesHelper.USER_ID, "1")
        save(PreferencesHelper.IS_USER_VERIFIED, "1")
        val activity = launch()
        // This is checked straight after launch, without waiting, so the token must be stored
        // while the activity starts.
        assertEquals(FirebaseInstanceId.getInstance().token, pref(PreferencesHelper.DEVICE_ID))
        activity.started<MainActivity>()
    }

    @Test
    fun landingSetsUserType() {
        landingThen<LoginFragment>(R.id.btnExhibitor)
        // Exhibitor stores user type "1" and Visitor stores "2". Each call launches afresh, so the
        // second value overwrites the first.
        assertEquals("1", pref(PreferencesHelper.USER_TYPE))
        landingThen<VisitorLoginFragment>(R.id.btnVisitor)
        assertEquals("2", pref(PreferencesHelper.USER_TYPE))
    }

    @Test
    fun exhibitorLoginOpensMain() {
        val activity = login("exhibitor@example.com", "secret123")
        // Waiting on the verified flag rather than the screen lets the login reply land before
        // USER_ID and the started activity are checked.
        waitFor("main") { pref(PreferencesHelper.IS_USER_VERIFIED) == "1" }
        assertEquals("1", pref(PreferencesHelper.USER_ID))
        activity.started<MainActivity>()
    }

    @Test
    fun loginChecksFieldsAndShowsServerRefusal() {
        // Checks run one after another: an empty email, then an empty password, then an email
        // without "@", each give their own dialog. Only a well-formed pair reaches the server,
        // whose refusal text is shown as is.
        val activity = login("", "secret123")
        assertEquals(activity.getString(R.string.emailEmpty), awaitDialog())
        pressDialog()
        activity.type(R.id.et_email, "exhibitor@example.com")
        activity.type(R.id.etPass, "")
        activity.click(R.id.btnLogin)
        assertEquals(activity.getString(R.string.passEmpty), awaitDialog())
        pressDialog()
        activity.type(R.id.et_email, "exhibitor.example.com")
        activity.type(R.id.etPass, "secret123")
        activity.click(R.id.btnLogin)
        assertEquals(activity.getString(R.string.emailInvalid), awaitDialog())
        pressDialog()
        activity.type(R.id.et_email, "exhibitor@example.com")
        activity.type(R.id.etPass, "wrong")
        activity.click(R.id.btnLogin)
        assertEquals("Invalid email or password", awaitDialog())
        // A refused login must leave no user id behind.
        assertEquals("", pref(PreferencesHelper.USER_ID))
    }

    /** Sign-up with a picked category, then the SMS code read into the OTP field and confirmed. */
    @Test
    fun signUpThenOtpFromSmsOpensMain() {
        val activity = signUpScreen()
        // Index 2 of the category list is the one labelled "Catering", and the button then shows
        // the picked label.
        pickCategory(activity, 2)
        assertEquals("Catering", activity.textOf(R.id.btnCatg))
        activity.click(R.id.btnSubmit)
        waitFor("OTP screen") { activity.screen() is OTPFragment }

        // The SMS permissions are asked for; granted, the interceptor listens.
        val asked = shadowOf(activity).lastRequestedPermission
        // The grant is done before the permission result is fed back with two zeros
        // (PERMISSION_GRANTED), so both the shadow and the activity agree that the permissions are
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, 0))
        val otp = otpSentTo("9123456780")
        // A message from another sender is ignored even though it carries a code. A message from
        // the right sender without a code is ignored too; only the backend's real SMS from that
        // sender fills the field.
        deliverSms(activity, "999999", "Your code is 1111")
        assertEquals("", activity.textOf(R.id.editText))
        deliverSms(activity, "123456", "Welcome to Marriage Mantra")
        assertEquals("", activity.textOf(R.id.editText))
        deliverSms(activity, "123456", BackendServer.lastSms("9123456780")!!)
        assertEquals(otp, activity.textOf(R.id.editText))

        activity.click(R.id.btnSubmit)
        waitFor("verified") { pref(PreferencesHelper.IS_USER_VERIFIED) == "1" }
        activity.started<MainActivity>()
    }

    /** The sign-up form, filled in, once its categories have loaded. */
    private fun signUpScreen(): AppCompatActivity {
        val activity = landingThen<LoginFragment>(R.id.btnExhibitor)
        activity.click(R.id.btnSignUp)
        // The check is made by class name because RegsFragment is not imported here.
        waitFor("sign-up") { activity.screen()!!.javaClass.simpleName == "RegsFragment" }
        // Categories must have loaded before typing, or the picker below would have nothing to
        // show.
        activity.awaitLoaded()
        activity.type(R.id.etCName, "Rose Events")
        activity.type(R.id.etFName, "Asha Rao")
        activity.type(R.id.etEmail, "asha@example.com")
        activity.type(R.id.etMNum, "9123456780")
        activity.type(R.id.etPass, "pass1234")
        return activity
    }

    private fun pickCategory(activity: Activity, index: Int) {
        activity.click(R.id.btnCatg)
        // This taps the item in the category list dialog, and pressDialog then confirms the
        // choice.
        shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).clickOnItem(index)
        pressDialog()
    }

    /** An SMS broadcast as the phone delivers it: one 3GPP SMS-DELIVER PDU in GSM 7-bit. */
    private fun deliverSms(activity: Activity, sender: String, text: String) {
        // Sender digits go in as swapped semi-octets, with "F" padding an odd count. "123456"
        // becomes 0x21, 0x43, 0x65, and "12345" becomes 0x21, 0x43, 0xF5.
        val digits = (if (sender.length % 2 == 1) "${sender}F" else sender).chunked(2).map { it.reversed().toInt(16).toByte() }
        val septets = text.toByteArray(Charsets.US_ASCII)
        // Each character takes 7 bits, so n characters need ceil(7n/8) bytes; three characters are
        // 21 bits, which gives (21+7)/8 = 3 bytes.
        val packed = ByteArray((septets.size * 7 + 7) / 8)
        septets.forEachIndexed { i, c ->
            val bit = i * 7
            // Character i starts at bit 7i. Its low bits go into byte 7i/8, shifted left by 7i%8,
            // and toByte drops anything above bit 7.
            packed[bit / 8] = (packed[bit / 8].toInt() or (c.toInt() shl (bit % 8))).toByte()
            // When the character starts at bit offset 2 to 7 of a byte, its top bits spill into
            // the next byte. At offset 0 or 1 all seven bits fit, so there is no spill.
            if (bit % 8 > 1) packed[bit / 8 + 1] = (packed[bit / 8 + 1].toInt() or (c.toInt() shr (8 - bit % 8))).toByte()
        }
        // Layout: an empty service-centre field, the SMS-DELIVER first octet, the address length
        // in digits, the type-of-address octet and the digits. Then a zero protocol id and a zero
        // data-coding scheme (GSM 7-bit), a seven-byte zero timestamp, the length in characters
        // and the packed text.
        val pdu = byteArrayOf(0, 4, sender.length.toByte(), 0x81.toByte()) + digits + byteArrayOf(0, 0) +
            ByteArray(7) + byteArrayOf(septets.size.toByte()) + packed
        val intent = Intent("android.provider.Telephony.SMS_RECEIVED")
        intent.putExtra("pdus", arrayOf<Any>(pdu))
        intent.putExtra("format", "3gpp")
        activity.sendBroadcast(intent, Manifest.permission.BROADCAST_SMS)
        // Idling the main looper runs the receiver before the test reads the OTP field.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Categories that failed to load: the category button does nothing, submit says none is picked. */
    @Test
    fun signUpWithoutCategories() {
        // The backend is reset from a seed file holding only "{}". The test expects the category
        // load to fail with "Something went wrong", leaving the picker with nothing to open.
        System.setProperty("backend.seed", File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText("{}") }.path)
        try {
            BackendServer.reset()
            val activity = signUpScreen()
            assertEquals("Something went wrong", awaitDialog())
            pressDialog()
            activity.click(R.id.btnCatg)
            // With no categories, tapping the button opens no dialog at all.
            assertNull(dialogMessage())
            activity.click(R.id.btnSubmit)
            assertEquals(activity.getString(R.string.catUnSelected), awaitDialog())
        } finally {
            // The property is cleared in finally so that a failed assertion still restores the
            // normal seed path.
            System.clearProperty("backend.seed")
        }
    }

    @Test
    fun signUpChecksCategoryAndMobile() {
        val activity = signUpScreen()
        activity.click(R.id.btnSubmit)
        // Submitting with no category is refused before the mobile is looked at.
        assertEquals(activity.getString(R.string.catUnSelected), awaitDialog())
        pressDialog()
        pickCategory(activity, 0)
        // Nine digits give mobInvalid and eleven digits give mobValidator; in neither case is an
        // SMS sent to the number.
        activity.type(R.id.etMNum, "912345678")
        activity.click(R.id.btnSubmit)
        assertEquals(activity.getString(R.string.mobInvalid), awaitDialog())
        pressDialog()
        activity.type(R.id.etMNum, "91234567801")
        activity.click(R.id.btnSubmit)
        assertEquals(activity.getString(R.string.mobValidator), awaitDialog())
        assertNull(BackendServer.lastSms("91234567801"))
    }

    /** Login, Forgot password, a registered mobile: the OTP screen of the reset path. */
    private fun resetOtpScreen(): AppCompatActivity {
        val activity = landingThen<LoginFragment>(R.id.btnExhibitor)
        activity.click(R.id.tvForgotPass)
        waitFor("reset") { activity.screen()!!.javaClass.simpleName == "ResetFragment" }
        // An unregistered number gets the server's refusal and stays on the reset screen. Only the
        // registered one moves on to OTP.
        activity.type(R.id.et_mobileNo, "9000000000")
        activity.click(R.id.btn_submit)
        assertEquals("Mobile number is not registered", awaitDialog())
        pressDialog()
        activity.type(R.id.et_mobileNo, "9876543210")
        activity.click(R.id.btn_submit)
        waitFor("OTP screen") { activity.screen() is OTPFragment }
        return activity
    }

    @Test
    fun otpChecksLengthRefusesWrongCodeAndResends() {
        val activity = resetOtpScreen()
        val first = otpSentTo("9876543210")
        // Three digits are refused locally with otpInvalid before any request.
        activity.type(R.id.editText, "123")
        activity.click(R.id.btnSubmit)
        assertEquals(activity.getString(R.string.otpInvalid), awaitDialog())
        pressDialog()
        // This picks a four-digit code sure to differ from the one sent: "1111" if the real code
        // is "0000", otherwise "0000".
        activity.type(R.id.editText, if (first == "0000") "1111" else "0000")
        activity.click(R.id.btnSubmit)
        assertEquals("Invalid OTP", awaitDialog())
        pressDialog()
        // After the reset, the test relies on lastSms being null until the resent code arrives, so
        // the wait below can only pass on a new SMS.
        BackendServer.reset()
        activity.click(R.id.btnResend)
        awaitDialog()
        waitFor("the resent code") { BackendServer.lastSms("9876543210") != null }
    }

    /** The reset path with the code sent, then the new password submitted. */
    private fun newPasswordSubmitted(): AppCompatActivity {
        val activity = resetOtpScreen()
        // The code actually sent is typed, so the server accepts it and the new-password screen
        // follows.
        activity.type(R.id.editText, otpSentTo("9876543210"))
        activity.click(R.id.btnSubmit)
        waitFor("new password") { activity.screen() is ResetPassFragment }
        activity.type(R.id.et_password, "newpass99")
        activity.type(R.id.et_confirmPassword, "newpass99")
        activity.click(R.id.btn_changePassword)
        return activity
    }

    /** Forgot password: mobile, OTP, new password, back to Login, where the new password works. */
    @Test
    fun forgotPasswordChangesItAndReturnsToLogin() {
        val activity = newPasswordSubmitted()
        // The success dialog must be confirmed before the screen returns to Login.
        awaitDialog()
        pressDialog()
        waitFor("login") { activity.screen() is LoginFragment }
        activity.type(R.id.et_email, "exhibitor@example.com")
        activity.type(R.id.etPass, "newpass99")
        activity.click(R.id.btnLogin)
        // Logging in with the new password proves the server stored it.
        waitFor("main") { pref(PreferencesHelper.IS_USER_VERIFIED) == "1" }
        activity.started<MainActivity>()
    }

    /** The sign-in button starts the provider's screen; its result signs the visitor in through user/visitor_login. */
    private fun visitorSignIn(button: Int, action: String, result: Intent, loginVia: String) {
        val activity = landingThen<VisitorLoginFragment>(R.id.btnVisitor)
        activity.click(button)
        // The sign-in button must have started the provider's screen for a result with the
        // expected intent action. The fake result is then fed straight back to the activity.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        waitFor("signed in") { pref(PreferencesHelper.IS_USER_VERIFIED) == "1" }
        // Google sign-in stores LOGIN_VIA "2" and Facebook stores "1"; see the two tests below.
        assertEquals(loginVia, pref(PreferencesHelper.LOGIN_VIA))
        activity.started<MainActivity>()
    }

    @Test
    fun visitorGoogleSignIn() = visitorSignIn(R.id.btnGPlus, GoogleSignInApi.ACTION_SIGN_IN, Intent()
        .putExtra(GoogleSignInApi.EXTRA_ID, "g-42").putExtra(GoogleSignInApi.EXTRA_EMAIL, "meera@example.com")
        .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Meera Shah"), "2")

    @Test
    fun visitorFacebookSignIn() = visitorSignIn(R.id.btnFb, LoginManager.ACTION_LOGIN, Intent()
        .putExtra(LoginManager.EXTRA_USER_ID, "fb-7").putExtra(LoginManager.EXTRA_NAME, "Ravi Kumar")
        .putExtra(LoginManager.EXTRA_EMAIL, "ravi@example.com"), "1")

    /** A Facebook name of one word is the first name; of three, the first word and then the rest. */
    @Test
    fun visitorFacebookNameSplits() {
        for ((id, name) in listOf("fb-8" to "Ravi", "fb-9" to "Anil Kumar Shah")) {
            // Both flags are cleared before each run, because a stored id with the verified flag
            // makes launch go straight to MainActivity, as the first test shows. It also makes the
            // wait on the flag in visitorSignIn meaningful again.
            save(PreferencesHelper.USER_ID, "")
            save(PreferencesHelper.IS_USER_VERIFIED, "")
            visitorSignIn(R.id.btnFb, LoginManager.ACTION_LOGIN, Intent().putExtra(LoginManager.EXTRA_USER_ID, id)
                .putExtra(LoginManager.EXTRA_NAME, name).putExtra(LoginManager.EXTRA_EMAIL, "$id@example.com"), "1")
            val user = JsonParser().parse(BackendServer.db()).asJsonObject.getAsJsonArray("users")
                .map { it.asJsonObject }.first { it["social_id"]?.asString == id }
            // "Ravi" is stored with first name "Ravi" and an empty last name, so the joined and
            // trimmed name matches. "Anil Kumar Shah" is stored as "Anil" plus "Kumar Shah".
            assertEquals(name, (user["first_name"].asString + " " + user["last_name"].asString).trim())
            assertEquals(name.substringBefore(" "), user["first_name"].asString)
        }
    }

    private fun post(path: String, form: String): JsonObject {
        // Setting doOutput makes HttpURLConnection send a POST. The form body is written raw, and
        // only the "data" object of the JSON reply is returned.
        val c = URL(System.getProperty("base_url") + path).openConnection() as HttpURLConnection
        c.doOutput = true
        c.outputStream.use { it.write(form.toByteArray()) }
        return JsonParser().parse(c.inputStream.reader().readText()).asJsonObject.getAsJsonObject("data")
    }

    /** Back while a request runs: its late reply only makes the window touchable again. */
    @Test
    fun backWhileRequestRuns() {
        var activity = login("exhibitor@example.com", "secret123")
        activity.onBackPressed()
        // After Back, the late login reply must restore touch without opening MainActivity or
        // storing a user id.
        waitFor("touchable") { activity.touchable() }
        assertTrue(activity.screen() is LandingFragment)
        assertEquals("", pref(PreferencesHelper.USER_ID))

        // An exhibitor not yet verified: Back while the code is being sent after the login.
        val id = post("user/exhibitor_signup", "full_name=Asha&email_id=asha%40example.com&mobile_no=9123456780&password=pass1234")["USER_ID"].asString
        activity = login("asha@example.com", "pass1234")
        // Task by task, so that Back comes after the login reply and before the code's reply.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 15000
        // The main looper runs one task at a time, sleeping when idle, until the login reply has
        // stored the new id, for up to 15 seconds. Back then lands between the login reply and the
        // code's reply.
        while (pref(PreferencesHelper.USER_ID) != id && System.currentTimeMillis() < end) if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        activity.onBackPressed()
        waitFor("the code sent") { BackendServer.lastSms("9123456780") != null }
        // The pause lets the code request's reply arrive, and idling the looper delivers it; the
        // screen must still be Landing afterwards.
        Thread.sleep(300)
        looper.idle()
        assertTrue(activity.screen() is LandingFragment)

        activity = landingThen<LoginFragment>(R.id.btnExhibitor)
        activity.click(R.id.tvForgotPass)
        waitFor("reset") { activity.screen() is ResetFragment }
        activity.type(R.id.et_mobileNo, "9876543210")
        activity.click(R.id.btn_submit)
        activity.onBackPressed()
        waitFor("touchable") { activity.touchable() }
        // Back right after submitting the mobile: the test expects no SMS recorded for that
        // number.
        assertNull(BackendServer.lastSms("9876543210"))

        // Both the submit and the resend requests on the OTP screen are checked with Back pressed
        // at once.
        for (button in listOf(R.id.btnSubmit, R.id.btnResend)) {
            activity = resetOtpScreen()
            activity.type(R.id.editText, "1234")
            activity.click(button)
            activity.onBackPressed()
            waitFor("touchable") { activity.touchable() }
        }

        activity = newPasswordSubmitted()
        activity.onBackPressed()
        waitFor("touchable") { activity.touchable() }

        activity = landingThen<LoginFragment>(R.id.btnExhibitor)
        activity.click(R.id.btnSignUp)
        // Pending transactions are run so the sign-up fragment is attached, and its category
        // request started, before Back.
        activity.supportFragmentManager.executePendingTransactions()
        activity.onBackPressed()
        waitFor("touchable") { activity.touchable() }

        for ((button, result) in listOf(R.id.btnFb to Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-7")
                .putExtra(LoginManager.EXTRA_NAME, "Ravi Kumar").putExtra(LoginManager.EXTRA_EMAIL, "ravi@example.com"),
                R.id.btnGPlus to Intent().putExtra(GoogleSignInApi.EXTRA_ID, "g-42"))) {
            activity = landingThen<VisitorLoginFragment>(R.id.btnVisitor)
            activity.click(button)
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
            activity.onBackPressed()
            waitFor("touchable") { activity.touchable() }
            assertEquals("", pref(PreferencesHelper.IS_USER_VERIFIED))
        }

        // J16: a visitor registering for a show from its detail, then Back.
        val visitor = post("user/visitor_login", "social_type_id=2&social_id=g-1&email_id=v%40example.com")
        // The visitor's id and token are stored directly so signedIn("2") opens MainActivity as
        // that visitor.
        save(PreferencesHelper.USER_ID, visitor["USER_ID"].asString)
        save(PreferencesHelper.ACCESS_TOKEN, visitor["ACCESS_TOKEN"].asString)
        val main = signedIn("2")
        val shows = (main.screen() as OurExhibFragment).childFragmentManager.fragments.first { it is UpComingFragment }
            .view!!.findViewById<RecyclerView>(R.id.rvShows)
        waitFor("shows") { shows.childCount > 0 }
        shows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("show detail") { main.screen() is ShowDetailFragment && main.visible(R.id.ll_enquiryNow) }
        main.click(R.id.btn_enquiryNow)
        // The back stack is popped right after the enquiry tap, so its reply comes back to a
        // screen that has gone.
        main.supportFragmentManager.popBackStackImmediate()
        waitFor("touchable") { main.touchable() }
    }

    /** Recreated on Landing (say, on rotation), Back still leaves. */
    @Test
    fun backLeavesLandingAfterRecreate() {
        // setup() runs the activity through create, start and resume. After recreate(), get()
        // returns the new instance, which is the one that must finish.
        val controller = Robolectric.buildActivity(RegsActivity::class.java).setup()
        waitFor("landing") { controller.get().screen() is LandingFragment }
        controller.recreate()
        val activity = controller.get()
        waitFor("landing") { activity.screen() is LandingFragment }
        activity.onBackPressed()
        // The looper is idled so the Back handling completes before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    /** With no DEVICE_ID stored, opening the main screen sends the token to user/device_update. */
    @Test
    fun deviceTokenReachesServer() {
        // signedIn() with no argument, and nothing stored under DEVICE_ID, so the main screen
        // sends the token.
        signedIn()
        waitFor("device update") { BackendServer.db().contains(FirebaseInstanceId.getInstance().token!!) }
        assertEquals(FirebaseInstanceId.getInstance().token, pref(PreferencesHelper.DEVICE_ID))
    }
}
