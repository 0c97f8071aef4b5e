/*
 * Places an outgoing SIP audio or video call after a series of guards, then opens the matching
 * call screen; showAlert puts a confirmation dialog in front of the same path. On success,
 * makeCall records the new call in SipManager as both listed and current before starting the
 * screen, so the screen can find its CallInfo by the id passed in the intent. Every failure,
 * including an exception, returns the same error code, so callers can only tell success from
 * failure by the sign of the result.
 */
package com.telvalin.mosipc5auto.sip;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.model.CallInfo;
import com.telvalin.mosipc5auto.ui.AudioCallActivity;
import com.telvalin.mosipc5auto.ui.SipVideoCallActivity;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

import net.gotev.sipservice.SipService;

/**
 * Places SIP calls from the dialers, call logs, contacts and More.
 */
public class SipMethodHelper {

    /**
     * Checks, in order: cellular call, own number, network, SIP registration. A failed check
     * shows a toast and returns MAKE_CALL_ERROR_CODE. Otherwise the call is listed as outgoing
     * (type 1), the call screen opens and the call id is returned.
     */
    public static int makeCall(Context context, PreferenceProvider preferenceProvider, String number, int mediaType) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A ringing or active cellular call blocks the SIP call before anything else is
            // checked.
            if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                Toast.makeText(context, context.getString(R.string.call_not_allowed_while_in_gsm), Toast.LENGTH_SHORT).show();
                return SipConstants.MAKE_CALL_ERROR_CODE;
            }
            // The account's own SIP user name comes from preferences, and a number that
            // checkAppNumber matches to it is refused.
            if (MethodHelper.checkAppNumber(preferenceProvider.getStringValue("sip_username"), number)) {
                Toast.makeText(context, context.getString(R.string.call_not_allowed_same_number_error), Toast.LENGTH_SHORT).show();
                return SipConstants.MAKE_CALL_ERROR_CODE;
            }
            if (!MethodHelper.isNetworkAvailable(context)) {
                Toast.makeText(context, context.getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                return SipConstants.MAKE_CALL_ERROR_CODE;
            }
            // Only the exact status 200 counts as registered; the initial 0 or any failure code
            // stops the call here.
            if (SipConstants.PJSIP_REGISTRATION_STATUS != SipConstants.PJSIP_REGISTRATION_SUCCESS) {
                Toast.makeText(context, context.getString(R.string.please_register), Toast.LENGTH_SHORT).show();
                return SipConstants.MAKE_CALL_ERROR_CODE;
            }

            boolean isVideo = mediaType == Constants.MEDIA_TYPE_VIDEO;
            int callId = SipService.makeCall(number, isVideo);
            // A negative id from the SIP service means no call was created, and it is reported
            // with the same registration toast.
            if (callId < 0) {
                Toast.makeText(context, context.getString(R.string.please_register), Toast.LENGTH_SHORT).show();
                return SipConstants.MAKE_CALL_ERROR_CODE;
            }

            CallInfo callInfo = new CallInfo();
            callInfo.setCallType(1);
            callInfo.setCallId(callId);
            callInfo.setCallContactNumber(number);
            callInfo.setCallState(SipService.CALL_STATE_CALLING);
            callInfo.setCallStartTime(System.currentTimeMillis());
            // The call must be listed before the screen starts, because AudioCallActivity.showCall
            // looks it up by id and moves on or closes if it is missing.
            SipManager.addCallInfo(callInfo);
            SipManager.setCurrentCallInfo(callInfo);
            Constants.isAudioCallRunning = true;
            Constants.IS_MAKECALL_CALLED = true;

            // The media type picks the screen: video calls open SipVideoCallActivity and audio
            // calls open AudioCallActivity.
            Intent callIntent = new Intent(context, isVideo ? SipVideoCallActivity.class : AudioCallActivity.class);
            callIntent.putExtra("ISCall", "outgoing");
            callIntent.putExtra("ContactNum", number);
            callIntent.putExtra("callID", callId);
            // FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that is not an activity.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);
            return callId;
        } catch (Exception e) {
            e.printStackTrace();
            return SipConstants.MAKE_CALL_ERROR_CODE;
        }
    }

    /**
     * Asks before dialling an emergency number; the call is placed only on confirmation.
     */
    public static void showAlert(final Context context, final PreferenceProvider preferenceProvider, final String number, final int mediaType) {
        try {
            new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.emergency_call_alert, number))
                    .setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // All of makeCall's guards still apply after the user confirms, and
                            // its returned id is not used here.
                            makeCall(context, preferenceProvider, number, mediaType);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
