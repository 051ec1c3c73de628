/*
 * Wraps one indeterminate ProgressDialog that is created in the constructor and reused for every
 * show. The helper keeps its own copy of the message text, so the text can be replaced or extended
 * line by line. show() dismisses any earlier display before applying the new cancel settings and
 * message. dismiss() clears the text, while hide() keeps it.
 */
package com.seldetra.screenshotultimatepro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class ProgressHelper {

    Context context;
    ProgressDialog progressDialog;
    String message = "";
    String title = "";

    public ProgressHelper(Context context) {
        this.context = context;

        progressDialog = new ProgressDialog(this.context);
        progressDialog.setTitle("");
        progressDialog.setIndeterminate(true);
    }

    public final void show(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        try {
            // Dismissing first means a repeat show() starts from a closed dialog with fresh
            // settings.
            progressDialog.dismiss();
        } catch (Exception e) {
        }

        // Concatenating onto an empty string turns a null argument into the text "null" instead of
        // throwing.
        this.message = "";
        this.message += message;

        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(this.message);

        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    public final void setMessage(String message) {
        this.message = "";
        this.message += message;

        progressDialog.setMessage(this.message);
    }

    public final void appendMessage(String message) {
        // Example: after show("Saving"), appendMessage("Done") displays "Saving\nDone" on two
        // lines.
        this.message += "\n";
        this.message += message;

        progressDialog.setMessage(this.message);
    }

    public final void dismiss() {
        message = "";

        // Cancelable is turned back on, so the next user of the dialog starts with it enabled
        // unless show() sets otherwise.
        progressDialog.setCancelable(true);

        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike dismiss(), the stored message is kept.
     */
    public final void hide() {
        try {
            progressDialog.hide();
        } catch (Exception e) {
        }
    }

}
