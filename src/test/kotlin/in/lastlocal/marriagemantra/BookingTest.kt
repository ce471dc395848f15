package `in`.lastlocal.marriagemantra

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import backend.BackendServer
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.fragments.BookingDetailFragment
import `in`.lastlocal.marriagemantra.fragments.EditProfileFragment
import `in`.lastlocal.marriagemantra.fragments.ProfileFragment
import `in`.lastlocal.marriagemantra.fragments.UploadImageFragment
import `in`.lastlocal.marriagemantra.models.ExhibitorBookingDetailsModel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class BookingTest : AppTest() {

    /** Picks My Profile in the drawer; [loaded] waits for the profile's answer too. */
    private fun MainActivity.openProfile(loaded: Boolean = true) {
        menuItem(R.id.action_profile)
        waitFor("the profile") { screen() is ProfileFragment && (!loaded || textOf(R.id.txt_exibitorName).isNotEmpty()) }
    }

    private fun MainActivity.bookingRow(row: Int): View {
        val list = find<RecyclerView>(R.id.rv_list_booking)
        waitFor("the bookings") { list.adapter?.itemCount == 2 }
        list.scrollToPosition(row)
        waitFor("booking row $row") { list.findViewHolderForAdapterPosition(row) != null }
        return list.findViewHolderForAdapterPosition(row)!!.itemView
    }

    private fun MainActivity.openBooking(row: Int) {
        bookingRow(row).performClick()
        waitFor("the booking") { screen() is BookingDetailFragment && textOf(R.id.tv_hall).isNotEmpty() }
    }

    /** Opens the amenities panel and returns its rows. */
    private fun MainActivity.amenities(): List<View> {
        click(R.id.btnAmenities)
        val list = find<ListView>(R.id.lv_amenities)
        waitFor("the amenities") { list.childCount == list.adapter.count }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.qty() = findViewById<TextView>(if (findViewById<View>(R.id.et_qty).visibility == View.VISIBLE) R.id.et_qty else R.id.tv_qty).text.toString()

    private fun MainActivity.backOnProfile() =
        waitFor("the profile again") { screen() is ProfileFragment && textOf(R.id.txt_exibitorName).isNotEmpty() }

    private fun MainActivity.openEditProfile() {
        openProfile()
        click(R.id.txt_edit)
        waitFor("the edit form") { screen() is EditProfileFragment && textOf(R.id.etCName).isNotEmpty() }
    }

    /** Ticks or unticks the category rows of the category dialog, then presses UPDATE. */
    private fun MainActivity.toggleCategories(vararg rows: Int) {
        click(R.id.btnCatg)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        waitFor("the categories") { list.childCount == list.adapter.count }
        for (row in rows) list.performItemClick(null, row, row.toLong())
        pressDialog()
    }

    /** Grants the storage permissions that the booking screen asks for and returns the picker it opens. */
    private fun MainActivity.openPicker(): Intent {
        findViewById<View>(R.id.toolbar_logo).performClick()
        val asked = shadowOf(this).lastRequestedPermission
        assertTrue(Manifest.permission.READ_EXTERNAL_STORAGE in asked.requestedPermissions)
        shadowOf(application).grantPermissions(*asked.requestedPermissions)
        onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val pick = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        return pick.intent
    }

    /** A gallery image with its file written; returns its media content URI and file path. */
    private fun MainActivity.galleryImage(name: String): Pair<Uri, String> {
        val image = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, name) })!!
        val file = contentResolver.query(image, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { c -> c.moveToFirst(); File(c.getString(0)) }
        file.parentFile!!.mkdirs()
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file)
        return Pair(image, file.path)
    }

    /** Lets the main looper run for [millis], so that answers still on their way arrive. */
    private fun settle(millis: Long = 1000) {
        val end = System.currentTimeMillis() + millis
        waitFor("the answers") { System.currentTimeMillis() > end }
    }

    /**
     * Starts a request with [start], then leaves the screen with Back while the backend holds its answer
     * (the backend answers under its class lock), so that the answer surely comes after the screen is gone.
     */
    private fun MainActivity.leaveBeforeTheAnswer(start: () -> Unit) = synchronized(BackendServer::class.java) {
        start()
        supportFragmentManager.executePendingTransactions()
        onBackPressed()
        supportFragmentManager.executePendingTransactions()
    }

    /** J18, J19: the profile lists the bookings; a changed editable booking is saved and reads back. */
    @Test
    fun bookingChangesAreSavedAndReadBack() {
        val main = signedIn()
        main.openProfile()
        assertEquals(listOf("Asha Mehta", "Mehta Bridal House", "Bridal Wear, Jewellery", "exhibitor@example.com", "9876543210"),
            listOf(R.id.txt_exibitorName, R.id.txt_companyName, R.id.txt_category, R.id.txt_emailId, R.id.txt_number).map { main.textOf(it) })
        assertEquals("Stall No:B-07", main.bookingRow(1).findViewById<TextView>(R.id.tv_stallNo).text.toString())
        main.openBooking(0)
        assertEquals("Marriage Mantra Mumbai", main.textOf(R.id.tvEmail))
        assertEquals(listOf("Total Cost: ₹50,000", "Amount received: ₹20,000", "Amount Pending: ₹30,000"),
            listOf(R.id.tv_total_cost, R.id.tv_amt_received, R.id.tv_amt_pending).map { main.textOf(it) })
        assertEquals("MEHTA BRIDAL", main.textOf(R.id.et_faciaName))
        val rows = main.amenities()
        assertEquals(listOf("4", "2", "0"), rows.map { it.qty() })
        rows[0].findViewById<View>(R.id.btnPlus).performClick()
        rows[1].findViewById<View>(R.id.btnMinus).performClick()
        main.type(R.id.et_faciaName, "MEHTA BRIDAL HOUSE")
        main.type(R.id.et_specialNote, "Corner stall")
        main.click(R.id.btn_submit)
        assertEquals("Booking details updated successfully", awaitDialog())
        pressDialog()
        main.backOnProfile()
        main.openBooking(0)
        assertEquals(listOf("5", "1", "0"), main.amenities().map { it.qty() })
        assertEquals("MEHTA BRIDAL HOUSE", main.textOf(R.id.et_faciaName))
        assertEquals("Corner stall", main.textOf(R.id.et_specialNote))
    }

    /** J19: a booking that is not editable offers no changes: read-only fascia, notes and quantities, no submit. */
    @Test
    fun bookingNotEditableOffersNoChanges() {
        val main = signedIn()
        main.openProfile()
        main.openBooking(1)
        assertEquals("Fascia Name: MEHTA BRIDAL", main.textOf(R.id.tv_faciaName))
        assertFalse(main.visible(R.id.et_faciaName) || main.visible(R.id.et_specialNote) || main.visible(R.id.btn_submit))
        val rows = main.amenities()
        assertEquals(listOf("3", "1"), rows.map { it.qty() })
        assertTrue(rows.none { it.findViewById<View>(R.id.btnPlus).visibility == View.VISIBLE || it.findViewById<View>(R.id.btnMinus).visibility == View.VISIBLE })
    }

    /** J19: the minus button is off at zero, and an empty fascia name is refused. */
    @Test
    fun minusOffAtZeroAndEmptyFasciaRefused() {
        val main = signedIn()
        main.openProfile()
        main.openBooking(0)
        val rows = main.amenities()
        assertFalse(rows[2].findViewById<View>(R.id.btnMinus).isEnabled)
        val minus = rows[1].findViewById<View>(R.id.btnMinus)
        minus.performClick()
        assertTrue(minus.isEnabled)
        minus.performClick()
        waitFor("no tables") { rows[1].qty() == "0" }
        assertFalse(minus.isEnabled)
        main.type(R.id.et_faciaName, "  ")
        main.click(R.id.btn_submit)
        assertEquals("Please enter fascia name", awaitDialog())
    }

    /** J20: the toolbar's upload action asks for storage, opens the picker, and mails the picked images. */
    @Test
    fun uploadMailsPickedImages() {
        val main = signedIn()
        main.openProfile()
        main.openBooking(0)
        val picker = main.openPicker()
        // Two gallery images, answered as the document picker answers: document ids "image:<media id>".
        val picked = Intent()
        val files = (0..1).map {
            val (image, path) = main.galleryImage("stall$it.png")
            val doc = ClipData.Item(Uri.parse("content://com.android.providers.media.documents/document/image:" + ContentUris.parseId(image)))
            if (it == 0) picked.clipData = ClipData("", arrayOf("image/png"), doc) else picked.clipData!!.addItem(doc)
            path
        }
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked)
        waitFor("the upload screen") { main.screen() is UploadImageFragment }
        main.type(R.id.etCName, "Mehta Bridal")
        main.click(R.id.btn_submit)
        val mail = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        assertEquals(listOf(main.getString(R.string.email)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(files, mail.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.path })
        assertEquals("For Social Media", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("For Social Media. Brand Name: Mehta Bridal", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** J20: storage refused with "never ask again" opens no picker. */
    @Test
    fun storageRefusedForGoodOpensNoPicker() {
        val main = signedIn()
        main.openProfile()
        main.openBooking(0)
        main.findViewById<View>(R.id.toolbar_logo).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(generateSequence { shadowOf(main).nextStartedActivityForResult }.none { it.intent.action == Intent.ACTION_OPEN_DOCUMENT })
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast())
    }

    /** J21: edit profile fills the form and categories; the update reads back on the profile after OK. */
    @Test
    fun editProfileIsSavedAndReadBack() {
        val main = signedIn()
        main.openEditProfile()
        assertEquals("Bridal Wear, Jewellery", main.textOf(R.id.btnCatg))
        assertEquals("exhibitor@example.com", main.textOf(R.id.etEmail))
        main.type(R.id.etFName, "Asha M. Mehta")
        main.toggleCategories(2)
        main.click(R.id.btnSubmit)
        assertEquals("Profile updated successfully", awaitDialog())
        pressDialog()
        main.backOnProfile()
        assertEquals(listOf("Asha M. Mehta", "Bridal Wear, Jewellery, Catering"), listOf(R.id.txt_exibitorName, R.id.txt_category).map { main.textOf(it) })
    }

    /** J21: edit profile with no category picked is refused; offline, the form stays touchable. */
    @Test
    fun editProfileRefusals() {
        val main = signedIn()
        main.openEditProfile()
        main.toggleCategories(0, 1)
        assertEquals("Select product category", main.textOf(R.id.btnCatg))
        main.click(R.id.btnSubmit)
        assertEquals("Please select at least one product category", awaitDialog())
        pressDialog()
        main.toggleCategories(3)
        shadowOf(main.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        main.click(R.id.btnSubmit)
        assertEquals(main.getString(R.string.noInternet), awaitDialog())
        assertEquals(0, main.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /** J18, J19, J21: a 401 answer on the profile, a booking or the edit form logs out to the start. */
    @Test
    fun unauthorizedAnswerLogsOut() {
        for (case in 0..2) {
            val main = signedIn()
            if (case > 0) main.openProfile()
            save(PreferencesHelper.ACCESS_TOKEN, "wrongtoken")
            when (case) {
                0 -> main.openProfile(false)
                1 -> main.bookingRow(0).performClick()
                else -> main.click(R.id.txt_edit)
            }
            assertEquals(main.getString(R.string.unAuthorize), awaitDialog())
            pressDialog()
            assertEquals(RegsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            assertTrue(main.isFinishing)
            assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString(PreferencesHelper.USER_ID, null))
        }
    }

    /** J18, J19, J21: leaving a screen while its request runs crashes nothing, and the window takes touches again. */
    @Test
    fun leavingMidRequestDoesNotCrash() {
        val main = signedIn()
        // The profile, left before its load returns.
        main.leaveBeforeTheAnswer { main.menuItem(R.id.action_profile) }
        waitFor("touchable") { main.touchable() }
        // A booking, left before its detail returns.
        main.openProfile()
        val row = main.bookingRow(0)
        main.leaveBeforeTheAnswer { row.performClick() }
        main.backOnProfile()
        // The booking's submit, left before its answer.
        main.openBooking(0)
        main.leaveBeforeTheAnswer { main.click(R.id.btn_submit) }
        main.backOnProfile()
        // The edit form, left before its profile load returns, then before its update returns.
        main.leaveBeforeTheAnswer { main.click(R.id.txt_edit) }
        main.backOnProfile()
        main.click(R.id.txt_edit)
        waitFor("the edit form") { main.screen() is EditProfileFragment && main.textOf(R.id.etCName).isNotEmpty() }
        main.leaveBeforeTheAnswer { main.click(R.id.btnSubmit) }
        main.backOnProfile()
        settle()
        waitFor("touchable") { main.touchable() }
    }

    /** J19, J21: a failed load, or an answer without an invite image, leaves the screens usable. */
    @Test
    fun failedLoadsLeaveScreensUsable() {
        val main = signedIn()
        main.openProfile()
        // The edit form whose profile load fails: the category button must not crash.
        val baseUrl = Constant::class.java.getDeclaredField("base_url").apply { isAccessible = true }
        val url = Constant.base_url
        baseUrl.set(null, "http://127.0.0.1:1/api/")
        try {
            main.click(R.id.txt_edit)
            assertEquals("Something went wrong", awaitDialog())
        } finally {
            baseUrl.set(null, url)
        }
        pressDialog()
        main.click(R.id.btnCatg)
        assertNull(dialogMessage())
        main.onBackPressed()
        main.backOnProfile()
        // A booking opened offline: its Download reports the failure.
        val connectivity = shadowOf(main.getSystemService(ConnectivityManager::class.java))
        val network = main.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val row = main.bookingRow(0)
        connectivity.setActiveNetworkInfo(null)
        row.performClick()
        assertEquals(main.getString(R.string.noInternet), awaitDialog())
        pressDialog()
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main.click(R.id.btnAmenities)
        main.click(R.id.btn_download)
        assertTrue(awaitDialog().startsWith("Image Corrupted"))
        pressDialog()
        // A booking answer whose invite has no image URL fills the screen.
        connectivity.setActiveNetworkInfo(network)
        val answer = """{"message": "Success", "data": {"invites": {"show_image_id": "13"},
            "amenities": [{"amenities_id": "1", "show_amenities_id": "101", "amenities_name": "Chair", "amenities_quantity": "4", "stall_booking_amenities_id": "1001"}],
            "booking_details": {"stall_assigned_to": "Mehta Bridal House", "stall_booking_id": "1", "show_name": "Marriage Mantra Mumbai", "show_date": "2099-02-14",
            "show_venue": "NESCO", "map_latitude": 19.1, "map_longitude": 72.8, "exhibition_show_is_enable": "1", "show_id": "1", "stall_number": "A-12",
            "stall_size": "10x10", "no_of_side_open": "2", "hall": "Hall 1", "total_amount": 50000, "amount_paid": 20000, "pending_amount": 30000,
            "due_date": "2099-01-31", "uploaded_date": "2024-01-15", "fascia_name": "MEHTA BRIDAL", "special_notes": "", "is_read": "1", "is_editable": "1",
            "stall_enquiry_date": "2024-01-02"}}}"""
        (main.screen() as BookingDetailFragment).onSuccess(Gson().fromJson(answer, ExhibitorBookingDetailsModel::class.java))
        assertEquals("Hall: Hall 1", main.textOf(R.id.tv_hall))
    }

    /** J21: CANCEL in the category dialog drops the ticks made in it. */
    @Test
    fun cancelledCategoryTicksAreDropped() {
        val main = signedIn()
        main.openEditProfile()
        main.click(R.id.btnCatg)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        waitFor("the categories") { dialog.listView.childCount == dialog.listView.adapter.count }
        for (row in 0..1) dialog.listView.performItemClick(null, row, row.toLong())
        pressDialog(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("Bridal Wear, Jewellery", main.textOf(R.id.btnCatg))
        main.click(R.id.btnCatg)
        assertEquals(listOf(true, true, false, false), (0..3).map { dialog.listView.isItemChecked(it) })
        pressDialog(DialogInterface.BUTTON_NEGATIVE)
        main.click(R.id.btnSubmit)
        assertEquals("Profile updated successfully", awaitDialog())
        pressDialog()
        main.backOnProfile()
        assertEquals("Bridal Wear, Jewellery", main.textOf(R.id.txt_category))
    }

    /** J19, J20: a single picked image reaches the upload screen; back on the booking, its panels keep their full height. */
    @Test
    fun singlePickedImageAndReturnFromUpload() {
        val main = signedIn()
        main.openProfile()
        main.openBooking(0)
        val heights = listOf(R.id.cl_main_view, R.id.cl_rootView).map { main.find<View>(it).layoutParams.height }
        val picker = main.openPicker()
        val (image, path) = main.galleryImage("stall.png")
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().setData(image))
        waitFor("the upload screen") { main.screen() is UploadImageFragment }
        assertEquals(listOf(path), (main.screen() as UploadImageFragment).imgList)
        main.onBackPressed()
        waitFor("the booking again") { main.screen() is BookingDetailFragment && main.textOf(R.id.tv_hall).isNotEmpty() }
        assertEquals(heights, listOf(R.id.cl_main_view, R.id.cl_rootView).map { main.find<View>(it).layoutParams.height })
    }

    /** J19: however often the amenity rows are bound again, each quantity field keeps one watcher and writes only its own amenity. */
    @Test
    fun quantityFieldsKeepOneWatcher() {
        val main = signedIn()
        main.openProfile()
        main.openBooking(0)
        val rows = main.amenities()
        repeat(3) {
            rows[0].findViewById<View>(R.id.btnPlus).performClick()
            waitFor("the rows bound again") { rows[0].qty() == (5 + it).toString() }
        }
        val listeners = TextView::class.java.getDeclaredField("mListeners").apply { isAccessible = true }
        assertEquals(listOf(1, 1, 1), rows.map { (listeners.get(it.findViewById<EditText>(R.id.et_qty)) as List<*>).size })
        rows[1].findViewById<EditText>(R.id.et_qty).setText("5")
        waitFor("the rows bound again") { rows[1].qty() == "5" }
        assertEquals(listOf("7", "5", "0"), BookingDetailFragment.amenities.map { it.amenities_quantity })
    }
}
