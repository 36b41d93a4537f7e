/*
 * Copies a chat message's text to the clipboard on long press and confirms with a short toast.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import com.telravan.assistant.odoo.ChatPersonaActivity

/** Con un tocco prolungato copia il testo del messaggio negli appunti. */
class MessageCopyListener(
    private val activity: ChatPersonaActivity,
    private val messaggio: Message
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {

        val activity: Context = activity
        val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("messaggio", messaggio.text))
        Toast.makeText(activity, "Copiato", Toast.LENGTH_SHORT).show()
        // Returning true marks the long press as handled, so no click follows it.
        return true
    }
}
