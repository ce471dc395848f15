/*
 * Shows the signed-in exhibitor's profile in the registration layout, lets the user edit it and
 * sends the changes back. onCreateView wires the views, then fetchProfile requests the profile and
 * hands this fragment to its callback object; updateUI fills the fields and builds the
 * multi-choice category dialog from the returned product types. Ticks in that dialog write
 * straight into the shared categories list, and isCategorySelected and the category button label
 * are recomputed after each load or UPDATE. updateProfile validates the form, collects the ids of
 * ticked categories and sends them with the text fields. Every context use goes through the
 * context stored in onAttach, so all of this assumes the fragment is attached.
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
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.models.ExhibitorLoginModel
import `in`.lastlocal.marriagemantra.models.ExhibitorMyProfileModel
import `in`.lastlocal.marriagemantra.models.ProductTypeArray
import `in`.lastlocal.marriagemantra.utils.Utils
import `in`.lastlocal.marriagemantra.viewModels.RegsViewModel

import io.reactivex.disposables.Disposable

class EditProfileFragment : Fragment() {

    /**
     * Shared by both requests: made visible and tinted with the primary color just before each
     * call goes out.
     */
    lateinit var progressBar: ProgressBar

    private lateinit var etCName: EditText
    private lateinit var etFName: EditText
    private lateinit var etGSTNO: EditText
    private lateinit var etAdress: EditText
    private lateinit var etEmail: EditText
    private lateinit var etMNo: EditText
    private lateinit var etFbHandle: EditText
    private lateinit var etInstaHandle: EditText
    private lateinit var etPass: EditText
    /**
     * Opens the category dialog; its label shows either the joined titles of the ticked categories
     * or the unselected prompt.
     */
    private lateinit var btnCat: Button
    private lateinit var btnSubmit: Button

    private lateinit var viewModel: RegsViewModel
    /**
     * Stays null until updateUI has built it, so tapping the category button before a profile has
     * loaded does nothing.
     */
    private var dialog: AlertDialog? = null
    private var disposable: Disposable? = null

    /**
     * True only when at least one category had is_selected "1" at the last load or UPDATE;
     * updateProfile refuses to submit while it is false.
     */
    var isCategorySelected = false
    /**
     * Null until updateUI runs; is_selected on its entries is changed in place by the dialog.
     */
    private var categories: List<ProductTypeArray>? = null

    val TAG = EditProfileFragment::class.java.simpleName
    /**
     * Joined titles of the selected categories, rebuilt by updateUI and by UPDATE, e.g. "Decor,
     * Catering".
     */
    var catgs: String = ""

    /**
     * Set in onAttach, which runs before onCreateView, so the non-null assertions in initView and
     * fetchProfile find it set.
     */
    var contex: Context? = null

    // API Service
    private val webServices: WebServices by lazy {
        // Built on first use, so the user id and access token are read from preferences at that
        // moment and the same client is kept for the life of the fragment.
        val preferencesHelper = PreferencesHelper(contex!!)
        WebServices.create(
            preferencesHelper.user_id,
            preferencesHelper.access_token
        )
    }

    companion object {
        fun newInstance(): EditProfileFragment = EditProfileFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_register, container, false)
        // initView must run first: fetchProfile uses progressBar, and the callback fills the views
        // that initView looks up.
        initView(view)
        fetchProfile()
        return view
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.contex = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // init view in fragment
    private fun initView(view: View) {
        (activity as MainActivity).setDrawerEnabled(contex!!, false)
        Utils.actionBar(
            activity as MainActivity,
            false,
            getString(R.string.myProfile),
            null,
            true,
            false,
            null
        )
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
        // The layout is the registration form, so the submit button is relabelled and the
        // registration-only fields are adjusted below.
        btnSubmit.setText(contex!!.getString(R.string.btnUpdate))


        // Email and mobile are shown from the profile but cannot be edited, and neither is part of
        // the update request; the password field is hidden.
        etEmail.isEnabled = false
        etMNo.isEnabled = false
        etPass.visibility = View.GONE

        progressBar = view.findViewById(R.id.progressBar)

        btnCat = view.findViewById(R.id.btnCatg)
        btnCat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Safe call: a no-op until updateUI has created the dialog.
                dialog?.show()
            }
        })
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Hides the keyboard before validation so any error dialog is not covered.
                Utils.hideKeyboard(activity as MainActivity)
                updateProfile()
            }
        })


    }

    /**
     * Checks run in a fixed order and stop at the first failure: company name, full name,
     * category, email, mobile. Only the first error is ever shown.
     */
    private fun updateProfile() {
        val pref: PreferencesHelper = PreferencesHelper(contex!!)

        if (etCName.text.trim().isEmpty()) {
            Utils.showDialog(contex!!, contex!!.getString(R.string.cNameEmpty))
            return
        }
        if (etFName.text.trim().isEmpty()) {
            Utils.showDialog(contex!!, contex!!.getString(R.string.fNameEmpty))
            return
        }

        // GST number, address and both social handles are optional and are sent as "" when blank
        // after trimming.
        var gstno = ""
        if (!etGSTNO.text.trim().isEmpty()) {
            gstno = etGSTNO.text.trim().toString()
        }
        var add = ""
        if (!etAdress.text.trim().isEmpty()) {
            add = etAdress.text.trim().toString()
        }


        // Also guards the categories!! below: if no profile was loaded, categories is null but
        // this flag is false, so the method returns first.
        if (!isCategorySelected) {
            Utils.showDialog(contex!!, contex!!.getString(R.string.catUnSelected))
            return
        }
        // Both fields are disabled and filled from the profile, so these checks fail only when the
        // profile came back without them.
        if (etEmail.text.trim().isEmpty()) {
            Utils.showDialog(contex!!, contex!!.getString(R.string.emailEmpty))
            return
        }
        if (etMNo.text.trim().isEmpty()) {
            Utils.showDialog(contex!!, contex!!.getString(R.string.mobEmpty))
            return
        }
        var faceBook = ""
        if (!etFbHandle.text.trim().isEmpty()) {
            faceBook = etFbHandle.text.trim().toString()
        }

        var instagram = ""
        if (!etInstaHandle.text.trim().isEmpty()) {
            instagram = etInstaHandle.text.trim().toString()
        }

        for (catgs in categories!!) {
            if (catgs.is_selected == "1") {
            }
        }
        // Collects the product_type_id of every category whose is_selected is exactly "1"; ids are
        // sent, not the titles shown on the button.
        var catgStrings = arrayListOf<String>()
        for (catgs in categories!!) {
            if (catgs.is_selected == "1") {
                catgStrings.add(catgs.product_type_id!!)
            }
        }

        if (Utils.isConnectingToInternet(contex!!)) {
        // Shows the tinted spinner and makes the whole window ignore touches before the request
        // goes out.
        progressBar.visibility = View.VISIBLE
        progressBar.indeterminateDrawable.setColorFilter(
            resources.getColor(R.color.colorPrimary),
            PorterDuff.Mode.SRC_IN
        );
        (activity as MainActivity).getWindow()
            .setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );

        // Pretty printing puts line breaks in the output, so ids "3" and "7" are sent as a
        // multi-line JSON array of two strings.
        val gson = GsonBuilder().setPrettyPrinting().create()



            // Argument order is full name first, then company name; the callback receives this
            // fragment for the result.
            webServices.exhibitorMyProfileUpdate(
                etFName.text.trim().toString(),
                etCName.text.trim().toString(),
                gstno,
                add,
                faceBook,
                instagram,
                gson.toJson(catgStrings)
            ).enqueue(EditProfileUpdateCallback(this))
        } else {
            // Offline submits only show a message; nothing is queued.
            Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
        }
    }

    private fun onSuccess(response: ExhibitorLoginModel, number: String) {
        if (response.data != null) {
            Utils.saveUserPreference(
                contex!!,
                PreferencesHelper.USER_ID,
                response.data.USER_ID.toString()
            )
            Utils.saveUserPreference(
                contex!!,
                PreferencesHelper.ACCESS_TOKEN,
                Utils.ifStringNullOrEmpty(response.data.ACCESS_TOKEN, "")

            )


            val args: Bundle = Bundle()

            args.putString("number", number)

            if (Utils.isConnectingToInternet(contex!!)) {
                webServices.sendOtpById(response.data.USER_ID!!)
                    .enqueue(EditProfileOnSuccessCallback(this, args))
            }
        } else {
            Utils.showDialog(contex!!, response.message!!)
        }
    }


    /**
     * A null or empty message falls back to the generic text.
     */
    fun onError(message: String?) {
        Utils.showDialog(contex!!, Utils.ifStringNullOrEmpty(message, "Something went wrong"))
    }


    /**
     * Calls exhibitorMyProfile with an empty argument; the callback gets this fragment so it can
     * reach updateUI or onError.
     */
    private fun fetchProfile() {
        if (Utils.isConnectingToInternet(contex!!)) {
            progressBar.visibility = View.VISIBLE
            progressBar.indeterminateDrawable.setColorFilter(
                resources.getColor(R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN
            );
            (activity as MainActivity).getWindow()
                .setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );

            webServices.exhibitorMyProfile(
                ""
            ).enqueue(EditProfileFetchProfileCallback(this))
        } else {
            // Offline on open the dialog cannot be dismissed except through OK, which goes back
            // and leaves this screen.
            val alertDialog: AlertDialog.Builder = AlertDialog.Builder(context)
            alertDialog.setTitle(contex!!.getString(R.string.app_name))
            alertDialog.setMessage(contex!!.getString(R.string.noInternet))
            alertDialog.setCancelable(false)
            alertDialog.setPositiveButton(
                "OK"
            ) { dialog, which ->
                (activity as MainActivity).onBackPressed()
            }

            alertDialog.create().show()
        }
    }


    /**
     * Public, so code outside this class can pass in the fetched profile. A null data block only
     * shows the message, leaving dialog and categories null.
     */
    fun updateUI(response: ExhibitorMyProfileModel) {
        if (response.data == null) {
            Utils.showDialog(contex!!, response.message)
            return
        }

        var data = response.data.profile

        etCName.setText(data.company_name)

        etFName.setText(data.full_name)

        etGSTNO.setText(data.gst_no)
        etAdress.setText(data.address)
        etEmail.setText(data.email_id)
        etMNo.setText(data.mobile_no)
        etFbHandle.setText(data.facebook_handle_name)
        etInstaHandle.setText(data.instagram_handle_name)

        //Initialize a TextView to use as custom dialog title
        val dialogTitles = TextView(context)
        dialogTitles.text = contex!!.getString(R.string.unSelcat)
        dialogTitles.setPadding(20, 30, 20, 30)
        dialogTitles.textSize = 20f
        dialogTitles.setTextColor(Color.BLACK)

        var builder = AlertDialog.Builder(contex!!)
        builder.setCustomTitle(dialogTitles)


        categories = data.product_type_array

        // A first pass sets the flag and a provisional label; both are recomputed from scratch
        // below once the dialog is set up.
        for (catgs in categories!!) {
            if (catgs.is_selected == "1") {
                isCategorySelected = true
            }
            Log.i(TAG, " :- " + catgs.is_selected)
        }

        if (isCategorySelected) {
            btnCat.setText(contex!!.getString(R.string.selcat))
            // Context.getColor needs API 23, so on older devices the label keeps its previous
            // color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btnCat.setTextColor(contex!!.getColor(android.R.color.black))
            }
        } else {
            btnCat.setText(contex!!.getString(R.string.unSelcat))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btnCat.setTextColor(contex!!.getColor(R.color.light_gray))
            }
        }

        // Parallel arrays in list order: titles for the rows and their initial ticks. Any
        // is_selected other than "0" starts ticked, though only "1" counts as selected elsewhere.
        var selectedItems = BooleanArray(categories!!.size)
        var items = arrayOfNulls<String>(categories!!.size)
        for (i in items.indices) {
            items[i] = ""
        }
        var ct = 0
        for (catgs in categories!!) {
            items[ct] = catgs.product_type_title
            ct++
        }
        var itt = 0
        for (catgs in categories!!) {
            if (catgs.is_selected == "0") {
                selectedItems[itt] = false
            } else {
                selectedItems[itt] = true
            }
            itt++
        }
        // The selection as loaded or last confirmed with UPDATE, which CANCEL puts back.
        var confirmed = categories!!.map { it.is_selected }
        // Row index ind is the same index into categories, because items was filled in list order.
        builder.setMultiChoiceItems(items, selectedItems, object :
            DialogInterface.OnMultiChoiceClickListener {
            // Ticks write straight into the shared categories list as they happen. UPDATE keeps
            // them; CANCEL, or Back, puts the confirmed selection back.
            override fun onClick(p0: DialogInterface?, ind: Int, isChecked: Boolean) {
                if (isChecked) {
                    categories!![ind].is_selected = "1"
                } else {
                    categories!![ind].is_selected = "0"
                }
            }
        })
        builder.setPositiveButton("UPDATE", object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                // Recomputes label and flag from the list: with A, B and C where A and C are
                // ticked, cts is 2, A gives "A, " (1 < 2) and C gives "A, C".
                isCategorySelected = false
                catgs = ""
                var cts = 0
                for (i in 0..(categories!!.size - 1)) {
                    if (categories!![i].is_selected == "1") {
                        cts++
                    }
                }
                var active = 0
                for (i in 0..(categories!!.size - 1)) {
                    if (categories!![i].is_selected == "1") {
                        active++
                        if (active < cts) {
                            catgs = catgs + categories!![i].product_type_title + ", "
                        } else {
                            catgs = catgs + categories!![i].product_type_title
                        }
                        isCategorySelected = true
                    }
                }

                if (isCategorySelected) {
                    btnCat.setText(catgs)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        btnCat.setTextColor(contex!!.getColor(android.R.color.black))
                    }
                } else {
                    btnCat.setText(contex!!.getString(R.string.unSelcat))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        btnCat.setTextColor(contex!!.getColor(R.color.light_gray))
                    }
                }
                // Only UPDATE advances the snapshot, so a later CANCEL returns to this selection.
                confirmed = categories!!.map { it.is_selected }
            }
        });
        builder.setNegativeButton("CANCEL", null);

        // Same join as UPDATE, applied to the loaded selection so the button shows the titles,
        // e.g. just "Decor" when one category is ticked.
        isCategorySelected = false
        catgs = ""
        var cts = 0
        for (i in 0..(categories!!.size - 1)) {
            if (categories!![i].is_selected == "1") {
                cts++
            }
        }
        var active = 0
        for (i in 0..(categories!!.size - 1)) {
            if (categories!![i].is_selected == "1") {
                active++
                if (active < cts) {
                    catgs = catgs + categories!![i].product_type_title + ", "
                } else {
                    catgs = catgs + categories!![i].product_type_title
                }
                isCategorySelected = true
            }
        }

        if (isCategorySelected) {
            btnCat.setText(catgs)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btnCat.setTextColor(contex!!.getColor(android.R.color.black))
            }
        } else {
            btnCat.setText(contex!!.getString(R.string.unSelcat))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btnCat.setTextColor(contex!!.getColor(R.color.light_gray))
            }
        }

        // Restores the snapshot in three places: the model list, the array given as the initial
        // ticks, and the rows visible in the dialog. dialog!! refers to the field, which is
        // assigned below before any button can be tapped.
        val cancelTicks = object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                for (i in confirmed.indices) {
                    categories!![i].is_selected = confirmed[i]
                    selectedItems[i] = confirmed[i] != "0"
                    dialog!!.listView.setItemChecked(i, selectedItems[i])
                }
            }
        }
        // Registered again with the restoring listener; the later call is the one the built dialog
        // uses.
        builder.setNegativeButton("CANCEL", cancelTicks);
        // Back and outside taps cancel the dialog rather than pressing a button, so they are
        // routed to the same restore.
        builder.setOnCancelListener { cancelTicks.onClick(it, DialogInterface.BUTTON_NEGATIVE) }
        // Each updateUI call builds a fresh dialog and replaces the previous one.
        dialog = builder.create()


    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same RegsViewModel instance returns while the fragment
        // is retained.
        viewModel = ViewModelProviders.of(this).get(RegsViewModel::class.java)
    }

}
