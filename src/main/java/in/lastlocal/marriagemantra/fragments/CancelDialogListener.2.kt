package `in`.lastlocal.marriagemantra.fragments

import android.content.DialogInterface

/**
 * Stateless, so one instance serves every dialog. The button index is ignored.
 */
internal object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.cancel()
    }
}
