/*
 * Handles the button of the stall enquiry dialog. It first checks that both the stall number and
 * stall size fields are filled. When the device is online, it shows the fragment's progress bar,
 * blocks touches on the window and sends both trimmed values with the fragment's showId through
 * its web service. It passes itself to ShowEnquiryCallback for the reply. Everything it uses comes
 * from the given fragment, which must be attached to a MainActivity.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.DialogInterface
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.activities.MainActivity
import `in`.lastlocal.marriagemantra.utils.Utils

class EnquiryAlertClickListener(val fragment: ShowDetailFragment, private val etStallNo: EditText, private val etStallSize: EditText) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Text is trimmed before the check, so a field holding only spaces counts as empty. Either
        // empty field shows the same toast and returns before any request is made.
        if (etStallNo.text.trim().isEmpty()) {
            Toast.makeText(fragment.contex!!, "Both fields are mandatory", Toast.LENGTH_SHORT).show()
            return
        } else if (etStallSize.text.trim().isEmpty()) {
            Toast.makeText(fragment.contex!!, "Both fields are mandatory", Toast.LENGTH_SHORT).show()
            return
        }
        Utils.hideKeyboard(fragment.activity as MainActivity)
        if (Utils.isConnectingToInternet(fragment.contex!!)) {
            fragment.progressBar.visibility = View.VISIBLE
            fragment.progressBar.indeterminateDrawable.setColorFilter(
                    fragment.resources.getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN)
            (fragment.activity as MainActivity).window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            fragment.progressBar.visibility = View.VISIBLE
            fragment.progressBar.indeterminateDrawable.setColorFilter(
                    fragment.resources.getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN)
            (fragment.activity as MainActivity).window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            dialog!!.dismiss()
            // Trimmed values are sent, so "  12 " reaches the service as "12".
            val call = fragment.webServices.exhibitorEnquireNow(fragment.showId, etStallNo.text.trim(), etStallSize.text.trim())
            call.enqueue(ShowEnquiryCallback(this))
        } else {
            // When offline, only the dialog is shown: no progress bar or touch block, and this
            // branch makes no dismiss call.
            Utils.showDialog(fragment.contex!!, fragment.contex!!.getString(R.string.noInternet))
        }
    }
}
