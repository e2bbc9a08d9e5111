/*
 * Shows a modal dialog, styled with the app's dialog style, whose content is a spinning
 * ProgressBar. The shorter show overloads fill in defaults (not indeterminate, not cancelable, no
 * cancel listener) and pass them to the six-argument form. That form builds, configures and shows
 * the dialog, then returns it so the caller can dismiss it later.
 */
package jp.cybevel.ebookset.cloud.epubview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import jp.cybevel.ebookset.app1.PM0006657.R;

public class EPubProDialog extends Dialog {
    public EPubProDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * @return EPubProDialog
     */
    public static EPubProDialog show(Context context, CharSequence title,
            CharSequence message) {
        return show(context, title, message, false);
    }

    public static EPubProDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    public static EPubProDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    /**
     * @param context
     * @param title
     * @param message
     * @param indeterminate
     * @param cancelable
     * @param cancelListener
     * @return
     */
    public static EPubProDialog show (Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        EPubProDialog dialog = new EPubProDialog(context);

        dialog.setTitle(title);
        // With cancelable false, as the three- and four-argument overloads pass, Back does not
        // dismiss the dialog and the cancel listener is not called.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // addContentView adds the spinner to the dialog's content; the wrap-content size keeps the
        // bar at its natural size.
        dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Shown before returning, so the caller gets a dialog that is already visible and is
        // responsible for dismissing it.
        dialog.show();

        return dialog;

    }
}
