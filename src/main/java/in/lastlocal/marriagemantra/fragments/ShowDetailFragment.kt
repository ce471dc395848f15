/*
 * Shows one show's details: an image pager built from a JSON list passed in the arguments, the
 * name, date and venue fetched from the server, and controls that depend on the user's role. The
 * host attaches the fragment, onCreate parses the arguments, and onCreateView binds the views and
 * starts the request. The reply fills the texts through onSuccess, or an error reaches onError's
 * dialog. The stored user_type picks the branch throughout: "1" uses the exhibitor endpoint with
 * the enquiry and invite controls, and any other value uses the visitor endpoint with the
 * registration code. Downloading the invite runs a storage-permission flow that ends in
 * DownloadAndSaveImageTask with inviteUrl.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Paint
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.flags.impl.SharedPreferencesFactory
import com.google.gson.GsonBuilder

import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.ModelLayer.NetworkLayer.EndPointInterface.WebServices
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.models.ShowsImages
import `in`.lastlocal.marriagemantra.models.VisitorShowsDetailModel
import `in`.lastlocal.marriagemantra.utils.DownloadAndSaveImageTask
import `in`.lastlocal.marriagemantra.utils.Utils

import io.reactivex.disposables.Disposable

/**
 * Needs MainActivity as its host, because several methods cast activity to it for the drawer,
 * action bar, window flags and permission requests.
 */
class ShowDetailFragment : Fragment() {

    /**
     * Set in onAttach. Every use goes through !!, so each method assumes the fragment is attached.
     */
    var contex: Context? = null
    lateinit var rootView: ConstraintLayout
    lateinit var progressBar: ProgressBar
    lateinit var tablayout: TabLayout
    lateinit var viewPager: ViewPager
    /**
     * Parsed once in onCreate and given to the pager adapter in setUpViewPager.
     */
    lateinit var showImgList: List<ShowsImages>
    lateinit var tvRegTitle: TextView
    lateinit var tvRegCode: TextView
    lateinit var tvregTag: TextView
    lateinit var btnEnquiryNow: Button
    lateinit var btnDownloadNow: Button
    lateinit var ll_enquiryNow: LinearLayout
    lateinit var preferencesHelper: PreferencesHelper
    lateinit var showId: String
    lateinit var showImages: String
    lateinit var tvShowName: TextView
    lateinit var tvShowDate: TextView
    lateinit var tvShowVenue: TextView
    /**
     * Both download paths read this: the granted branch of requestPermission and
     * onRequestPermissionsResult.
     */
    lateinit var inviteUrl: String
    /**
     * These stay 0.0 until onSuccess fills them, so a venue tap before the reply opens a map at
     * 0,0 with an empty label.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    lateinit var showName: String
    /**
     * True hides the enquiry row and both buttons in initView, but onSuccess can make
     * ll_enquiryNow visible again.
     */
    var viaPast: Boolean = false
    val TAG = PastFragment::class.java.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be set before the fragment is created, and newInstance sets none. showId,
        // showName and showImages must be present because they go into non-null properties, while
        // a missing viaPast reads as false.
        val bundle = arguments as Bundle
        showId = bundle.getString("showId")
        showName = bundle.getString("showName")
        showImages = bundle.getString("showImages")
        viaPast = bundle.getBoolean("viaPast")
        // onAttach runs before onCreate, so contex is already set here. This store only remembers
        // whether the first storage permission has been requested before.
        permissionStatus = SharedPreferencesFactory.getSharedPreferences(contex!!)
        val gson = GsonBuilder().setPrettyPrinting().create()
        // The string must be a JSON array of ShowsImages. For example, "[]" gives an empty list,
        // and the pager then has no pages.
        showImgList = gson.fromJson<Array<ShowsImages>>(showImages, Array<ShowsImages>::class.java).asList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_showdetail, container, false)
        // initView must run first, because fetchShows uses progressBar, which initView assigns.
        initView(view)
        fetchShows()
        return view
    }

    private fun initView(view: View) {
        (activity as MainActivity).setDrawerEnabled(contex!!, false)
        Utils.actionBar(activity as MainActivity, false, showName, null, true, false, null)
        rootView = view.findViewById<ConstraintLayout>(R.id.rootView)
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        tablayout = view.findViewById(R.id.indicator) as TabLayout
        viewPager = view.findViewById(R.id.cviewpager) as ViewPager
        tvShowName = view.findViewById<TextView>(R.id.tvEmail)
        tvShowDate = view.findViewById<TextView>(R.id.tvtestimonial)
        tvShowVenue = view.findViewById<TextView>(R.id.tvshowsAddress)
        tvRegTitle = view.findViewById<TextView>(R.id.tvRegTitle)
        tvRegCode = view.findViewById<TextView>(R.id.tvRegCode)
        tvregTag = view.findViewById<TextView>(R.id.tvRegTag)
        btnEnquiryNow = view.findViewById<Button>(R.id.btn_enquiryNow)
        btnDownloadNow = view.findViewById<Button>(R.id.btn_downloadInvite)
        ll_enquiryNow = view.findViewById<LinearLayout>(R.id.ll_enquiryNow)
        // The URI is built when the user taps, so it uses whatever onSuccess stored. For example,
        // 12.5, 77.6 and label "Expo Hall" give geo:12.5,77.6?q=12.5,77.6(Expo%20Hall).
        tvShowVenue.setOnClickListener {
            val uri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + Uri.encode(labelLocation) + ")"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            startActivity(intent)
        }
        if (viaPast) {
            ll_enquiryNow.visibility = View.GONE
            btnEnquiryNow.visibility = View.GONE
            btnDownloadNow.visibility = View.GONE
        }
        preferencesHelper = PreferencesHelper(contex!!)
        // An empty user_type leaves these controls as the layout declares them. "1" hides the
        // registration texts, and any other value hides the download button and turns the enquiry
        // button into the enabled registration button.
        if (!preferencesHelper.user_type.isEmpty()) {
            if (preferencesHelper.user_type.equals("1")) {
                tvRegTitle.visibility = View.GONE
                tvRegCode.visibility = View.GONE
                tvregTag.visibility = View.GONE
            } else {
                btnDownloadNow.visibility = View.GONE
                btnEnquiryNow.isEnabled = true
                btnEnquiryNow.setBackgroundColor(contex!!.resources.getColor(R.color.colorPrimary))
                btnEnquiryNow.text = contex!!.getString(R.string.btnReg)
            }
        }
        // setupWithViewPager makes one tab per adapter page, so the indicator shows one tab per
        // image.
        setUpViewPager(viewPager)
        tablayout.setupWithViewPager(viewPager)
        btnEnquiryNow.setOnClickListener(ShowDetailClickListener(this))
        // Connectivity is checked before the permission flow, so an offline tap only shows the
        // no-internet dialog.
        btnDownloadNow.setOnClickListener {
            if (Utils.isConnectingToInternet(contex!!)) {
                requestPermission()
            } else {
                Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun setUpViewPager(viewPager: ViewPager) {
        val adapter = ImageAdapter(
            contex!!,
            showImgList
        )
        viewPager.adapter = adapter
    }

    /**
     * Shows the spinner and sets FLAG_NOT_TOUCHABLE on the whole window before the call, then
     * enqueues the role's detail request with a callback holding this fragment. Offline, only the
     * dialog appears and no request is made.
     */
    internal fun fetchShows() {
        if (Utils.isConnectingToInternet(contex!!)) {
            progressBar.visibility = View.VISIBLE
            progressBar.indeterminateDrawable.setColorFilter(
                resources.getColor(R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN
            )
            (activity as MainActivity).window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
            // A new PreferencesHelper is read here, so the endpoint follows the user_type stored
            // at the moment of the call.
            if (PreferencesHelper(contex!!).user_type.equals("1")) {
                webServices.exhibitorShowDetail(showId).enqueue(ExhibitorShowDetailCallback(this))
            } else {
                webServices.visitorShowDetail(showId).enqueue(VisitorShowDetailCallback(this))
            }
        } else {
            Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
        }
    }

    /**
     * Looks up the same views that tvShowName, tvShowDate and tvShowVenue hold, by id. Both roles
     * get their reply as VisitorShowsDetailModel.
     */
    internal fun onSuccess(response: VisitorShowsDetailModel) {
        val tvEmail = view!!.findViewById<TextView>(R.id.tvEmail)
        tvEmail.text = response.data.show_name
        val tvtestimonial = view!!.findViewById<TextView>(R.id.tvtestimonial)
        tvtestimonial.text = response.data.show_date
        val tvshowsAddress = view!!.findViewById<TextView>(R.id.tvshowsAddress)
        tvshowsAddress.text = response.data.show_venue + " - Click for directions"
        tvshowsAddress.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // These three values feed the venue click set up in initView.
        latitude = response.data.map_latitude
        longitude = response.data.map_longitude
        labelLocation = response.data.show_name
        // Same role test as fetchShows, so the reply is read with the same branch that requested
        // it.
        if (preferencesHelper.user_type.equals("1")) {
            // This is the only place inviteUrl is set. A show without an invite image gets an
            // empty URL, whose download reports the failure.
            inviteUrl = response.data.invites?.image_url ?: ""
            ll_enquiryNow.visibility = View.VISIBLE
            // A null flag leaves the button as the layout and initView set it. Only a value other
            // than "1" enables the button and paints it colorPrimary.
            if (response.data.is_enquire_enable != null) {
                isEnquireEnable = response.data.is_enquire_enable
                if (!isEnquireEnable.equals("1")) {
                    btnEnquiryNow.isEnabled = true
                    btnEnquiryNow.setBackgroundColor(contex!!.resources.getColor(R.color.colorPrimary))
                }
            }
        } else {
            // A registered visitor ("1") sees the registration code in place of the button. Others
            // see the enquiry row with the registration texts hidden, and a null is_register
            // changes nothing.
            if (response.data.is_register != null) {
                val isRegister = response.data.is_register
                if (isRegister.equals("1")) {
                    btnEnquiryNow.visibility = View.GONE
                    tvRegTitle.visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tvRegTag).visibility = View.VISIBLE
                    tvRegCode.visibility = View.VISIBLE
                    tvRegCode.text = response.data.registration_code
                } else {
                    ll_enquiryNow.visibility = View.VISIBLE
                    tvRegTitle.visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tvRegTag).visibility = View.GONE
                    tvRegCode.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Shows the message in a dialog, with "Something went wrong" passed to Utils as the fallback.
     */
    internal fun onError(message: String?) {
        Utils.showDialog(contex!!, Utils.ifStringNullOrEmpty(message, "Something went wrong"))
    }


    /**
     * Overwritten by onSuccess for user type "1" when the reply carries the flag.
     */
    var isEnquireEnable = "0"
    /**
     * Text shown in the geo URI's parentheses. It is empty until onSuccess sets it to the show
     * name.
     */
    var labelLocation = ""

    /**
     * Created on first use, which is the fetchShows call from onCreateView. user_id and
     * access_token are read once at that moment, so later changes to the stored values do not
     * reach this instance.
     */
    internal val webServices: WebServices by lazy {
        val preferencesHelper = PreferencesHelper(contex!!)
        WebServices.create(
            preferencesHelper.user_id,
            preferencesHelper.access_token
        )
    }

    /**
     * Returns a fragment without arguments, and onCreate needs them, so the caller must set
     * arguments before adding it.
     */
    companion object {
        fun newInstance() = ShowDetailFragment()
    }

    private var disposable: Disposable? = null

    /**
     * Inflates dialog_fragment as the dialog body. SUBMIT hands both stall fields and this
     * fragment to EnquiryAlertClickListener, and CANCEL only closes.
     */
    internal fun showEnquiryAlert() {
        val builder = AlertDialog.Builder(contex!!)
        val inflater = LayoutInflater.from(contex!!)
        val dialogView = inflater.inflate(R.layout.dialog_fragment, null)
        builder.setView(dialogView)
        val etStallNo = dialogView.findViewById<EditText>(R.id.et_stllNo)
        val etStallSize = dialogView.findViewById<EditText>(R.id.et_stallSize)
        builder.setPositiveButton("SUBMIT", EnquiryAlertClickListener(this, etStallNo, etStallSize))
        builder.setNegativeButton("CANCEL", null)
        val dialog = builder.create()
        dialog.show()
    }


    /**
     * Holds one flag, keyed by the first permission name, that requestPermission sets after any
     * attempt that does not download at once.
     */
    private var permissionStatus: SharedPreferences? = null
    private var permissionsRequired = arrayOf(
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private var sentToSettings = false
    /**
     * PERMISSION_CALLBACK_CONSTANT links requestPermissions to the check in
     * onRequestPermissionsResult. REQUEST_PERMISSION_SETTING tags the settings screen launch.
     */
    private val PERMISSION_CALLBACK_CONSTANT = 100
    private val REQUEST_PERMISSION_SETTING = 101

    /**
     * Checks four cases in order. Both permissions granted starts the download at once. A
     * rationale for either shows getAlertDialog. A stored "asked before" flag sends the user to
     * app settings. Otherwise the system dialog is requested.
     */
    private fun requestPermission() {
        if (ActivityCompat.checkSelfPermission(contex!!, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(contex!!, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED
        ) {
            DownloadAndSaveImageTask(contex!!, "Layout Downloaded").execute(inviteUrl)
            return
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity as MainActivity, permissionsRequired[0])
            || ActivityCompat.shouldShowRequestPermissionRationale(activity as MainActivity, permissionsRequired[1])
        ) {
            getAlertDialog()
        } else if (permissionStatus!!.getBoolean(permissionsRequired[0], false)) {
            val builder = android.support.v7.app.AlertDialog.Builder(contex!!)
            builder.setTitle("Need Multiple Permissions")
            builder.setMessage("This app needs permissions.")
            builder.setPositiveButton("Grant",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.cancel()
                    Log.i(TAG, (activity as MainActivity).getPackageName())
                    //Opens Settings
                    sentToSettings = true
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", (activity as MainActivity).getPackageName(), null)
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING)
                    Toast.makeText(contex!!, "Go to Permissions to Grant ", Toast.LENGTH_LONG).show()
                })
            builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
            builder.show()
        } else {
            //just request the permission
            ActivityCompat.requestPermissions(activity as MainActivity, permissionsRequired, PERMISSION_CALLBACK_CONSTANT)
        }
        // Runs after every branch except the immediate download, so the next tap knows a request
        // was made. commit writes synchronously.
        val editor = permissionStatus!!.edit()
        editor.putBoolean(permissionsRequired[0], true)
        editor.commit()
    }


    /**
     * Only this fragment's request code is handled. A granted result downloads with the current
     * inviteUrl.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            //check if all permissions are granted
            var allgranted = false
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true
                } else {
                    allgranted = false
                    break
                }
            }

            if (allgranted) {
                DownloadAndSaveImageTask(contex!!, "Layout Downloaded").execute(inviteUrl)
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity as MainActivity, permissionsRequired[0])
                || ActivityCompat.shouldShowRequestPermissionRationale(activity as MainActivity, permissionsRequired[1])
            ) {
                getAlertDialog()
            } else {
                // Refused with "never ask again": no download; the next tap offers the app settings.
                Toast.makeText(contex!!, "Unable to get Permission", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Offers the system request again after the user declines once. Cancel only closes the dialog
     * and does not request anything.
     */
    private fun getAlertDialog() {
        val builder = android.support.v7.app.AlertDialog.Builder(contex!!)
        builder.setTitle("Need Multiple Permissions")
        builder.setMessage("This app needs permissions.")
        builder.setPositiveButton("Grant",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.cancel()
                ActivityCompat.requestPermissions(activity as MainActivity, permissionsRequired, PERMISSION_CALLBACK_CONSTANT)
            })
        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
        builder.show()
    }

   /**
    * Runs before onCreate, so contex and preferencesHelper are ready for the rest of the
    * lifecycle. initView then builds its own PreferencesHelper again.
    */
   override fun onAttach(context: Context?) { super.onAttach(context)

        contex = context
       preferencesHelper = PreferencesHelper(contex!!)
    }
}
