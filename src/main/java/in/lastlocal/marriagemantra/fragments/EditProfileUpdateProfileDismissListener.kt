/*
 * Closes the update-result dialog when its button is pressed, then hands MainActivity a back
 * press.
 */
package `in`.lastlocal.marriagemantra.fragments

import android.app.AlertDialog
import android.content.DialogInterface

import `in`.lastlocal.marriagemantra.activities.MainActivity

import kotlin.jvm.internal.Ref

internal class EditProfileUpdateProfileDismissListener(private val callback: EditProfileUpdateCallback, private val alertdialog: Ref.ObjectRef<AlertDialog>) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, id: Int) {
        // The dialog comes through a reference holder, so it must be assigned before any click or
        // element!! throws.
        alertdialog.element!!.dismiss()
        (callback.fragment.activity as MainActivity).onBackPressed()
    }
}
