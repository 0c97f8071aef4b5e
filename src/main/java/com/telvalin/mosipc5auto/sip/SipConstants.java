package com.telvalin.mosipc5auto.sip;

/**
 * SIP-side settings and state shared by the call screens, the dialers and More.
 */
public class SipConstants {

    // Video calls go through the SDK (VideoCallActivity) rather than a SIP video call
    public static boolean IS_SDK_VIDEO_ENABLED = true;

    // In-call speaker and mute state of the running SIP call
    public static boolean IS_SPEAKER_ENABLED = false;
    public static boolean IS_MUTE_ENABLED = false;

    // Returned by SipMethodHelper.makeCall when no call was placed
    public static final int MAKE_CALL_ERROR_CODE = -1;

    // Last registration status code from the SIP service; 200 is registered
    public static final int PJSIP_REGISTRATION_SUCCESS = 200;
    public static int PJSIP_REGISTRATION_STATUS = 0;
}
