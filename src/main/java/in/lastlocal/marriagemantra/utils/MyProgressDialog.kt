/*
 * Keeps track of one ProgressDialog per instance: each show first dismisses the tracked dialog if
 * it is showing, then builds and shows a new one with text from a string resource, and dismiss
 * closes it and drops the reference.
 */
package `in`.lastlocal.marriagemantra.utils

import android.app.ProgressDialog
import android.content.Context

class MyProgressDialog {


    private var progressDialog: ProgressDialog? = null

    fun show(context: Context, messageResourceId: Int) {

        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }

        progressDialog = ProgressDialog(context)
        val message = context.resources.getString(messageResourceId)

        progressDialog!!.setMessage(message)
        progressDialog!!.setCancelable(false)

        progressDialog!!.show()
    }

    /**
     * Same as the two-argument show, which always passes false for cancelable.
     */
    fun show(context: Context, messageResourceId: Int, cancelable: Boolean) {

        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }

        progressDialog = ProgressDialog(context)
        val message = context.resources.getString(messageResourceId)

        progressDialog!!.setMessage(message)
        progressDialog!!.setCancelable(cancelable)

        progressDialog!!.show()
    }

    /**
     * The reference is cleared only while the dialog is showing; a dialog the user cancelled stays
     * referenced until the next show replaces it.
     */
    fun dismiss() {

        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }
}
