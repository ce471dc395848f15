/*
 * Shows one stall booking for an exhibitor and lets them edit its fascia name, special notes and
 * amenity quantities when the server marks it editable. Each resume requests the booking for the
 * "stallId" argument, and onSuccess fills the views, switches between edit fields and read-only
 * text, loads the invite image, and replaces the shared amenity list that the adapter callbacks
 * edit by position. The download button and the action bar action both lead through
 * requestPermission, where isForUploadImg decides whether storage permission opens the image
 * picker or downloads inviteUrl. Picked images are turned into file paths and handed as JSON to
 * UploadImageFragment. onAttach must set contex before anything else runs, because onCreate, the
 * views and the web service all use it with a non-null assertion.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.BaseColumns
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.android.gms.flags.impl.SharedPreferencesFactory
import com.google.gson.GsonBuilder

import `in`.lastlocal.marriagemantra.ModelLayer.NetworkLayer.EndPointInterface.WebServices
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.adapters.AmenityAdapter
import `in`.lastlocal.marriagemantra.models.Amenities
import `in`.lastlocal.marriagemantra.models.ExhibitorBookingDetailsModel
import `in`.lastlocal.marriagemantra.models.VisitorShowsDetailModel
import `in`.lastlocal.marriagemantra.utils.DownloadAndSaveImageTask
import `in`.lastlocal.marriagemantra.utils.Utils

import io.reactivex.disposables.Disposable

import java.text.DecimalFormat

class BookingDetailFragment : Fragment() {
    val TAG = BookingDetailFragment::class.java.simpleName

    /**
     * Decides what requestPermission runs once storage permission is granted: true opens the image
     * picker, false downloads the invite image; the download button sets it false and the action
     * bar action sets it true.
     */
    var isForUploadImg = false

    lateinit var rootView: ConstraintLayout
    lateinit var progressBar: ProgressBar

    lateinit var tvshowsName: TextView
    lateinit var tvshowsDate: TextView
    lateinit var tvshowsAddress: TextView
    lateinit var tv_name: TextView
    lateinit var tv_stallNo: TextView
    lateinit var tv_stallSize: TextView
    lateinit var tv_sides: TextView
    lateinit var tv_hall: TextView
    lateinit var tv_total_cost: TextView
    lateinit var tv_amt_received: TextView
    lateinit var tv_amt_pending: TextView
    lateinit var tv_dueDate: TextView
    lateinit var tv_faciaName: TextView
    lateinit var tv_specialNote: TextView
    lateinit var et_faciaName: EditText
    lateinit var et_specialNote: EditText
    lateinit var btn_submit: Button
    lateinit var btn_download: Button
    lateinit var btnAmenities: Button
    private var disposable: Disposable? = null

    /**
     * Request code for the image picker; onActivityResult only handles results that carry it.
     */
    var PICK_IMAGE_MULTIPLE = 5
    var isFirstLoad = true
    lateinit var imagePath: String

    /**
     * File paths collected from one picker result; onResume clears it, and onActivityResult hands
     * it to UploadImageFragment.
     */
    var imagesPathList: MutableList<String> = arrayListOf()
    var inviteUrl: String = ""

    private var permissionStatus: SharedPreferences? = null
    lateinit var listAdapter: AmenityAdapter
    /**
     * Set in onAttach, which runs before onCreate; every use asserts it non-null with !!.
     */
    var contex: Context? = null
    lateinit var response: ExhibitorBookingDetailsModel
    /**
     * Tracks whether cl_main_view and the download button are currently shown, so btnAmenities can
     * toggle both together.
     */
    var isAmenityShown = false

    lateinit var lv_amenities: ListView
    lateinit var iv_amenities: ImageView
    lateinit var cl_main_view: ConstraintLayout
    lateinit var stallId: String

    /**
     * The layout heights read just before the first growth in onSuccess; they are written there
     * and nowhere else.
     */
    var mainVHeight = 0
    var rootViewHeight = 0

    /**
     * These fields live on the class, not on an instance, so every BookingDetailFragment shares
     * the same amenity list, edit flag and show name.
     */
    companion object {
        var amenities: MutableList<Amenities> = arrayListOf()
        var isEditable = "0"
        var exhibitorName: String = ""
        fun newInstance(): BookingDetailFragment {
            return BookingDetailFragment()
        }
    }

    /**
     * Built on first use from the stored user id and access token, so it needs contex set and
     * keeps those credentials for the life of this fragment.
     */
    internal val webServices: WebServices by lazy {
        val preferencesHelper = PreferencesHelper(contex!!)
        WebServices.create(
            preferencesHelper.user_id,
            preferencesHelper.access_token
        )
    }
    /**
     * Inside the class, an unqualified isEditable resolves to this instance property rather than
     * the companion one, which is why onSuccess copies the value across explicitly.
     */
    lateinit var isEditable: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be created with an arguments Bundle holding "stallId"; without
        // arguments, this cast throws.
        val bundle = arguments as Bundle
        stallId = bundle.getString("stallId")
        // Holds a flag per permission recording that it has already been requested;
        // requestPermission reads it to tell a first request from a later refusal.
        permissionStatus = SharedPreferencesFactory.getSharedPreferences(contex!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_booking_detail, container, false)
        // Lets only the first successful load into each new view grow the layout heights.
        isFirstLoad = true
        initView(view)
        btnActions()
        return view
    }

    /**
     * Binds every view, disables the drawer and wires the amenity toggle, submit button and
     * amenity adapter; onCreateView calls it for each new view.
     */
    private fun initView(view: View) {
        (activity as MainActivity).setDrawerEnabled(contex!!, false)
        Utils.actionBar(
            activity as MainActivity, false, "Booking Details", contex!!.getString(R.string.uploadImage), false, false, View.OnClickListener { isForUploadImg = true })
        rootView = view.findViewById(R.id.cl_rootView)
        progressBar = view.findViewById(R.id.progressBar)

        tv_amt_received = view.findViewById(R.id.tv_amt_received)
        tvshowsName = view.findViewById(R.id.tvEmail)
        tvshowsDate = view.findViewById(R.id.tvtestimonial)
        tvshowsAddress = view.findViewById(R.id.tvshowsAddress)
        tv_name = view.findViewById(R.id.tv_name)
        tv_stallNo = view.findViewById(R.id.tv_stallNo)
        tv_stallSize = view.findViewById(R.id.tv_stallSize)
        tv_sides = view.findViewById(R.id.tv_sides)
        tv_hall = view.findViewById(R.id.tv_hall)
        tv_total_cost = view.findViewById(R.id.tv_total_cost)
        tv_amt_pending = view.findViewById(R.id.tv_amt_pending)
        tv_dueDate = view.findViewById(R.id.tv_dueDate)
        tv_faciaName = view.findViewById(R.id.tv_faciaName)
        et_faciaName = view.findViewById(R.id.et_faciaName)
        iv_amenities = view.findViewById(R.id.iv_amenities)
        btn_download = view.findViewById(R.id.btn_download)
        lv_amenities = view.findViewById(R.id.lv_amenities)
        et_specialNote = view.findViewById(R.id.et_specialNote)
        tv_specialNote = view.findViewById(R.id.tv_specialNote)
        btn_submit = view.findViewById(R.id.btn_submit)
        cl_main_view = view.findViewById(R.id.cl_main_view)

        lv_amenities.dividerHeight = 0

        btnAmenities = view.findViewById(R.id.btnAmenities)
        // Toggles cl_main_view and the download button together and flips isAmenityShown to match.
        btnAmenities.setOnClickListener {
            Utils.hideKeyboard(activity as MainActivity)
            if (isAmenityShown) {
                cl_main_view.visibility = View.GONE
                btn_download.visibility = View.GONE
                isAmenityShown = false
            } else {
                cl_main_view.visibility = View.VISIBLE
                btn_download.visibility = View.VISIBLE
                isAmenityShown = true
            }
        }
        btn_submit.setOnClickListener(SubmitClickListener(this@BookingDetailFragment))

        // Each callback edits the shared amenities entry at the given position, stores the
        // quantity back as a string and redraws the list; a quantity that is not an integer makes
        // toInt throw.
        listAdapter = AmenityAdapter(contex!!, object : AmenityAdapter.AmenityClickCallbacks {
            // Adds one to the parsed quantity, e.g. "3" becomes "4".
            override fun onPlusBtnClick(user: Amenities, postion: Int) {
                Utils.hideKeyboard(activity as MainActivity)
                et_faciaName.clearFocus()
                val amenitie = amenities[postion]
                amenitie.amenities_quantity = (amenitie.amenities_quantity.trim().toInt() + 1).toString()
                amenities[postion] = amenitie
                listAdapter.notifyDataSetChanged()
            }

            // Subtracts one with no lower bound here, so "0" becomes "-1".
            override fun onMinusBtnClick(user: Amenities, postion: Int) {
                Utils.hideKeyboard(activity as MainActivity)
                et_faciaName.clearFocus()
                val amenitie = amenities[postion]
                amenitie.amenities_quantity = (amenitie.amenities_quantity.trim().toInt() - 1).toString()
                amenities[postion] = amenitie
                listAdapter.notifyDataSetChanged()
            }

            // Stores the typed value trimmed, without parsing it.
            override fun onValueChanged(user: Amenities, postion: Int, value: String) {
                Utils.hideKeyboard(activity as MainActivity)
                et_faciaName.clearFocus()
                val amenitie = amenities[postion]
                amenitie.amenities_quantity = value.trim()
                amenities[postion] = amenitie
                listAdapter.notifyDataSetChanged()
            }
        })
        lv_amenities.adapter = listAdapter
    }

    private fun btnActions() {
        // Marks the flow as a download before asking for permission, so a grant saves the invite
        // image instead of opening the picker.
        btn_download.setOnClickListener {
            isForUploadImg = false
            requestPermission()
        }


    }


    /**
     * Fragment results are delivered before onResume, so onActivityResult has already used the
     * picked paths by the time this clears them.
     */
    override fun onResume() {
        super.onResume()
        fetchBookingDetail()
        imagesPathList.clear()
    }

    /**
     * While the request is out, the progress bar shows and the window ignores touches; this method
     * clears neither.
     */
    private fun fetchBookingDetail() {
        if (Utils.isConnectingToInternet(contex!!)) {
            progressBar.visibility = View.VISIBLE
            progressBar.getIndeterminateDrawable()
                .setColorFilter(resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            (activity as MainActivity).window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
            // The request is asynchronous; the callback is given this fragment, and onSuccess and
            // onError are internal so it can reach them.
            val call = webServices.exhibitorBookingDetails(stallId)
            call.enqueue(FetchBookingDetailCallback(this@BookingDetailFragment))
        } else {
            // Offline, only a dialog is shown and no request is queued.
            Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
        }
    }

    /**
     * Fills the screen from one booking response and resizes the layout for its amenity count.
     */
    internal fun onSuccess(response: ExhibitorBookingDetailsModel) {
        this.response = response
        val booking_details = response.data.booking_details
        isEditable = booking_details.is_editable
        exhibitorName = booking_details.show_name

        tvshowsName.text = booking_details.show_name
        tvshowsDate.text = booking_details.show_date
        tvshowsAddress.text = booking_details.show_venue
        tv_name.text = "Stall Assigned To: " + booking_details.stall_assigned_to
        tv_stallNo.text = "Stall no.: " + booking_details.stall_number
        tv_stallSize.text = "Stall size: " + booking_details.stall_size + ""
        tv_sides.text = "No. of sides open: " + booking_details.no_of_side_open + ""
        tv_hall.text = "Hall: " + booking_details.hall

        // Groups digits by threes, e.g. 125000 formats as "125,000"; a value that cannot be
        // formatted as a number throws and that line shows a dash instead.
        val df = DecimalFormat("#,###,###")
        try {
            tv_amt_received.text = "Amount received: ₹" + df.format(booking_details.amount_paid)
        } catch (e: Exception) {
            tv_amt_received.text = "Amount received: -"
        }
        try {
            tv_total_cost.text = "Total Cost: ₹" + df.format(booking_details.total_amount)
        } catch (e: Exception) {
            tv_total_cost.text = "Total Cost: - "
        }
        try {
            tv_amt_pending.text = "Amount Pending: ₹" + df.format(booking_details.pending_amount)
        } catch (e: Exception) {
            tv_amt_pending.text = "Amount Pending: -"
        }
        tv_dueDate.text = "Due Date: " + booking_details.due_date
        tv_faciaName.text = "Fascia Name: " + Utils.ifStringNullOrEmpty(booking_details.fascia_name, "")

        // The edit field is filled only for a non-empty fascia name; otherwise it keeps whatever
        // text it already had.
        if (booking_details.fascia_name != null) {
            if (booking_details.fascia_name.isNotEmpty()) {
                et_faciaName.setText(booking_details.fascia_name)
            }
        }

        // Notes are written only when non-blank, so blank notes leave both the text view and the
        // edit field unchanged.
        if (booking_details.special_notes != null) {
            if (booking_details.special_notes.trim().isNotEmpty()) {
                tv_specialNote.text = "Special Notes: \n" + booking_details.special_notes
                et_specialNote.setText(booking_details.special_notes)
            }
        }

        // An invite with no image_url leaves inviteUrl empty, as it is before the first successful
        // load; a download then shows its failure dialog.
        inviteUrl = response.data.invites.image_url ?: ""
        Glide.with(contex!!).load(inviteUrl).into(iv_amenities)




        // Only the exact string "1" makes the booking editable; any other value shows the
        // read-only fields and hides submit.
        if (isEditable == "1") {
            tv_faciaName.visibility = View.GONE
            et_faciaName.visibility = View.VISIBLE
            tv_specialNote.visibility = View.GONE
            et_specialNote.visibility = View.VISIBLE
            btn_submit.visibility = View.VISIBLE

        } else {
            tv_faciaName.visibility = View.VISIBLE
            et_faciaName.visibility = View.GONE
            tv_specialNote.visibility = View.VISIBLE
            et_specialNote.visibility = View.GONE
            btn_submit.visibility = View.GONE
        }




        // Clears the old list object in place, then points the shared field at the response's
        // list.
        amenities.clear()
        amenities = response.data.amenities
        // 48dp per amenity row plus room for the editable or read-only fields
        var dpi = amenities.size * (48 * Resources.getSystem().displayMetrics.density).toInt()
       // The fixed extras are added as raw pixels, not scaled by density; e.g. at density 2.0,
       // five amenities give 5 × 96 = 480, plus 430 = 910 when editable.
       if(isEditable == "1"){
           dpi += 430
       }else{
           dpi += 180
       }


        // Heights grow only once per view, so later resumes do not keep enlarging the layout. A
        // later load into the same view with a different amenity count keeps the first size.
        if (isFirstLoad) {
            mainVHeight = cl_main_view.layoutParams.height
            rootViewHeight = rootView.layoutParams.height
            cl_main_view.layoutParams.height = cl_main_view.layoutParams.height + dpi
            rootView.layoutParams.height = rootView.layoutParams.height + dpi
            isFirstLoad = false
        }
        BookingDetailFragment.isEditable = isEditable
        listAdapter.notifyDataSetChanged()
        // Sizes the list from its row count so that it fits the enlarged layout.
        Utils.setListViewHeightBasedOnChildren(lv_amenities, amenities.size)

    }

    /**
     * A null or empty message falls back to the generic text.
     */
    internal fun onError(message: String?) {
        Utils.showDialog(contex!!, Utils.ifStringNullOrEmpty(message, "Something went wrong"))
    }

    /**
     * Below KitKat the picker uses GET_CONTENT through a chooser, and from KitKat on it uses
     * OPEN_DOCUMENT; both allow several images and return with PICK_IMAGE_MULTIPLE.
     */
    fun fetchImages() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            val intent = Intent()
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_MULTIPLE)
        } else {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.type = "image/*";
            startActivityForResult(intent, PICK_IMAGE_MULTIPLE);
        }
    }

    /**
     * Serialises the show's images into the "showImages" argument and opens ShowDetailFragment
     * with that bundle.
     */
    private fun onDetailSuccess(response: VisitorShowsDetailModel, bundle: Bundle) {
        val json = GsonBuilder().setPrettyPrinting().create().toJson(response.data.images)
        bundle.putString("showImages", json)
        Utils.replaceFragment(contex!!, ShowDetailFragment.newInstance() as Fragment, bundle, R.id.frameContainer, true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * A multi-select answer arrives in clipData and a single pick in data; each URI is resolved to
     * a path. Any OK result then goes on to imageListToJSON, even when no path could be resolved.
     */
    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When an Image is picked
        if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == Activity.RESULT_OK && null != data) {
            // Get the Image from data
            if (data.clipData != null) {
                val mClipData = data.clipData
                val count = mClipData!!.itemCount
                for (i in 0 until count) {
                    // adding imageuri in array
                    val imageuri = mClipData.getItemAt(i)
                    var uri = imageuri.uri
                    getPathFromURI(uri)
                }
            } else if (data.data != null) {
                val mImageUri = data.data
                Log.e("imagePath", mImageUri.path)
                getPathFromURI(mImageUri)
            }
            Log.i(TAG, "" + imagesPathList)
            imageListToJSON(imagesPathList)
        }
    }

    @SuppressLint("NewApi")
    private fun getPathFromURI(uri: Uri) {
        var selection: String? = null
        var selectionArgs: Array<String>? = null
        var contentUri = uri
        if (uri.path.contains("/document/image:")) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            selection = BaseColumns._ID + "=?"
            val docId = DocumentsContract.getDocumentId(uri)
            selectionArgs = arrayOf(docId.split(":")[1])
        }
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.DATE_TAKEN)
            val cursor = contex!!.contentResolver.query(contentUri, proj, selection, selectionArgs, null)
            // Only the first row is used. A null cursor or a missing column throws, is logged, and
            // that image is skipped; the cursor is closed either way.
            cursor.use {
                if (cursor.moveToFirst()) {
                    var columnIndex = cursor.getColumnIndex(proj[0])
                    imagePath = cursor.getString(columnIndex)
                    imagesPathList.add(imagePath)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
    }

    /**
     * Passes the paths as a pretty-printed JSON string array under "images" and opens
     * UploadImageFragment with that bundle.
     */
    private fun imageListToJSON(imagesPathList: MutableList<String>) {
        val json = GsonBuilder().setPrettyPrinting().create().toJson(imagesPathList)
        val bundle = Bundle()
        bundle.putString("images", json)
        Utils.replaceFragment(contex!!, UploadImageFragment.newInstance() as Fragment, bundle, R.id.frameContainer, true)
    }

    /**
     * With both permissions granted, it acts at once. Otherwise it shows a rationale dialog when
     * the system asks for one, offers app settings when the saved flag shows an earlier request,
     * or else requests the permissions. In every ungranted case the flag is then saved, so the
     * first tap requests the permissions and a later refusal with "never ask again" leads to the
     * settings dialog.
     */
    fun requestPermission() {
        if (ActivityCompat.checkSelfPermission(contex!!, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(contex!!, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED) {

            if (isForUploadImg) {
                fetchImages()
            } else {
                DownloadAndSaveImageTask(contex!!, "Amenities Downloaded").execute(inviteUrl)
            }
        } else { //Permission is not available
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity as MainActivity, permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale(activity as MainActivity, permissionsRequired[1])) {
                getAlertDialog()
            } else if (permissionStatus!!.getBoolean(permissionsRequired[0], false)) { //Previously Permission Request was cancelled with 'Dont Ask Again',
                // usually open Android system settings so that user can change it's permission settings.
                val builder: AlertDialog.Builder = AlertDialog.Builder(contex!!)
                builder.setTitle("Need Multiple Permissions")
                builder.setMessage("This app needs permissions.")
                builder.setPositiveButton("Grant", DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                    dialog.cancel()
                    Log.i(TAG, (activity as MainActivity).getPackageName())
                    sentToSettings = true
                    val intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri: Uri = Uri.fromParts("package", (activity as MainActivity).getPackageName(), null)
                    intent.setData(uri)
                    // Opens this app's system details page, where the user can grant storage
                    // access by hand.
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING)
                })
                builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                    dialog.cancel()
                })
                builder.show()
            } else { //just request the permission
                ActivityCompat.requestPermissions(activity as MainActivity, permissionsRequired, PERMISSION_CALLBACK_CONSTANT)
            }
            val editor = permissionStatus!!.edit()
            editor.putBoolean(permissionsRequired[0], true)
            editor.commit()
        }
    }

    /**
     * Index 0 is read and index 1 is write; the saved flag is kept only under index 0.
     */
    private var permissionsRequired = arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val PERMISSION_CALLBACK_CONSTANT = 100
    private val REQUEST_PERMISSION_SETTING = 101
    private var sentToSettings = false

    /**
     * allgranted ends true only when every result is granted; e.g. [GRANTED, DENIED] gives false,
     * and an empty result array leaves it false.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) { //check if all permissions are granted
            var allgranted = false
            for (i in grantResults.indices) {
                if (grantResults.get(i) == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true
                } else {
                    allgranted = false
                    break
                }
            }
            if (allgranted) {
                if (isForUploadImg) {
                    fetchImages()
                } else {
                    DownloadAndSaveImageTask(contex!!, "Amenities Downloaded").execute(inviteUrl)
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity as MainActivity, permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale(activity as MainActivity, permissionsRequired[1])) {
                getAlertDialog()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity as MainActivity, permissionsRequired[1])) {
                getAlertDialog()
            } else {
                // Refused with "never ask again": nothing starts; the next tap offers the app settings.
                Toast.makeText(contex!!, "Unable to get Permission", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Explains the need, and Grant asks for both permissions again through the same request code.
     */
    private fun getAlertDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(contex!!)
        builder.setTitle("Need Multiple Permissions")
        builder.setMessage("This app needs permissions.")
        builder.setPositiveButton("Grant", DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
            dialog.cancel()
            ActivityCompat.requestPermissions(activity as MainActivity, permissionsRequired, PERMISSION_CALLBACK_CONSTANT)
        })
        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
            dialog.cancel()
        })
        builder.show()
    }

    /**
     * Runs before onCreate and stores the context that the rest of the fragment reads.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        contex = context
    }

}
