// Stand-in for Android-PickerView 4.1.x: the date picker, handing on to the framework's
// android.app.DatePickerDialog. Written for this project from its callers.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Opens on today. Choosing a date calls onTimeSelect; the negative button, Back or a touch
 * outside call the cancel listener.
 */
public class TimePickerView {

    private final DatePickerDialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener timeSelectListener, View.OnClickListener cancelListener) {
        Calendar today = Calendar.getInstance();
        dialog = new DatePickerDialog(context, (picker, year, month, dayOfMonth) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            chosen.set(year, month, dayOfMonth);
            if (timeSelectListener != null) {
                timeSelectListener.onTimeSelect(chosen.getTime(), picker);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialog.setOnCancelListener(d -> {
            if (cancelListener != null) {
                cancelListener.onClick(dialog.getDatePicker());
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
