/*
 * Dialog button listener whose only action is cancelling its dialog when clicked.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.content.DialogInterface

object PermissionCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

}
