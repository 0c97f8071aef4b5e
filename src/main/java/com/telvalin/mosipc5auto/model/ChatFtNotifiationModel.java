package com.telvalin.mosipc5auto.model;

import java.util.ArrayList;

/**
 * Content of the chat file-transfer notification: one line per pending upload or download.
 * isempty is true when nothing is pending.
 */
public class ChatFtNotifiationModel {
    public boolean isempty = true;
    public String Title = "";
    public String Description = "";
    public ArrayList<String> MessageList = new ArrayList<>();

    public boolean getisEmpty() {
        return isempty;
    }

    public void setIsempty(boolean isempty) {
        this.isempty = isempty;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public ArrayList<String> getMessageList() {
        return MessageList;
    }

    public void setMessageList(ArrayList<String> messageList) {
        MessageList = messageList;
    }
}
