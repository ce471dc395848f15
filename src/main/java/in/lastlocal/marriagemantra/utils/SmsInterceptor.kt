/*
 * Manages SMS permission handling and registration of a SmsReceiver for an OTPFragment. register
 * checks RECEIVE_SMS and READ_SMS. If both are held it builds the receiver at once; otherwise it
 * asks for them, and setupReceiver runs later from onRequestPermissionsResult. activity, the
 * sender numbers (setNumbers or setPhoneNumbers) and the pattern (setRegx) must all be assigned
 * before either path reaches setupReceiver. The listener reaches the receiver through
 * SmsReceiver's shared static slot, which unregister clears.
 */
package `in`.lastlocal.marriagemantra.utils

import android.Manifest
import android.app.Activity
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import `in`.lastlocal.marriagemantra.fragments.OTPFragment

class SmsInterceptor {
    lateinit var smsReceiver: SmsReceiver
    lateinit var listener: OnMessageListener
    lateinit var activity: Activity
    lateinit var fragment: OTPFragment
    lateinit var numbers: Array<String>
    /**
     * Pattern handed to SmsReceiver.setRegex; being lateinit, setupReceiver throws if setRegx was
     * never called.
     */
    lateinit var rex: String

    constructor(fragment: OTPFragment, listner: OnMessageListener) {
        this.fragment = fragment
        listener = listner
    }

    fun register() {
        // When permissions are missing this only starts the request and returns false, so the
        // receiver is created later by onRequestPermissionsResult.
        if (isStoragePermissionGranted(activity, fragment)) {
            setupReceiver()
        }
    }

    /**
     * Unregisters the receiver if setupReceiver ran (not when the SMS permissions were refused),
     * and drops the shared listener, so that it no longer holds the fragment.
     */
    fun unregister() {
        if (::smsReceiver.isInitialized) activity.unregisterReceiver(smsReceiver)
        SmsReceiver.bindListener(null)
    }

    fun setNumbers(number: String) {
        numbers = arrayOf(number)
    }

    fun setPhoneNumbers(numbers: Array<String>) {
        this.numbers = numbers
    }

    fun setRegx(regexs: String) {
        rex = regexs
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Both results must be granted, in the order RECEIVE_SMS then READ_SMS as requested; for
        // example [GRANTED, DENIED] leaves no receiver registered.
        if (requestCode == REQUEST_CODE && grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            setupReceiver()
        }
    }

    private fun setupReceiver() {
        smsReceiver = SmsReceiver()
        smsReceiver.setPhoneNumbers(numbers)
        smsReceiver.setRegex(rex)
        // The listener is stored statically on SmsReceiver, so binding here replaces any listener
        // bound earlier by another interceptor.
        SmsReceiver.bindListener(listener)
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION)
        // Passing BROADCAST_SMS means only a sender holding that permission can deliver
        // SMS_RECEIVED to this receiver.
        activity.registerReceiver(smsReceiver, intentFilter, Manifest.permission.BROADCAST_SMS, null)
    }

    private fun isStoragePermissionGranted(activity: Activity, fragment: Fragment?): Boolean {
        // Below Android M, permissions are granted at install, so true is returned without
        // checking.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
            ) {
                true
            } else {
                // Requesting through the fragment delivers the result to that fragment's
                // permission callback rather than the activity's.
                if (fragment == null) {
                    ActivityCompat.requestPermissions(activity, arrayOf<String>(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS), REQUEST_CODE)
                } else {
                    fragment.requestPermissions(arrayOf<String>(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS), REQUEST_CODE)
                }
                false
            }
        } else {
            true
        }
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult so that results of other permission requests are
         * ignored.
         */
        val REQUEST_CODE = 100
        val ACTION = "android.provider.Telephony.SMS_RECEIVED"
    }
}
