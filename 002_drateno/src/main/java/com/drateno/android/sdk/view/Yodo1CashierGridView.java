/*
 * Adds nothing to GridView. Its only constructor is the two-argument one that layout inflation
 * calls, and it passes the XML attributes straight to GridView.
 */
package com.drateno.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of share targets in the share dialog (layout id cashier_gv_btns_share).
 */
public class Yodo1CashierGridView extends GridView {

    public Yodo1CashierGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
