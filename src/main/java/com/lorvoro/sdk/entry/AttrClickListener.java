/*
 * Ignores the click when the button's moved flag shows a drag. Otherwise it unwraps the stored
 * context until it reaches an Activity and starts Lorvoro from it. If no Activity is found, the
 * click does nothing.
 */
package com.lorvoro.sdk.entry;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Click listener of a LorvoroButton inflated from a layout: a tap that was no drag starts Lorvoro.
 * The inflater's context may wrap the activity, so the activity is looked up through the wrappers.
 */
public class AttrClickListener implements View.OnClickListener {

    private LorvoroButton button;
    private Context context;

    public AttrClickListener(LorvoroButton button, Context context) {
        this.button = button;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (button.moved) {
            return;
        }
        Context c = context;
        // Activity is itself a ContextWrapper, so it is tested first. The loop stops at the first
        // Activity, or at a context that is not a wrapper.
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity) {
            LorvoroSDK.getInstance().startLorvoro((Activity) c);
        }
    }
}
