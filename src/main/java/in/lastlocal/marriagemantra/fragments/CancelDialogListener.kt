/*
 * Shared, stateless dialog button listener that simply cancels whichever dialog it is attached to.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.DialogInterface

internal object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
