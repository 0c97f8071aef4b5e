/*
 * Callback that passes the id of one chat to select.
 */
package com.telvalin.mosipc5auto.interfaces;

public interface ChatInterface {
    void updateChatSelection(String chatId);
}
