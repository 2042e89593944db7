/*
 * Handles the refuse button of the agreement dialog. It dismisses that dialog and shows a
 * confirmation whose single button, through ExitConfirmClickListener, reopens the agreement
 * dialog. The fields keep every argument of showAgreementDialog so the dialog can be rebuilt
 * unchanged, and the callback is not called on refusal.
 */
package com.drateno.android.sdk.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.drateno.android.sdk.callback.Yodo1UserContentCallback;
import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.view.ConfirmDialog;

class RefuseClickListener implements View.OnClickListener {
    final Dialog dialog;
    final Context context;
    final int age;
    final int childAgeLimit;
    final String termsLink;
    final String termsVersion;
    final String policyLink;
    final String policyVersion;
    final String childPolicyLink;
    final String childPolicyVersion;
    final Yodo1UserContentCallback callback;
    final UiHelper uiHelper;

    RefuseClickListener(UiHelper uiHelper, Dialog dialog, Context context, int age, int childAgeLimit, String termsLink, String termsVersion, String policyLink, String policyVersion, String childPolicyLink, String childPolicyVersion, Yodo1UserContentCallback callback) {
        this.uiHelper = uiHelper;
        this.dialog = dialog;
        this.context = context;
        this.age = age;
        this.childAgeLimit = childAgeLimit;
        this.termsLink = termsLink;
        this.termsVersion = termsVersion;
        this.policyLink = policyLink;
        this.policyVersion = policyVersion;
        this.childPolicyLink = childPolicyLink;
        this.childPolicyVersion = childPolicyVersion;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        // A final alias, so the confirmation can be handed to its own button listener, which
        // dismisses it.
        final ConfirmDialog dialog = confirmDialog;
        confirmDialog.setMessage(RR.string(context, "drateno_string_privacyneed"));
        // It is not cancelable and gets only a positive button, so a back press cannot leave the
        // flow and the user can only go back to the agreement dialog.
        confirmDialog.setCancelable(false);
        confirmDialog.setPositiveButton(RR.string(context, "drateno_string_exit_yes"), new ExitConfirmClickListener(this, dialog));
        confirmDialog.show();
    }
}
