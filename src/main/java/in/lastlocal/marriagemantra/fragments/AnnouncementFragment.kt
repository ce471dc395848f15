/*
 * Shows the announcements list inside MainActivity and opens a show's detail screen when an item
 * is tapped. onAttach stores the host in contex, onCreateView binds the views, and each onResume
 * calls fetchShows, which requests the list through a WebServices client that is built once, on
 * first use. A successful list goes to onSuccess, which fills the RecyclerView, and each item
 * click starts a second request whose result onDetailSuccess turns into a Bundle for
 * ShowDetailFragment. Both requests handle results the same way: hide the progress bar, lift the
 * touch block, stop if the fragment is detached, then branch on the HTTP code. A 401 opens a
 * logout dialog, and other failures open a generic error dialog.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import com.google.gson.GsonBuilder

import `in`.lastlocal.marriagemantra.ModelLayer.NetworkLayer.EndPointInterface.WebServices
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.activities.RegsActivity
import `in`.lastlocal.marriagemantra.adapters.AnnouncementAdapter
import `in`.lastlocal.marriagemantra.constants.Constant
import `in`.lastlocal.marriagemantra.models.AnnouncementListModel
import `in`.lastlocal.marriagemantra.models.VisitorShowsDetailModel
import `in`.lastlocal.marriagemantra.utils.Utils

import io.reactivex.disposables.Disposable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every member below reads contex with !! or casts the host to MainActivity, so this fragment only
 * works inside MainActivity and after onAttach has run.
 */
class AnnouncementFragment : Fragment() {


    private var disposable: Disposable? = null
    /**
     * Set in onAttach. Many calls use it with !! and cast it to MainActivity, so any use before
     * attach throws.
     */
    var contex: Context? = null
    /**
     * These four views are bound in initView. Touching them before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recylerView : RecyclerView
    lateinit var tvNoRecord : TextView
    lateinit var rootView: ConstraintLayout
    lateinit var progressBar : ProgressBar
    val TAG = AnnouncementFragment::class.java.simpleName
    /**
     * The lazy delegate builds the client on its first use, the first fetchShows, from the user_id
     * and access_token stored at that moment. The same client is reused for both the list request
     * and the detail requests for the life of this instance, so stored credentials that change
     * later are not read again.
     */
    val webServices : WebServices by lazy {
        WebServices.create(
            userId = PreferencesHelper(contex!!).user_id,
            accessToken = PreferencesHelper(contex!!).access_token
        )
    }


    companion object {
        /**
         * Takes no arguments. Everything the screen needs comes from preferences and the network.
         */
        fun newInstance(): AnnouncementFragment = AnnouncementFragment()
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_shows, container, false)
        initView(view)
        return view

    }

    /**
     * Enables the drawer, sets the action bar title to the announcements string, and binds the
     * views. It relies on contex already being set by onAttach.
     */
    @SuppressLint("ResourceAsColor")
    private fun initView(view: View) {


        (activity as MainActivity).setDrawerEnabled(contex!!,true)
        Utils.actionBar(
            activity as MainActivity,
            false,
            getString(R.string.announcements),
            null,
            true,
            true,
            null)


        // If the inflated layout lacks any of these ids, findViewById returns null and the
        // non-null lateinit assignment throws.
        rootView = view.findViewById(R.id.rootView)
        progressBar = view.findViewById(R.id.progressBar)

        recylerView = view.findViewById(R.id.rvShows)
        tvNoRecord = view.findViewById(R.id.tvNoRecord)
        // Only the layout manager is set here. The adapter is attached later in onSuccess, so the
        // list stays blank until a response arrives.
        recylerView.layoutManager = LinearLayoutManager(contex)


    }

    override fun onResume() {
        super.onResume()
        // The fetch runs on every resume, so coming back from the detail screen reloads the list
        // and shows the progress bar again.
        fetchShows()
    }

    private fun fetchShows() {

        // When offline, no request is made and only the offline dialog appears. Whatever adapter
        // was set before stays in place.
        if (Utils.isConnectingToInternet(contex!!))
        {
            // The spinner is tinted with colorPrimary each time it is shown.
            progressBar.visibility = View.VISIBLE
            progressBar.indeterminateDrawable.setColorFilter(
                resources.getColor(R.color.colorPrimary),
                android.graphics.PorterDuff.Mode.SRC_IN
            )

            // block touches while the request is running
            (activity as MainActivity).window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )

            PreferencesHelper(contex!!)

            // The touch block set above is lifted in both callbacks before the isAdded check, so
            // the window does not stay untouchable if the fragment leaves while the request is in
            // flight.
            webServices.announcementsList().enqueue(object : Callback<AnnouncementListModel> {
                // On Android, Retrofit runs these callbacks on the main thread, so views can be
                // changed here. The flag is cleared through contex, the host kept from onAttach,
                // and nothing more is done once the fragment has left.
                override fun onFailure(call: Call<AnnouncementListModel>?, t: Throwable?) {
                    progressBar.visibility = View.GONE
                    (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    // Once the fragment is detached, the error dialog is skipped.
                    if (!isAdded) return
                    onError(null)
                }
                override fun onResponse(call: Call<AnnouncementListModel>?, response: Response<AnnouncementListModel>?) {
                    progressBar.visibility = View.GONE
                    (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    if (!isAdded) return
                    // A null Response skips all handling, leaving only the progress bar hidden and
                    // the flag cleared.
                    response?.also { it ->
                        Log.i(TAG, "Response" + it.code())
                        if (response.isSuccessful) {
                            // isSuccessful means a 2xx code. A 200 with a null body does nothing
                            // further, and any other 2xx, such as 204, goes to onError.
                            when (response.code()) {
                                200 -> {
                                    if (response.body() != null) {
                                        // The body is logged only when Constant.isDebug is set.
                                        if (Constant.isDebug) Log.i(
                                            TAG,
                                            "Login API response: " + response.body()!!
                                        )

                                        // body() is read again here. It was checked non-null just
                                        // above, so the !! holds.
                                        onSuccess(response.body()!!)

                                    }
                                }
                                // This branch shows the same logout dialog as the non-success 401
                                // case when a body is present, and calls onError otherwise.
                                401 -> {
                                    if (response.body() != null) {

                                        val builder =
                                            AlertDialog.Builder(contex!!)
                                        builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                        builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                        builder.setCancelable(false)
                                        builder.setPositiveButton(
                                            contex!!.resources.getString(
                                                R.string.logOut
                                            )
                                        ) { dialog, which ->
                                            Utils.saveUserPreference(
                                                contex!!,
                                                PreferencesHelper.USER_ID,
                                                ""
                                            )
                                            Utils.saveUserPreference(
                                                contex!!,
                                                PreferencesHelper.IS_USER_VERIFIED,
                                                ""
                                            )

                                            val intent = Intent(contex!!, RegsActivity::class.java)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            startActivity(intent)
                                            (activity as MainActivity).finish()

                                        }
                                        builder.show()

                                    } else {

                                        onError(null)
                                    }
                                }
                                else -> {

                                    onError(null)
                                }
                            }
                        } else if (response.code() == 401) {
                            // A non-2xx 401 opens the logout dialog. Because the dialog cannot be
                            // cancelled, logging out is the only way to close it.
                            val builder =
                                AlertDialog.Builder(contex!!)
                            builder.setTitle(contex!!.resources.getString(R.string.app_name))
                            builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                            builder.setCancelable(false)
                            // Logout writes empty strings into USER_ID and IS_USER_VERIFIED, opens
                            // RegsActivity with CLEAR_TOP, and finishes MainActivity.
                            builder.setPositiveButton(contex!!.resources.getString(R.string.logOut)) { dialog, which ->
                                Utils.saveUserPreference(
                                    contex!!,
                                    PreferencesHelper.USER_ID,
                                    ""
                                )
                                Utils.saveUserPreference(
                                    contex!!,
                                    PreferencesHelper.IS_USER_VERIFIED,
                                    ""
                                )

                                val intent = Intent(contex!!, RegsActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(intent)
                                (activity as MainActivity).finish()
                            }
                            builder.show()
                        } else {

                            // Every other non-2xx code, for example 500, ends in the generic error
                            // dialog.
                            onError(null)
                        }
                    }
                }
            })
        }else{
            // The message comes from the noInternet string resource.
            Utils.showDialog(contex!!,contex!!.getString(R.string.noInternet))
        }
    }
    /**
     * If data is non-null, the list is shown. If data is null but message is set, the message is
     * shown in a dialog. If both are null, nothing changes on screen.
     */
    internal fun onSuccess(response: AnnouncementListModel) {
        if (response.data!=null)
        {
            // An empty list still gets an empty adapter below; tvNoRecord is what tells the user
            // there is nothing to show.
            tvNoRecord.visibility = if (response.data.isEmpty()) View.VISIBLE else View.GONE
            // The connection is checked again before the list is shown. If it is gone, the list
            // is not shown and only the offline dialog appears.
            if (Utils.isConnectingToInternet(contex!!))
            {
                // filterNotNull drops null entries, so the adapter and the click lambda only see
                // non-null items. For example, a list of 3 entries with 1 null gives 2 rows.
                recylerView.adapter = AnnouncementAdapter(
                    response.data.filterNotNull()
                ){
                    // The bundle is created per click. showId here is the announcement's id, but
                    // onDetailSuccess later overwrites it with show_id from the detail response.
                    val bundle = Bundle()
                    bundle.putString("showId", it.announcement_id)
                    // The click repeats the progress and touch-block setup. A stored user_type of
                    // "1" sends the request to exhibitorShowDetail, and any other value to
                    // visitorShowDetail. A null show_id throws at the !!.
                    progressBar.visibility = View.VISIBLE
                    progressBar.indeterminateDrawable.setColorFilter(
                        resources.getColor(R.color.colorPrimary),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )

                    (activity as MainActivity).window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    )
                    (if (PreferencesHelper(contex!!).user_type == "1") webServices.exhibitorShowDetail(it.show_id!!.toString())
                        else webServices.visitorShowDetail(it.show_id!!.toString()))
                        .enqueue(object : Callback<VisitorShowsDetailModel> {
                            // A failed detail request is handled like a failed list request: the
                            // spinner is hidden, the touch block is lifted, and an error dialog
                            // appears only while the fragment is still added.
                            override fun onFailure(
                                call: Call<VisitorShowsDetailModel>?,
                                t: Throwable?
                            ) {
                                progressBar.visibility = View.GONE
                                (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                if (!isAdded) return
                                onError(null)
                            }
                            override fun onResponse(
                                call: Call<VisitorShowsDetailModel>?,
                                response: Response<VisitorShowsDetailModel>?
                            ) {
                                // The spinner and flag are reset before the isAdded check, for the
                                // same reason as in the list callback.
                                progressBar.visibility = View.GONE
                                (contex as MainActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                if (!isAdded) return
                                // The response is handled by HTTP code exactly as in fetchShows.
                                // Only a 200 with a non-null body moves on to the detail screen.
                                response?.also { it ->
                                    Log.i(TAG, "Response" + it.code())
                                    if (response.isSuccessful) {
                                        when (response.code()) {
                                            200 -> {
                                                if (response.body() != null) {
                                                    if (Constant.isDebug) Log.i(
                                                        TAG,
                                                        "Login API response: " + response.body()!!
                                                    )

                                                    // The bundle captured from the click is passed
                                                    // along, so the detail screen receives what was put
                                                    // in it here plus what onDetailSuccess adds.
                                                    onDetailSuccess(response.body()!!,bundle)

                                                }
                                            }
                                            401 -> {
                                                if (response.body() != null) {

                                                    val builder =
                                                        AlertDialog.Builder(contex!!)
                                                    builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                                    builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                                    builder.setCancelable(false)
                                                    builder.setPositiveButton(
                                                        contex!!.resources.getString(
                                                            R.string.logOut
                                                        )
                                                    ) { dialog, which ->
                                                        Utils.saveUserPreference(
                                                            contex!!,
                                                            PreferencesHelper.USER_ID,
                                                            ""
                                                        )
                                                        Utils.saveUserPreference(
                                                            contex!!,
                                                            PreferencesHelper.IS_USER_VERIFIED,
                                                            ""
                                                        )

                                                        val intent = Intent(contex!!, RegsActivity::class.java)
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                        startActivity(intent)
                                                        (activity as MainActivity).finish()

                                                    }
                                                    builder.show()

                                                } else {

                                                    onError(null)
                                                }
                                            }
                                            else -> {

                                                onError(null)
                                            }
                                        }
                                    } else if (response.code() == 401) {
                                        // A non-2xx 401 on the detail request leads to the same
                                        // forced logout as on the list request.
                                        val builder =
                                                AlertDialog.Builder(contex!!)
                                        builder.setTitle(contex!!.resources.getString(R.string.app_name))
                                        builder.setMessage(contex!!.resources.getString(R.string.unAuthorize))
                                        builder.setCancelable(false)
                                        builder.setPositiveButton(contex!!.resources.getString(R.string.logOut)) { _, _ ->
                                            Utils.saveUserPreference(
                                                contex!!,
                                                PreferencesHelper.USER_ID,
                                                ""
                                            )
                                            Utils.saveUserPreference(
                                                contex!!,
                                                PreferencesHelper.IS_USER_VERIFIED,
                                                ""
                                            )

                                            val intent = Intent(contex!!, RegsActivity::class.java)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            startActivity(intent)
                                            (activity as MainActivity).finish()
                                        }
                                        builder.show()
                                    } else {

                                        // Every other failed detail response shows the generic
                                        // error.
                                        onError(null)
                                    }
                                }
                            }
                        })
                }
            }
            else
            {
                // This check runs after the list response has already arrived. When offline, the
                // adapter is not replaced, although tvNoRecord was already updated above.
                Utils.showDialog(contex!!,contex!!.getString(R.string.noInternet))
            }
        }
        else if (response.message!=null)
        {

            // The server's message is shown as-is, and the empty-state text is revealed.
            Utils.showDialog(contex!!,response.message!!)
            tvNoRecord.visibility = View.VISIBLE
        }
    }
    /**
     * A null or empty message falls back to "Something went wrong". Every call in this class
     * passes null, so the dialog here always shows that fallback.
     */
    internal fun onError(message:String?) {
        Utils.showDialog(contex!!,Utils.ifStringNullOrEmpty(message,"Something went wrong"))
    }
    /**
     * response.data is dereferenced directly, so a detail body without data throws here.
     */
    internal fun onDetailSuccess(response: VisitorShowsDetailModel,bundle: Bundle) {

        // The images are passed as a pretty-printed Gson JSON string, because Bundle has no slot
        // for the model itself.
        bundle.putString("showImages", GsonBuilder().setPrettyPrinting().create().toJson(response.data.images))


        bundle.putString("showId",response.data.show_id)
        bundle.putString("showName",response.data.show_name)

        // viaPast is false because this path starts from announcements. The showId set here
        // replaces the one set at click time.
        bundle.putBoolean("viaPast",false)
        // Swaps ShowDetailFragment into R.id.frameContainer with the filled bundle, passing true
        // as the last argument.
        Utils.replaceFragment(contex!!, ShowDetailFragment.newInstance(),bundle, R.id.frameContainer,true)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }
    /**
     * onAttach runs before onCreateView and onResume, which is why initView and fetchShows can use
     * contex!! there.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        contex = context
    }
}
