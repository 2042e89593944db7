/*
 * Handles the only button of the confirmation shown after the agreement dialog is refused. It
 * closes that confirmation and reopens the agreement dialog with the exact arguments the
 * RefuseClickListener captured, so refusing leads back to the same choice.
 */
package com.drateno.android.sdk.helper;

import android.view.View;

import com.drateno.android.sdk.view.ConfirmDialog;

class ExitConfirmClickListener implements View.OnClickListener {
    final ConfirmDialog confirmDialog;
    final RefuseClickListener refuseListener;

    ExitConfirmClickListener(RefuseClickListener refuseListener, ConfirmDialog confirmDialog){
        this.refuseListener = refuseListener;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        confirmDialog.dismiss();
        RefuseClickListener refuse = refuseListener;
        refuseListener.uiHelper.showAgreementDialog(refuse.context, refuse.age, refuse.childAgeLimit, refuse.termsLink, refuse.termsVersion, refuse.policyLink, refuse.policyVersion, refuse.childPolicyLink, refuse.childPolicyVersion, refuse.callback);
    }


}
