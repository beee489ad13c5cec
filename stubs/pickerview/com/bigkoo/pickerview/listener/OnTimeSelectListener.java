// Stand-in for Android-PickerView 4.1.x: the listener told the chosen date. Written for this
// project from its callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    /**
     * date is the chosen day at 00:00 local time; v is the picker's view.
     */
    void onTimeSelect(Date date, View v);
}
