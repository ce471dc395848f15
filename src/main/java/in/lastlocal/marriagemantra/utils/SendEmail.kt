package `in`.lastlocal.marriagemantra.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import java.io.File

/**
 * Hands the picked images to a mail app, addressed to emailTo, with the subject and body.
 */
class SendEmail {

    fun sendEmail(activity: Activity, emailTo: String, filePaths: List<String>, subject: String, body: String) {
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailTo))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(filePaths.map { Uri.fromFile(File(it)) }))
        // The files are shared as file:// URIs, which the default policy refuses from API 24 on.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        activity.startActivity(intent)
    }
}
