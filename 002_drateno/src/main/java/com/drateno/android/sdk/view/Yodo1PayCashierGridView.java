/*
 * Adds nothing to GridView. Its single constructor is the one layout inflation uses, and it hands
 * the XML attributes to GridView unchanged.
 */
package com.drateno.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of pay methods on the cashier screen (layout id cashier_gv_btns).
 */
public class Yodo1PayCashierGridView extends GridView {

    public Yodo1PayCashierGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
