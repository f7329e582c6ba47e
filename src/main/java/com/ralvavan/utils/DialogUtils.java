package com.ralvavan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.webkit.WebView;

import java.io.IOException;

/**
 * 
 * Helper class to easily display dialogs with 'Ok' button
 * 
 */
public class DialogUtils {

	// //////////////////////////
	// // ATTRIBUTES
	// //////////////////////////
	private static Object sSimpleQuestionTagObject;

	// //////////////////////////
	// // PUBLIC
	// //////////////////////////

	public static void createHTMLDialog(final Context context, final String title, final int idHTMLRessource) throws IOException {
		// Shows an OK-only dialog whose body is a raw HTML resource rendered in a WebView. An
		// IOException from loading the resource is thrown before any dialog is built.
		final Builder dbuilder = new Builder(context);
		final WebView wv = new WebView(context);
		final String s = ResourceUtils.loadRawResourceString(context.getResources(), idHTMLRessource);
		// With a null base URL the page loads as about:blank, so relative links and images in the
		// HTML do not resolve.
		wv.loadDataWithBaseURL(null, s, "text/html", "utf-8", null);

		dbuilder.setView(wv);
		dbuilder.setTitle(title);
		// A null listener still closes the dialog when OK is pressed.
		dbuilder.setPositiveButton("OK", null);

		final Dialog simpleDialog = dbuilder.show();
		simpleDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Show a simple dialog with a message and a 'Ok' button
	 * 
	 * @param c
	 *            - Activity context to use
	 * @param iconRessourceID
	 * @param title
	 * @param message
	 * @param onCloseRunnable
	 *            - Run when the dialog is dismissed, may be null
	 */
	public static void showSimpleDialog(final Context c, final int iconRessourceID, final String title, final String message,
			final Runnable onCloseRunnable) {
		((Activity) c).runOnUiThread(new Runnable() {

			// c must be an Activity because of the cast above. The dialog is built on that
			// Activity's UI thread, so the method may be called from any thread.
			public void run() {
				final Builder dialogBuilder = new Builder(c);
				dialogBuilder.setCancelable(true);
				dialogBuilder.setIcon(iconRessourceID);
				dialogBuilder.setTitle(title);

				dialogBuilder.setMessage(message);
				dialogBuilder.setNeutralButton(android.R.string.ok, null);
				final AlertDialog alert = dialogBuilder.show();
				alert.setCanceledOnTouchOutside(true);
				// The listener is attached after show() and fires on every dismissal: OK, Back or
				// a touch outside.
				alert.setOnDismissListener(new OnDismissListener() {

					public void onDismiss(DialogInterface arg0) {
						if (onCloseRunnable != null) {
							onCloseRunnable.run();
						}

					}
				});
			}
		});
	}

	/**
	 * Show a simple 'Warning' dialog of type 'Are-you-sure-you-want-to-do-this-?'. Message and question can be specified. The listener is
	 * notified of the response or of the cancellation.
	 * 
	 * @param c
	 *            - Activity context to use
	 * @param iconRessourceID
	 *            - Icon to use (should be warning icon...)
	 * @param warningTitle
	 *            - Alert dialog Title text
	 * @param warningMessage
	 *            - Alert dialog message
	 * @param validLabel
	 *            - Label for positive response button
	 * @param cancelLabel
	 *            - Label for negative response button
	 * @param listener
	 *            - Object that will handle responses
	 * @param tag
	 *            - Some info to be passed back to listener regarding request type
	 */
	public static void showSimpleQuestionDial(final Context c, final int iconRessourceID, final String warningTitle, final String warningMessage,
			final String validLabel, final String cancelLabel, final SimpleQuestionListener listener, final Object tag) {

		// The tag lives in one static field shared by all question dialogs. A later call replaces
		// it, and whichever dialog answers receives the current value. Each button handler resets
		// it to null after notifying.
		sSimpleQuestionTagObject = tag;
		showSimpleQuestionDial(c, iconRessourceID, warningTitle, warningMessage, validLabel, cancelLabel, listener);
	}

	/**
	 * Show a simple 'Warning' dialog of type 'Are-you-sure-you-want-to-do-this-?'. Message and question can be specified. The listener is
	 * notified of the response or of the cancellation.
	 * 
	 * @param c
	 *            - Activity context to use
	 * @param iconRessourceID
	 *            - Icon to use (should be warning icon...)
	 * @param title
	 *            - Alert dialog Title text
	 * @param question
	 *            - Alert dialog message
	 * @param positiveButton
	 *            - Label for positive response button
	 * @param negativeButton
	 *            - Label for negative response button, no negative button if null
	 * @param listener
	 *            - Object that will handle responses
	 */
	public static void showSimpleQuestionDial(final Context c, final int iconRessourceID, final String title, final String question,
			final String positiveButton, final String negativeButton, final SimpleQuestionListener listener) {
		// Unlike showSimpleDialog, this does not post to the UI thread, so it must be called from
		// it. This form leaves the stored tag as it is.
		final Builder dialogBuilder = new Builder(c);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(iconRessourceID);
		dialogBuilder.setTitle(title);

		// Cancel covers Back and, because of setCanceledOnTouchOutside(true) below, a touch
		// outside. Neither button triggers it.
		dialogBuilder.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.dialogCancelled(sSimpleQuestionTagObject);
					sSimpleQuestionTagObject = null;
				}
			}
		});

		dialogBuilder.setMessage(question);
		// Without a negative label the dialog has only the positive button, and declining is then
		// possible only by cancelling.
		if (negativeButton != null) {
			dialogBuilder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// dismiss() runs before the listener, so the dialog is already closing when
					// the response is reported. It does not fire the cancel listener.
					dialog.dismiss();

					if (listener != null) {
						listener.dialogResponse(false, sSimpleQuestionTagObject);
					}
					sSimpleQuestionTagObject = null;
				}
			});
		}

		dialogBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (listener != null) {
					listener.dialogResponse(true, sSimpleQuestionTagObject);
				}

				// Cleared after notifying so the listener receives the tag first.
				sSimpleQuestionTagObject = null;
			}
		});

		final Dialog dialog = dialogBuilder.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	// //////////////////////////
	// // INTERFACES
	// //////////////////////////

	/**
	 * Listener for the simple question dialog
	 */
	public interface SimpleQuestionListener {

		/**
		 * Response came from one of the buttons (yes/no)
		 * 
		 * @param positive
		 *            - True if 'positive' button was pushed, false otherwise (negative)
		 * @param tag
		 *            - Value used for the 'showSimpleQuestionDial' call
		 */
		public void dialogResponse(boolean positive, Object tag);

		/**
		 * Dialog was cancelled, in other words 'Back' button was pushed
		 * 
		 * @param tag
		 *            - Value used with 'showSimpleQuestionDial' call
		 */
		public void dialogCancelled(Object tag);
	}

}
