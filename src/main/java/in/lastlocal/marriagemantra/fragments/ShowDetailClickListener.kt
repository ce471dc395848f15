/*
 * Routes a tap on the view this listener is attached to down one of three paths. The paths are
 * chosen by the fragment's isEnquireEnable flag and the stored user_type: a dialog saying the
 * enquiry was already made, the fragment's enquiry alert, or a visitor registration request whose
 * reply VisitorRegisterCallback handles.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.graphics.PorterDuff
import android.view.View
import android.view.WindowManager
import `in`.lastlocal.marriagemantra.ModelLayer.Storage.PreferencesHelper
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.utils.Utils

/**
 * Exposes the fragment so VisitorRegisterCallback, which receives this listener, can reach the
 * same fragment's views and state.
 */
internal class ShowDetailClickListener(val fragment: ShowDetailFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // ShowEnquiryCallback sets this to "1" after a successful enquiry, so later taps only show
        // a dialog and send nothing.
        if (fragment.isEnquireEnable.equals("1")) {
            Utils.showDialog(fragment.contex!!, fragment.contex!!.resources.getString(R.string.already_enquired))
        } else if(PreferencesHelper(fragment.contex!!).user_type.equals("1")){
            if (Utils.isConnectingToInternet(fragment.contex!!)) {
                fragment.showEnquiryAlert()
            } else {
                Utils.showDialog(fragment.contex!!, fragment.contex!!.getString(R.string.noInternet))
            }
        } else {
            if (Utils.isConnectingToInternet(fragment.contex!!)) {
                fragment.progressBar.visibility = View.VISIBLE
                fragment.progressBar.indeterminateDrawable.setColorFilter(fragment.resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
                (fragment.activity as MainActivity).window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                // The call runs asynchronously, and its result arrives in VisitorRegisterCallback.
                fragment.webServices.visitorShowRegister(fragment.showId).enqueue(VisitorRegisterCallback(this))
            } else {
                Utils.showDialog(fragment.contex!!, fragment.contex!!.getString(R.string.noInternet))
            }
        }
    }
}
