/*
 * An alert dialog opened from MainActivity: Rate opens the store page for this app's package, and
 * Later only dismisses.
 */
package talking.toy.corpse.bride.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** Asks to rate the app; Rate opens its store page. */
public class RateDialog extends AlertDialog {
	public RateDialog(final MainActivity context) {
		super(context);
		setMessage("Do you like the app? Please rate it.");
		setButton(BUTTON_POSITIVE, "Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
			}
		});
		// The cast picks the listener overload of setButton, since a bare null would match the
		// Message overload as well.
		setButton(BUTTON_NEGATIVE, "Later", (DialogInterface.OnClickListener)null);
	}
}
