/*
 * Acts as a single click listener that performs one of seven actions, picked by mode and fixed at
 * construction, casting the untyped fields first, second and third to whatever that action needs.
 * The actions are: a reaction picker dialog for a post, starting voice input, toggling audio
 * playback of a message, opening a media link outside the app, opening the URL of the shown
 * flipper page, confirming an unfollow, and loading a menu entry's page. Audio playback goes
 * through the shared AudioPlayback.mediaPlayer and AudioPlayback.onStop, so only one clip plays at
 * a time across listeners.
 */
package app.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.core.Failure
import app.errors.ErrorHandler
import com.telravan.assistant.odoo.BachecaActivity
import com.telravan.assistant.odoo.ChatBubbleService
import com.telravan.assistant.odoo.ChatPersonaActivity
import com.telravan.assistant.odoo.LettoreService
import com.telravan.assistant.odoo.SeguitiActivity
import com.telravan.assistant.odoo.SitoActivity
import java.io.File
import org.json.JSONObject
import app.ui.BachecaReactionClickListener as ReactionClickListener
import app.ui.SowayUtils as AudioPlayback

class ActionClickListener2 : View.OnClickListener {
    // Selects which click action this listener performs
    val mode: Int
    /**
     * The meaning of first, second and third depends on mode, so the constructor arguments must
     * match the chosen mode, or onClick fails with a ClassCastException.
     */
    val first: Any?
    val second: Any?
    val third: Any?

    constructor(textView: TextView, chatBubbleService: ChatBubbleService, editText: EditText) {
        // This constructor always creates the voice-input listener.
        this.mode = 1
        this.first = textView
        this.second = chatBubbleService
        this.third = editText
    }

    /**
     * Arguments arrive in the order second, third, first, which differs from the field order, so
     * callers must pass them in that order.
     */
    constructor(second: Any?, third: Any?, first: Any?, mode: Int) {
        this.mode = mode
        this.second = second
        this.third = third
        this.first = first
    }

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val activity = second as BachecaActivity
                val postId = third as JSONObject
                val button = first as TextView
                val content = LinearLayout(activity)
                content.orientation = LinearLayout.HORIZONTAL
                content.setPadding(activity.dp(10), activity.dp(14), activity.dp(10), activity.dp(14))
                content.gravity = Gravity.CENTER

                // The dialog is created before the reaction views so that each
                // ReactionClickListener can be given it.
                val d = activity.newAlertBuilder()
                    .setView(content)
                    .create()

                for (reaction in SocialFeed.reactions) {
                    // Each reaction adds one tappable TextView that shows b, while a is what its
                    // listener receives along with the post and the original button.
                    val emoji = (reaction as e9.e_2).a as String
                    val label = reaction.b as String
                    val chk = TextView(activity)
                    chk.text = label
                    chk.textSize = 26f
                    chk.setPadding(activity.dp(9), activity.dp(4), activity.dp(9), activity.dp(4))
                    chk.setOnClickListener(ReactionClickListener(d, chk, activity, postId, emoji, button))
                    content.addView(chk)
                }

                d.show()
                styleDialog(d)
                return
            }
            1 -> {
                val btnAction = first as TextView
                val bubbleService = second as ChatBubbleService
                val wakeFab = third as EditText

                // Whether wake-word listening was running is read before stopping it, and that
                // earlier value is handed to ChatBubbleUpdate.
                val isListening = WakeWordListener.running
                if (isListening) {
                    WakeWordListener.stop()
                }

                // This assumes the button's background is a GradientDrawable, otherwise the cast
                // throws.
                val gradientDrawable = btnAction.background as GradientDrawable
                gradientDrawable.setColor(AppTheme.colorPrimary)

                val cb = ChatBubbleUpdate(
                    btnAction, bubbleService, wakeFab, isListening
                )

                VoiceController.startListening(
                    bubbleService,
                    ResourceFactory(4),
                    cb
                )
                return
            }
            2 -> {
                val message = second as Message
                val closeBrowser = third as ChatPersonaActivity
                val btnPlay = first as TextView

                val audioUrl = message.path
                if (!audioUrl.isNullOrEmpty() && File(audioUrl).exists()) {
                    // The button text also serves as the play state, so "⏸" means this clip is
                    // playing and a click stops it.
                    if (btnPlay.text == "⏸") {
                        // Stop and release sit in separate try blocks so that a failing stop still
                        // lets the player be released and cleared.
                        try {
                            AudioPlayback.mediaPlayer?.stop()
                        } catch (e: Throwable) {
                            ErrorHandler.handle(e)
                        }
                        try {
                            AudioPlayback.mediaPlayer?.release()
                        } catch (e: Throwable) {
                            ErrorHandler.handle(e)
                        }
                        AudioPlayback.mediaPlayer = null

                        val stopCb = AudioPlayback.onStop
                        // The stop callback runs once and is then cleared, so a later stop does
                        // not run it again.
                        stopCb?.invoke()
                        AudioPlayback.onStop = null

                        btnPlay.text = "▶"
                    } else {
                        val onStopped = ActionTask2(
                            closeBrowser, 9, btnPlay
                        )
                        AudioPlayback.stopPlayback()
                        // The new callback is set only after stopPlayback() returns, and it is
                        // what reverts this button.
                        AudioPlayback.onStop = onStopped

                        var newPlayer: MediaPlayer? = null
                        // The try yields the prepared, started player. The catch releases the
                        // partly built player and yields ErrorHandler's result, which is stored as
                        // null when it is a Failure.
                        try {
                            newPlayer = MediaPlayer()
                            newPlayer.setDataSource(audioUrl)
                            newPlayer.setOnCompletionListener(PlaybackCompletionListener())
                            newPlayer.prepare()
                            newPlayer.start()
                            newPlayer
                        } catch (e: Throwable) {
                            newPlayer?.release()
                            ErrorHandler.handle(e)
                        }.let {
                            AudioPlayback.mediaPlayer = if (it is Failure) null else it as MediaPlayer?
                        }

                        // If no player could be started, onStopped runs at once so the button
                        // returns to its stopped look.
                        if (AudioPlayback.mediaPlayer == null) {
                            onStopped.invoke()
                        } else {
                            btnPlay.text = "⏸"
                        }
                    }
                } else {
                    closeBrowser.showToast("Audio non disponibile")
                }
                return
            }
            3 -> {
                val playerService = second as LettoreService
                val type = first as String
                val link = third as String

                var targetUrl = link
                if (type == "YOUTUBE") {
                    targetUrl = targetUrl.replace(
                        "www.youtube-nocookie.com/embed/",
                        "www.youtube.com/watch?v="
                    )
                    targetUrl = targetUrl.substringBefore("?autoplay")
                }

                try {
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service context, not an Activity.
                    playerService.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } catch (e: Throwable) {
                    ErrorHandler.handle(e)
                }

                val service = playerService
                // The service is stopped even when the launch failed, because the catch only
                // reports the error.
                service.stopService(Intent(service, LettoreService::class.java))
                return
            }
            4 -> {
                val altTexts = second as ArrayList<*>
                val flipper = third as ChildChangeFlipper
                val activity = first as Activity
                val f = flipper.displayedChild
                // The displayed child index picks the URL. getOrNull returns null for an index
                // past the list end, so with two URLs and child 3 shown, nothing opens.
                val url = altTexts.getOrNull(f) as String?
                if (url != null) {
                    if (!url.isNullOrEmpty()) {
                        val intent = Intent(activity, SitoActivity::class.java)
                            .putExtra("url", url)
                        activity.startActivity(intent)
                    }
                }
                return
            }
            5 -> {
                val seguitiFragment = second as SeguitiActivity
                val channel = third as ChannelInfo
                val context = first as TextView
                // Confirming runs DialogClickHandler with the channel, and the negative button
                // only closes the dialog.
                val bld = seguitiFragment.newAlertBuilder()
                    .setMessage(
                        "Smetti di seguire ${channel.name}? I suoi contenuti usciranno dalla bacheca."
                    )
                    .setPositiveButton(
                        "Smetti",
                        DialogClickHandler(
                            context, seguitiFragment, channel, 9
                        )
                    )
                bld.setNegativeButton("Lascia stare", null).showStyledDialog()
                return
            }
            else -> {
                val popup = second as AlertDialog
                val browserFragment = third as SitoActivity
                val menuItem = first as MenuEntry
                // The popup is dismissed before the page of the chosen menu entry is loaded into
                // the same activity.
                popup.dismiss()
                browserFragment.loadPage(menuItem.url)
                return
            }
        }
    }
}
