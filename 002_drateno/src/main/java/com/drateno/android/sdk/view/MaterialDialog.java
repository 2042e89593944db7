/*
 * Builds an AlertDialog whose whole content is a vertical layout made in the constructor: a bold
 * title, a scrolling message, and a right-aligned row with the negative button and then the
 * positive button. All of these start hidden. Each setter changes one of those views and returns
 * this for chaining. show and dismiss act on the single AlertDialog built at the end of the
 * constructor.
 */
package com.drateno.android.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A simple dialog with a title, a message and up to two buttons, set up builder-style. The view is
 * built in code; a title, message or button left unset (or set to null) is not shown. The button
 * listeners do not close the dialog: they call dismiss() themselves. Links (ClickableSpan) in the
 * message can be clicked.
 */
public class MaterialDialog {

    /**
     * Kept for the resource lookups in the int button setters and for dp conversion.
     */
    private final Context mContext;
    /**
     * Created once with root as its view, so the setters work both before and after show.
     */
    private final AlertDialog mDialog;
    private final TextView mTitleView;
    private final TextView mMessageView;
    private final Button mPositiveButton;
    private final Button mNegativeButton;

    public MaterialDialog(Context context) {
        mContext = context;
        int padding = dp(24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The padding is 24 dp on the left, top and right sides, but only 8 dp below the button
        // row.
        root.setPadding(padding, padding, padding, dp(8));

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setPadding(0, 0, 0, dp(16));
        // Stays gone until setTitle gets a title that is neither null nor empty.
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // A long message (the consent text) scrolls between the title and the buttons.
        ScrollView scroll = new ScrollView(context);
        mMessageView = new TextView(context);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessageView.setLineSpacing(dp(4), 1f);
        mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        scroll.addView(mMessageView);
        // setMessage hides or shows this ScrollView, not the message view inside it.
        scroll.setVisibility(View.GONE);
        // A height of 0 with a weight of 1 gives the scroll view the height left over after the
        // title and the button row.
        root.addView(scroll, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(16), 0, 0);
        mNegativeButton = newButton(context);
        mPositiveButton = newButton(context);
        // The negative button is added first, so the positive button is the last one in the row.
        buttons.addView(mNegativeButton);
        buttons.addView(mPositiveButton);
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mDialog = new AlertDialog.Builder(context).setView(root).create();
    }

    public MaterialDialog setTitle(CharSequence title) {
        mTitleView.setText(title);
        // TextUtils.isEmpty treats null and an empty text alike, so either one hides the title.
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        // The parent of the message view is the ScrollView. Its visibility, not the text view's,
        // follows whether the message is empty.
        mMessageView.setText(message);
        ((View) mMessageView.getParent()).setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    public MaterialDialog setPositiveButton(int resId, View.OnClickListener listener) {
        // Looks up the string resource, then uses the String overload.
        return setPositiveButton(mContext.getString(resId), listener);
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(mPositiveButton, text, listener);
        return this;
    }

    public MaterialDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setNegativeButton(mContext.getString(resId), listener);
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mNegativeButton, text, listener);
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MaterialDialog setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mDialog.setOnKeyListener(listener);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    /**
     * Closes the dialog; does nothing when it is not showing.
     */
    public void dismiss() {
        mDialog.dismiss();
    }

    private static Button newButton(Context context) {
        // The three-argument constructor applies the platform's buttonBarButtonStyle theme
        // attribute.
        Button button = new Button(context, null, android.R.attr.buttonBarButtonStyle);
        button.setVisibility(View.GONE);
        return button;
    }

    private static void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        // Only null hides the button. An empty string shows a blank button, unlike the isEmpty
        // checks for the title and the message. The listener is set in both cases.
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Converts dp to pixels and rounds the result. At density 2.0, dp(24) is 48 and dp(8) is 16.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics()));
    }
}
