/*
 * Handler bound to the main looper, so LorvoroButton can post to it from any thread. Message 0
 * sets the button's background to its full drawable, and other messages are ignored.
 */
package com.lorvoro.sdk.entry;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 0 (LorvoroButton.onHide) shows the button's hide state, its full drawable.
 */
public class ButtonHandler extends Handler {

    private LorvoroButton button;

    public ButtonHandler(LorvoroButton button) {
        // Uses the main looper rather than the constructing thread's looper, so it can be built on
        // a thread that has no looper.
        super(Looper.getMainLooper());
        this.button = button;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            button.setBackgroundResource(button.getFullDrawable());
        }
    }
}
