/*
 * Dialog button listener that simply cancels the dialog it belongs to.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.DialogInterface

object AlertCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
