/*
 * Shared helpers for commands that show a blocking, indeterminate progress dialog with a message
 * and no title, dismiss it, and report errors as long toasts, optionally followed by the
 * exception's message.
 */
package com.evdador.activities.commands;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class LoadCommand {
    protected ProgressDialog setupSlider(String message, Context context){
        return ProgressDialog.show(context, "", message, true);
    }

    /**
     * Does nothing for a null dialog or one that is already hidden, so it can be called on every
     * completion path.
     */
    protected void dismissSlider(ProgressDialog dialog){
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    protected void showErrorMsg(String message, Exception e, Context context){
        // With message "Save failed" the toast reads "Save failed:" with the exception message on
        // the next line.
        StringBuilder builder = new StringBuilder(message);
        builder.append(":\n");
        builder.append(e.getMessage());

        Toast.makeText(context, builder.toString(),Toast.LENGTH_LONG).show();
    }

    protected void showErrorMsg(String message, Context context){
        Toast.makeText(context, message,Toast.LENGTH_LONG).show();
    }
}
