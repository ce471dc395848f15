/*
 * Downloads an image URL with Glide on a background thread, saves it as a JPEG in a
 * Marriage_Mantra folder under the public Pictures directory, and reports the outcome on the main
 * thread. onPreExecute builds both dialogs, doInBackground sets isDone only after the file is
 * written, and onPostExecute reads isDone to choose a dialog and, on success, post a notification
 * carrying the constructor's content text. Start it with execute and the URL as the first
 * parameter, so that the dialogs exist before onPostExecute uses them.
 */
package `in`.lastlocal.marriagemantra.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions

import `in`.lastlocal.marriagemantra.R
import `in`.lastlocal.marriagemantra.constants.Constant

import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Random

class DownloadAndSaveImageTask(context: Context, private var content: String) : AsyncTask<String, Void, Unit>() {
    private val TAG = "Download And Save Image"
    private val mContext: WeakReference<Context>
    /**
     * Strong reference used on the main thread for the dialogs, the notification and the
     * closed-screen check, while doInBackground reads the context through mContext.
     */
    private val contex: Context
    private lateinit var failureDialog: AlertDialog
    private lateinit var successDialog: AlertDialog
    private lateinit var builder: AlertDialog.Builder
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes background writes
     * visible to onPostExecute, so no extra synchronization is added.
     */
    private var isDone = false

    init {
        this.contex = context
        mContext = WeakReference(context)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        builder = AlertDialog.Builder(contex)
        builder.setTitle(contex.getString(R.string.app_name))
        builder.setMessage("Image Corrupted. Please try again or get in touch with the Marriage Mantra Team to fix this issue")
        builder.setCancelable(true)
        isDone = false
        builder.setPositiveButton("OK") { dialog, which -> dialog.dismiss() }
        failureDialog = builder.create()
        // create takes a snapshot of the builder's settings, so failureDialog keeps the failure
        // text; creating it after this line would give both dialogs the success message.
        builder.setMessage("Image Saved Successfully")
        successDialog = builder.create()
    }

    override fun doInBackground(vararg params: String): Unit {

        val url = params[0]
        // Fits the bitmap inside 700 by 700 while keeping the aspect ratio and never upscaling, so
        // 2800x1400 becomes about 700x350 and 500x300 stays as it is; skipping both caches makes
        // every run fetch afresh.
        val requestOptions = RequestOptions().override(700).downsample(DownsampleStrategy.CENTER_INSIDE).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)

        try {
            // If the weak reference yields null, nothing is loaded and isDone stays false, so the
            // failure dialog follows.
            val context = mContext.get()
            if (context != null) {
                // get() blocks this background thread until Glide returns the bitmap or throws,
                // and a throw lands in the outer catch.
                val src = Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .apply(requestOptions)
                        .submit()
                        .get()

                try {
                    val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                    val myDir = File(root + "/Marriage_Mantra")

                    if (!myDir.exists()) {
                        myDir.mkdirs()

                    }
                    Log.i("", "Marriage_mantra_" + Date().toString() + "_img.jpg")
                    // The timestamp in the name gives saves made in different seconds separate
                    // files.
                    val file = File(myDir, "Marriage_mantra_" + Date().toString() + "_img.jpg")
                    FileOutputStream(file).use { out ->
                        src.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        out.flush()
                    }
                    // Reached only after the stream has been written and closed by use, so any
                    // earlier failure leaves the false value set in onPreExecute.
                    isDone = true
                    Log.i("Seiggailion", "Image saved.")
                } catch (e: Exception) {
                    Log.i("Seiggailion", "Failed to save Image")
                }

            }
        } catch (e: Exception) {

            isDone = false
        }

    }


    override fun onPostExecute(result: Unit?) {
        super.onPostExecute(result)
        // Runs on the main thread, so dialogs and the notification are shown here rather than in
        // doInBackground. A screen closed during the download has no window left for a dialog.
        val closed = contex is Activity && (contex.isFinishing || contex.isDestroyed)
        if (!isDone) {
            if (!closed) failureDialog.show()
        } else {
            // Show dialog like if it's done.
            sendNotification(contex,content)
            if (!closed) successDialog.show()
        }
    }


    /**
     * Posts a fixed-text notification on the "Notification" channel id that opens an image viewer,
     * with an id chosen by randomNotification.
     */
    fun showNotification(context: Context) {

        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.type = "image/*"
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
        val notificationManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mBuilder = NotificationCompat.Builder(context, "Notification")
        mBuilder.setContentIntent(pendingIntent)
        mBuilder.setSmallIcon(R.mipmap.ic_download)
        mBuilder.setContentTitle(Constant.appName)
        mBuilder.setContentText("Invite Downloded")
        mBuilder.setAutoCancel(true)
        randomNotification(notificationManager, mBuilder)

    }

    private fun randomNotification(notificationManager: NotificationManager, mBuilder: NotificationCompat.Builder) {
        val rand = Random()
        // nextInt(1001) yields 0 to 1000, so most calls keep earlier notifications, but a repeated
        // id replaces the one already shown.
        val notificationId = rand.nextInt(1001)
        notificationManager.notify(notificationId, mBuilder.build())
    }

    /**
     * Exceptions are printed and swallowed, so a notification failure does not stop the success
     * dialog that onPostExecute shows next.
     */
    private fun sendNotification(context: Context, messageBody: String) {
        try {
            val id = ""
            System.currentTimeMillis()

            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.type = "image/*"
            //For PendingIntent
            val pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent, 0)

            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val mBuilder = NotificationCompat.Builder(context, id)
                    .setSmallIcon(R.mipmap.ic_download)
                    .setContentTitle(Constant.appName)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)

            mBuilder.setContentIntent(pendingIntent)

            val notificationManager = context
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Android Oreo and above need a notification channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(id,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT)

                // Creating a channel whose id already exists does not make a duplicate, so this
                // can run on every save.
                notificationManager.createNotificationChannel(notificationChannel)
            }

            // The fixed id 0 makes each successful save replace the previous notification from
            // this method instead of stacking them.
            notificationManager.notify(0, mBuilder.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
