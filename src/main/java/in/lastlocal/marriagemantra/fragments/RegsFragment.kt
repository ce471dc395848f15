/*
 * Drives an exhibitor sign-up screen. On view creation it fetches product types from the server
 * and builds a multi-choice dialog; each choice is stored on the category objects themselves as
 * is_selected "1" or "0". Submit checks the fields in a fixed order, sends the selected ids as
 * JSON to exhibitorSignup, and on success saves the returned id and token, asks for an OTP, and
 * replaces this screen with OTPFragment. Every request shows the progress bar and makes the window
 * untouchable until its callback clears the flag. The context saved in onAttach is needed before
 * onCreateView, because both the fetch and the lazy client use it.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.app.AlertDialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.google.gson.GsonBuilder

import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.ModelLayer.NetworkLayer.EndPointInterface.WebServices
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.AnnouncementListModel
import `in`.lastlocal.marriagemantra.models.ExhibitorLoginModel
import `in`.lastlocal.marriagemantra.models.MasterProductType
import `in`.lastlocal.marriagemantra.models.MasterProductTypeModel
import `in`.lastlocal.marriagemantra.utils.Utils
import `in`.lastlocal.marriagemantra.viewModels.RegsViewModel

import io.reactivex.disposables.Disposable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lets the lambda parameters below reuse names such as dialog and i that already exist in outer
 * scopes.
 */
@Suppress("NAME_SHADOWING")
class RegsFragment : Fragment() {

    private lateinit var etCName: EditText
    private lateinit var etFName: EditText
    private lateinit var etGSTNO: EditText
    private lateinit var etAdress: EditText
    private lateinit var etEmail: EditText
    private lateinit var etMNo: EditText
    private lateinit var etFbHandle: EditText
    private lateinit var etInstaHandle: EditText
    private lateinit var etPass: EditText
    private lateinit var btnSubmit: Button
    private lateinit var progressBar: ProgressBar
    private var disposable: Disposable? = null
    private lateinit var viewModel: RegsViewModel
    private val TAG = RegsFragment::class.java.simpleName
    /**
     * Assigned in onAttach and read with !! throughout, so every method here expects the fragment
     * to be attached.
     */
    private var contex: Context? = null
    private lateinit var btnCat:Button
    /**
     * Null until the product-type fetch succeeds. The dialog writes its checkbox state straight
     * into these objects, and doSignUp reads that state back from them.
     */
    private var categories:List<MasterProductType>? = null
    /**
     * Null until updateUI runs, so tapping the category button before the list arrives does
     * nothing.
     */
    private var dialog:AlertDialog? = null
    /**
     * Recomputed on every SUBMIT in the category dialog and true when at least one category is
     * checked.
     */
    var isCategorySelected = false
    /**
     * Comma-separated titles of the checked categories, shown as the category button's text.
     */
    var catgs = ""
    /**
     * Built on first use from the stored user_id and access_token and then cached. The instance
     * created during fetchCatg keeps the credentials read at that moment, including for calls made
     * after onSuccess saves new ones.
     */
    private val webServices: WebServices by lazy {
        val preferencesHelper = PreferencesHelper(contex!!)
        val userId: String = preferencesHelper.user_id

        val accessToken: String = preferencesHelper.access_token
        WebServices.create(userId, accessToken)
    }


    /**
     * initView must run before fetchCatg, because fetchCatg uses progressBar and btnCat, which are
     * lateinit fields assigned in initView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_register, container, false)
        initView(view)
        fetchCatg()
        return view

    }

    /*Init the view*/
    private fun initView(view: View) {
        Utils.actionBar(activity as RegsActivity, false, getString(R.string.btnExhibitor), null, true, false, null)
        etCName = view.findViewById(R.id.etCName)
        etFName = view.findViewById(R.id.etFName)
        etGSTNO = view.findViewById(R.id.etGST)
        etAdress = view.findViewById(R.id.etAddr)
        etEmail = view.findViewById(R.id.etEmail)
        etMNo = view.findViewById(R.id.etMNum)
        etFbHandle = view.findViewById(R.id.etFbHandle)
        etInstaHandle = view.findViewById(R.id.etInstaHandle)
        etPass = view.findViewById(R.id.etPass)
        btnSubmit = view.findViewById(R.id.btnSubmit)
        progressBar = view.findViewById(R.id.progressBar)
        btnCat = view.findViewById(R.id.btnCatg)

        // The safe call turns a tap into a no-op while the category list is still loading or has
        // failed to load.
        btnCat.setOnClickListener{
            dialog?.show()
        }

        btnSubmit.setOnClickListener{

            Utils.hideKeyboard(activity as RegsActivity)

            doSignUp()

        }
    }

    /*Method to do sign up*/
    private fun doSignUp() {

        // GST number and address are optional and are sent as empty strings when left blank.
        var gstNo = ""
        var address = ""

        // Only used to read device_id for the sign-up request.
        var preferencesHelper = PreferencesHelper(contex!!)

        // Checks run in a fixed order and each failure returns after one dialog, so the user only
        // sees the first problem: company name, first name, categories, email, mobile, then
        // password.
        if (etCName.text.trim().isEmpty()) {

            Utils.showDialog(contex!!,contex!!.getString(R.string.cNameEmpty))

            return
        }
        if (etFName.text.trim().isEmpty()) {

            Utils.showDialog(contex!!,contex!!.getString(R.string.fNameEmpty))


            return
        }

        if(etGSTNO.text.trim().isNotEmpty()){
            gstNo = etGSTNO.text.trim().toString()
        }

        if(etAdress.text.trim().isNotEmpty()){
            address = etAdress.text.trim().toString()
        }



        var catgsList: MutableList<String?> = ArrayList()
        // Categories not loaded count as none selected. A category counts only when is_selected
        // is exactly "1".
        for (catg in categories.orEmpty()) {
            if (catg.is_selected == "1") {
                catgsList.add(catg.product_type_id)
            }
        }


        // At least one category is required. This check comes before any email validation.
        if(catgsList.size == 0) {
            Utils.showDialog(contex!!,contex!!.getString(R.string.catUnSelected))
            return
        }


        if (etEmail.text.trim().isEmpty()) {

            Utils.showDialog(contex!!,contex!!.getString(R.string.emailEmpty))


            return
        }

        // Runs on the trimmed text, so surrounding spaces do not cause a rejection.
        if (!Utils.emailValidator(etEmail.text.trim().toString())){

            Utils.showDialog(contex!!,contex!!.getString(R.string.emailInvalid))


            return
        }

        if (etMNo.text.trim().isEmpty()) {

            Utils.showDialog(contex!!,contex!!.getString(R.string.mobEmpty))


            return
        }
        // The mobile field must be exactly 10 characters after trimming. For example, "12345" gets
        // mobInvalid and "98765432100" gets mobValidator. Length counts characters, not digits, so
        // an inner space still counts.
        if (etMNo.text.trim().length < 10) {

            Utils.showDialog(contex!!,contex!!.getString(R.string.mobInvalid))


            return
        }

        if(etMNo.text.trim().length > 10){
            Utils.showDialog(contex!!,contex!!.getString(R.string.mobValidator))

            return
        }

        var fbHandle = ""
        var instaHandle = ""

        if(etFbHandle.text.trim().isNotEmpty()){

            fbHandle = etFbHandle.text.trim().toString()
        }
        if(etInstaHandle.text.trim().isNotEmpty()){

            instaHandle = etInstaHandle.text.trim().toString()
        }


        // The password is only checked for being non-empty, and its trimmed value is what gets
        // sent.
        if (etPass.text.trim().isEmpty()) {

            Utils.showDialog(contex!!,contex!!.getString(R.string.passEmpty))

            return
        }

        // When there is no connection, nothing is sent and the user only sees a dialog.
        if (Utils.isConnectingToInternet(contex!!)) {

            // FLAG_NOT_TOUCHABLE blocks every touch on the activity window until a callback clears
            // it, which stops double submits while the request is in flight.
            progressBar.visibility = View.VISIBLE
            progressBar.indeterminateDrawable.setColorFilter(
                    resources.getColor(R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN)
            (activity as RegsActivity).window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

            // Turns catgsList into a JSON array of ids, for example ids 3 and 7 become ["3","7"].
            // Pretty printing adds line breaks and indentation to the string that is sent.
            val gson = GsonBuilder().setPrettyPrinting().create()

            // The argument order is first name, then company name, GST, address, categories JSON,
            // email, mobile, Facebook, Instagram, password, device id and device type.
            webServices.exhibitorSignup(etFName.text.trim().toString(),
                    etCName.text.trim().toString(),
                    gstNo,address,gson.toJson(catgsList),
                    etEmail.text.trim().toString(),
                    etMNo.text.trim().toString(),
                    fbHandle,
                    instaHandle,
                    etPass.text.trim().toString(),
                    preferencesHelper.device_id,
                    Constant.deviceType).enqueue(object : Callback<ExhibitorLoginModel> {
                // A transport failure gets the generic message. The window flag is cleared before
                // the isAdded check, so input is unblocked even if the fragment has been detached.
                override fun onFailure(call: Call<ExhibitorLoginModel>?, t: Throwable?) {

                    progressBar.visibility = View.GONE
                    (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    if (!isAdded) return
                    onError()
                }

                override fun onResponse(call: Call<ExhibitorLoginModel>?, response: Response<ExhibitorLoginModel>?) {

                    progressBar.visibility = View.GONE
                    (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    // Skips all UI work when the response arrives after the fragment has been
                    // removed.
                    if (!isAdded) return
                    if (response != null) {
                        Log.i(TAG, "Response" + response.code())
                        if (response.isSuccessful) {
                            // A 200 with a body moves on to onSuccess. A 200 with a null body
                            // leaves the screen as it is, with no message.
                            when (response.code()) {
                                200 -> {
                                    if (response.body() != null) {

                                        if (Constant.isDebug) {
                                            Log.i(TAG, "Login API response: " + response.body())
                                        }

                                        // The trimmed mobile number is passed along so the OTP
                                        // screen can show or use it.
                                        onSuccess(response.body()!!,etMNo.text.toString().trim())

                                    }
                                }
                                401 ->
                                    if (response.body() != null) {

                                        onError(response.body()!!.message)

                                    } else
                                        onError()
                                else -> onError()
                            }


                        } else {
                            // Any non-2xx status gets the generic message.
                            onError()
                        }
                    }
                }
            })
        }else{
            Utils.showDialog(contex!!,contex!!.getString(R.string.noInternet))
        }
    }

    /**
     * Saves the new account's id and token, then asks the server to send an OTP. If data is
     * missing, the server's message is shown instead.
     */
    private fun onSuccess(response: ExhibitorLoginModel,number:String) {

        // Checks the connection again, because this runs later, inside the sign-up callback.
        if(Utils.isConnectingToInternet(contex!!)) {

            if (response.data != null) {

                // Saving here lets later PreferencesHelper reads, including the user_id checks
                // below, see the new account.
                Utils.saveUserPreference(contex!!, PreferencesHelper.USER_ID, response.data?.USER_ID.toString())

                // A null or empty token is stored as an empty string.
                Utils.saveUserPreference(contex!!, PreferencesHelper.ACCESS_TOKEN, Utils.ifStringNullOrEmpty(response.data?.ACCESS_TOKEN, ""))



                // OTPFragment receives the number and viaSignUp=true in this bundle.
                val bundle = Bundle()
                bundle.putString("number",number)
                bundle.putBoolean("viaSignUp",true)



                webServices.sendOtpById(response.data!!.USER_ID!!).enqueue(object : Callback<AnnouncementListModel> {
                    // Even if the OTP request fails, the code still moves to the OTP screen
                    // whenever a user_id is stored.
                    override fun onFailure(call: Call<AnnouncementListModel>?, t: Throwable?) {

                        progressBar.visibility = View.GONE
                        (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        if (!isAdded) return
                        // Navigation happens only when PreferencesHelper reports a non-null
                        // user_id, which the save above normally provides.
                        if (PreferencesHelper(contex!!).user_id != null) {

                            Utils.replaceFragment(contex!!, OTPFragment.newInstance(), bundle, R.id.frameContainer, true)

                        }
                    }

                    override fun onResponse(call: Call<AnnouncementListModel>?, response: Response<AnnouncementListModel>?) {

                        progressBar.visibility = View.GONE
                        (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        if (!isAdded) return

                        if (response != null) {
                            Log.i(TAG, "Response" + response.code())
                            if (response.isSuccessful) {
                                when (response.code()) {
                                    200 -> {
                                        if (response.body() != null) {

                                            if (Constant.isDebug) {
                                                Log.i(TAG, "Login API response: " + response.body())
                                            }

                                            // The last argument passed to replaceFragment here is
                                            // true.
                                            if (PreferencesHelper(contex!!).user_id != null) {

                                                Utils.replaceFragment(contex!!, OTPFragment.newInstance(), bundle, R.id.frameContainer, true)

                                            }

                                        }
                                    }
                                    401 ->
                                        if (response.body() != null) {

                                            onError(response.body()!!.message)

                                        } else
                                            onError()
                                    else -> onError()
                                }


                            } else {

                                // A non-2xx reply to the OTP request also leads to the OTP screen,
                                // the same as a 200.
                                if (PreferencesHelper(contex!!).user_id != null) {

                                    Utils.replaceFragment(contex!!, OTPFragment.newInstance(), bundle, R.id.frameContainer, true)

                                }
                            }
                        }
                    }
                })
            } else {

                // Reached when sign-up returned 200 but no data; the server's message text is
                // shown.
                Utils.showDialog(contex!!,response.message!!)

            }
        }else{
            Utils.showDialog(contex!!,contex!!.getString(R.string.noInternet))
        }
    }


    /**
     * A null or empty message falls back to the generic "Something went wrong" text.
     */
    private fun onError(message: String? = null) {

        Utils.showDialog(contex!!,Utils.ifStringNullOrEmpty(message,"Something went wrong"))

    }


    /**
     * Loads the product types that the category dialog needs. Sign-up cannot pass validation
     * without at least one of them.
     */
    private fun fetchCatg() {

        /*  CAll Retrofit*/

        if (Utils.isConnectingToInternet(contex!!)) {

            progressBar.visibility = View.VISIBLE
            progressBar.indeterminateDrawable.setColorFilter(
                    resources.getColor(R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN)
            (activity as RegsActivity).window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            (webServices.masterProductType()).enqueue(object : Callback<MasterProductTypeModel> {
                override fun onFailure(call: Call<MasterProductTypeModel>?, t: Throwable?) {

                    progressBar.visibility = View.GONE
                    (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    if (!isAdded) return
                    onError()
                }

                override fun onResponse(call: Call<MasterProductTypeModel>?, response: Response<MasterProductTypeModel>?) {

                    progressBar.visibility = View.GONE
                    (contex as RegsActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    if (!isAdded) return
                    if (response != null) {
                        Log.i(TAG, "Response" + response.code())
                        if (response.isSuccessful) {
                            when (response.code()) {
                                200 -> {
                                    if (response.body() != null) {

                                        if (Constant.isDebug) {
                                            Log.i(TAG, "Login API response: " + response.body())
                                        }

                                        // Stores the server list and then builds the dialog from
                                        // it; before this point, the category button does nothing.
                                        categories = response.body()!!.data.master_product_type

                                        updateUI()

                                    }
                                }
                                401 ->
                                    if (response.body() != null) {

                                        onError(response.body()!!.message)

                                    } else
                                        onError()
                                else -> onError()
                            }


                        } else {
                            onError()
                        }
                    }
                }
            })

        } else {
            // Offline at load time, the screen shows a non-cancelable dialog whose only button
            // leaves the screen by calling the activity's onBackPressed.
            val alertDialog = AlertDialog.Builder(context)

            alertDialog.setTitle(contex!!.getString(R.string.app_name))

            alertDialog.setMessage(contex!!.getString(R.string.noInternet))

            alertDialog.setCancelable(false)

            alertDialog.setPositiveButton(
                    "OK", { dialog, which ->

                (activity as RegsActivity).onBackPressed()
            })


            alertDialog.create().show()
        }
    }

    /**
     * Builds the category dialog once from categories. The titles and checked flags line up with
     * the list by index, so the index 'which' in the click listener maps straight back to a
     * category.
     */
    private fun updateUI(){

        val titleView = TextView(context)
        titleView.text = contex!!.getString(R.string.unSelcat)
        titleView.setPadding(20, 30, 20, 30)
        titleView.textSize = 20f
        titleView.setTextColor(Color.BLACK)

        val alertDialog = AlertDialog.Builder(contex!!)
        alertDialog.setCustomTitle(titleView)

        // Both arrays have exactly as many entries as categories, so every dialog row has a
        // matching list entry.
        val selected = BooleanArray(categories!!.size)
        val items = arrayOfNulls<String>(categories!!.size)
        for (j in items.indices) {
            items[j] = ""
        }
        var i = 0
        for (cat in categories!!) {
            items[i] = cat.product_type_title
            i++
        }

        var position = 0
        for (catg in categories!!) {
            // Only "0" starts unchecked; any other value, null included, shows as checked.
            // doSignUp counts a category only when its value is "1".
            if (catg.is_selected == "0") {
                selected[position] = false
            } else {
                selected[position] = true
            }
            position++
        }

        // Each checkbox toggle is written to the category at once, so CANCEL does not undo changes
        // and doSignUp still sees them.
        alertDialog.setMultiChoiceItems(items, selected
        ) { dialog, which, isChecked ->
            if (isChecked) {
                categories!![which].is_selected = "1"
            }else{
                categories!![which].is_selected = "0"
            }
        }

        // SUBMIT does not change the selections; it only rebuilds the button label from the
        // current flags.
        alertDialog.setPositiveButton("SUBMIT", DialogInterface.OnClickListener { dialog, paramInt ->
            isCategorySelected = false
            catgs = ""
            // Counts the checked items first, so the joining loop can tell when it has reached the
            // last one.
            var count = 0
            for (i in 0 until categories!!.size) {

                if (categories!![i].is_selected == "1") {
                    count += 1
                }
            }
            // Comma-separate the selected titles, no separator after the last one
            var added = 0
            // With A, B and C checked, count is 3. Items 1 and 2 get ", " appended and item 3 does
            // not, which gives "A, B, C".
            for (i in 0 until categories!!.size) {
                if (categories!![i].is_selected == "1") {

                    added += 1
                    if(added < count){
                        catgs += categories!![i].product_type_title + ", "
                    }else{
                        catgs += categories!![i].product_type_title
                    }
                    isCategorySelected = true
                }
            }
            if(isCategorySelected){
                btnCat.text = catgs
                // Context.getColor(int) needs API 23. On older devices the label text changes but
                // its color stays as it was.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    btnCat.setTextColor(contex!!.getColor(android.R.color.black))
                }
            }else{
                btnCat.text = contex!!.getString(R.string.unSelcat)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    btnCat.setTextColor(contex!!.getColor(R.color.light_gray))
                }
            }
        })
        alertDialog.setNegativeButton("CANCEL", null)
        // Stored in the dialog field so later taps on the category button can show this dialog.
        dialog = alertDialog.create()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so it survives configuration changes together with it.
        viewModel = ViewModelProviders.of(this).get(RegsViewModel::class.java)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // onAttach runs before onCreateView, so contex is set by the time initView and fetchCatg
        // use it.
        this.contex = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        /**
         * Takes no arguments, so the fragment has no start-up values to restore.
         */
        fun newInstance(): RegsFragment {
            return RegsFragment()
        }
    }

}
