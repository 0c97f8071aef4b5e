/*
 * Mutable holder for one call's state, with public fields and plain accessors. makeCall fills one
 * for each outgoing call, and SipManager lists it by CallId. The fields are public, so code may
 * read or write them directly as well as through the getters and setters. CallContactNumber starts
 * as an empty string, not null. callStartTime holds epoch milliseconds from
 * System.currentTimeMillis, which AudioCallActivity subtracts from the current time to show the
 * elapsed seconds.
 */
package com.telvalin.mosipc5auto.model;

/**
 * State of one running call. CallType: 1 outgoing, 2 incoming (answered), 3 incoming (not yet
 * answered). CallState: 5 in call, 550 released.
 */
public class CallInfo {
    public int CallType;
    public int CallId;
    public String CallContactNumber = "";
    public int CallState;
    public boolean firstTimeToVideo;
    public long callStartTime;
    public boolean networkSwitched;
    /**
     * The call screen reads this for the hold button state and for the on-hold status text.
     */
    public boolean callOnHold;

    public int getCallType() {
        return CallType;
    }

    public void setCallType(int callType) {
        CallType = callType;
    }

    public int getCallId() {
        return CallId;
    }

    public void setCallId(int callId) {
        CallId = callId;
    }

    public String getCallContactNumber() {
        return CallContactNumber;
    }

    public void setCallContactNumber(String callContactNumber) {
        CallContactNumber = callContactNumber;
    }

    public int getCallState() {
        return CallState;
    }

    public void setCallState(int callState) {
        CallState = callState;
    }

    public void setFirstTimeToVideo(boolean firstTimeToVideo) {
        this.firstTimeToVideo = firstTimeToVideo;
    }

    public long getCallStartTime() {
        return callStartTime;
    }

    public void setCallStartTime(long callStartTime) {
        this.callStartTime = callStartTime;
    }

    public boolean isNetworkSwitched() {
        return networkSwitched;
    }

    public boolean isCallOnHold() {
        return callOnHold;
    }

    public void setCallOnHold(boolean callOnHold) {
        this.callOnHold = callOnHold;
    }
}
