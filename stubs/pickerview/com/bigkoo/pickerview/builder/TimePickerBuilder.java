// Stand-in for Android-PickerView 4.1.x: the builder of the date picker. Written for this
// project from its callers; the picker it builds hands on to android.app.DatePickerDialog.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder {

    private final Context context;

    private final OnTimeSelectListener timeSelectListener;

    private View.OnClickListener cancelListener;

    private ViewGroup decorView;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.timeSelectListener = listener;
    }

    public TimePickerBuilder addOnCancelClickListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * Which of year, month, day, hour, minute, second to offer. The date dialog always offers
     * year, month and day, which is what the one caller asks for.
     */
    public TimePickerBuilder setType(boolean[] type) {
        return this;
    }

    /**
     * The view the picker belongs to; its context is used when the builder was given none.
     */
    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
        return this;
    }

    public TimePickerView build() {
        Context dialogContext = context != null ? context : decorView.getContext();
        return new TimePickerView(dialogContext, timeSelectListener, cancelListener);
    }
}
