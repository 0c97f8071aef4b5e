/*
 * Plain mutable record for one row of a chat list: the other party, the last message with its time
 * and type, an unread count, and group and sender flags. Each field is public and also has a
 * getter and setter pair, so callers can use either one.
 */
package com.telvalin.mosipc5auto.chat.model;

public class ChatListData {

    /**
     * These int flags and counters start at 0. Nothing in this class checks their range.
     */
    public int isGroupMessage,isSender,unReadCount,chatMessageType;
    /**
     * These strings start empty rather than null, so a new instance that is read before any setter
     * runs gives empty strings.
     */
    public String destinationGroupID = "", destinationName = "", destinationNumber = "", lastChatMessage = "";
    /**
     * Defaults to 0 until a setter assigns it. This class does not define its unit.
     */
    public long chatTime;

    public int getIsGroupMessage() {
        return isGroupMessage;
    }

    public void setIsGroupMessage(int isGroupMessage) {
        this.isGroupMessage = isGroupMessage;
    }

    public String getDestinationGroupID() {
        return destinationGroupID;
    }

    public void setDestinationGroupID(String destinationGroupID) {
        this.destinationGroupID = destinationGroupID;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getDestinationNumber() {
        return destinationNumber;
    }

    public void setDestinationNumber(String destinationNumber) {
        this.destinationNumber = destinationNumber;
    }

    public String getLastChatMessage() {
        return lastChatMessage;
    }

    public void setLastChatMessage(String lastChatMessage) {
        this.lastChatMessage = lastChatMessage;
    }

    public long getChatTime() {
        return chatTime;
    }

    public void setChatTime(long chatTime) {
        this.chatTime = chatTime;
    }

    public int getIsSender() {
        return isSender;
    }

    public void setIsSender(int isSender) {
        this.isSender = isSender;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getChatMessageType() {
        return chatMessageType;
    }

    public void setChatMessageType(int chatMessageType) {
        this.chatMessageType = chatMessageType;
    }
}
