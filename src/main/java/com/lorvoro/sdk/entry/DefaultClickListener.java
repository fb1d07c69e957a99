/*
 * Ignores the click when the button was dragged; otherwise it starts Lorvoro with the stored
 * context. Unlike AttrClickListener, no wrapper is unwrapped, so the stored context must be the
 * Activity itself.
 */
package com.lorvoro.sdk.entry;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Click listener of a LorvoroButton built in code: a tap that was no drag starts Lorvoro from the
 * activity that built the button.
 */
public class DefaultClickListener implements View.OnClickListener {

    private LorvoroButton button;
    private Context context;

    public DefaultClickListener(LorvoroButton button, Context context) {
        this.button = button;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // A wrapped context fails the instanceof test, so the click does nothing.
        if (!button.moved && context instanceof Activity) {
            LorvoroSDK.getInstance().startLorvoro((Activity) context);
        }
    }
}
