/*
 * Shows the signed-in exhibitor's profile fields and booking list, and opens the edit and
 * booking-detail screens. onAttach stores the context in contex, which onCreateView, the lazy
 * webServices and the callbacks all dereference with !!, so onAttach must run first; the fragment
 * lifecycle calls onAttach before onCreateView. onCreateView binds every lateinit view through
 * initView and then starts fetchUserProfile. That method blocks touches and enqueues
 * FetchUserProfileCallback, which later calls onSuccess or onError on this fragment and writes to
 * its progressBar.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import `in`.lastlocal.marriagemantra.ModelLayer.NetworkLayer.EndPointInterface.WebServices
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.adapters.ProfileBookingAdapter
import `in`.lastlocal.marriagemantra.models.ExhibitorMyProfileModel
import `in`.lastlocal.marriagemantra.models.MyBookings
import `in`.lastlocal.marriagemantra.models.Profile
import `in`.lastlocal.marriagemantra.utils.Utils

import io.reactivex.disposables.Disposable

class ProfileFragment : Fragment() {
    val TAG = ProfileFragment::class.java.simpleName

    /**
     * This is built on first access, inside fetchUserProfile, from the user id and access token
     * stored at that moment. The same client is then reused for the life of this fragment
     * instance.
     */
    private val webServices by lazy {
        val preferencesHelper = PreferencesHelper(contex!!)
        WebServices.create(
            preferencesHelper.user_id
            , preferencesHelper.access_token
        )
    }
    /**
     * This is set in onAttach and not cleared in this class, so it still holds the old context
     * after detach. The callback checks isAdded rather than this field.
     */
    var contex: Context? = null
    private var disposable: Disposable? = null
    lateinit var progressBar: ProgressBar
    lateinit var rootView: ConstraintLayout
    lateinit var txt_exibitorName: TextView
    lateinit var txt_edit: TextView
    lateinit var txt_companyName: TextView
    lateinit var txt_category: TextView
    lateinit var txt_emailId: TextView
    lateinit var txt_number: TextView
    lateinit var txt_myBooking: TextView
    lateinit var rv_list_booking: RecyclerView
    lateinit var headerCV: CardView
    lateinit var cardView: CardView
    /**
     * Assigned only in onSuccess; reading it before a successful response throws
     * UninitializedPropertyAccessException.
     */
    lateinit var apiResponse: ExhibitorMyProfileModel

    companion object {
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }

        var stallId: String = ""
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_my_profile, container, false)
        // initView must finish before the view is returned, because it binds the lateinit fields
        // and starts the request whose callback writes to them.
        initView(view)
        return view
    }

    private fun initView(view: View) {
        (activity as MainActivity).setDrawerEnabled(contex!!, true)
        Utils.actionBar(
            activity as MainActivity,
            false,
            getString(R.string.myProfile),
            null,
            true,
            true,
            null
        )
        rootView = view.findViewById(R.id.rootView);
        progressBar = view.findViewById(R.id.progressBar);
        txt_exibitorName = view.findViewById(R.id.txt_exibitorName);
        txt_edit = view.findViewById(R.id.txt_edit);
        txt_companyName = view.findViewById(R.id.txt_companyName);
        txt_category = view.findViewById(R.id.txt_category);
        txt_emailId = view.findViewById(R.id.txt_emailId);
        txt_number = view.findViewById(R.id.txt_number);
        txt_myBooking = view.findViewById(R.id.txt_myBooking);
        rv_list_booking = view.findViewById(R.id.rv_list_booking);
        rv_list_booking.layoutManager = LinearLayoutManager(contex)
        // The names cross here: headerCV holds the view with id cardView, while the field cardView
        // holds cardView2, the card hidden when there are no bookings.
        headerCV = view.findViewById(R.id.cardView);
        cardView = view.findViewById(R.id.cardView2);

        // This is called only after every view is bound, because the spinner and the callback use
        // them.
        fetchUserProfile()

        txt_edit.setOnClickListener {
            Utils.replaceFragment(
                contex!!,
                EditProfileFragment.newInstance(),
                null,
                R.id.frameContainer,
                true
            )
        }

    }


    /**
     * When offline, only a dialog is shown. The spinner and touch block are never set, so there is
     * nothing for a callback to undo.
     */
    private fun fetchUserProfile() {
        if (Utils.isConnectingToInternet(contex!!)) {
            progressBar.visibility = View.VISIBLE
            progressBar.indeterminateDrawable.setColorFilter(
                resources.getColor(R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN
            );
            // Block touches while the request is running
            (activity as MainActivity).window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )

            val userInfo = PreferencesHelper(contex!!)

            // enqueue returns at once. The window stays untouchable until FetchUserProfileCallback
            // clears the flag on a response or a failure.
            webServices.exhibitorMyProfile("").enqueue(
                FetchUserProfileCallback(
                    this
                )
            )
        } else {
            Utils.showDialog(contex!!, contex!!.getString(R.string.noInternet))
        }
    }

    fun onSuccess(response: ExhibitorMyProfileModel) {
        apiResponse = response
        // A response without data hides both cards and returns before any text is set. For
        // example, data present with an empty my_bookings shows the header card with the profile
        // text but hides the booking label and the booking card.
        if (apiResponse.data == null) {
            cardView.visibility = View.GONE
            headerCV.visibility = View.GONE
            return
        }
        else{
            cardView.visibility = View.VISIBLE
            headerCV.visibility = View.VISIBLE
        }
        var profile: Profile = response.data!!.profile
        var my_bookings: List<MyBookings> = response.data!!.my_bookings
        txt_exibitorName.text = profile.full_name
        txt_companyName.text = profile.company_name
        txt_category.text = profile.product_type_title
        txt_emailId.text = profile.email_id
        txt_number.text = profile.mobile_no

        if (my_bookings.size==0){
            txt_myBooking.visibility = View.GONE
            cardView.visibility = View.GONE
        }
        else{
            txt_myBooking.visibility = View.VISIBLE
            cardView.visibility = View.VISIBLE
            // The click lambda receives the tapped booking and passes its stall_booking_id under
            // the key stallId to BookingDetailFragment.
            var bookingAdapter: ProfileBookingAdapter= ProfileBookingAdapter(response.data!!.my_bookings){
                var bookingDetailFragment: BookingDetailFragment = BookingDetailFragment.newInstance()
                var bundle: Bundle = Bundle()
                bundle.putString("stallId", it.stall_booking_id)
                Utils.replaceFragment(
                    contex!!,
                    bookingDetailFragment,
                    bundle,
                    R.id.frameContainer,
                    true
                )
            }
            rv_list_booking.adapter = bookingAdapter


        }

    }

    fun onError(message: String?) {
        // The generic text is passed as the fallback for message; every shown caller passes null.
        Utils.showDialog(
            contex!!,
            Utils.ifStringNullOrEmpty(message, "Something went wrong")
        )
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        contex = context
    }


}
