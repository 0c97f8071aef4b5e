/*
 * Plain holder of an incoming video call's details, with public fields and matching accessors. The
 * numbers, call id and call type are strings that default to empty. callActive is an int and
 * callStartTime a long, and both stay zero until set.
 */
package com.telvalin.mosipc5auto.model;

/**
 * The extras of an incoming video call event (sDstMobNu, srcnumber, callid, callType,
 * callactive, callstarttime).
 */
public class VideoCallInfoModel {
    public String sDstMobNu = "";
    public String srcNumber = "";
    /**
     * The call id is a string here, unlike the int CallId of CallInfo, so it has to be parsed
     * before it can be used with SipManager.
     */
    public String callid = "";
    public String callType = "";
    public int callActive;
    public long callStartTime;

    public String getsDstMobNu() {
        return sDstMobNu;
    }

    public void setsDstMobNu(String sDstMobNu) {
        this.sDstMobNu = sDstMobNu;
    }

    public String getSrcNumber() {
        return srcNumber;
    }

    public void setSrcNumber(String srcNumber) {
        this.srcNumber = srcNumber;
    }

    public String getCallid() {
        return callid;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public int getCallActive() {
        return callActive;
    }

    public void setCallActive(int callActive) {
        this.callActive = callActive;
    }

    public long getCallStartTime() {
        return callStartTime;
    }

    public void setCallStartTime(long callStartTime) {
        this.callStartTime = callStartTime;
    }
}
