/*
 * Callback that hands one call's CallInfo to its implementer.
 */
package com.telvalin.mosipc5auto.interfaces;

import com.telvalin.mosipc5auto.model.CallInfo;

public interface ConferenceSplitInterface {
    void updateCallInfo(CallInfo callInfo);
}
