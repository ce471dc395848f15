/*
 * Receives SMS_RECEIVED broadcasts and decodes each PDU into an SmsMessage. It filters messages by
 * sender, optionally reduces the body with Utils.getSmsCode, and passes the result to a listener.
 * The sender list and pattern are set per instance by SmsInterceptor. The listener lives in the
 * companion object, so it is shared by every instance and stays bound until bindListener(null).
 */
package `in`.lastlocal.marriagemantra.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.telephony.SmsMessage
import java.util.Arrays

class SmsReceiver: BroadcastReceiver() {
    private var phoneNumbers: Array<String>? = null
    private var regex: String? = null

    fun setPhoneNumbers(numbers: Array<String>) {
        phoneNumbers = numbers
    }

    fun setRegex(regex: String) {
        this.regex = regex
    }

    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        if (bundle != null) {
            val objects = bundle.get("pdus") as Array<Any>
            if (objects != null) {
                for (`object` in objects) {
                    val smsMessage = getMessage(`object`, bundle)
                    val senderNumber = smsMessage.displayOriginatingAddress
                    // A sender outside the list ends the whole call, so later PDUs in the same
                    // broadcast are skipped too; a null list accepts any sender.
                    if (phoneNumbers != null && !Arrays.asList<String?>(*phoneNumbers!!).contains(senderNumber)) {
                        return
                    }
                    var message = smsMessage.displayMessageBody
                    if (regex != null) {
                        message = Utils.getSmsCode(message, regex!!)
                    }
                    // A null result from getSmsCode suppresses delivery for that PDU.
                    if (onMessageListener != null && message != null) {
                        onMessageListener!!.messageReceived(message)
                    }
                }
            }
        }
    }

    private fun getMessage(`object`: Any?, bundle: Bundle): SmsMessage {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M, the format extra (3gpp or 3gpp2) tells createFromPdu how to parse
            // the bytes.
            val format = bundle.getString("format")
            SmsMessage.createFromPdu(`object` as ByteArray, format)
        } else {
            SmsMessage.createFromPdu(`object` as ByteArray)
        }
    }

    companion object {
        private var onMessageListener: OnMessageListener? = null
        fun bindListener(listener: OnMessageListener?) {
            onMessageListener = listener
        }
    }
}
