package com.telvalin.mosipc5auto.sip;

import com.telvalin.mosipc5auto.model.CallInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The running calls, keyed by call id. The SDK video call is kept here too (id 5), so a new call
 * can see that another one is running.
 */
public class SipManager {

    private static final ArrayList<CallInfo> callList = new ArrayList<>();
    private static CallInfo currentCallInfo;

    /**
     * Null when no call with this id is running.
     */
    public static synchronized CallInfo getCallInfoFromCallList(int callId) {
        for (CallInfo callInfo : callList) {
            if (callInfo.getCallId() == callId) {
                return callInfo;
            }
        }
        return null;
    }

    /**
     * A copy, so callers may keep it while calls come and go.
     */
    public static synchronized List<CallInfo> getCallListInfo() {
        return new ArrayList<>(callList);
    }

    public static synchronized CallInfo getCurrentCallInfo() {
        return currentCallInfo;
    }

    public static synchronized void setCurrentCallInfo(CallInfo callInfo) {
        currentCallInfo = callInfo;
    }

    /**
     * A call already listed under the same id is replaced.
     */
    public static synchronized void addCallInfo(CallInfo callInfo) {
        removeCallInfo(callInfo.getCallId());
        callList.add(callInfo);
    }

    public static synchronized void removeCallInfo(int callId) {
        CallInfo callInfo = getCallInfoFromCallList(callId);
        if (callInfo != null) {
            callList.remove(callInfo);
            if (currentCallInfo == callInfo) {
                currentCallInfo = callList.isEmpty() ? null : callList.get(callList.size() - 1);
            }
        }
    }
}
