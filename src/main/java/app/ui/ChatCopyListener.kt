/*
 * On long press, copies a chat message to the clipboard with a prefix holding an uppercase sender
 * label and the current day and time, then shows a short toast.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.View.OnLongClickListener
import android.widget.TextView
import android.widget.Toast
import com.telravan.assistant.odoo.ChatBollaActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class ChatCopyListener(val messageView: TextView, val activity: ChatBollaActivity, val sender: String) : OnLongClickListener {


    override fun onLongClick(v: View): Boolean {
        val sdf = SimpleDateFormat("dd/MM HH:mm", Locale.ITALY)
        val now = sdf.format(Date())
        // Sender "tu" becomes TU and "sistema" becomes SISTEMA; any other sender uses the
        // activity's chat name in uppercase.
        val username = if (sender == "tu") {
            "TU"
        } else {
            if (sender == "sistema") {
                "SISTEMA"
            } else {
                activity.chat.name.uppercase(Locale.ROOT)
            }
        }
        // For example, "tu" at 14:05 on 3 March gives "[TU 03/03 14:05]: ".
        val prefix = "[" + username + " " + now + "]: "
        val messageText: CharSequence = messageView.getText()
        val copied: String = prefix + messageText
        val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("messaggio", copied)
        clipboardManager.setPrimaryClip(clip)
        Toast.makeText(activity, "Copiato", Toast.LENGTH_SHORT).show()
        // Returning true marks the long press as consumed.
        return true
    }
}
