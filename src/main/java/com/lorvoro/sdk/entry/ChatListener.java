/*
 * Callbacks for chat room errors, for a user starting voice on a channel, and for a user stopping
 * voice.
 */
package com.lorvoro.sdk.entry;

/**
 * Chat room events of the Lorvoro plugin, passed on through LorvoroSDK.addChatListener.
 */
public interface ChatListener {

    void onError(int errorCode);

    void onStartVoice(int channel_id, String user_name);

    void onStopVoice(String user_name);
}
