/*
 * Wraps an AlertDialog.Builder. The set methods record text and listeners and return this for
 * chaining, and show builds and displays the alert, then attaches the stored listeners to its
 * buttons. Buttons must be set before show, because later calls change only the builder.
 */
package com.drateno.android.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builder-style alert with a message and up to two buttons. A button click only runs the given
 * listener; the dialog stays open unless that listener closes it. Back and a tap outside leave it
 * open, so only its buttons answer it.
 */
public class ConfirmDialog {
    private final AlertDialog.Builder builder;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public ConfirmDialog(Context context) {
        builder = new AlertDialog.Builder(context).setCancelable(false);
    }

    public ConfirmDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    /**
     * @param textId string resource id of the button text
     */
    public ConfirmDialog setPositiveButton(int textId, View.OnClickListener listener) {
        // A null click listener still makes the alert create the button; its clicks are wired to
        // positiveListener in show.
        builder.setPositiveButton(textId, (DialogInterface.OnClickListener) null);
        positiveListener = listener;
        return this;
    }

    public ConfirmDialog setNegativeButton(int textId, View.OnClickListener listener) {
        builder.setNegativeButton(textId, (DialogInterface.OnClickListener) null);
        negativeListener = listener;
        return this;
    }

    public void show() {
        // builder.show creates and shows a new dialog on each call, so calling show twice gives
        // two dialogs.
        AlertDialog dialog = builder.show();
        // Set after show, replacing the alert's own handler, which would close the dialog first.
        if (positiveListener != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        }
        // A button set without a listener keeps the alert's own handler, which closes the dialog.
        if (negativeListener != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
        }
    }
}
