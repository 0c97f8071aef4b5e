/*
 * Holds one call log row for a paged list, with equals and hashCode so rows can be matched and
 * changed content detected. Equality compares all eight fields, while the hash uses only Id. Equal
 * items therefore always hash equally, since they share an Id. Name and number default to empty
 * strings, not null.
 */
package com.telvalin.mosipc5auto.model;

/**
 * One row of the paged call log list. Direction: 1 outgoing, 2 incoming, 3 missed, 4 rejected.
 * CallDate and TimeStamp are epoch milliseconds.
 */
public class CallLogItem {
    public long Id;
    public int Count = 1;
    public long CallDate;
    public long TimeStamp;
    public String ContactName = "";
    public String ContactNumber = "";
    public int Direction;
    public int MediaType;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public long getCallDate() {
        return CallDate;
    }

    public void setCallDate(long callDate) {
        CallDate = callDate;
    }

    public long getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        TimeStamp = timeStamp;
    }

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    public int getDirection() {
        return Direction;
    }

    public void setDirection(int direction) {
        Direction = direction;
    }

    public int getMediaType() {
        return MediaType;
    }

    public void setMediaType(int mediaType) {
        MediaType = mediaType;
    }

    /**
     * Two items are equal when every shown value is the same, so the paged list redraws a row
     * only when something in it changed.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CallLogItem)) {
            return false;
        }
        CallLogItem other = (CallLogItem) obj;
        // String.valueOf turns a null name or number into the text "null", so equals is never
        // called on null; as a result a null field matches a field holding the literal string
        // "null".
        return Id == other.Id && Count == other.Count && CallDate == other.CallDate
                && TimeStamp == other.TimeStamp && Direction == other.Direction
                && MediaType == other.MediaType
                && String.valueOf(ContactName).equals(String.valueOf(other.ContactName))
                && String.valueOf(ContactNumber).equals(String.valueOf(other.ContactNumber));
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit Id into 32 bits by XOR of its high and low halves, as Long.hashCode
        // does: Id 5 gives 5, and Id 4294967296 (1 << 32) gives 1.
        return (int) (Id ^ (Id >>> 32));
    }
}
