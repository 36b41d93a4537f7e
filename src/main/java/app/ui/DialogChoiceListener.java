/*
 * Handles a choice made in a dialog for one of three activities, picked by kind. Kinds 0 and 1 let
 * the user choose an image from a gallery app (which 0) or take a photo (any other which). Any
 * other kind opens a connection form in ConnessioniActivity according to the list position. For
 * photos, a timestamped cache file is turned into a content URI under the package's
 * ".fileprovider" authority, and that URI is stored on the activity before the camera is launched.
 * Exceptions thrown by getUriForFile or by a launch are caught here instead of propagating, and
 * the user gets a toast.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.telravan.assistant.odoo.CentralinoActivity;
import com.telravan.assistant.odoo.ChatBollaActivity;
import com.telravan.assistant.odoo.ConnessioniActivity;

import java.io.File;
import kotlin.Unit;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final Activity activity;
	public DialogChoiceListener(Activity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			// Kind 0 is used with CentralinoActivity. Request codes 4811 (gallery) and 4812
			// (camera) let its result callback tell the two replies apart.
			case 0: {
				CentralinoActivity centralino = (CentralinoActivity) activity;
				// Galleria o fotocamera
				if (which == 0) {
					Intent pick = new Intent("android.intent.action.GET_CONTENT");
					pick.setType("image/*");
					pick.addCategory("android.intent.category.OPENABLE");
					Object outcome = Unit.INSTANCE;
					try { centralino.startActivityForResult(pick, 4811); } catch (Throwable t) { outcome = w8.a_2.h(t); }
					if (e9.g_2.a(outcome) != null) AssistantToolsKt.showToast(centralino, "Nessuna app per scegliere immagini");
				} else {
					// The current time in milliseconds goes into the name (scatto_<millis>.jpg),
					// so each capture gets its own cache file.
					File tmp = new File(centralino.getCacheDir(), "scatto_" + System.currentTimeMillis() + ".jpg");
					Object w20;
					try { w20 = FileProvider.getUriForFile(centralino, centralino.getPackageName() + ".fileprovider", tmp); } catch (Throwable t) { w20 = w8.a_2.h(t); }
					Throwable fail = e9.g_2.a(w20);
					if (fail == null) {
						// The URI is kept on the activity before launch, so the activity can find
						// the file the camera wrote once the result comes back.
						Uri uri = centralino.pendingImageUri = (Uri) w20;
						Intent cam = new Intent("android.media.action.IMAGE_CAPTURE");
						cam.putExtra("output", uri);
						// Without this grant, the camera app could not write to the provider URI
						// passed as the output extra.
						cam.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Object outcome = Unit.INSTANCE;
						try { centralino.startActivityForResult(cam, 4812); } catch (Throwable t) { outcome = w8.a_2.h(t); }
						if (e9.g_2.a(outcome) != null) AssistantToolsKt.showToast(centralino, "Non riesco ad aprire la fotocamera");
					} else {
						// Reached when getUriForFile throws, for example when no provider has that
						// authority or the cache path is not among its configured roots.
						AssistantToolsKt.showToast(centralino, "Fotocamera non disponibile: " + fail.getMessage());
					}
				}
				return;
			}
			// Kind 1 repeats the same flow for ChatBollaActivity. It uses request codes 4801 and
			// 4802 and stores the photo URI in pendingPhotoUri.
			case 1: {
				ChatBollaActivity bolla = (ChatBollaActivity) activity;
				if (which == 0) {
					Intent pick = new Intent("android.intent.action.GET_CONTENT");
					pick.setType("image/*");
					pick.addCategory("android.intent.category.OPENABLE");
					Object outcome = Unit.INSTANCE;
					try { bolla.startActivityForResult(pick, 4801); } catch (Throwable t) { outcome = w8.a_2.h(t); }
					if (e9.g_2.a(outcome) != null) AssistantToolsKt.showToast(bolla, "Nessuna app per scegliere immagini");
				} else {
					File tmp = new File(bolla.getCacheDir(), "scatto_" + System.currentTimeMillis() + ".jpg");
					Object w20;
					try { w20 = FileProvider.getUriForFile(bolla, bolla.getPackageName() + ".fileprovider", tmp); } catch (Throwable t) { w20 = w8.a_2.h(t); }
					Throwable fail = e9.g_2.a(w20);
					if (fail == null) {
						Uri uri = bolla.pendingPhotoUri = (Uri) w20;
						Intent cam = new Intent("android.media.action.IMAGE_CAPTURE");
						cam.putExtra("output", uri);
						cam.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Object outcome = Unit.INSTANCE;
						try { bolla.startActivityForResult(cam, 4802); } catch (Throwable t) { outcome = w8.a_2.h(t); }
						if (e9.g_2.a(outcome) != null) AssistantToolsKt.showToast(bolla, "Non riesco ad aprire la fotocamera");
					} else {
						AssistantToolsKt.showToast(bolla, "Fotocamera non disponibile: " + fail.getMessage());
					}
				}
				return;
			}
			default: {
				// Any other kind must come with a ConnessioniActivity; otherwise this cast throws
				// ClassCastException.
				ConnessioniActivity connessioni = (ConnessioniActivity) activity;
				// Positions 0 and 1 open the management form for SOWAY or ODOO with a prefilled
				// URL. Position 2 opens the add form for WORDPRESS, and any other position,
				// including 3, opens it for WWW_NETWORK, each with no existing entry.
				if (which == 0) {
					connessioni.mostraGestionale(ConnectionType.SOWAY, "https://acme.example");
				} else if (which == 1) {
					connessioni.mostraGestionale(ConnectionType.ODOO, "https://");
				} else if (which == 2) {
					connessioni.mostraAggiungi(null, ConnectionType.WORDPRESS);
				} else {
					connessioni.mostraAggiungi(null, ConnectionType.WWW_NETWORK);
				}
				return;
			}
		}
	}
}
