/*
 * Callbacks from a RangeSeekBar: new left and right values, whether the user changed them, and
 * touch start and stop, with isLeft naming the side.
 */
package com.drateno.android.sdk.view.seekbar;

public interface OnRangeChangedListener {

    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
