package core;

import android.content.DialogInterface;
import android.widget.EditText;

import com.telravan.assistant.odoo.SocialActivity;

import org.json.JSONObject;

/**
 * The buttons of SocialActivity's article dialog: mode 0 "Salva come bozza" saves as a draft,
 * mode 1 "Pubblica" publishes. A null post creates a new article, otherwise it is updated.
 */
public final class PostDialogClickListener implements DialogInterface.OnClickListener {
    public final SocialActivity activity;
    public final JSONObject post;
    public final EditText title;
    public final EditText content;
    public final int mode;

    public PostDialogClickListener(SocialActivity activity, JSONObject post, EditText title, EditText content, int mode) {
        this.activity = activity;
        this.post = post;
        this.title = title;
        this.content = content;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.savePost(post, title.getText().toString(), content.getText().toString(), mode == 0 ? "draft" : "publish");
    }
}
