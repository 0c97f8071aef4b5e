package com.telvalin.mosipc5auto.model;

/**
 * One row of the app's call logs, or one number of the grouped list (Count entries, TimeStamp of
 * the latest). CallType: 1 outgoing, 2 incoming, 3 missed, 4 rejected. Logtype is "app" for
 * calls of this app and "native" for the device's own log.
 */
public class CallLogDetails {
    public String ContactName = "";
    public String ContactNumber = "";
    public String Logtype = "app";
    public String Duration = "00:00";
    public int Count = 1;
    public long TimeStamp = 0;
    public int CallType = 0;
    public int MediaType = 0;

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

    public String getLogtype() {
        return Logtype;
    }

    public void setLogtype(String logtype) {
        Logtype = logtype;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public long getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        TimeStamp = timeStamp;
    }

    public int getCallType() {
        return CallType;
    }

    public void setCallType(int callType) {
        CallType = callType;
    }

    public int getMediaType() {
        return MediaType;
    }

    public void setMediaType(int mediaType) {
        MediaType = mediaType;
    }
}
